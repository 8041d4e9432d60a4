/*
 * Stand-in for the Braintree SDK (v3), which can't be had here (its 3-D Secure part needs the
 * Cardinal Commerce SDK, and it is a payment service): the common type of the listeners a
 * BraintreeFragment delivers to.
 */
package com.braintreepayments.api.interfaces;

public interface BraintreeListener {
}
