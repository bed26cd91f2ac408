/*
 * Holds one page of a team's members as Gson reads it from the Coworks API, with meta kept
 * alongside.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a team's members.
 */
public class TeamMembersResponse
{
    /**
     * Starts as an empty list, so a response without a "users" key yields no members rather than
     * null.
     */
    @SerializedName("users")
    @Expose
    private List<UserThicck> users = new ArrayList<>();
    @SerializedName("meta")
    @Expose
    private Meta meta;

    public List<UserThicck> getUsers()
    {
        return users;
    }

    public Meta getMeta()
    {
        return meta;
    }
}
