/*
 * Stand-in for the Braintree SDK (v3), which can't be had here (its 3-D Secure part needs the
 * Cardinal Commerce SDK, and it is a payment service): the outcome of a 3-D Secure lookup, holding
 * the card nonce that the verification delivers.
 */
package com.braintreepayments.api.models;

public class ThreeDSecureLookup {

    private final PaymentMethodNonce cardNonce;

    public ThreeDSecureLookup(PaymentMethodNonce cardNonce) {
        this.cardNonce = cardNonce;
    }

    public PaymentMethodNonce getCardNonce() {
        return cardNonce;
    }
}
