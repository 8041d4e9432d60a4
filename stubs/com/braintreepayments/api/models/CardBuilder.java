/*
 * Stand-in for the Braintree SDK (v3), which can't be had here (its 3-D Secure part needs the
 * Cardinal Commerce SDK, and it is a payment service): the card details Card.tokenize sends.
 */
package com.braintreepayments.api.models;

public class CardBuilder {

    private String cvv;
    private boolean validate;

    public CardBuilder cvv(String cvv) {
        this.cvv = cvv;
        return this;
    }

    /** Whether the gateway checks the card details while tokenizing. */
    public CardBuilder validate(boolean validate) {
        this.validate = validate;
        return this;
    }

    public String getCvv() {
        return cvv;
    }

    public boolean isValidate() {
        return validate;
    }
}
