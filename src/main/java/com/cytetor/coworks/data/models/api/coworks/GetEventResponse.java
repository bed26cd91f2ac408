package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One event after joining or leaving it.
 */
public class GetEventResponse
{
    @SerializedName("event")
    @Expose
    private Booking event;

    public Booking getEvent()
    {
        return event;
    }
}
