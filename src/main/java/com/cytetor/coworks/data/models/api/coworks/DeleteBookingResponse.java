package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to a cancelled booking.
 */
public class DeleteBookingResponse
{
    @SerializedName("booking")
    @Expose
    private Booking booking;

    public Booking getBooking()
    {
        return booking;
    }
}
