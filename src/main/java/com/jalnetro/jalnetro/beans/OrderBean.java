/*
 * Holds a past order's details and its rebuilt categories as a plain object without Gson key
 * names, filled field by field through setters. Only delivery, the customer comment and its flag,
 * and the categories can be read back.
 */
package com.jalnetro.jalnetro.beans;

import java.util.ArrayList;

/** An earlier order rebuilt with menu beans, so that it can be ordered again. */
public class OrderBean {

    private long orderId;
    private String creationDate;
    private String pickupTime;
    private boolean delivery;
    private boolean takeAway;
    private boolean cancel;
    private int orderDelay;
    private String customizeMassage;
    private boolean customizeOrder;
    private long restaurantId;
    private double deliveryAmount;
    private double refund;
    private String promoCode;
    /**
     * Kept as the text it was given; nothing here parses it, unlike the int special offer percent.
     */
    private String promoCodeDiscountPercent;
    private int specialOfferTypeId;
    private int specialOfferDiscountPercent;
    private double specialOfferDiscountAmount;
    private double paymentFee;
    private String paymentSubType;
    private double orderTotal;
    private int paymentType;
    /**
     * Starts as an empty list, so getCategories gives a usable list unless setCategories was
     * passed null.
     */
    private ArrayList<MenuCategoryBean> categories = new ArrayList<>();

    public void setOrderId(long orderId) { this.orderId = orderId; }
    public void setCreationDate(String creationDate) { this.creationDate = creationDate; }
    public void setPickupTime(String pickupTime) { this.pickupTime = pickupTime; }
    public boolean isDelivery() { return delivery; }
    /**
     * Named with Is although the field is delivery; isDelivery reads back what this sets.
     */
    public void setIsDelivery(boolean delivery) { this.delivery = delivery; }
    public void setIsTakeAway(boolean takeAway) { this.takeAway = takeAway; }
    public void setCancel(boolean cancel) { this.cancel = cancel; }
    public void setOrderDelay(int orderDelay) { this.orderDelay = orderDelay; }
    /** The customer's comment. */
    public String getCustomizeMassage() { return customizeMassage; }
    public void setCustomizeMassage(String customizeMassage) { this.customizeMassage = customizeMassage; }
    /** True when the order has a customer comment. */
    public boolean isCustomizeOrder() { return customizeOrder; }
    /**
     * Set on its own; nothing here derives this flag from the comment text, so callers keep the
     * two in step.
     */
    public void setCustomizeOrder(boolean customizeOrder) { this.customizeOrder = customizeOrder; }
    public void setRestaurantId(long restaurantId) { this.restaurantId = restaurantId; }
    public void setDeliveryAmount(double deliveryAmount) { this.deliveryAmount = deliveryAmount; }
    public void setRefund(double refund) { this.refund = refund; }
    public void setPromoCode(String promoCode) { this.promoCode = promoCode; }
    public void setPromoCodeDiscountPercent(String percent) { this.promoCodeDiscountPercent = percent; }
    public void setSpecialOfferTypeId(int specialOfferTypeId) { this.specialOfferTypeId = specialOfferTypeId; }
    public void setSpecialofferDiscountPercent(int percent) { this.specialOfferDiscountPercent = percent; }
    public void setSpecialOfferDiscountAmount(double amount) { this.specialOfferDiscountAmount = amount; }
    public void setPaymentFee(double paymentFee) { this.paymentFee = paymentFee; }
    public void setPaymentSubType(String paymentSubType) { this.paymentSubType = paymentSubType; }
    public void setOrderTotal(double orderTotal) { this.orderTotal = orderTotal; }
    public void setPaymentType(int paymentType) { this.paymentType = paymentType; }
    /**
     * Returns the stored list itself, so categories added to it become part of this order.
     */
    public ArrayList<MenuCategoryBean> getCategories() { return categories; }
    /**
     * Keeps the given list by reference without copying it, so later changes to that list show up
     * here.
     */
    public void setCategories(ArrayList<MenuCategoryBean> categories) { this.categories = categories; }
}
