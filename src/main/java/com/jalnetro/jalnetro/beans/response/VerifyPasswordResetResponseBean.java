package com.jalnetro.jalnetro.beans.response;

import com.google.gson.annotations.SerializedName;

/** Answer of the password-reset verification: whether the password changed, else why not. */
public class VerifyPasswordResetResponseBean {

    @SerializedName("ResultIsOK")
    private boolean resultIsOK;
    /**
     * Gives the reason when ResultIsOK is false; it may be null, so check before showing it.
     */
    @SerializedName("Message")
    private String message;

    public boolean isResultIsOK() {
        return resultIsOK;
    }

    public String getMessage() {
        return message;
    }
}
