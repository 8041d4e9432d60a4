package com.jalnetro.jalnetro.beans.response;

/** Lowest delivery price of a restaurant. */
public class GetDeliveryStartPriceBean {
}
