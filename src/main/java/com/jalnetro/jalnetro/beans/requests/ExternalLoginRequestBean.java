package com.jalnetro.jalnetro.beans.requests;

import com.google.gson.annotations.SerializedName;

/** Login or registration through an external provider ("Facebook") with its access token. */
public class ExternalLoginRequestBean {

    @SerializedName("Token")
    private String token;
    @SerializedName("Provider")
    private String provider;
    @SerializedName("FamilyId")
    private long familyId;
    /** Agrees to be contacted (registration only). */
    @SerializedName("OptIn")
    private boolean optIn;

    /**
     * OptIn is not a constructor argument. It is sent as false unless setOptIn is called for a
     * registration.
     */
    public ExternalLoginRequestBean(String token, String provider, long familyId) {
        this.token = token;
        this.provider = provider;
        this.familyId = familyId;
    }

    public void setOptIn(boolean optIn) { this.optIn = optIn; }
}
