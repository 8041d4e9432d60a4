package com.jalnetro.jalnetro.models;

import com.google.gson.annotations.SerializedName;

/** A restaurant's special offer: free delivery or a discount from a minimum basket amount. */
public class SpecialOffer {

    @SerializedName("Id")
    private long id;
    /** 1 free delivery, 2 percent discount. */
    @SerializedName("OfferTypeId")
    private long offerTypeId;
    /** "FreeDelivery" or "Discount". */
    @SerializedName("OfferType")
    private String offerType;
    /** Minimum basket amount in currency units. */
    @SerializedName("MinimumAmount")
    private float minimumAmount;
    @SerializedName("DiscountPercent")
    private int discountPercent;

    public long getId() { return id; }
    public long getOfferTypeId() { return offerTypeId; }
    public String getOfferType() { return offerType; }
    /**
     * A float widened to double: 12.3 becomes 12.300000190734863, so a basket of exactly 12.3
     * compares as below it.
     */
    public float getMinimumAmount() { return minimumAmount; }
    public int getDiscountPercent() { return discountPercent; }
}
