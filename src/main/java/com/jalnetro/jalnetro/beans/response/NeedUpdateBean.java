package com.jalnetro.jalnetro.beans.response;

import com.google.gson.annotations.SerializedName;

/** Whether this app version should be updated, and whether it must be before ordering. */
public class NeedUpdateBean {

    @SerializedName("NeedUpdate")
    private boolean needUpdate;
    /**
     * Both are false when the response omits them, which reads as no update needed.
     */
    @SerializedName("NeedForceUpdate")
    private boolean needForceUpdate;

    public boolean isNeedUpdate() { return needUpdate; }
    public boolean isNeedForceUpdate() { return needForceUpdate; }
}
