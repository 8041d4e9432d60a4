package com.jalnetro.jalnetro.beans.requests;

import com.google.gson.annotations.SerializedName;
import com.jalnetro.jalnetro.beans.OptInOptionBean;

/**
 * Update of the logged-in user: the device's push (FCM) registration token, or the contact
 * channels the user agrees to. What is left null is not sent.
 */
public class UserBean {

    @SerializedName("DeviceToken")
    private String deviceToken;
    @SerializedName("WishToBeContactedBySMS")
    private Boolean wishToBeContactedBySMS;
    @SerializedName("WishToBeContactedByPush")
    private Boolean wishToBeContactedByPush;
    @SerializedName("WishToBeContactedByEmail")
    private Boolean wishToBeContactedByEmail;

    /**
     * Sends only DeviceToken. The three wish fields are boxed Booleans left null, so Gson omits
     * them.
     */
    public UserBean(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    /**
     * Sends the three contact wishes; DeviceToken stays null and is left out.
     */
    public UserBean(OptInOptionBean optIn) {
        wishToBeContactedBySMS = optIn.isSms();
        wishToBeContactedByPush = optIn.isPush();
        wishToBeContactedByEmail = optIn.isEmail();
    }
}
