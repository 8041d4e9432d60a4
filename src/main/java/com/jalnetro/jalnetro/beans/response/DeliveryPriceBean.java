package com.jalnetro.jalnetro.beans.response;

/** A delivery zip code of a restaurant with its price. */
public class DeliveryPriceBean {
}
