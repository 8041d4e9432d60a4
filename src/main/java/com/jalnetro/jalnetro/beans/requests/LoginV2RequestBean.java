package com.jalnetro.jalnetro.beans.requests;

import com.google.gson.annotations.SerializedName;

/** Login, or registration (with name and opt-in), by email and password within a restaurant family. */
public class LoginV2RequestBean {

    @SerializedName("Email")
    private String email;
    @SerializedName("Password")
    private String password;
    @SerializedName("FamilyId")
    private long familyId;
    @SerializedName("Name")
    private String name;
    @SerializedName("OptIn")
    private boolean optIn;

    /**
     * A plain login leaves Name null, so Gson drops it. OptIn is still sent, as false, unless
     * setOptIn is called for a registration.
     */
    public LoginV2RequestBean(String email, String password, long familyId) {
        this.email = email;
        this.password = password;
        this.familyId = familyId;
    }

    public void setName(String name) { this.name = name; }
    public void setOptIn(boolean optIn) { this.optIn = optIn; }
}
