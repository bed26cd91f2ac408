/*
 * Carries only the success flag; as a primitive it reads as false when the key is missing.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to a submitted form resource.
 */
public class PostFormResponse
{
    @SerializedName("success")
    @Expose
    private boolean success;

    public boolean isSuccess()
    {
        return success;
    }
}
