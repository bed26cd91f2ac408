/*
 * Callback for a RecyclerView button click, passing an item of caller-chosen type and its
 * position.
 */
package com.cytetor.coworks.util.listeners;

public interface OnRecylerViewButtonClickListener {
    <T> void onRecyclerViewButtonClicked(T t, int position);
}
