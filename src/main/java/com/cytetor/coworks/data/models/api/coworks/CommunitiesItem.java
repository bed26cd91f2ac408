/*
 * Holds one community as Gson reads it, linking its campuses, its feature and branding settings in
 * CommunityPreference, its photo and a payment account id, with getters only and no setters.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A community the user belongs to, with its campuses.
 */
public class CommunitiesItem implements Serializable
{
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Starts empty, so callers can loop over getCampuses() without a null check when the campuses
     * key is absent.
     */
    @SerializedName("campuses")
    @Expose
    private List<CampusesItem> campuses = new ArrayList<>();
    /**
     * Unlike campuses, this has no default: it stays null when the community_preference key is
     * missing, so callers must check it.
     */
    @SerializedName("community_preference")
    @Expose
    private CommunityPreference communityPreference;
    @SerializedName("community_photo")
    @Expose
    private Photo communityPhoto;
    @SerializedName("stripe_account_id")
    @Expose
    private String stripeAccountId;

    public Integer getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public List<CampusesItem> getCampuses()
    {
        return campuses;
    }

    public CommunityPreference getCommunityPreference()
    {
        return communityPreference;
    }

    public Photo getCommunityPhoto()
    {
        return communityPhoto;
    }

    public String getStripeAccountId()
    {
        return stripeAccountId;
    }
}
