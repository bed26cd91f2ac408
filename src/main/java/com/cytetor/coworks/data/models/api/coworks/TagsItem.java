/*
 * Holds a category's id, name and resource count as Gson reads them.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A resource category.
 */
public class TagsItem
{
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Primitive, so 0 when resource_count is missing; it is the server's count, not the size of
     * any loaded list.
     */
    @SerializedName("resource_count")
    @Expose
    private int resourceCount;

    public Integer getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public int getResourceCount()
    {
        return resourceCount;
    }
}
