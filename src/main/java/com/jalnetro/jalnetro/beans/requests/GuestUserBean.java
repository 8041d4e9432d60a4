/*
 * Carries a guest's contact details to the backend as JSON; with no setters, the constructor alone
 * sets every field.
 */
package com.jalnetro.jalnetro.beans.requests;

import com.google.gson.annotations.SerializedName;

/** Body of the guest-user request: the guest's contact details within a restaurant family. */
public class GuestUserBean {

    @SerializedName("FamilyId")
    private long familyId;
    @SerializedName("Name")
    private String name;
    @SerializedName("Email")
    private String email;
    @SerializedName("Phone")
    private String phone;
    /**
     * ContactInfoFragment passes its opt-in checkbox state here.
     */
    @SerializedName("OptIn")
    private boolean optIn;

    public GuestUserBean(long familyId, String name, String email, String phone, boolean optIn) {
        this.familyId = familyId;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.optIn = optIn;
    }
}
