/*
 * Collects one order request for Gson to turn into JSON under the server's key names from
 * @SerializedName. The caller builds it with the item list, then sets the serving mode (table,
 * delivery or takeaway, time), delivery details, discounts and payment data through setters. There
 * are no getters, so the object is only filled and then serialized.
 */
package com.jalnetro.jalnetro.beans;

import com.google.gson.annotations.SerializedName;
import com.jalnetro.jalnetro.models.Item;

import java.util.ArrayList;

/** Body of the order request: the ordered items, how the order is served and how it is paid. */
public class NewOrderBean {

    /**
     * The constructor stores the given list itself, not a copy, so items added to or removed from
     * that list before serialization are sent too.
     */
    @SerializedName("Items")
    private ArrayList<Item> items;
    @SerializedName("RestaurantId")
    private long restaurantId;
    /** Order total (currency units) as text. */
    @SerializedName("Amount")
    private String amount;
    @SerializedName("Table")
    private int table;
    @SerializedName("IsDelivery")
    private boolean delivery;
    @SerializedName("IsTakeaway")
    private boolean takeaway;
    @SerializedName("Asap")
    private boolean asap;
    /** "HH:mm". */
    @SerializedName("PickupTime")
    private String pickupTime;
    /** The customer's comment. */
    @SerializedName("CustomizeOrder")
    private String customizeOrder;
    @SerializedName("DeliveryPhone")
    private String deliveryPhone;
    @SerializedName("DeliveryAmount")
    private double deliveryAmount;
    @SerializedName("DeliveryAddress1")
    private String deliveryAddress1;
    @SerializedName("DeliveryAddress2")
    private String deliveryAddress2;
    /**
     * Boxed, so it stays null until setPromoCodeId runs; Gson by default omits null fields, so an
     * order without a promo code has no PromoCodeId key, whereas unset primitives such as Table or
     * PaidBy are sent as 0 or false.
     */
    @SerializedName("PromoCodeId")
    private Long promoCodeId;
    @SerializedName("PromoCodeDiscountAmount")
    private double promoCodeDiscountAmount;
    /**
     * Also null until set, and then left out of the JSON in the same way as PromoCodeId.
     */
    @SerializedName("SpecialOfferId")
    private Long specialOfferId;
    @SerializedName("PaidBy")
    private int paidBy;
    /**
     * The payment fields from here down are independent of each other; string ones that are never
     * set stay null and are omitted, so the caller sets only those the chosen payment method
     * needs.
     */
    @SerializedName("PaymentSubType")
    private String paymentSubType;
    @SerializedName("PaymentTypeId")
    private int paymentTypeId;
    @SerializedName("MobilePaySignature")
    private String mobilePaySignature;
    @SerializedName("MobilePayOrderId")
    private String mobilePayOrderId;
    @SerializedName("MobilePayTransactionId")
    private String mobilePayTransactionId;
    @SerializedName("PaymentMethodNonce")
    private String paymentMethodNonce;
    @SerializedName("PaymentMethodToken")
    private String paymentMethodToken;
    @SerializedName("Cvv")
    private String cvv;
    @SerializedName("DeviceData")
    private String deviceData;
    /** 3-D Secure already done. */
    @SerializedName("ThreeDs")
    private boolean threeDs;

    public NewOrderBean(ArrayList<Item> items) {
        this.items = items;
    }

    public void setRestaurantId(long restaurantId) { this.restaurantId = restaurantId; }
    public void setAmount(String amount) { this.amount = amount; }
    public void setTable(int table) { this.table = table; }
    /**
     * Delivery, takeaway and table are separate fields and are not checked against each other
     * here; the caller decides which combination it sends.
     */
    public void setDelivery(boolean delivery) { this.delivery = delivery; }
    public void setTakeaway(boolean takeaway) { this.takeaway = takeaway; }
    public void setAsap(boolean asap) { this.asap = asap; }
    public void setPickupTime(String pickupTime) { this.pickupTime = pickupTime; }
    public void setCustomizeOrder(String customizeOrder) { this.customizeOrder = customizeOrder; }
    public void setDeliveryPhone(String deliveryPhone) { this.deliveryPhone = deliveryPhone; }
    public void setDeliveryAmount(double deliveryAmount) { this.deliveryAmount = deliveryAmount; }
    public void setDeliveryAddress1(String deliveryAddress1) { this.deliveryAddress1 = deliveryAddress1; }
    public void setDeliveryAddress2(String deliveryAddress2) { this.deliveryAddress2 = deliveryAddress2; }
    /**
     * Takes a primitive, so once a promo code id is set it cannot be set back to null through this
     * setter.
     */
    public void setPromoCodeId(long promoCodeId) { this.promoCodeId = promoCodeId; }
    public void setPromoCodeDiscountAmount(double amount) { this.promoCodeDiscountAmount = amount; }
    public void setSpecialOfferId(long specialOfferId) { this.specialOfferId = specialOfferId; }
    public void setPaidBy(int paidBy) { this.paidBy = paidBy; }
    public void setPaymentSubType(String paymentSubType) { this.paymentSubType = paymentSubType; }
    public void setPaymentTypeId(int paymentTypeId) { this.paymentTypeId = paymentTypeId; }
    public void setMobilePaySignature(String signature) { this.mobilePaySignature = signature; }
    public void setMobilePayOrderId(String orderId) { this.mobilePayOrderId = orderId; }
    public void setMobilePayTransactionId(String transactionId) { this.mobilePayTransactionId = transactionId; }
    public void setPaymentMethodNonce(String nonce) { this.paymentMethodNonce = nonce; }
    public void setPaymentMethodToken(String token) { this.paymentMethodToken = token; }
    public void setCvv(String cvv) { this.cvv = cvv; }
    public void setDeviceData(String deviceData) { this.deviceData = deviceData; }
    public void setThreeDs(boolean threeDs) { this.threeDs = threeDs; }
}
