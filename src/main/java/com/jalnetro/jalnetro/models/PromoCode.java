package com.jalnetro.jalnetro.models;

import com.google.gson.annotations.SerializedName;

/** A valid promo code and its discount in percent. */
public class PromoCode {

    @SerializedName("Id")
    private long id;
    /**
     * A whole percent; 10 takes 200.00 down to 180.00.
     */
    @SerializedName("DiscountPercent")
    private int discountPercent;

    public long getId() { return id; }
    public int getDiscountPercent() { return discountPercent; }
}
