package com.cytetor.coworks.util.listeners;

public interface ContextSwitchClickListener {
    /**
     * Gets the selected position; isFirstLoad marks the first call.
     */
    public void onContextSwitched(int pos, boolean isFirstLoad);
}
