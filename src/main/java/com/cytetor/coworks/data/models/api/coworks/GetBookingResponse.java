/*
 * Wraps the booking key of the response; getBooking() returns null if the server sends no booking
 * object.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One event or room booking.
 */
public class GetBookingResponse
{
    @SerializedName("booking")
    @Expose
    private Booking booking;

    public Booking getBooking()
    {
        return booking;
    }
}
