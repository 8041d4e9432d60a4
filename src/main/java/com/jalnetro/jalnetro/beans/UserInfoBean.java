/*
 * Holds the user record that Gson fills from a login or registration answer, each field under the
 * JSON key named in its annotation.
 */
package com.jalnetro.jalnetro.beans;

import com.google.gson.annotations.SerializedName;

/** The logged-in user as the login and registration endpoints return it. */
public class UserInfoBean {

    /**
     * Kept as a long, while RegisterDeviceTokenBean takes an int user id, so a caller passing this
     * value there must narrow it.
     */
    @SerializedName("UserId")
    private long userId;
    /** Sent back in the Authorization-Token header; empty when the login failed. */
    @SerializedName("Token")
    private String token = "";
    /**
     * The strings start empty, so a key absent from the JSON leaves "" rather than null for its
     * getter.
     */
    @SerializedName("Name")
    private String name = "";
    @SerializedName("Email")
    private String email = "";
    @SerializedName("Phone")
    private String phone = "";
    /**
     * The three contact flags are false when the JSON omits them.
     */
    @SerializedName("WishToBeContactedBySMS")
    private boolean wishToBeContactedBySMS;
    @SerializedName("WishToBeContactedByPush")
    private boolean wishToBeContactedByPush;
    @SerializedName("WishToBeContactedByEmail")
    private boolean wishToBeContactedByEmail;

    public long getUserId() { return userId; }
    public String getToken() { return token; }
    public String getName() { return name; }
    public String getEmail() { return email; }
    /**
     * Email is the only field the app can change after parsing.
     */
    public void setEmail(String email) { this.email = email; }
    public String getPhone() { return phone; }
    public boolean isWishToBeContactedBySMS() { return wishToBeContactedBySMS; }
    public boolean isWishToBeContactedByPush() { return wishToBeContactedByPush; }
    public boolean isWishToBeContactedByEmail() { return wishToBeContactedByEmail; }
}
