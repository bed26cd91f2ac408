package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Per-user settings stored on the server as JSON. A missing member part reads as an
 * empty one, so signing the agreement has somewhere to go.
 */
public class ProfilePreferences implements Serializable
{
    @SerializedName("member")
    @Expose
    private Member member = new Member();

    public Member getMember()
    {
        return member;
    }
}
