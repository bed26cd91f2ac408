/*
 * Holds the "user" object of a JSON response body for Gson, and can be Java-serialized as a whole
 * only when that user object is serializable too.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserResponse implements Serializable
{

    private static final long serialVersionUID = -5420169594541229674L;

    @SerializedName("user")
    @Expose
    private UserThicck user = null;

    public UserThicck getUser()
    {
        return user;
    }

    public void setUser(UserThicck user)
    {
        this.user = user;
    }
}
