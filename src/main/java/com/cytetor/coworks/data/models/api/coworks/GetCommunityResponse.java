/*
 * Wraps the community key in a CommunitiesItem; having no default, getCommunity() returns null
 * when the key is missing.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A community's public profile.
 */
public class GetCommunityResponse
{
    @SerializedName("community")
    @Expose
    private CommunitiesItem community;

    public CommunitiesItem getCommunity()
    {
        return community;
    }
}
