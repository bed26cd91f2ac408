/*
 * Gson maps the capacity_window_banner_enabled key onto a single flag for a campus's bookings; a
 * missing key leaves the primitive at false.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Booking settings of a campus.
 */
public class BookingPreferences implements Serializable
{
    @SerializedName("capacity_window_banner_enabled")
    @Expose
    private boolean capacityWindowBannerEnabled;

    public boolean isCapacityWindowBannerEnabled()
    {
        return capacityWindowBannerEnabled;
    }
}
