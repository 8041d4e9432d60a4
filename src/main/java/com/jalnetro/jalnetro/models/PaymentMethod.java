/*
 * Holds one payment option that Gson reads from the JSON keys PaymentTypeId, PaidBy and SubType,
 * exposing those three through getters only.
 */
package com.jalnetro.jalnetro.models;

import com.google.gson.annotations.SerializedName;

public class PaymentMethod {

    @SerializedName("PaymentTypeId")
    private int paymentTypeId;

    @SerializedName("PaidBy")
    private int paidBy;

    @SerializedName("SubType")
    private String subtype;

    /**
     * Starts as an empty string and keeps it when the JSON lacks the key; app code changes it only
     * through the setter.
     */
    private String payPalNonce = "";//client selected paypal


    public int getPaymentTypeId() {
        return paymentTypeId;
    }

    public int getPaidBy() {
        return paidBy;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getPayPalNonce() {
        return payPalNonce;
    }

    public void setPayPalNonce(String payPalNonce) {
        this.payPalNonce = payPalNonce;
    }
}
