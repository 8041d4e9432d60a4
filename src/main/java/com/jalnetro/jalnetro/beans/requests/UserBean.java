package com.jalnetro.jalnetro.beans.requests;

import com.google.gson.annotations.SerializedName;

/** Update of the logged-in user: the device's push (FCM) registration token. */
public class UserBean {

    @SerializedName("DeviceToken")
    private String deviceToken;

    public UserBean(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
