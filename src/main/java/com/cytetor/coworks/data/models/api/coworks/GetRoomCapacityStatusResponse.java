/*
 * Wraps the capacity object; having no default, getCapacity() returns null when the key is
 * missing.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * How full the campus's rooms are today.
 */
public class GetRoomCapacityStatusResponse
{
    @SerializedName("capacity")
    @Expose
    private Capacity capacity;

    public Capacity getCapacity()
    {
        return capacity;
    }
}
