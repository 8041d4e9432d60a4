package com.jalnetro.jalnetro.beans.response;

import com.google.gson.annotations.SerializedName;

/** Delivery settings of a restaurant; the lowest delivery fee replaces the restaurant's base fee when set. */
public class RestaurantDeliveryInfoBean {

    /**
     * Boxed, so an unset fee is null rather than 0; unboxing it unchecked throws.
     */
    @SerializedName("MinDeliveryFee")
    private Float minDeliveryFee;

    public Float getMinDeliveryFee() { return minDeliveryFee; }
}
