package com.jalnetro.jalnetro.beans.response;

import com.google.gson.annotations.SerializedName;

/** Whether an email is already registered in the family. */
public class AlreadyRegisteredBean {

    /**
     * False both when the email is free and when the field is missing.
     */
    @SerializedName("AlreadyRegistered")
    private boolean alreadyRegistered;

    public boolean getAlreadyRegistered() { return alreadyRegistered; }
}
