package com.cytetor.coworks.util.listeners;

/**
 * Receives the adapter position of the booking whose cancel button was clicked.
 */
public interface BookingCancelButtonListener {
    void onCancelButtonClicked(int position);
}
