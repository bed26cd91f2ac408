package com.cytetor.coworks.util.listeners;

import android.view.View;

public interface OnResourceClickedListener {
    /**
     * Gets the tapped list entry (a TagsItem or a ResourcesItem) and the row that was tapped.
     */
    void onResourceClicked(Object item, View v);
}
