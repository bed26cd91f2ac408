package com.cytetor.coworks.util.listeners;

public interface OnShowPinnedResourecsListener {
    /**
     * Asks the receiver to show its pinned resources again.
     */
    void showPinnedResources(int position);
}
