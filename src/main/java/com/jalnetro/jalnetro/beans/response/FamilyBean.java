/*
 * Gson fills it from the family answer, with the name and restaurant list starting non-null.
 */
package com.jalnetro.jalnetro.beans.response;

import com.google.gson.annotations.SerializedName;
import com.jalnetro.jalnetro.beans.RestaurantBean;

import java.util.ArrayList;

/** A restaurant family: its name, its restaurants and how delivery is priced. */
public class FamilyBean {

    @SerializedName("Name")
    private String name = "";
    @SerializedName("DeliveryPriceModeId")
    private int deliveryPriceModeId;
    /**
     * A family sent without a Restaurants key keeps this empty list instead of null.
     */
    @SerializedName("Restaurants")
    private ArrayList<RestaurantBean> restaurants = new ArrayList<>();

    public String getName() { return name; }
    public int getDeliveryPriceModeId() { return deliveryPriceModeId; }
    /**
     * Returns the list itself, so a caller's changes alter this bean.
     */
    public ArrayList<RestaurantBean> getRestaurants() { return restaurants; }
}
