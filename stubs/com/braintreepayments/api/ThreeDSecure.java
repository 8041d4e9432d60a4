/*
 * Stand-in for the Braintree SDK (v3), which can't be had here (its 3-D Secure part needs the
 * Cardinal Commerce SDK, and it is a payment service): 3-D Secure verification. The card issuer
 * can't be reached, so verifying answers an error, unless a test has set the verified nonce.
 */
package com.braintreepayments.api;

import android.text.TextUtils;

import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.interfaces.ThreeDSecureLookupListener;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.models.ThreeDSecureLookup;
import com.braintreepayments.api.models.ThreeDSecureRequest;

public class ThreeDSecure {

    private static volatile String testNonce;

    private ThreeDSecure() {
    }

    /** For tests: the verified card nonce that a verification ends with; null makes it fail again. */
    public static void setTestNonce(String nonce) {
        testNonce = nonce;
    }

    /** Looks the card up: the listener gets the lookup, or the fragment's error listeners an error. */
    public static void performVerification(BraintreeFragment fragment, ThreeDSecureRequest request,
                                           ThreeDSecureLookupListener listener) {
        String nonce = testNonce;
        if (TextUtils.isEmpty(request.getNonce()) || TextUtils.isEmpty(request.getAmount())) {
            fragment.postError(new InvalidArgumentException("The ThreeDSecureRequest nonce and amount cannot be null"));
        } else if (nonce == null) {
            fragment.postError(new UnsupportedOperationException(
                    "3-D Secure verification is unavailable: the card issuer can't be reached"));
        } else {
            ThreeDSecureLookup lookup = new ThreeDSecureLookup(new PaymentMethodNonce(nonce));
            fragment.post(() -> listener.onLookupComplete(request, lookup));
        }
    }

    /** Ends the verification: delivers the lookup's verified card nonce to the PaymentMethodNonceCreatedListeners. */
    public static void continuePerformVerification(BraintreeFragment fragment, ThreeDSecureRequest request,
                                                   ThreeDSecureLookup lookup) {
        fragment.postToListeners(PaymentMethodNonceCreatedListener.class,
                listener -> listener.onPaymentMethodNonceCreated(lookup.getCardNonce()));
    }
}
