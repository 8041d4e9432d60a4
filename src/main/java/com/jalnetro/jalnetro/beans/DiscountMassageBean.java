package com.jalnetro.jalnetro.beans;

import com.google.gson.annotations.SerializedName;

/** One discount text of a restaurant, shown on the menu when there is no special offer. */
public class DiscountMassageBean {

    /**
     * Stays empty when the JSON lacks the field. An explicit JSON null overrides it.
     */
    @SerializedName("DiscountMassage")
    private String discountMassage = "";

    public String getDiscountMassage() { return discountMassage; }
}
