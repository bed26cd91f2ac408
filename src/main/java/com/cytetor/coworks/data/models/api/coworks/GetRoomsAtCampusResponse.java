/*
 * Pairs the rooms array with its Meta paging data.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of rooms.
 */
public class GetRoomsAtCampusResponse
{
    /**
     * rooms starts empty when absent, but meta has no default and stays null, so paging must be
     * checked before use.
     */
    @SerializedName("rooms")
    @Expose
    private List<Room> rooms = new ArrayList<>();
    @SerializedName("meta")
    @Expose
    private Meta meta;

    public List<Room> getRooms()
    {
        return rooms;
    }

    public Meta getMeta()
    {
        return meta;
    }
}
