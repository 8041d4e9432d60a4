/*
 * Checks the card number and expiry format locally, then fetches a Braintree client token for the
 * selected restaurant, tokenizes the card with it and sends the resulting nonce to the backend to
 * save the card. Each network step runs on the io scheduler and reports on the main thread through
 * subscriptions, which BaseFragment clears with the view. The progress bar shown before the token
 * request stays up until the save succeeds or an error hides it. On success the saved card becomes
 * the chosen payment method before screen 10 opens.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.response.CreditCardBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.models.BraintreeClientToken;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.ProfileUtils;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Screen 8, adding a card: Braintree tokenizes the number and expiry date, the backend saves the
 * card the nonce stands for, and the CVV screen (10) pays with it as with any saved card.
 */
public class AddCreditCardFragment extends BaseFragment implements OnBackButtonPressedListener,
        PaymentMethodNonceCreatedListener, BraintreeErrorListener {

    private static final String TAG = "AddCreditCardFragment";

    private EditText numberEt;
    private EditText expiryEt;
    private BraintreeFragment braintreeFragment;

    public static AddCreditCardFragment newInstance() {
        return new AddCreditCardFragment();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This only records a missing restaurant in the crash log and does not stop the screen
        // from opening.
        checkRestaurantBean(TAG);
        sendCrashliticLog(TAG + " onCreateView called");
        View view = inflater.inflate(R.layout.add_credit_card_fragment_layout, container, false);
        // Created for each view, because BaseFragment clears it in onDestroyView.
        subscriptions = new CompositeSubscription();
        numberEt = view.findViewById(R.id.add_credit_card_number_et);
        expiryEt = view.findViewById(R.id.add_credit_card_expiry_et);
        view.findViewById(R.id.add_credit_card_continue_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCardInputValid()) {
                    closeKeyboard();
                    getBraintreeClientToken();
                }
            }
        });
        return view;
    }

    private boolean isCardInputValid() {
        // Accepts 12 to 19 digits and nothing else, so a number typed with spaces or dashes fails;
        // the else-if chain flags only the first bad field.
        if (!numberEt.getText().toString().matches("\\d{12,19}")) {
            numberEt.setError(getString(R.string.add_credit_card_screen_number_error));
            numberEt.requestFocus();
            return false;
        } else if (!expiryEt.getText().toString().matches("(0[1-9]|1[0-2])/\\d{2}")) {
            expiryEt.setError(getString(R.string.add_credit_card_screen_expiry_error));
            expiryEt.requestFocus();
            return false;
        }
        return true;
    }

    private void getBraintreeClientToken() {
        getMainActivity().showProgressBar();
        // The restaurant id is narrowed from long to int for this request.
        subscriptions.add(NetworkService.getInstance(getContext())
                .getBraintreeClientToken((int) getApplication().getRestaurantBean().getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BraintreeClientToken>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showError(e.getMessage());
                    }

                    @Override
                    public void onNext(BraintreeClientToken braintreeClientToken) {
                        // The client token is used only to build the Braintree fragment below.
                        tokenize(braintreeClientToken.getClientToken());
                    }
                }));
    }

    private void tokenize(String clientToken) {
        try {
            // A new BraintreeFragment is made on each tap; the field keeps the latest one so
            // onDestroy can detach it, and addListener registers this class for both the nonce and
            // the error callbacks.
            braintreeFragment = BraintreeFragment.newInstance(getMainActivity(), clientToken);
            braintreeFragment.addListener(this);
            // Tokenizing is asynchronous: the result comes back in onPaymentMethodNonceCreated or
            // onError, not as a return value.
            Card.tokenize(braintreeFragment, new CardBuilder()
                    .cardNumber(numberEt.getText().toString())
                    .expirationDate(expiryEt.getText().toString()));
        } catch (InvalidArgumentException e) {
            // A client token that Braintree rejects takes the same error path as its callbacks.
            onError(e);
        }
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        // Only the nonce goes to the backend in this request, not the typed number or expiry.
        Map<String, String> params = new HashMap<>();
        params.put("PaymentMethodNonce", paymentMethodNonce.getNonce());
        subscriptions.add(NetworkService.getInstance(getContext())
                .updateCreditCard(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CreditCardBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showError(e.getMessage());
                    }

                    @Override
                    public void onNext(CreditCardBean card) {
                        // The progress bar, shown since the token request, is hidden here on
                        // success or in showError on failure.
                        getMainActivity().hideProgressBar();
                        onCardSaved(card);
                    }
                }));
    }

    /**
     * As for a saved card on the payment sheet: the masked number goes into the profile, the
     * method of the card's type is chosen and the card's token pays.
     */
    private void onCardSaved(CreditCardBean card) {
        ProfileUtils.saveCreditCardToPreferences(getActivity(), card.getMaskedNumber());
        for (PaymentMethod method : getApplication().getPaymentMethods()) {
            // The first method whose subtype equals the card type is chosen; if none matches, the
            // method set earlier stays.
            if (method.getSubtype().equals(card.getCardType())) {
                getApplication().setMethod(method);
                break;
            }
        }
        // The card's token is set even when no method matched.
        getApplication().setPaymentMethodToken(card.getToken());
        getMainActivity().selectFragment(10);
    }

    /** Braintree's errors and failed requests, shown as the CVV screen shows them. */
    @Override
    public void onError(Exception error) {
        showError(error.getMessage());
    }

    private void showError(String message) {
        // getMainActivity() is null once the screen is detached, so a late error is dropped
        // without a dialog or a log entry.
        if (isAdded()) {
            getMainActivity().hideProgressBar();
            checkApiCallError(message);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Still null if the user left before a client token arrived; removing the listener stops
        // Braintree calling back into a destroyed screen.
        if (braintreeFragment != null) {
            braintreeFragment.removeListener(this);
        }
    }

    @Override
    public void onBackButtonPressed() {
        // Back leads to screen 5 without saving the card.
        getMainActivity().selectFragment(5);
    }
}
