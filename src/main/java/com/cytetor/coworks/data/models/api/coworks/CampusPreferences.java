package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Settings of a campus; a missing bookings part reads as the defaults.
 */
public class CampusPreferences implements Serializable
{
    @SerializedName("bookings")
    @Expose
    private BookingPreferences bookings = new BookingPreferences();

    public BookingPreferences getBookings()
    {
        return bookings;
    }
}
