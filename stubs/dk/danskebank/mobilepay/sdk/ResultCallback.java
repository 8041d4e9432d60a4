/*
 * Stand-in for the MobilePay AppSwitch SDK, which can't be had here: receives the outcome that
 * MobilePay.handleResult reads from the MobilePay app's result.
 */
package dk.danskebank.mobilepay.sdk;

import dk.danskebank.mobilepay.sdk.model.FailureResult;
import dk.danskebank.mobilepay.sdk.model.SuccessResult;

public interface ResultCallback {

    void onSuccess(SuccessResult result);

    void onFailure(FailureResult result);

    void onCancel();
}
