package com.jalnetro.jalnetro.beans.response;

import com.google.gson.annotations.SerializedName;

/** A restaurant the user has ordered from before. */
public class ReorederBean {

    /**
     * Holds 0 when the response leaves RestaurantId out.
     */
    @SerializedName("RestaurantId")
    private long restaurantId;

    public long getRestaurantId() { return restaurantId; }
}
