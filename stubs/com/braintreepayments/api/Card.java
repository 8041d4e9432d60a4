/*
 * Stand-in for the Braintree SDK (v3), which can't be had here (its 3-D Secure part needs the
 * Cardinal Commerce SDK, and it is a payment service): card tokenizing. The gateway can't be
 * reached, so tokenizing answers an error, unless a test has set the nonce to answer with.
 */
package com.braintreepayments.api;

import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;

public class Card {

    private static volatile String testNonce;

    private Card() {
    }

    /** For tests: the nonce that tokenizing delivers from now on; null makes it fail again. */
    public static void setTestNonce(String nonce) {
        testNonce = nonce;
    }

    /** Delivers the card's nonce to the fragment's PaymentMethodNonceCreatedListeners, or an error. */
    public static void tokenize(BraintreeFragment fragment, CardBuilder cardBuilder) {
        String nonce = testNonce;
        String cvv = cardBuilder.getCvv();
        if (cardBuilder.isValidate() && (cvv == null || !cvv.matches("\\d{3,4}"))) {
            fragment.postError(new IllegalArgumentException("Credit card is invalid: CVV must be 3 or 4 digits"));
        } else if (nonce == null) {
            fragment.postError(new UnsupportedOperationException(
                    "Card payments are unavailable: the Braintree gateway can't be reached"));
        } else {
            fragment.postToListeners(PaymentMethodNonceCreatedListener.class,
                    listener -> listener.onPaymentMethodNonceCreated(new PaymentMethodNonce(nonce)));
        }
    }
}
