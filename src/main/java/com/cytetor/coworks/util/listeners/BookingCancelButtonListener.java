package com.cytetor.coworks.util.listeners;

/**
 * Receives the resId of the item whose cancel button was clicked.
 */
public interface BookingCancelButtonListener {
    void onCancelButtonClicked(int resId);
}
