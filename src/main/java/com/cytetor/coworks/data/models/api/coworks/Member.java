/*
 * Holds the one member setting Gson reads, the agreement signing time, as an unparsed string.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The member part of a user's profile preferences.
 */
public class Member implements Serializable
{
    @SerializedName("membership_agreement_signed_at")
    @Expose
    private String membershipAgreementSignedAt;

    public String getMembershipAgreementSignedAt()
    {
        return membershipAgreementSignedAt;
    }

    /**
     * The only setter here; it replaces the stored string as given, null included, with no check
     * on its format.
     */
    public void setMembershipAgreementSignedAt(String membershipAgreementSignedAt)
    {
        this.membershipAgreementSignedAt = membershipAgreementSignedAt;
    }
}
