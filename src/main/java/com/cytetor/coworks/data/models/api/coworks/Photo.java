/*
 * Holds the three URLs Gson reads for one uploaded image, each a plain string with its own getter.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An uploaded image in its three sizes. Any size may be null.
 */
public class Photo implements Serializable
{
    @SerializedName("file_url")
    @Expose
    private String fileUrl;
    /**
     * Sizes do not fall back to one another here; a caller must choose a substitute when one is
     * null.
     */
    @SerializedName("medium_file_url")
    @Expose
    private String mediumFileUrl;
    @SerializedName("small_file_url")
    @Expose
    private String smallFileUrl;

    public String getFileUrl()
    {
        return fileUrl;
    }

    public String getMediumFileUrl()
    {
        return mediumFileUrl;
    }

    public String getSmallFileUrl()
    {
        return smallFileUrl;
    }
}
