package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a password reset request.
 */
public class ForgotPasswordResponse
{
    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage()
    {
        return message;
    }
}
