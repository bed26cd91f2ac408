/*
 * Pairs one slide's photo with its caption text; slidePhoto is null when slide_photo is absent, so
 * its URLs need a null check.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One slide of a "Slides" resource.
 */
public class SlidesItem
{
    @SerializedName("slide_photo")
    @Expose
    private Photo slidePhoto;
    @SerializedName("description")
    @Expose
    private String description;

    public Photo getSlidePhoto()
    {
        return slidePhoto;
    }

    public String getDescription()
    {
        return description;
    }
}
