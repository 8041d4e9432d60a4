package com.jalnetro.jalnetro.beans.requests;

import com.google.gson.annotations.SerializedName;

/** Body of the password-reset request: the backend mails a one-time code to the family's user. */
public class RequestPasswordResetBean {

    @SerializedName("Email")
    private String email;
    /**
     * The verification request sends this same Email and FamilyId pair together with the mailed
     * code.
     */
    @SerializedName("FamilyId")
    private long familyId;

    public RequestPasswordResetBean(String email, long familyId) {
        this.email = email;
        this.familyId = familyId;
    }
}
