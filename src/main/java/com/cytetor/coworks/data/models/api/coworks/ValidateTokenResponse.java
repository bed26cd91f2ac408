/*
 * Maps a token-check response body through Gson: the "inactive", "user_error", "success" and
 * "user" keys fill the four fields, and the whole object can be Java-serialized.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ValidateTokenResponse implements Serializable
{

    private static final long serialVersionUID = -2820027901871425559L;

    /**
     * A response without an "inactive" key leaves the initial false in place.
     */
    @SerializedName("inactive")
    private boolean isInactive = false;

    public boolean isInactive()
    {
        return isInactive;
    }

    public void setInactive(boolean inactive)
    {
        isInactive = inactive;
    }

    /**
     * Null when the response carries no "user_error" key.
     */
    @SerializedName("user_error")
    private String userError;

    public String getUserError()
    {
        return userError;
    }

    public void setUserError(String userError)
    {
        this.userError = userError;
    }

    /**
     * Boxed, so a response without "success" leaves null here, and unboxing the result of
     * getSuccess() then throws a NullPointerException.
     */
    @SerializedName("success")
    @Expose
    private Boolean success = null;
    @SerializedName("user")
    @Expose
    private UserThicck user = null;

    public Boolean getSuccess()
    {
        return success;
    }

    public void setSuccess(Boolean success)
    {
        this.success = success;
    }

    public UserThicck getUser()
    {
        return user;
    }

    public void setUser(UserThicck user)
    {
        this.user = user;
    }

    public static long getSerialVersionUID()
    {
        return serialVersionUID;
    }
}
