/*
 * Holds the views of one room row: an image, a title, a capacity label, an occupancy icon and a
 * scrollable group of booking buttons. A tap on the room image goes to the room detail listener. A
 * tap on any child of the button group goes to the booking pill listener along with the row
 * position and the tapped view's id. The constructor wires only the image, so whoever binds the
 * row must add the buttons to buttonGroup and then call loadBookingButtonListeners.
 */
package com.cytetor.coworks.ui.fragments.bookings;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytetor.coworks.R;
import com.cytetor.coworks.data.models.api.coworks.Room;
import com.cytetor.coworks.util.listeners.BookingPillClickListener;
import com.cytetor.coworks.util.listeners.OnFragmentNavigationClick;
import com.cytetor.coworks.util.listeners.RoomDetailClickListener;

import java.util.List;

import timber.log.Timber;

public class BookingRVHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final Context context;
    private final List<Room> roomList;
    private final OnFragmentNavigationClick mListener;
    private final RoomDetailClickListener roomDetailClickListener;
    private final BookingPillClickListener bookingPillClickListener;
    ImageView roomImageView;
    TextView roomTitle;
    ImageView occupancyImageView;
    TextView roomCapacityLabel;
    LinearLayout buttonGroup;
    HorizontalScrollView buttonGroupScrollView;
    TextView noAvailabilityTV;
    ImageView occupancyIcon;

    public BookingRVHolder(View v, Context context, List<Room> roomList, OnFragmentNavigationClick mListener, RoomDetailClickListener roomDetailClickListener, BookingPillClickListener bookingPillClickListener) {
        super(v);
        this.context = context;
        this.roomList = roomList;
        this.mListener = mListener;
        this.roomDetailClickListener = roomDetailClickListener;
        this.bookingPillClickListener = bookingPillClickListener;
        if (roomList == null) {
            Timber.e("List was empty!");
        }
        roomImageView = v.findViewById(R.id.roomImageView);
        roomTitle = v.findViewById(R.id.roomTitle);
        occupancyImageView = v.findViewById(R.id.occupancy_imageview);
        roomCapacityLabel = v.findViewById(R.id.roomCapacityLabel);
        buttonGroup = v.findViewById(R.id.buttonGroupLinearLayout);
        buttonGroupScrollView = v.findViewById(R.id.buttonGroupScrollView);
        noAvailabilityTV = v.findViewById(R.id.noAvailabilityTV);
        // Looks up the same id as occupancyImageView, so both fields refer to the same view.
        occupancyIcon = v.findViewById(R.id.occupancy_imageview);
        roomImageView.setOnClickListener(this);
    }

    /**
     * Wires only the children present at call time, so run it after the buttons for the current
     * bind are added; calling it again just replaces each listener with this holder.
     */
    public void loadBookingButtonListeners(){
        for(int i=0;i<buttonGroup.getChildCount();i++) {
            buttonGroup.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the room image has a fixed id, and every other clicked view is treated as a pill
        // whose own id is passed on, letting the listener tell pills apart.
        switch (v.getId()) {
            case R.id.roomImageView:
                roomDetailClickListener.onRoomClicked(getAdapterPosition(), v);
                break;
            default:
                bookingPillClickListener.onBookingPillClicked(v,getAdapterPosition(), v.getId());
                break;
        }
    }
}
