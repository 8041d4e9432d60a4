/*
 * Stand-in for the MobilePay AppSwitch SDK, which can't be had here: a payment the MobilePay app
 * reports as failed, with its error message.
 */
package dk.danskebank.mobilepay.sdk.model;

public class FailureResult {

    private final String errorMessage;

    public FailureResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
