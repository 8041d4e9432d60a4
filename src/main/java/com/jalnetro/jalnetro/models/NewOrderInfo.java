package com.jalnetro.jalnetro.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The order the payment methods and their fees are asked for: restaurant and amount in currency units. */
public class NewOrderInfo implements Serializable {

    @SerializedName("RestaurantId")
    private long restaurantId;
    @SerializedName("Amount")
    private double amount;

    /**
     * There are no getters; the values reach the server only through Gson, as RestaurantId and
     * Amount.
     */
    public NewOrderInfo(long restaurantId, double amount) {
        this.restaurantId = restaurantId;
        this.amount = amount;
    }
}
