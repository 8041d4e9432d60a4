package com.jalnetro.jalnetro.beans.response;

import com.google.gson.annotations.SerializedName;

/** The user's saved card; CardType matches a payment method's SubType ("visa", "master-card"...). */
public class CreditCardBean {

    @SerializedName("MaskedNumber")
    private String maskedNumber;
    /**
     * Matched with String.equals against a payment method's subtype, so spelling and case must
     * agree exactly.
     */
    @SerializedName("CardType")
    private String cardType;
    @SerializedName("Token")
    private String token;

    public String getMaskedNumber() { return maskedNumber; }
    public String getCardType() { return cardType; }
    public String getToken() { return token; }
}
