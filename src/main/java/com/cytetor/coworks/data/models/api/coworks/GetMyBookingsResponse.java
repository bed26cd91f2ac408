/*
 * Wraps the bookings array; the list starts empty, so a response without the key yields an empty
 * list instead of null.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's room bookings.
 */
public class GetMyBookingsResponse
{
    @SerializedName("bookings")
    @Expose
    private List<Booking> bookings = new ArrayList<>();

    public List<Booking> getBookings()
    {
        return bookings;
    }
}
