/*
 * Gson mapping of one past order: each field is filled from the JSON key in its @SerializedName
 * and read back through getters, and there are no setters. Nested data runs from Order to Category
 * to Item to Addon. A key missing from the JSON leaves the Java default of 0, false or null,
 * except for categories, which starts as an empty list. The only member computed here is
 * isCustomizeOrder.
 */
package com.jalnetro.jalnetro.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** An earlier order of the user, as the orders endpoint returns it. Amounts are in currency units. */
public class Order {

    /**
     * A primitive long, so a missing OrderId reads as 0 rather than null.
     */
    @SerializedName("OrderId")
    private long orderId;
    @SerializedName("RestaurantId")
    private long restaurantId;
    /** "yyyy-MM-dd'T'HH:mm:ss". */
    @SerializedName("CreationDate")
    private String creationDate;
    /** "HH:mm". */
    @SerializedName("PickupTime")
    private String pickupTime;
    /**
     * Each flag is kept exactly as sent; the class derives nothing from how they combine.
     */
    @SerializedName("IsDelivery")
    private boolean isDelivery;
    @SerializedName("IsTakeaway")
    private boolean isTakeaway;
    @SerializedName("IsCanceled")
    private boolean isCanceled;
    /** Minutes the order was delayed by; 0 or -1: none. */
    @SerializedName("Delay")
    private int delay;
    /** The customer's comment. */
    @SerializedName("CustomizeOrder")
    private String customizeOrder;
    /**
     * The amounts are doubles, so sums of them can carry binary rounding (0.1 + 0.2 gives
     * 0.30000000000000004); round them before display or comparison.
     */
    @SerializedName("TotalAmount")
    private double totalAmount;
    @SerializedName("PaymentFee")
    private double paymentFee;
    @SerializedName("DeliveryAmount")
    private double deliveryAmount;
    @SerializedName("Refund")
    private double refund;
    @SerializedName("PromoCode")
    private String promoCode;
    /** Percent as text; null when no promo code was used. */
    @SerializedName("PromoCodeDiscountPercent")
    private String promoCodeDiscountPercent;
    /** 1 free delivery, 2 percent discount, 0 none. */
    @SerializedName("SpecialOfferTypeId")
    private int specialOfferTypeId;
    /**
     * Here the percent is an int, while the promo code percent above is text.
     */
    @SerializedName("SpecialOfferDiscountPercent")
    private int specialOfferDiscountPercent;
    @SerializedName("SpecialOfferDiscountAmount")
    private double specialOfferDiscountAmount;
    /**
     * paymentType is a number and paymentSubType is text; this class does not interpret either
     * value.
     */
    @SerializedName("PaymentType")
    private int paymentType;
    @SerializedName("PaymentSubType")
    private String paymentSubType;
    @SerializedName("Categories")
    private ArrayList<Category> categories = new ArrayList<>();

    public long getOrderId() { return orderId; }
    public long getRestaurantId() { return restaurantId; }
    public String getCreationDate() { return creationDate; }
    public String getPickupTime() { return pickupTime; }
    public boolean getIsDelivery() { return isDelivery; }
    public boolean getIsTakeaway() { return isTakeaway; }
    public boolean getIsCanceled() { return isCanceled; }
    public int getDelay() { return delay; }
    public String getCustomizeOrder() { return customizeOrder; }

    /** True when the order has a customer comment. */
    public boolean isCustomizeOrder() {
        // trim() makes a whitespace-only comment count as none: null gives false, "  " gives
        // false, and " ok " gives true.
        return customizeOrder != null && !customizeOrder.trim().isEmpty();
    }

    public double getTotalAmount() { return totalAmount; }
    public double getPaymentFee() { return paymentFee; }
    public double getDeliveryAmount() { return deliveryAmount; }
    public double getRefund() { return refund; }
    public String getPromoCode() { return promoCode; }
    public String getPromoCodeDiscountPercent() { return promoCodeDiscountPercent; }
    public int getSpecialOfferTypeId() { return specialOfferTypeId; }
    public int getSpecialOfferDiscountPercent() { return specialOfferDiscountPercent; }
    public double getSpecialOfferDiscountAmount() { return specialOfferDiscountAmount; }
    public int getPaymentType() { return paymentType; }
    public String getPaymentSubType() { return paymentSubType; }
    /**
     * Returns the live list, not a copy, so a caller that changes it changes this order.
     */
    public ArrayList<Category> getCategories() { return categories; }
}
