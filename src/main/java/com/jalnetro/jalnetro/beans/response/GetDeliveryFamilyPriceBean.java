package com.jalnetro.jalnetro.beans.response;

/** Delivery price of one restaurant of the family for an address. */
public class GetDeliveryFamilyPriceBean {
}
