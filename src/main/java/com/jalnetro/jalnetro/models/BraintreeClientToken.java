package com.jalnetro.jalnetro.models;

import com.google.gson.annotations.SerializedName;

/** Braintree client token for a restaurant's card and PayPal payments. */
public class BraintreeClientToken {

    @SerializedName("ClientToken")
    private String clientToken;

    /**
     * Null when the response carries no ClientToken field.
     */
    public String getClientToken() { return clientToken; }
}
