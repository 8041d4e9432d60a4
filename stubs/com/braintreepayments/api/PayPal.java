/*
 * Stand-in for the Braintree SDK (v3), which can't be had here (its 3-D Secure part needs the
 * Cardinal Commerce SDK, and it is a payment service): PayPal billing agreements. PayPal can't be
 * reached, so a request answers an error, unless a test has set the nonce to answer with.
 */
package com.braintreepayments.api;

import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalAccountNonce;
import com.braintreepayments.api.models.PayPalRequest;

public class PayPal {

    private static volatile String testNonce;

    private PayPal() {
    }

    /** For tests: the PayPal account nonce that a billing agreement delivers; null makes it fail again. */
    public static void setTestNonce(String nonce) {
        testNonce = nonce;
    }

    /** Delivers a PayPalAccountNonce to the fragment's PaymentMethodNonceCreatedListeners, or an error. */
    public static void requestBillingAgreement(BraintreeFragment fragment, PayPalRequest request) {
        String nonce = testNonce;
        if (nonce == null) {
            fragment.postError(new UnsupportedOperationException("PayPal billing agreement for "
                    + request.getAmount() + " " + request.getCurrencyCode()
                    + " can't be made: PayPal is unavailable"));
        } else {
            fragment.postToListeners(PaymentMethodNonceCreatedListener.class,
                    listener -> listener.onPaymentMethodNonceCreated(new PayPalAccountNonce(nonce)));
        }
    }
}
