/*
 * Stand-in for the Braintree SDK (v3), which can't be had here (its 3-D Secure part needs the
 * Cardinal Commerce SDK, and it is a payment service): what a 3-D Secure verification is about.
 */
package com.braintreepayments.api.models;

public class ThreeDSecureRequest {

    public static final String VERSION_2 = "2";

    private String nonce;
    private String amount;
    private String email;
    private String versionRequested;

    /** The nonce of the card to verify. */
    public ThreeDSecureRequest nonce(String nonce) {
        this.nonce = nonce;
        return this;
    }

    public ThreeDSecureRequest amount(String amount) {
        this.amount = amount;
        return this;
    }

    public ThreeDSecureRequest email(String email) {
        this.email = email;
        return this;
    }

    public ThreeDSecureRequest versionRequested(String versionRequested) {
        this.versionRequested = versionRequested;
        return this;
    }

    public String getNonce() {
        return nonce;
    }

    public String getAmount() {
        return amount;
    }
}
