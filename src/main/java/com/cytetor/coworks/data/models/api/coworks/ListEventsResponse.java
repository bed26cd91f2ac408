/*
 * Pairs a page of events, each read as a Booking, with Meta paging data; events starts empty,
 * while meta stays null when absent.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of events.
 */
public class ListEventsResponse
{
    @SerializedName("events")
    @Expose
    private List<Booking> events = new ArrayList<>();
    @SerializedName("meta")
    @Expose
    private Meta meta;

    public List<Booking> getEvents()
    {
        return events;
    }

    public Meta getMeta()
    {
        return meta;
    }
}
