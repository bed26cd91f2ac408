/*
 * Read-only set of a community's switches and branding strings that Gson fills from the server's
 * community_preference object; each field has a plain getter and nothing is computed.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What a community turns on and how it is branded. The four tabs are on unless the
 * server says otherwise.
 */
public class CommunityPreference implements Serializable
{
    /**
     * Initialised to true so a missing events_enabled key keeps the tab on; Gson only overwrites a
     * field whose key appears in the JSON.
     */
    @SerializedName("events_enabled")
    @Expose
    private boolean eventsEnabled = true;
    @SerializedName("directory_enabled")
    @Expose
    private boolean directoryEnabled = true;
    @SerializedName("bookings_enabled")
    @Expose
    private boolean bookingsEnabled = true;
    @SerializedName("resources_enabled")
    @Expose
    private boolean resourcesEnabled = true;
    /**
     * No initialiser, so this primitive is false when equipment_enabled is absent: equipment
     * starts off, the reverse of the four tabs above.
     */
    @SerializedName("equipment_enabled")
    @Expose
    private boolean equipmentEnabled;
    /**
     * Plain string, null when the key is absent; no default name is supplied here.
     */
    @SerializedName("equipment_resource_name")
    @Expose
    private String equipmentResourceName;
    /**
     * Primitive, so false when the whitelabeled key is missing.
     */
    @SerializedName("whitelabeled")
    @Expose
    private boolean whitelabeled;
    /**
     * The agreement link and its update time both stay raw strings; the time is not parsed into a
     * date in this class.
     */
    @SerializedName("membership_agreement_url")
    @Expose
    private String membershipAgreementUrl;
    @SerializedName("membership_agreement_updated_at")
    @Expose
    private String membershipAgreementUpdatedAt;
    /**
     * Branding values are raw strings, null when absent; colours are not parsed or checked here,
     * so callers must handle null and malformed values.
     */
    @SerializedName("branding_primary_color")
    @Expose
    private String brandingPrimaryColor;
    @SerializedName("branding_secondary_color")
    @Expose
    private String brandingSecondaryColor;
    @SerializedName("branding_login_background_image_url")
    @Expose
    private String brandingLoginBackgroundImageUrl;
    @SerializedName("branding_resources_header_image_url")
    @Expose
    private String brandingResourcesHeaderImageUrl;
    @SerializedName("branding_app_name")
    @Expose
    private String brandingAppName;
    @SerializedName("branding_login_tagline")
    @Expose
    private String brandingLoginTagline;

    /**
     * Returns the stored flag unchanged; true when the server never sent events_enabled.
     */
    public boolean isEventsEnabled()
    {
        return eventsEnabled;
    }

    public boolean isDirectoryEnabled()
    {
        return directoryEnabled;
    }

    public boolean isBookingsEnabled()
    {
        return bookingsEnabled;
    }

    public boolean isResourcesEnabled()
    {
        return resourcesEnabled;
    }

    public boolean isEquipmentEnabled()
    {
        return equipmentEnabled;
    }

    public String getEquipmentResourceName()
    {
        return equipmentResourceName;
    }

    public boolean isWhitelabeled()
    {
        return whitelabeled;
    }

    public String getMembershipAgreementUrl()
    {
        return membershipAgreementUrl;
    }

    public String getMembershipAgreementUpdatedAt()
    {
        return membershipAgreementUpdatedAt;
    }

    public String getBrandingPrimaryColor()
    {
        return brandingPrimaryColor;
    }

    public String getBrandingSecondaryColor()
    {
        return brandingSecondaryColor;
    }

    public String getBrandingLoginBackgroundImageUrl()
    {
        return brandingLoginBackgroundImageUrl;
    }

    public String getBrandingResourcesHeaderImageUrl()
    {
        return brandingResourcesHeaderImageUrl;
    }

    public String getBrandingAppName()
    {
        return brandingAppName;
    }

    public String getBrandingLoginTagline()
    {
        return brandingLoginTagline;
    }
}
