/*
 * Carries the user's three contact consent flags to and from JSON under the server's
 * WishToBeContactedBy keys; they are fixed by the constructor and only read afterwards, as there
 * are no setters.
 */
package com.jalnetro.jalnetro.beans;

import com.google.gson.annotations.SerializedName;

/** The channels the user agrees to be contacted by. */
public class OptInOptionBean {

    @SerializedName("WishToBeContactedBySMS")
    private boolean sms;
    @SerializedName("WishToBeContactedByPush")
    private boolean push;
    @SerializedName("WishToBeContactedByEmail")
    private boolean email;

    public OptInOptionBean(boolean sms, boolean push, boolean email) {
        this.sms = sms;
        this.push = push;
        this.email = email;
    }

    public boolean isSms() { return sms; }

    public boolean isPush() { return push; }

    public boolean isEmail() { return email; }
}
