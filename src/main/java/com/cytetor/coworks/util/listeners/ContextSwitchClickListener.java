package com.cytetor.coworks.util.listeners;

public interface ContextSwitchClickListener {
    /**
     * Gets the selected position; switchCommunities tells whether it indexes the communities
     * (true) or the campuses of the current community (false).
     */
    public void onContextSwitched(int pos, boolean switchCommunities);
}
