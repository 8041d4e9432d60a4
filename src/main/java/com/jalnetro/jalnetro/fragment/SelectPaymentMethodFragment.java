/*
 * Shows the payment options for the current order in a sliding panel and carries out the one the
 * user taps. When the view is created it asks the server for the methods with their fees, stores
 * the full list on the application object, filters and reorders a copy for display, and grows the
 * panel to fit. A tap stores the chosen method on the application and branches: cash posts the
 * order at once, card looks up a saved card and opens one of two screens, MobilePay hands off to
 * the MobilePay app and posts the order from its result, and PayPal counts down four seconds,
 * fetches a Braintree client token, runs a billing agreement and posts the order with the nonce
 * and device data. Every network call is added to the shared subscriptions set, and orders posted
 * after cash, a MobilePay result or PayPal go through onOrderWasCreated.
 */
package com.jalnetro.jalnetro.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalAccountNonce;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.adapters.PaymentMethodsListAdapter;
import com.jalnetro.jalnetro.beans.NewOrderBean;
import com.jalnetro.jalnetro.beans.response.CreateOrderBean;
import com.jalnetro.jalnetro.beans.response.CreditCardBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.PaymentMethodsListener;
import com.jalnetro.jalnetro.listeners.RecyclerTouchListener;
import com.jalnetro.jalnetro.models.BraintreeClientToken;
import com.jalnetro.jalnetro.models.NewOrderInfo;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.OrderUtils;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;

import dk.danskebank.mobilepay.sdk.MobilePay;
import dk.danskebank.mobilepay.sdk.ResultCallback;
import dk.danskebank.mobilepay.sdk.model.FailureResult;
import dk.danskebank.mobilepay.sdk.model.Payment;
import dk.danskebank.mobilepay.sdk.model.SuccessResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Registers itself with the BraintreeFragment, so PayPal nonce, error and cancel callbacks arrive
 * in the overridden listener methods below.
 */
public class SelectPaymentMethodFragment extends BaseFragment implements OnBackButtonPressedListener,
        PaymentMethodNonceCreatedListener, BraintreeErrorListener, BraintreeCancelListener {

    private static final String TAG = "SelectPaymentFragment";

    public static final String SCREEN_NAME = "Payment options";

    /**
     * The filtered, reordered list that backs the click handler's positions. The adapter is built
     * over the first, empty instance, and sortPaymentMethods later replaces this field with a new
     * list, which showPaymentMethods hands to the adapter.
     */
    private ArrayList<PaymentMethod> mPaymentMethodList = new ArrayList<>();

    /**
     * Static, so one map is shared by every instance and refilled on each onCreateView. It maps a
     * method subtype to the label sent to analytics, and visa and master-card share the same
     * credit-card label.
     */
    private static final HashMap<String, String> paymentMethodNames = new HashMap<>();

    private PaymentMethodsListAdapter mAdapter;
    private RecyclerView recyclerView;

    private LinearLayout paymentMethodView;
    private TextView tvCancelAction;
    private ProgressBar paymentMethodProgressBar;

    private static final String ORDER_TAG = "OrderTag";
    /**
     * Matched in onActivityResult to pick out the result coming back from the MobilePay payment
     * intent.
     */
    private static final int MOBILE_PAY_PAYMENT_REQUEST_CODE = 111;

    /**
     * Set once a client token arrives; held so that device data can be collected from it and its
     * listener removed in onDestroyView.
     */
    private BraintreeFragment braintreeFragment;
    /**
     * Kept in a field so onDestroyView can cancel it; otherwise onFinish could start the PayPal
     * flow after the view is gone.
     */
    private CountDownTimer payPalTimer;

    /**
     * Read from the arguments in onCreateView and sent to the fee calculation; it stays null when
     * the no-argument factory was used.
     */
    private NewOrderInfo mNewOrderInfo;

    /**
     * Told when the method list has loaded and when the panel has closed through cancel; it must
     * be set before the fee response arrives, because onNext calls it without a null check.
     */
    private PaymentMethodsListener mlistener;


    public SelectPaymentMethodFragment() {
        // Required empty public constructor
    }

    /**
     * Puts an empty bundle, so getSerializable finds no order info and mNewOrderInfo stays null.
     */
    public static SelectPaymentMethodFragment newInstance() {
        SelectPaymentMethodFragment fragment = new SelectPaymentMethodFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the order info under ORDER_TAG, where onCreateView reads it back.
     */
    public static SelectPaymentMethodFragment newInstance(NewOrderInfo info) {
        SelectPaymentMethodFragment fragment = new SelectPaymentMethodFragment();
        Bundle args = new Bundle();
        args.putSerializable(ORDER_TAG, info);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPaymentMethodsListener(final PaymentMethodsListener listener) {
        this.mlistener = listener;
    }


    /**
     * The subscriptions set is created before any network call, because each payment path and the
     * fee request add to it. The name map is filled before the click handler can use it, and the
     * fee request starts only after the adapter is attached, since its response updates that
     * adapter.
     */
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        checkRestaurantBean(TAG);
        if (getArguments() != null) {
            mNewOrderInfo = (NewOrderInfo) getArguments().getSerializable(ORDER_TAG);
        }

        sendCrashliticLog("SelectPaymentFragment onCreateView called");
        this.subscriptions = new CompositeSubscription();
        View view = inflater.inflate(R.layout.fragment_select_payment_method, container, false);
        paymentMethodView = view.findViewById(R.id.payment_methods_view);
        paymentMethodProgressBar = view.findViewById(R.id.payment_method_progressBar);
        tvCancelAction = view.findViewById(R.id.tv_cancel_action);
        initPaymentMethodNames();

        recyclerView = view.findViewById(R.id.payment_methods_rc);
        mAdapter = new PaymentMethodsListAdapter(mPaymentMethodList, getActivity());
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getMainActivity(), recyclerView,
                new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // The position indexes the filtered list, not the full list stored on the
                        // application, so both must stay in the order the adapter shows.
                        final PaymentMethod paymentMethod = mPaymentMethodList.get(position);
                        // Stored first, because every payment path reads the chosen method back
                        // from the application object.
                        getApplication().setMethod(paymentMethod);
                        switch (paymentMethod.getPaidBy()) {
                            case Util.CARD_PAYMENT_METHOD_TYPE:
                                payByCard();
                                break;
                            case Util.CASH_PAYMENT_METHOD_TYPE:
                                payByCash();
                                break;
                            case Util.MOBILEPAY_PAYMENT_METHOD_TYPE:
                                payByMobilePay();
                                break;
                            case Util.PAYPAL_PAYMENT_METHOD_TYPE:
                                showPayPalInfoDialog();
                                break;
                            default:
                                break;
                        }
                        // Uses the subtype, not the paid-by value, as the key; a subtype missing
                        // from the map logs a null label.
                        AnalyticsHelper.getInstance(getMainActivity())
                                .logEvent("Payment Screen", "Payment Type",
                                        paymentMethodNames.get(paymentMethod.getSubtype()));
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }
                }));
        calculatePaymentFees();
        // The view was only just inflated and has not been laid out yet, so its measured height is
        // 0 and the panel grows from 0 to 400 pixels.
        animateContainerView();
        AnalyticsHelper.getInstance(getActivity()).sendScreenName(SCREEN_NAME);
        MixpanelHelper.getInstance(getContext())
                .trackScreenNameFirebase(getMainActivity(), SCREEN_NAME);
        tvCancelAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });

        return view;
    }

    /**
     * Shrinks the panel from its current height to 0 over 300 ms by rewriting its layout height on
     * each frame. Only after the animation ends does it switch the activity's current index to 5
     * and notify the listener, so the closing motion is seen first.
     */
    private void onCancelClicked() {
        ValueAnimator layoutAnimator = ValueAnimator.ofInt(paymentMethodView.getMeasuredHeight(),
                0);
        layoutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams lp = paymentMethodView.getLayoutParams();
                lp.height = val;
                paymentMethodView.setLayoutParams(lp);
            }
        });
        layoutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The animation can end after the fragment has been detached, and getMainActivity
                // would then be unusable.
                if (isAdded()) {
                    getMainActivity().setCurrentFragmentIndex(5);
                    if (mlistener != null)
                        mlistener.onCancelClicked();
                }
            }
        });
        layoutAnimator.setDuration(300);
        layoutAnimator.start();
    }

    /**
     * Labels come from string resources, so they follow the device language; each call overwrites
     * the same five keys.
     */
    private void initPaymentMethodNames() {
        paymentMethodNames.put("cash", getMainActivity().getString(R.string.payment_method_cash));
        paymentMethodNames.put("visa", getMainActivity().getString(R.string.navigation_drawer_credit_card));
        paymentMethodNames.put("master-card", getMainActivity().getString(R.string.navigation_drawer_credit_card));
        paymentMethodNames.put("mobile-pay", getMainActivity().getString(R.string.payment_method_mobile_pay));
        paymentMethodNames.put("paypal", getMainActivity().getString(R.string.payment_method_paypal));
    }

    /**
     * Same per-frame layout-height technique as onCancelClicked, but growing toward a fixed 400
     * pixels; handleCalculatePaymentFeesResponse later resizes to the real list height.
     */
    private void animateContainerView() {
        ValueAnimator layoutAnimator = ValueAnimator.ofInt(paymentMethodView.getMeasuredHeight(),
                400);
        layoutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams lp = paymentMethodView.getLayoutParams();
                lp.height = val;
                paymentMethodView.setLayoutParams(lp);
            }
        });
        layoutAnimator.setDuration(300);
        layoutAnimator.start();
    }

    /**
     * Shows a custom dialog with a countdown and, when it ends, dismisses the dialog and starts
     * the PayPal flow, with no button needed.
     */
    private void showPayPalInfoDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        View layoutView = getMainActivity().getLayoutInflater().inflate(R.layout.paypal_layout_dialog, null);
        builder.setView(layoutView);
        TextView paypalDialogInfo = layoutView.findViewById(R.id.paypal_dialog_info_tv);
        TextView takeawayPartnerTv = layoutView.findViewById(R.id.takeaway_partner_tv);
        final TextView redirectedIn = layoutView.findViewById(R.id.redirected_in_tv);
        Typeface robotoMedium = IWaiterFonts.get(getMainActivity()).getRobotoMedium();
        paypalDialogInfo.setTypeface(robotoMedium);
        takeawayPartnerTv.setTypeface(robotoMedium);
        redirectedIn.setTypeface(robotoMedium);
        final AlertDialog alert = builder.create();
        alert.show();
        // Lasts 4000 ms with a tick each 1000 ms, and each tick shows the whole seconds left by
        // integer division, for example 2990 / 1000 = 2.
        payPalTimer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String redirectedInTxt = getString(R.string.redirecting_in,
                        String.valueOf(millisUntilFinished / 1000));
                redirectedIn.setText(redirectedInTxt);
            }

            @Override
            public void onFinish() {
                alert.dismiss();
                payByPayPal();
            }
        };
        payPalTimer.start();
    }

    /**
     * When MobilePay is installed, it builds a payment for the order total with fees under a new
     * random order id. It posts an order to the server tagged with that id, with empty fields and
     * a zero amount, and opens MobilePay right away without waiting for that post. The payment
     * outcome comes back in onActivityResult. If the app is missing, it opens its download page
     * instead.
     */
    private void payByMobilePay() {
        boolean isMobilePayInstalled = MobilePay.getInstance().isMobilePayInstalled(getApplication());
        // Set on the shared SDK instance before the payment intent is created, so it applies to
        // this payment.
        MobilePay.getInstance().setReturnSeconds(1);
        if (isMobilePayInstalled) {
            // First you create a new payment object and set the mandatory properties

            Payment payment = new Payment();
            payment.setProductPrice(new BigDecimal(getApplication().getTotalOrderSumWithFees()));
            payment.setProductName(getString(R.string.payment_mobilepay_product_name));
            payment.setReceiptMessage(getString(R.string.payment_mobilepay_receipt_message));
            // A fresh id on each call, so a retry from the interruption dialog posts a second
            // order under a different id.
            String orderId = UUID.randomUUID().toString();
            payment.setOrderId(orderId);
            // The placeholder result carries only the order id; its other fields are empty and its
            // amount is zero.
            SuccessResult result = new SuccessResult("", orderId, "", new BigDecimal(0));
            NewOrderBean bean = OrderUtils.createNewOrderBean(getActivity(), null,
                    getApplication().getMethod(), result);
            if (isAdded()) getMainActivity().showProgressBar();
            subscriptions.add(NetworkService.getInstance(getContext())
                    .createOrder(bean)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CreateOrderBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (isAdded()) {
                                getMainActivity().hideProgressBar();
                            }
                            checkApiCallError(e.getMessage());
                        }

                        // The response to this first post is ignored, and the progress bar shown
                        // above stays until a later outcome hides it.
                        @Override
                        public void onNext(CreateOrderBean createOrderBean) {

                        }
                    }));
            // Use the shared MobilePay instance to create the payment intent
            Intent mobileIntent = MobilePay.getInstance().createPaymentIntent(payment);

            // Use the intent object to open MobilePay for the payment
            startActivityForResult(mobileIntent,
                    MOBILE_PAY_PAYMENT_REQUEST_CODE);
        } else {
            if (isAdded()) getMainActivity().hideProgressBar();
            Intent mobileIntent = MobilePay.getInstance().createDownloadMobilePayIntent(getMainActivity());
            startActivity(mobileIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the MobilePay request code is handled here; other results just go to the
        // superclass.
        if (requestCode == MOBILE_PAY_PAYMENT_REQUEST_CODE) {
            // Tell MobilePay SDK to handle the result of the payment
            MobilePay.getInstance().handleResult(resultCode, data,
                    new ResultCallback() {
                        // Builds a second order bean from the real success result and posts it.
                        // Only this post leads to onOrderWasCreated.
                        @Override
                        public void onSuccess(SuccessResult result) {
                            // Payment succeeded
                            // Use the result parameter to get the info that the payment succeeded

                            NewOrderBean bean = OrderUtils.createNewOrderBean(getActivity(), null,
                                    getApplication().getMethod(), result);
                            if (isAdded()) getMainActivity().showProgressBar();
                            subscriptions.add(NetworkService.getInstance(getContext())
                                    .createOrder(bean)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<CreateOrderBean>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            if (isAdded()) {
                                                getMainActivity().hideProgressBar();
                                            }
                                            checkApiCallError(e.getMessage());
                                        }

                                        @Override
                                        public void onNext(CreateOrderBean createOrderBean) {
                                            if (isAdded()) getMainActivity().hideProgressBar();
                                            onOrderWasCreated(createOrderBean, "Mobile Pay");

                                        }
                                    }));
                        }

                        // The failure message from the SDK is appended to a localised prefix, and
                        // the progress bar is left as it is.
                        @Override
                        public void onFailure(FailureResult result) {
                            Toast.makeText(getActivity(), getString(R.string.payment_method_payment_failed)
                                    + " " + result.getErrorMessage(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onCancel() {
                            showInterruptionDialog();
                        }
                    });
        }
    }

    /**
     * Cannot be dismissed by tapping outside, so the user must choose. Yes runs the whole
     * MobilePay flow again, and no hides the progress bar and closes the panel the same way as the
     * cancel button.
     */
    private void showInterruptionDialog() {
        new AlertDialog.Builder(getMainActivity())
                .setCancelable(false)
                .setMessage(R.string.mobile_pay_interruption_dialog_message)
                .setPositiveButton(R.string.mobile_pay_interruption_dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        payByMobilePay();
                    }
                })
                .setNegativeButton(R.string.mobile_pay_interruption_dialog_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                            onCancelClicked();
                        }
                    }
                }).show();

    }

    /**
     * Fetches the user's saved card from the server, and the response decides which card screen
     * opens next.
     */
    private void payByCard() {
        if (isAdded()) getMainActivity().showProgressBar();
        subscriptions.add(NetworkService.getInstance(getContext()).getCreditCard()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CreditCardBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) getMainActivity().hideProgressBar();
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(CreditCardBean creditCardBean) {
                        if (isAdded()) getMainActivity().hideProgressBar();
                        onCreditCardResponseReceived(creditCardBean);
                    }
                }));
    }

    /**
     * Posts the order with the chosen method and no payment result; a successful response goes to
     * onOrderWasCreated labelled Cash.
     */
    private void payByCash() {
        if (isAdded()) getMainActivity().showProgressBar();
        NewOrderBean bean = OrderUtils.createNewOrderBean(getActivity(), null,
                getApplication().getMethod(), null);
        subscriptions.add(NetworkService.getInstance(getContext())
                .createOrder(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CreateOrderBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) getMainActivity().hideProgressBar();
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(CreateOrderBean createOrderBean) {
                        if (isAdded()) getMainActivity().hideProgressBar();
                        onOrderWasCreated(createOrderBean, "Cash");
                    }
                }));
    }

    /**
     * Entry point of the PayPal chain: client token, then BraintreeFragment, then billing
     * agreement, then onPaymentMethodNonceCreated.
     */
    private void payByPayPal() {
        getBraintreeClientToken();
    }


    /**
     * The progress bar shown here is not hidden when the token arrives. It stays up through the
     * PayPal flow until onError, onCancel or the order response hides it.
     */
    private void getBraintreeClientToken() {
        if (isAdded()) getMainActivity().showProgressBar();
        // Sends restaurant id 0 when no restaurant is known; see getRestaurantId.
        subscriptions.add(NetworkService.getInstance(getApplication())
                .getBraintreeClientToken(getRestaurantId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BraintreeClientToken>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                            checkApiCallError(e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(BraintreeClientToken braintreeClientToken) {
                        onClientTokenReceived(braintreeClientToken.getClientToken());
                    }
                }));
    }

    private void onClientTokenReceived(String braintreeToken) {
        setBraintreeFragment(braintreeToken);
    }

    /**
     * Creates the Braintree fragment on the main activity from the client token and registers this
     * fragment as its listener before the request starts, so no callback is missed. An invalid
     * token is only printed and the PayPal request never starts.
     */
    private void setBraintreeFragment(String clientToken) {
        try {
            braintreeFragment = BraintreeFragment.newInstance(getMainActivity(),
                    clientToken);
            braintreeFragment.addListener(this);
            startBillingAgreement(braintreeFragment);
        } catch (InvalidArgumentException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The amount is the order total with fees as a string, and the currency is the restaurant's
     * ISO code. The field is assigned just before this call, so the null check passes whenever the
     * fragment was created.
     */
    private void startBillingAgreement(BraintreeFragment braintreeFragment) {
        String totalOrderSum = String.valueOf(getApplication().getTotalOrderSumWithFees());
        PayPalRequest request = new PayPalRequest(totalOrderSum)
                .currencyCode(getApplication().getRestaurantBean().getISOCurrencyCode());

        if (this.braintreeFragment != null)
            PayPal.requestBillingAgreement(braintreeFragment, request);
    }


    /**
     * Returns 0 when the application or its restaurant bean is null; otherwise it narrows the
     * bean's id to an int.
     */
    private int getRestaurantId() {
        if (getApplication() != null
                && getApplication().getRestaurantBean() != null) {
            return (int) getApplication().getRestaurantBean().getId();
        }
        return 0;
    }


    /**
     * When the server reports success, it first tracks the confirm event from the application's
     * order state and then calls orderWasCreatedClearData, so tracking sees the order before that
     * helper runs. It then turns on the countdown and opens screen 13. On failure it shows a toast
     * with the server error.
     */
    private void onOrderWasCreated(CreateOrderBean bean, String paymentMethodType) {
        if (bean.getResult()) {
            MixpanelHelper.getInstance(getActivity())
                    .trackConfirmOrderEvent(getApplication().getOrderedMenu().size(),
                            getApplication().getTotalOrderSum(),
                            getApplication().isMyOrdersDishesSelected(),
                            getApplication().isWantDelivery() ? "Delivery" : "Takeaway",
                            getApplication().isUserPressAssapButton() ? "ASAP" : "Scheduled",
                            paymentMethodType,
                            getApplication().getRestaurantBean());
            OrderUtils.orderWasCreatedClearData(getApplication());
            getMainActivity().setCountDownEnabled(true);
            getMainActivity().selectFragment(13);
        } else {
            String errorMsg = getString(R.string.cvv_error_msg_prefix) + ": " + bean.getError();
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Goes to screen 5, the same index onCancelClicked sets.
     */
    @Override
    public void onBackButtonPressed() {
        getMainActivity().selectFragment(5);
    }

    /**
     * A card counts as saved only if it has a non-empty masked number, a card type and a non-empty
     * token. For example, a masked number with an empty token is still written to preferences, but
     * it leads to the no-card screen.
     */
    private void onCreditCardResponseReceived(CreditCardBean response) {
        boolean hasSavedCard = false;
        String maskedSeriesNumber = response.getMaskedNumber();
        if (maskedSeriesNumber != null && !maskedSeriesNumber.isEmpty()) {
            ProfileUtils.saveCreditCardToPreferences(getActivity(), maskedSeriesNumber);
            if (response.getCardType() != null) {
                String creditCardToken = response.getToken();
                if (creditCardToken != null && !creditCardToken.isEmpty()) {
                    hasSavedCard = true;
                    // Replaces the method chosen in the list with the one whose subtype matches
                    // the card's type, so the order uses the actual card brand.
                    switchPaymentMethod(response);
                    getApplication().setPaymentMethodToken(creditCardToken);
                }
            }
        }
        goToTheNextFragment(hasSavedCard);
    }

    /**
     * Picks the first method whose subtype equals the card type. If none matches, the method
     * chosen in the list stays set on the application.
     */
    private void switchPaymentMethod(CreditCardBean response) {
        String cardType = response.getCardType();
        // Searches the full list stored on the application, not the displayed list, from which
        // sortPaymentMethods drops the card entry.
        List<PaymentMethod> methods = getApplication().getPaymentMethods();
        for (PaymentMethod method : methods) {
            if (method.getSubtype().equals(cardType)) {
                getApplication().setMethod(method);
                break;
            }
        }
    }

    /**
     * Screen 10 is opened when a saved card exists and screen 8 when it does not, and each choice
     * is logged as an analytics event.
     */
    private void goToTheNextFragment(boolean hasSavedCard) {
        if (hasSavedCard) {
            getMainActivity().selectFragment(10);
            AnalyticsHelper.getInstance(getMainActivity())
                    .logEvent("Credit Card Payment", "Type", "CVV");
        } else {
            getMainActivity().selectFragment(8);
            AnalyticsHelper.getInstance(getMainActivity())
                    .logEvent("Credit Card Payment", "Type", "No card");
        }
    }

    /**
     * Braintree error callback; it ends the PayPal flow's progress bar and goes through the shared
     * API error handling.
     */
    @Override
    public void onError(Exception e) {
        if (isAdded()) {
            getMainActivity().hideProgressBar();
            checkApiCallError(e.getMessage());
        }
    }

    /**
     * Called when the user backs out of PayPal; it only hides the progress bar, and the payment
     * list stays open for another choice.
     */
    @Override
    public void onCancel(int requestCode) {
        Log.d(TAG, "onCancel: ");
        if (isAdded()) {
            getMainActivity().hideProgressBar();
        }
    }

    /**
     * Only PayPal account nonces are handled, and other nonce types are ignored. The nonce is
     * stored on the chosen method, and device data is collected from the BraintreeFragment. Only
     * then is the order bean built with that data and posted.
     */
    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {

        String nonce = paymentMethodNonce.getNonce();

        if (paymentMethodNonce instanceof PayPalAccountNonce) {
            if (isAdded()) getMainActivity().showProgressBar();
            getApplication().getMethod().setPayPalNonce(nonce);
            // Uses the braintreeFragment field, which is still set because the nonce arrives
            // before onDestroyView clears it.
            DataCollector.collectDeviceData(braintreeFragment, new BraintreeResponseListener<String>() {
                @Override
                public void onResponse(@NonNull String deviceData) {
                    NewOrderBean bean = OrderUtils.createNewOrderBean(getActivity(), null,
                            getApplication().getMethod(), null);
                    bean.setDeviceData(deviceData);
                    subscriptions.add(NetworkService.getInstance(getContext())
                            .createOrder(bean)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<CreateOrderBean>() {
                                @Override
                                public void onCompleted() {

                                }

                                // Unlike the other order posts, it shows the raw error message in
                                // a toast instead of using checkApiCallError.
                                @Override
                                public void onError(Throwable e) {
                                    if (isAdded()) {
                                        getMainActivity().hideProgressBar();
                                        Toast.makeText(getActivity(),
                                                e.getMessage(),
                                                Toast.LENGTH_SHORT).show();
                                    }

                                }

                                @Override
                                public void onNext(CreateOrderBean createOrderBean) {
                                    if (isAdded()) getMainActivity().hideProgressBar();
                                    onOrderWasCreated(createOrderBean, "PayPal");
                                }
                            }));
                }
            });
        }
    }

    //Method to release Braintree`s Listeners
    private void removeBraintreeListeners() {
        // Unregisters this fragment and drops the reference, so Braintree callbacks no longer
        // reach a fragment whose view is gone; calling it twice does nothing.
        if (braintreeFragment != null) {
            braintreeFragment.removeListener(this);
            braintreeFragment = null;
        }
    }

    /**
     * Cancelling the timer and removing listeners here stops both the PayPal countdown and
     * Braintree callbacks from touching views that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (payPalTimer != null) {
            payPalTimer.cancel();
        }
        removeBraintreeListeners();
        sendCrashliticLog("SelectPaymentFragment onDestroyView called");
    }

    /**
     * A non-empty list is handed to the adapter. An empty list toggles the application's back
     * flag: the first time it sets the flag and goes straight to card payment, and the next time
     * it clears the flag and goes back to screen 5.
     */
    private void showPaymentMethods() {
        if (mPaymentMethodList != null && mPaymentMethodList.size() != 0)
            mAdapter.updateReceiptsList(mPaymentMethodList);
        else {
            if (!getApplication().isBackNeed()) {
                getApplication().setIsBackNeed(true);
                payByCard();
            } else {
                getApplication().setIsBackNeed(false);
                onBackButtonPressed();
            }
        }
    }

    /**
     * The response is handled on the main thread because it updates views. A null list is skipped,
     * and then neither the list nor the listener is updated.
     */
    private void calculatePaymentFees() {
        subscriptions.add(NetworkService.getInstance(getApplication())
                .calculatePaymentFees(mNewOrderInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<PaymentMethod>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        paymentMethodProgressBar.setVisibility(View.GONE);
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(ArrayList<PaymentMethod> paymentMethods) {
                        if (paymentMethods != null) {
                            handleCalculatePaymentFeesResponse(paymentMethods);
                            mlistener.onDataLoaded();
                        }
                    }
                })
        );
    }

    /**
     * Stores the full server list on the application, then filters and reorders a copy for
     * display. Working on a copy keeps the stored list whole for switchPaymentMethod. Afterwards
     * the panel is resized to the displayed count.
     */
    private void handleCalculatePaymentFeesResponse(@NonNull ArrayList<PaymentMethod> paymentMethods) {
        paymentMethodProgressBar.setVisibility(View.GONE);
        getApplication().setPaymentMethods(paymentMethods);
        ArrayList<PaymentMethod> methods = new ArrayList<>(paymentMethods);
        sortPaymentMethods(methods);
        showPaymentMethods();
        // Uses the list that sortPaymentMethods just replaced, so the height matches the rows the
        // adapter shows.
        ValueAnimator layoutAnimator = ValueAnimator.ofInt(paymentMethodView.getMeasuredHeight(),
                getNewPaymentViewSize(mPaymentMethodList.size()));
        layoutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams lp = paymentMethodView.getLayoutParams();
                lp.height = val;
                paymentMethodView.setLayoutParams(lp);
            }
        });
        layoutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        layoutAnimator.setDuration(300);
        layoutAnimator.start();
    }

    /**
     * Removes the first method whose paid-by value is 4 and then the first card method, and moves
     * the first cash method to the end. For example, cash, card, mobile, paypal (none with value
     * 4) becomes mobile, paypal, cash. Each removal stops at its first match, so duplicates stay.
     */
    private void sortPaymentMethods(@NonNull ArrayList<PaymentMethod> paymentMethodsList) {

        for (int i = 0; i < paymentMethodsList.size(); i++) {
            if (paymentMethodsList.get(i).getPaidBy() == 4) {
                paymentMethodsList.remove(i);
                break;
            }
        }
        for (int i = 0; i < paymentMethodsList.size(); i++) {
            if (paymentMethodsList.get(i).getPaidBy() == Util.CARD_PAYMENT_METHOD_TYPE) {
                paymentMethodsList.remove(i);
                break;
            }
        }
        // A LinkedList gives addLast for moving the cash entry to the end.
        LinkedList<PaymentMethod> sortedPaymentMethods = new LinkedList<>(paymentMethodsList);
        for (int i = 0; i < sortedPaymentMethods.size(); i++) {
            if (sortedPaymentMethods.get(i).getPaidBy() == Util.CASH_PAYMENT_METHOD_TYPE) {
                PaymentMethod method = sortedPaymentMethods.get(i);
                sortedPaymentMethods.remove(i);
                sortedPaymentMethods.addLast(method);
                break;
            }
        }
        // Assigns a new list rather than changing the one the adapter was built with;
        // showPaymentMethods passes this new list to the adapter.
        mPaymentMethodList = new ArrayList<>(sortedPaymentMethods);
    }

    /**
     * Panel height is 42 dp plus 40 dp per method, converted to pixels, so 3 methods give 42 + 120
     * = 162 dp.
     */
    private int getNewPaymentViewSize(int paymentsListSize) {
        return (int) Util.convertDpToPixel(42 + paymentsListSize * 40, getMainActivity());
    }
}
