package com.jalnetro.jalnetro.beans.response;

import com.google.gson.annotations.SerializedName;

/** Answer of the order request. Error code 4010 asks for 3-D Secure verification of NonceFor3Ds. */
public class CreateOrderBean {

    @SerializedName("Result")
    private boolean result;
    /**
     * Boxed, so a missing code is null rather than 0. Comparing it with == 4010 unboxes it and
     * throws on null.
     */
    @SerializedName("ErrorCode")
    private Integer errorCode;
    @SerializedName("Error")
    private String error;
    @SerializedName("NonceFor3Ds")
    private String nonceFor3Ds;

    public boolean getResult() { return result; }
    public Integer getErrorCode() { return errorCode; }
    public String getError() { return error; }
    public String getNonceFor3Ds() { return nonceFor3Ds; }
}
