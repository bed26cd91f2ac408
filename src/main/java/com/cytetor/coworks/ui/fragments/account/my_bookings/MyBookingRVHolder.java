/*
 * Holds the views of one booking row and reports a tap on its action button as a cancel request
 * for that row's adapter position. Filling the image and text views is left to whoever binds the
 * holder.
 */
package com.cytetor.coworks.ui.fragments.account.my_bookings;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytetor.coworks.R;
import com.cytetor.coworks.data.models.api.coworks.Booking;
import com.cytetor.coworks.util.listeners.BookingCancelButtonListener;
import com.cytetor.coworks.util.listeners.OnFragmentNavigationClick;

import java.util.List;

import timber.log.Timber;

public class MyBookingRVHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final Context context;
    private final List<Booking> bookings;
    private final BookingCancelButtonListener bookingCancelButtonListener;
    private OnFragmentNavigationClick mListener;
    ImageView eventImageview;
    TextView locationTextview;
    TextView eventTimeSummary;
    TextView booking_title_textview;
    Button actionButton;

    public MyBookingRVHolder(View v, Context context, List<Booking> bookings, BookingCancelButtonListener bookingCancelButtonListener) {
        super(v);
        this.context = context;
        this.bookings = bookings;
        this.bookingCancelButtonListener = bookingCancelButtonListener;
        // A null list is only logged, since nothing in this holder reads the bookings.
        if (bookings == null) {
            Timber.e("List was empty!");
        }
        eventImageview = v.findViewById(R.id.eventImageview);
        locationTextview = v.findViewById(R.id.location_textview);
        eventTimeSummary = v.findViewById(R.id.eventTimeSummary);
        // The id is booking_title_edittext, but the field is typed TextView, so the view there
        // must be a TextView or a subclass of it, or this assignment throws.
        booking_title_textview = v.findViewById(R.id.booking_title_edittext);
        actionButton = v.findViewById(R.id.action_button);
        // Only the action button gets this listener, so onClick can skip checking the view id.
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The view id is not checked. A row whose position is not known yet (NO_POSITION) does
        // nothing.
        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
            bookingCancelButtonListener.onCancelButtonClicked(getAdapterPosition());
        }
    }
}
