/*
 * Wraps the resources array of one category in ResourcesItem objects; the list starts empty, so an
 * absent key reads as no resources.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The resources of one category.
 */
public class GetResourcesByTagResponse
{
    @SerializedName("resources")
    @Expose
    private List<ResourcesItem> resources = new ArrayList<>();

    public List<ResourcesItem> getResources()
    {
        return resources;
    }
}
