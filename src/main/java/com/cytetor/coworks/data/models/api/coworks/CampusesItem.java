/*
 * Holds one campus as Gson reads it: identity, name, optional photo and settings, each exposed
 * through a read-only getter.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One campus (location) of a community.
 */
public class CampusesItem implements Serializable
{
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("campus_photo")
    @Expose
    private Photo campusPhoto;
    /**
     * Starts as an empty CampusPreferences, so getPreferences().getBookings() gives the defaults
     * rather than null when the server omits the preferences key.
     */
    @SerializedName("preferences")
    @Expose
    private CampusPreferences preferences = new CampusPreferences();

    public Integer getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public Photo getCampusPhoto()
    {
        return campusPhoto;
    }

    public CampusPreferences getPreferences()
    {
        return preferences;
    }
}
