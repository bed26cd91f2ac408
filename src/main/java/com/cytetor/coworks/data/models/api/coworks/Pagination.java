/*
 * Two primitive counts read from the paging object; either one is 0 when its key is missing from
 * that object, so a missing total_pages reads as zero pages.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Paging of a list response; pages are counted from 0.
 */
public class Pagination
{
    @SerializedName("total_pages")
    @Expose
    private int totalPages;
    @SerializedName("total_objects")
    @Expose
    private int totalObjects;

    public int getTotalPages()
    {
        return totalPages;
    }

    public int getTotalObjects()
    {
        return totalObjects;
    }
}
