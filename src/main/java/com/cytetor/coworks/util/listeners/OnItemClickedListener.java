/*
 * Callback fired when an item is clicked; no arguments are passed.
 */
package com.cytetor.coworks.util.listeners;

public interface OnItemClickedListener {
    void onItemClicked();
}
