/*
 * Stores a user as Gson reads it, nesting Team, CommunitiesItem and ProfilePreferences, and lets
 * the app change the profile text, photo and device id through setters. A three-argument
 * constructor builds a user from an email and names, with no id.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A member as the API returns it, with the communities, campuses and teams it belongs to.
 * Missing lists read as empty ones.
 */
public class UserThicck implements Serializable
{
    /**
     * Boxed, so null for a user made by either constructor until the server sends an id.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("bio")
    @Expose
    private String bio;
    /**
     * Read-only string with no setter; nothing here limits which values it holds.
     */
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("user_photo")
    @Expose
    private Photo userPhoto;
    /**
     * Both membership lists start empty, so a missing teams or communities key gives an empty
     * list.
     */
    @SerializedName("teams")
    @Expose
    private List<Team> teams = new ArrayList<>();
    @SerializedName("communities")
    @Expose
    private List<CommunitiesItem> communities = new ArrayList<>();
    /**
     * Has a setter like the profile text fields; the value is stored as given, null included.
     */
    @SerializedName("device_id")
    @Expose
    private String deviceId;
    /**
     * Starts as a ProfilePreferences whose member part is also pre-built, so
     * getProfilePreferences().getMember() is non-null for a user whose JSON lacks both keys, or
     * for a user made by either constructor.
     */
    @SerializedName("profile_preferences")
    @Expose
    private ProfilePreferences profilePreferences = new ProfilePreferences();

    public UserThicck()
    {
    }

    /**
     * Sets only the email and names; id, type and photo stay null, while teams, communities and
     * profile preferences keep their empty defaults.
     */
    public UserThicck(String email, String firstName, String lastName)
    {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public Integer getId()
    {
        return id;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getBio()
    {
        return bio;
    }

    public void setBio(String bio)
    {
        this.bio = bio;
    }

    public String getType()
    {
        return type;
    }

    public Photo getUserPhoto()
    {
        return userPhoto;
    }

    public void setUserPhoto(Photo userPhoto)
    {
        this.userPhoto = userPhoto;
    }

    public List<Team> getTeams()
    {
        return teams;
    }

    public List<CommunitiesItem> getCommunities()
    {
        return communities;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public ProfilePreferences getProfilePreferences()
    {
        return profilePreferences;
    }

    /**
     * Prints only the id, email, first name and last name; the nested lists, phone, bio and device
     * id are left out.
     */
    @Override
    public String toString()
    {
        return "UserThicck{id=" + id + ", email='" + email + "', firstName='" + firstName + "', lastName='" + lastName + "'}";
    }
}
