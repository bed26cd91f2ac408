package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One admin of a team; only the user id is read.
 */
public class AdminsItem implements Serializable
{
    @SerializedName("id")
    @Expose
    private Integer id;

    public Integer getId()
    {
        return id;
    }
}
