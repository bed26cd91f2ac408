/*
 * Pairs a page of Team objects with Meta paging data; teams defaults to an empty list, while meta
 * stays null when its key is missing.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of teams.
 */
public class GetTeamsResponse
{
    @SerializedName("teams")
    @Expose
    private List<Team> teams = new ArrayList<>();
    @SerializedName("meta")
    @Expose
    private Meta meta;

    public List<Team> getTeams()
    {
        return teams;
    }

    public Meta getMeta()
    {
        return meta;
    }
}
