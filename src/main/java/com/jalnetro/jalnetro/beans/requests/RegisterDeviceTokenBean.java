/*
 * Pairs a user id with a push device token; the constructor alone sets both, and Gson writes them
 * under the annotated keys.
 */
package com.jalnetro.jalnetro.beans.requests;

import com.google.gson.annotations.SerializedName;

/** Registers a device's push token for a user. */
public class RegisterDeviceTokenBean {

    @SerializedName("UserId")
    private int userId;
    @SerializedName("DeviceToken")
    private String deviceToken;

    public RegisterDeviceTokenBean(int userId, String deviceToken) {
        this.userId = userId;
        this.deviceToken = deviceToken;
    }
}
