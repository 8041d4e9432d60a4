/*
 * Immutable holder for the values a card payment is sent with: all five fields are set once in the
 * constructor and can only be read through the getters.
 */
package com.jalnetro.jalnetro.models;

/** Card payment data for an order; threeDs is true once 3-D Secure verification is done. */
public class CreditCardOrder {

    private final String cvv;
    private final String paymentMethodToken;
    private final String paymentMethodNonce;
    private final boolean threeDs;
    private final String deviceData;

    /**
     * No argument is checked, so any of the four strings may be null; threeDs is a primitive and
     * always has a value.
     */
    public CreditCardOrder(String cvv, String paymentMethodToken, String paymentMethodNonce, boolean threeDs, String deviceData) {
        this.cvv = cvv;
        this.paymentMethodToken = paymentMethodToken;
        this.paymentMethodNonce = paymentMethodNonce;
        this.threeDs = threeDs;
        this.deviceData = deviceData;
    }

    public String getCvv() { return cvv; }
    public String getPaymentMethodToken() { return paymentMethodToken; }
    public String getPaymentMethodNonce() { return paymentMethodNonce; }
    public boolean isThreeDs() { return threeDs; }
    public String getDeviceData() { return deviceData; }
}
