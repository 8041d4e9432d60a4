package com.jalnetro.jalnetro.models;

import com.google.gson.annotations.SerializedName;

/** Answer of the promo code check; no promo code when it is not valid. */
public class PromoCodeResponse {

    @SerializedName("PromoCode")
    private PromoCode promoCode;

    /**
     * Null for an invalid code, so check it before reading the discount.
     */
    public PromoCode getPromoCode() { return promoCode; }
}
