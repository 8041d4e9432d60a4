package com.jalnetro.jalnetro.listeners;

/**
 * Implemented by the host of the payment method sheet.
 */
public interface PaymentMethodsListener {

    /** The user closed the sheet without paying. */
    void onCancelClicked();

    /** The payment methods (with their fees) have arrived and are shown. */
    void onDataLoaded();
}
