/*
 * Holds a room as Gson reads it, plus two mutable lists: its bookings and the free intervals set
 * through setAvailabilityIntervals. Every other field is read-only.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.joda.time.Interval;

/**
 * A bookable room or piece of equipment with its bookings in the asked-for window.
 * availabilityIntervals is worked out on the device from those bookings.
 */
public class Room implements Serializable
{
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * Boxed Integer, so null rather than 0 when the capacity key is absent; unboxing it without a
     * check would throw.
     */
    @SerializedName("capacity")
    @Expose
    private Integer capacity;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("room_photo")
    @Expose
    private Photo roomPhoto;
    /**
     * No default: null, not empty, when bookings is absent, unlike the lists in the response
     * classes.
     */
    @SerializedName("bookings")
    @Expose
    private List<Booking> bookings;
    @SerializedName("availability_intervals")
    @Expose
    private List<Interval> availabilityIntervals;

    public Integer getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    public Integer getCapacity()
    {
        return capacity;
    }

    public String getDescription()
    {
        return description;
    }

    public Photo getRoomPhoto()
    {
        return roomPhoto;
    }

    public List<Booking> getBookings()
    {
        return bookings;
    }

    /**
     * Replaces the list reference as given; nothing is copied, so the caller and this room share
     * the same list.
     */
    public void setBookings(List<Booking> bookings)
    {
        this.bookings = bookings;
    }

    public List<Interval> getAvailabilityIntervals()
    {
        return availabilityIntervals;
    }

    /**
     * Stores the caller's list as is; null is accepted, and getAvailabilityIntervals() then
     * returns null.
     */
    public void setAvailabilityIntervals(List<Interval> availabilityIntervals)
    {
        this.availabilityIntervals = availabilityIntervals;
    }
}
