/*
 * Collects a card's CVV, turns it into a Braintree payment nonce and places a credit-card order
 * with it, switching to 3D Secure verification when the server asks for it. Pressing Continue, or
 * the keyboard's Done action, checks the CVV and payment method, fetches a client token, builds a
 * BraintreeFragment that reports back to this class, and tokenizes the CVV. The resulting nonce,
 * together with collected device data, goes into a createOrder request whose reply is handled by
 * onOrderWasCreated. The asynchronous steps share state through fields: the saved CVV, the client
 * token reused for 3D Secure, and the BraintreeFragment used for tokenizing and device data.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.ThreeDSecure;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.interfaces.ThreeDSecureLookupListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.models.ThreeDSecureLookup;
import com.braintreepayments.api.models.ThreeDSecureRequest;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.NewOrderBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.CreateOrderBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.models.BraintreeClientToken;
import com.jalnetro.jalnetro.models.CreditCardOrder;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.OrderUtils;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;

import org.jetbrains.annotations.NotNull;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Becomes Braintree's nonce, error and cancel listener once setBraintreeFragment registers it, and
 * handles the hosting activity's back press.
 */
public class CvvNumberFragment extends BaseFragment implements OnBackButtonPressedListener,
        PaymentMethodNonceCreatedListener,
        BraintreeErrorListener,
        BraintreeCancelListener {
    
    /**
     * Sent to both analytics helpers in onCreateView.
     */
    public static final String SCREEN_NAME = "Card payment";
    private static final String TAG = "CvvNumberFragment";
    /**
     * Server error code that, on a failed order not yet through 3D Secure, starts verification
     * instead of showing the error.
     */
    private static final int OYPayment3DSRequired = 4010;
    /**
     * Created once per client token in setBraintreeFragment and cleared by
     * removeBraintreeListeners; it is null until a token arrives, after a rejected token and after
     * onDestroy.
     */
    private BraintreeFragment braintreeFragment;
    /**
     * Kept so onOrderWasCreated can build a second BraintreeFragment for 3D Secure with the same
     * token.
     */
    private String clientToken;
    /** The CVV entered when Continue was pressed; the field is cleared whenever the screen pauses. */
    private String cvv;
    private EditText mCvvNumEt;
    private TextView mContinueBtn;
    
    public CvvNumberFragment() {
    }
    
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        checkRestaurantBean(TAG);
        sendCrashliticLog("CvvNumberFragment onCreateView called");
        
        // Created anew for each view; both network requests below are added to it.
        subscriptions = new CompositeSubscription();
        View rootView = inflater.inflate(R.layout.cvv_code_fragment_layout, container, false);
        TextView cardNumberTv = rootView.findViewById(R.id.cvv_card_number);
        
        String ccNumber = ProfileUtils.getProfileIWaiterCCNumber(getActivity());
        if (!Util.isEmptyProfileString(ccNumber)) {
            // Only the last four characters are shown, so a stored "1234567812345678" displays as
            // "**** **** **** 5678". A number that passes the empty check needs at least four
            // characters, because substring would otherwise throw.
            String last4Digits = ccNumber.substring(ccNumber.length() - 4);
            cardNumberTv.setText("**** **** **** " + last4Digits);
        } else {
            cardNumberTv.setText(getString(R.string.cvv_cant_get_card));
            IWLogs.e(TAG, "Can't get the card number");
        }
        
        mContinueBtn = rootView.findViewById(R.id.cvv_num_continue_btn);
        
        mCvvNumEt = rootView.findViewById(R.id.cvv_num_et1);
        mCvvNumEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed; returning false for any other action leaves it
                // to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onContinueClicked();
                    return true;
                }
                return false;
            }
        });
        mCvvNumEt.setTypeface(Typeface.MONOSPACE);
        seTypeFace();
        
        mContinueBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onContinueClicked();
                    }
                });
        
        // Needs mContinueBtn to be found first, since the customization colors are applied to it.
        implementCustomizations();
        
        AnalyticsHelper.getInstance(getActivity()).sendScreenName(SCREEN_NAME);
        MixpanelHelper.getInstance(this.getContext()).trackScreenNameFirebase(getMainActivity(), SCREEN_NAME);
        return rootView;
    }
    
    private void implementCustomizations() {
        AppCustomizationBean bean = this.getApplication().getAppCustomizationBean();
        mContinueBtn.setBackgroundColor(AppCustomizationUtils.getTopCustomizationColor(getContext(), bean));
        mContinueBtn.setTextColor(AppCustomizationUtils.getTextColor(getContext(), bean));
    }
    
    /**
     * Each return to the screen starts with an empty field and forces the soft keyboard open; the
     * saved cvv field is not touched.
     */
    @Override
    public void onResume() {
        mCvvNumEt.setText("");
        mCvvNumEt.requestFocus();
        InputMethodManager imm = (InputMethodManager) getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Clears only the visible field; the value that onContinueClicked copied into cvv stays
        // for the order request.
        mCvvNumEt.getText().clear();
        Util.hideKeyboard(getActivity(), mCvvNumEt);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog("CvvNumberFragment onDestroyView called");
    }
    
    /**
     * Checks run in this order: exactly three characters plus a chosen payment method start the
     * token request; otherwise a wrong length shows the enter-CVV toast, and a correct length with
     * no method shows the card-type error. For example, "12" gives the enter-CVV toast, and "123"
     * with a null method gives the card-type toast. The check counts characters, so it does not
     * test that they are digits.
     */
    private void onContinueClicked() {
        Util.hideKeyboard(getActivity(), mCvvNumEt);
        // Copied now because tokenizing and the order request run asynchronously, after the field
        // may have changed.
        cvv = getCvv();
        PaymentMethod method = getApplication().getMethod();
        if (getCvv().length() == 3 && method != null) {
            getBraintreeClientToken();
        } else if (getCvv().length() != 3) {
            Toast.makeText(getActivity(), getString(R.string.cvv_enter_cvv), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.add_credit_card_screen_cc_type_error_message),
                           Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Sends only the CVV to Braintree, with validation turned off in the builder. The nonce comes
     * back through onPaymentMethodNonceCreated and failures through onError. It relies on
     * braintreeFragment being non-null, which onClientTokenReceived checks before calling it.
     */
    private void tokenize() {
        Card.tokenize(braintreeFragment, new CardBuilder()
                .cvv(cvv)
                .validate(false));
    }
    
    /**
     * The arguments bundle stays empty; the fragment reads everything it needs from the
     * application and the profile.
     */
    public static CvvNumberFragment newInstance() {
        CvvNumberFragment fragment = new CvvNumberFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    
    private void seTypeFace() {
        IWaiterFonts iWaiterFonts = IWaiterFonts.get(getActivity());
        mContinueBtn.setTypeface(iWaiterFonts.getRobotoMedium());
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters this class from the current BraintreeFragment and drops it, so Braintree
        // callbacks no longer target this destroyed fragment.
        removeBraintreeListeners();
    }
    
    @Override
    public void onBackButtonPressed() {
        IWLogs.e(TAG, "onBackButtonPressed()");
        // Navigates by the activity's fragment index rather than by the back stack.
        getMainActivity().selectFragment(5);
    }
    
    /**
     * Handles three outcomes. On success it tracks, clears the order and moves on. When the server
     * asks for 3D Secure on an unverified order, it verifies and resends. Otherwise it reports the
     * server's error.
     */
    final void onOrderWasCreated(CreateOrderBean result, Boolean isVerified) {
        if (result.getResult()) {
            // The UI and tracking steps run only while the fragment is attached, because
            // getMainActivity and getString need a host.
            if (isAdded()) {
                getMainActivity().hideProgressBar();
                MixpanelHelper.getInstance(getActivity())
                              .trackConfirmOrderEvent(getApplication().getOrderedMenu().size(),
                                                      getApplication().getTotalOrderSum(),
                                                      getApplication().isMyOrdersDishesSelected(),
                                                      getApplication().isWantDelivery() ? "Delivery" : "Takeaway",
                                                      getApplication().isUserPressAssapButton() ? "ASAP" : "Scheduled",
                                                      "Credit card",
                                                      getApplication().getRestaurantBean());
                // Clears the order state after tracking, because the tracking call reads the
                // ordered menu, totals and options from the same application object.
                OrderUtils.orderWasCreatedClearData(this.getApplication());
                // Enable the countdown timer
                getMainActivity().setCountDownEnabled(true);
                getMainActivity().selectFragment(13);
            }
        } else {
            // The null check comes first because unboxing a null error code would throw.
            // isVerified prevents a loop: an order resent after 3D Secure that fails with the same
            // code again falls through to the error branch.
            if (result.getErrorCode() != null && result.getErrorCode() == OYPayment3DSRequired && !isVerified) {
                try {
                    // Built from the saved clientToken and kept separate from braintreeFragment,
                    // so its nonce listener only ever resends verified nonces.
                    BraintreeFragment threeDSecureFragment =
                            BraintreeFragment.newInstance(getMainActivity(), clientToken);
                    // Resend the order with the nonce returned by the 3D Secure verification
                    threeDSecureFragment.addListener(new PaymentMethodNonceCreatedListener() {
                        @Override
                        public void onPaymentMethodNonceCreated(PaymentMethodNonce nonce) {
                            sendNewOrderRequest(nonce, true);
                        }
                    });
                    // Verifies the nonce the server returned, for the total including fees as
                    // formatted by Util.priceToString, with the profile email, and asks for 3D
                    // Secure version 2.
                    ThreeDSecureRequest threeDSecureRequest =
                            new ThreeDSecureRequest()
                                    .nonce(result.getNonceFor3Ds())
                                    .amount(Util.priceToString(getApplication().getTotalOrderSumWithFees()))
                                    .email(ProfileUtils.getProfileEmail(getActivity()))
                                    .versionRequested(ThreeDSecureRequest.VERSION_2);
                    // A two-step flow: the lookup result is handed straight to
                    // continuePerformVerification with no app step in between, and the verified
                    // nonce then reaches the listener above.
                    ThreeDSecure.performVerification(threeDSecureFragment,
                                                     threeDSecureRequest,
                                                     new ThreeDSecureLookupListener() {
                                                         @Override
                                                         public void onLookupComplete(ThreeDSecureRequest request,
                                                                                      ThreeDSecureLookup lookup) {
                                                             ThreeDSecure.continuePerformVerification(
                                                                     threeDSecureFragment,
                                                                     request,
                                                                     lookup);
                                                         }
                                                     });
                } catch (InvalidArgumentException e) {
                    // BraintreeFragment.newInstance throws this when it rejects the token.
                    if (isAdded()) {
                        MixpanelHelper.getInstance(getMainActivity()).logEventWithoutProps(MixpanelHelper.EVENT_PAYMENT_ERROR);
                        getMainActivity().hideProgressBar();
                    }
                    checkApiCallError(e.getMessage());
                }
            } else {
                if (isAdded()) {
                    // The server's error text goes both into the payment-error event and into the
                    // toast.
                    Bundle props = new Bundle();
                    props.putString("Error", result.getError());
                    MixpanelHelper.getInstance(getMainActivity())
                                  .trackEventWithPropertiesFirebase(MixpanelHelper.EVENT_PAYMENT_ERROR, props);
                    getMainActivity().hideProgressBar();
                    Toast.makeText(getActivity(),
                                   getString(R.string.cvv_error_msg_prefix) + ": " + result.getError(),
                                   Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    
    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        sendNewOrderRequest(paymentMethodNonce, false);
    }
    
    /**
     * isVerified goes into the order and back to onOrderWasCreated, where it decides whether a 3D
     * Secure retry is still allowed.
     */
    private void sendNewOrderRequest(PaymentMethodNonce paymentMethodNonce, boolean isVerified) {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        // Device data is collected before the order is built, and it is sent along with the nonce.
        // The CVV is the one kept when Continue was pressed, since a 3D Secure challenge pauses
        // this screen, which clears the field.
        DataCollector.collectDeviceData(braintreeFragment, deviceData -> {
            // The card order combines the saved CVV, the stored payment method token, this nonce,
            // the verification flag and the device data.
            NewOrderBean newOrderBean = OrderUtils.createNewOrderBean(getActivity(),
                                                                      new CreditCardOrder(
                                                                              cvv,
                                                                              getApplication().getPaymentMethodToken(),
                                                                              paymentMethodNonce.getNonce(),
                                                                              isVerified,
                                                                              deviceData),
                                                                      getApplication().getMethod(),
                                                                      null);
            // The request runs on the io scheduler and the reply arrives on the main thread,
            // because onOrderWasCreated touches views and the activity.
            subscriptions.add(NetworkService.getInstance(getContext())
                                            .createOrder(newOrderBean)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Observer<CreateOrderBean>() {
                                                @Override
                                                public void onCompleted() {
                                                
                                                }
                                                
                                                @Override
                                                public void onError(Throwable e) {
                                                    // Guarded because the activity may be gone by the
                                                    // time the reply arrives.
                                                    if (CvvNumberFragment.this.isAdded()) {
                                                        MixpanelHelper.getInstance(getMainActivity())
                                                                      .logEventWithoutProps(MixpanelHelper.EVENT_PAYMENT_ERROR);
                                                        getMainActivity().hideProgressBar();
                                                        checkApiCallError(e.getMessage());
                                                    }
                                                }
                                                
                                                @Override
                                                public void onNext(CreateOrderBean createOrderBean) {
                                                    // Not guarded here; onOrderWasCreated makes its own
                                                    // isAdded checks.
                                                    onOrderWasCreated(createOrderBean, isVerified);
                                                }
                                            }));
        });
    }
    
    @Override
    public void onError(Exception error) {
        if (isAdded()) {
            getMainActivity().hideProgressBar();
            checkApiCallError(error.getMessage());
        }
        
    }
    
    /**
     * Reads the live field, which onPause and onResume empty; anything asynchronous should use the
     * cvv field instead.
     */
    private String getCvv() {
        return mCvvNumEt.getText().toString();
    }
    
    /**
     * Uses the selected restaurant's id narrowed to int, or, when no application is available, the
     * family_id string resource parsed as an int.
     */
    private int getRestaurantId() {
        return getApplication() != null ? (int) getApplication().getRestaurantBean()
                                                                .getId() : Integer.parseInt(getString(R.string.family_id));
    }
    
    /**
     * Shows the progress bar, which each later failure path hides. Unlike createOrder, no
     * subscribeOn is set, so the request runs on whatever scheduler the NetworkService observable
     * brings.
     */
    private void getBraintreeClientToken() {
        getMainActivity().showProgressBar();
        subscriptions.add(NetworkService.getInstance(getApplication())
                      .getBraintreeClientToken(getRestaurantId())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(new Observer<BraintreeClientToken>() {
                          @Override
                          public void onCompleted() {
                          
                          }
                          
                          @Override
                          public void onError(Throwable e) {
                              // The request ends with the view, so the error comes only while
                              // the screen is shown.
                              if (CvvNumberFragment.this.isAdded()) {
                                  getMainActivity().hideProgressBar();
                              }
                              checkApiCallError(e.getMessage());
                          }
                          
                          @Override
                          public void onNext(BraintreeClientToken braintreeClientToken) {
                              // Continues the chain: a token leads to a BraintreeFragment and then
                              // to tokenizing.
                              onClientTokenReceived(braintreeClientToken.getClientToken());
                          }
                      }));
    }
    
    /**
     * Stores the token first so a later 3D Secure step can reuse it. Tokenizing runs only if
     * setBraintreeFragment succeeded and left a fragment.
     */
    private void onClientTokenReceived(String token) {
        this.clientToken = token;
        setBraintreeFragment(token);
        if (braintreeFragment != null) {
            tokenize();
        }
    }
    
    private void setBraintreeFragment(String clientToken) {
        try {
            // If the token is rejected, the earlier fragment is dropped, so nothing is tokenized,
            // and the error is reported like any other payment failure.
            this.braintreeFragment = BraintreeFragment.newInstance(getMainActivity(), clientToken);
            // Registers this class for nonce, error and cancel callbacks through the interfaces it
            // implements.
            this.braintreeFragment.addListener(this);
        } catch (InvalidArgumentException e) {
            removeBraintreeListeners();
            getMainActivity().hideProgressBar();
            checkApiCallError(e.getMessage());
        }
    }
    
    /**
     * Null-safe, so it can run both after a rejected token and in onDestroy.
     */
    private void removeBraintreeListeners() {
        if (this.braintreeFragment != null) {
            this.braintreeFragment.removeListener(this);
            this.braintreeFragment = null;
        }
    }
    
    @Override
    public void onCancel(int requestCode) {
        if (isAdded()) {
            getMainActivity().hideProgressBar();
        }
    }
}
