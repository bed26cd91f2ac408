/*
 * Stores a team as Gson reads it and lets the app edit the name, description and photo through
 * setters. A five-argument constructor builds a team on the device from plain strings, with no id.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A member company. Only the listed admins may edit it or see its billing.
 */
public class Team implements Serializable
{
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("website")
    @Expose
    private String website;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("team_photo")
    @Expose
    private Photo teamPhoto;
    /**
     * Starts empty, so getAdmins() is not null for teams built by either constructor, or for teams
     * parsed without an admins key.
     */
    @SerializedName("admins")
    @Expose
    private List<AdminsItem> admins = new ArrayList<>();
    @SerializedName("stripe_customer_id")
    @Expose
    private String stripeCustomerId;

    public Team()
    {
    }

    /**
     * Leaves id, photo and stripe id null and admins empty; only the five contact strings are set.
     */
    public Team(String name, String description, String email, String website, String phone)
    {
        this.name = name;
        this.description = description;
        this.email = email;
        this.website = website;
        this.phone = phone;
    }

    public Integer getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Setters exist only for name, description and photo; email, website and phone can be set only
     * through the constructor.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getEmail()
    {
        return email;
    }

    public String getWebsite()
    {
        return website;
    }

    public String getPhone()
    {
        return phone;
    }

    public Photo getTeamPhoto()
    {
        return teamPhoto;
    }

    /**
     * Replaces the whole Photo reference; passing null clears it.
     */
    public void setTeamPhoto(Photo teamPhoto)
    {
        this.teamPhoto = teamPhoto;
    }

    public List<AdminsItem> getAdmins()
    {
        return admins;
    }

    public String getStripeCustomerId()
    {
        return stripeCustomerId;
    }
}
