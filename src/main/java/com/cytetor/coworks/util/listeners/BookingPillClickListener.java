/*
 * Callback for booking pill clicks, passing the view, view-holder position and time-slot position.
 */
package com.cytetor.coworks.util.listeners;

import android.view.View;

public interface BookingPillClickListener extends View.OnClickListener {
    void onBookingPillClicked(View view, int viewHolderPosition, int timeSlotPosition);

    @Override
    void onClick(View view);
}
