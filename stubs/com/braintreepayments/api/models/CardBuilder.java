/*
 * Stand-in for the Braintree SDK (v3), which can't be had here (its 3-D Secure part needs the
 * Cardinal Commerce SDK, and it is a payment service): the card details Card.tokenize sends.
 */
package com.braintreepayments.api.models;

public class CardBuilder {

    private String cardNumber;
    private String expirationDate;
    private String cvv;
    private boolean validate;

    public CardBuilder cardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        return this;
    }

    /** "MM/YY". */
    public CardBuilder expirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
        return this;
    }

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
