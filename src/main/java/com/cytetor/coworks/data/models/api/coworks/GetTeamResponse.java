/*
 * Wraps the team key; getTeam() returns null if the response holds no team object.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One team.
 */
public class GetTeamResponse
{
    @SerializedName("team")
    @Expose
    private Team team;

    public Team getTeam()
    {
        return team;
    }
}
