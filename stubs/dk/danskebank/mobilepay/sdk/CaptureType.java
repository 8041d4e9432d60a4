/*
 * Stand-in for the MobilePay AppSwitch SDK, which can't be had here: how a payment is taken, either
 * captured at once or reserved on the customer's card and captured later.
 */
package dk.danskebank.mobilepay.sdk;

public enum CaptureType {
    CAPTURE,
    RESERVE
}
