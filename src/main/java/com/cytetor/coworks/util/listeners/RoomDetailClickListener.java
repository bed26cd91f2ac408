/*
 * Callback for a room click, passing the position and the view that was clicked.
 */
package com.cytetor.coworks.util.listeners;

import android.view.View;

public interface RoomDetailClickListener {
    void onRoomClicked(int position, View viewClicked);
}
