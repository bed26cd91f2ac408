package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * How full a campus's rooms are: "low", "medium" or "high", with a message.
 */
public class Capacity
{
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("status")
    @Expose
    private String status;

    public String getMessage()
    {
        return message;
    }

    public String getStatus()
    {
        return status;
    }
}
