/*
 * Stand-in for the Braintree SDK (v3), which can't be had here (its 3-D Secure part needs the
 * Cardinal Commerce SDK, and it is a payment service): receives the 3-D Secure lookup that
 * ThreeDSecure.continuePerformVerification goes on with.
 */
package com.braintreepayments.api.interfaces;

import com.braintreepayments.api.models.ThreeDSecureLookup;
import com.braintreepayments.api.models.ThreeDSecureRequest;

public interface ThreeDSecureLookupListener {

    void onLookupComplete(ThreeDSecureRequest request, ThreeDSecureLookup lookup);
}
