/*
 * Wraps the signed-in user's UserThicck under the user key; getUser() returns null if the key is
 * missing.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a sign-in.
 */
public class LoginResponse
{
    @SerializedName("user")
    @Expose
    private UserThicck user;

    public UserThicck getUser()
    {
        return user;
    }
}
