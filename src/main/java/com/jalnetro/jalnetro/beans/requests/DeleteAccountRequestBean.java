package com.jalnetro.jalnetro.beans.requests;

import com.google.gson.annotations.SerializedName;

/** Deletion of the logged-in user's account, confirmed with the password the server sent. */
public class DeleteAccountRequestBean {

    /**
     * The password sent back for the deletion; Gson leaves it out of the body when null.
     */
    @SerializedName("Password")
    private String password;

    public DeleteAccountRequestBean(String password) {
        this.password = password;
    }
}
