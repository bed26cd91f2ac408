/*
 * Wraps two arrays from one response, the pinned resources and the categories, each kept in its
 * own list.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A campus's resource categories and pinned resources.
 */
public class GetResourceTagsResponse
{
    /**
     * Both lists start empty, so a missing pinned_resources or tags key gives an empty list rather
     * than null.
     */
    @SerializedName("pinned_resources")
    @Expose
    private List<ResourcesItem> pinnedResources = new ArrayList<>();
    @SerializedName("tags")
    @Expose
    private List<TagsItem> tags = new ArrayList<>();

    public List<ResourcesItem> getPinnedResources()
    {
        return pinnedResources;
    }

    public List<TagsItem> getTags()
    {
        return tags;
    }
}
