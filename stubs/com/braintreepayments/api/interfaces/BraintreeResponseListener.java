/*
 * Stand-in for the Braintree SDK (v3), which can't be had here (its 3-D Secure part needs the
 * Cardinal Commerce SDK, and it is a payment service): receives a single asynchronous answer,
 * such as the device data of DataCollector.
 */
package com.braintreepayments.api.interfaces;

public interface BraintreeResponseListener<T> {

    void onResponse(T response);
}
