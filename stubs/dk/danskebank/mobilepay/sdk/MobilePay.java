/*
 * Stand-in for the MobilePay AppSwitch SDK, which can't be had here. MobilePay is a payment service,
 * so nothing here pays: a payment is an intent to the MobilePay app (not installed unless a test
 * installs it) and the app's result intent is read back. The extras keys are the constants below.
 */
package dk.danskebank.mobilepay.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.math.BigDecimal;

import dk.danskebank.mobilepay.sdk.model.FailureResult;
import dk.danskebank.mobilepay.sdk.model.Payment;
import dk.danskebank.mobilepay.sdk.model.SuccessResult;

public class MobilePay {

    /** Package of the MobilePay app. */
    public static final String MOBILEPAY_PACKAGE = "dk.danskebank.mobilepay";
    /** Action of the payment intent. */
    public static final String ACTION_PAYMENT = MOBILEPAY_PACKAGE + ".action.PAYMENT";

    // Payment intent extras
    public static final String EXTRA_MERCHANT_ID = "merchant_id";
    public static final String EXTRA_PRODUCT_PRICE = "product_price";
    public static final String EXTRA_PRODUCT_NAME = "product_name";
    public static final String EXTRA_RECEIPT_MESSAGE = "receipt_message";
    public static final String EXTRA_CAPTURE_TYPE = "capture_type";
    public static final String EXTRA_TIMEOUT_SECONDS = "timeout_seconds";
    public static final String EXTRA_RETURN_SECONDS = "return_seconds";
    /** Order id: sent with the payment and returned in the result. */
    public static final String EXTRA_ORDER_ID = "order_id";

    // Result intent extras
    public static final String EXTRA_SIGNATURE = "signature";
    public static final String EXTRA_TRANSACTION_ID = "transaction_id";
    public static final String EXTRA_AMOUNT_WITHDRAWN = "amount_withdrawn";
    public static final String EXTRA_ERROR_MESSAGE = "error_message";

    private static final MobilePay INSTANCE = new MobilePay();

    private String merchantId;
    private CaptureType captureType = CaptureType.CAPTURE;
    private int timeoutSeconds;
    private int returnSeconds;

    private MobilePay() {
    }

    public static MobilePay getInstance() {
        return INSTANCE;
    }

    public void init(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setCaptureType(CaptureType captureType) {
        this.captureType = captureType;
    }

    /** How long the customer has to confirm the payment in the MobilePay app. */
    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    /** How long the MobilePay app shows its receipt before returning to this app. */
    public void setReturnSeconds(int returnSeconds) {
        this.returnSeconds = returnSeconds;
    }

    public boolean isMobilePayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(MOBILEPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The intent that opens the MobilePay app for the payment, to be started for a result.
     * @throws IllegalStateException before {@link #init}
     * @throws IllegalArgumentException when the payment lacks a positive price or an order id
     */
    public Intent createPaymentIntent(Payment payment) {
        if (merchantId == null) {
            throw new IllegalStateException("MobilePay is not initialized: call init(merchantId) first");
        }
        if (payment.getProductPrice() == null || payment.getProductPrice().signum() <= 0
                || payment.getOrderId() == null || payment.getOrderId().isEmpty()) {
            throw new IllegalArgumentException("A payment needs a positive product price and an order id");
        }
        return new Intent(ACTION_PAYMENT)
                .setPackage(MOBILEPAY_PACKAGE)
                .putExtra(EXTRA_MERCHANT_ID, merchantId)
                .putExtra(EXTRA_PRODUCT_PRICE, payment.getProductPrice().toPlainString())
                .putExtra(EXTRA_PRODUCT_NAME, payment.getProductName())
                .putExtra(EXTRA_RECEIPT_MESSAGE, payment.getReceiptMessage())
                .putExtra(EXTRA_ORDER_ID, payment.getOrderId())
                .putExtra(EXTRA_CAPTURE_TYPE, captureType.name())
                .putExtra(EXTRA_TIMEOUT_SECONDS, timeoutSeconds)
                .putExtra(EXTRA_RETURN_SECONDS, returnSeconds);
    }

    /** Opens the MobilePay app's store page: the store app when one is there, else the web store. */
    public Intent createDownloadMobilePayIntent(Context context) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MOBILEPAY_PACKAGE));
        if (market.resolveActivity(context.getPackageManager()) != null) {
            return market;
        }
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + MOBILEPAY_PACKAGE));
    }

    /** Reads the result of the payment intent: OK with extras is a success, cancelled a cancel, else a failure. */
    public void handleResult(int resultCode, Intent data, ResultCallback callback) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            String amount = data.getStringExtra(EXTRA_AMOUNT_WITHDRAWN);
            callback.onSuccess(new SuccessResult(data.getStringExtra(EXTRA_SIGNATURE),
                    data.getStringExtra(EXTRA_ORDER_ID),
                    data.getStringExtra(EXTRA_TRANSACTION_ID),
                    amount == null ? null : new BigDecimal(amount)));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            String message = data == null ? null : data.getStringExtra(EXTRA_ERROR_MESSAGE);
            callback.onFailure(new FailureResult(message != null ? message
                    : "MobilePay returned result " + resultCode + " without a payment"));
        }
    }
}
