/*
 * Reads the backend's ResultIsOK flag, which stays false when the key is absent.
 */
package com.jalnetro.jalnetro.beans.response;

import com.google.gson.annotations.SerializedName;

/** Answer of the user update. */
public class UpdateUserInfoResponse {

    @SerializedName("ResultIsOK")
    private boolean resultIsOK;

    public boolean isResultIsOK() { return resultIsOK; }
}
