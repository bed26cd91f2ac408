/*
 * Holds only the pagination object; getPagination() returns null when the server sends meta
 * without it.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Metadata of a list response.
 */
public class Meta
{
    @SerializedName("pagination")
    @Expose
    private Pagination pagination;

    public Pagination getPagination()
    {
        return pagination;
    }
}
