/*
 * Runs a two-step password reset against NetworkService. requestCode checks the email and asks the
 * backend to send a code, and on success reveals the verify section. changePassword checks the
 * email, the code and the new password and sends all of them in one request. Both requests carry
 * the email and a family id read from a string resource, do their network work on an io thread and
 * report back on the main thread. There the progress bar shown before each call is hidden again on
 * success and on error alike.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.requests.RequestPasswordResetBean;
import com.jalnetro.jalnetro.beans.requests.VerifyPasswordResetRequestBean;
import com.jalnetro.jalnetro.beans.response.VerifyPasswordResetResponseBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.Util;

import org.jetbrains.annotations.NotNull;

import okhttp3.ResponseBody;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Screen 21, password recovery: the backend mails a one-time code to the email, and the code sets
 * a new password. Both ways out lead to the sign-in screen.
 */
public class ForgotPasswordFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "ForgotPasswordFragment";

    private EditText emailEt;
    private EditText codeEt;
    private EditText newPasswordEt;
    /**
     * Section holding the code and new-password inputs; requestCode's success makes it visible,
     * and nothing in this class hides it again.
     */
    private View verifyLl;

    public static ForgotPasswordFragment newInstance() {
        return new ForgotPasswordFragment();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendCrashliticLog(TAG + " onCreateView called");
        View view = inflater.inflate(R.layout.forgot_password_fragment_layout, container, false);
        // A fresh CompositeSubscription is made for each created view, and both requestCode and
        // changePassword add their network calls to it.
        subscriptions = new CompositeSubscription();
        emailEt = view.findViewById(R.id.forgot_password_email_et);
        codeEt = view.findViewById(R.id.forgot_password_code_et);
        newPasswordEt = view.findViewById(R.id.forgot_password_new_password_et);
        verifyLl = view.findViewById(R.id.forgot_password_verify_ll);
        // The login screen hands over the email it had, when it was a valid one.
        emailEt.setText(getMainActivity().getUserEmailTemp());
        view.findViewById(R.id.forgot_password_send_code_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
        view.findViewById(R.id.forgot_password_change_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
        return view;
    }

    /**
     * Shared first check for both actions. On an email that Util.isValidEmail rejects, it marks
     * the field with an error, focuses it and returns false, so the caller stops before any
     * network call.
     */
    private boolean isEmailValid() {
        if (!Util.isValidEmail(emailEt.getText())) {
            emailEt.setError(getString(R.string.delivery_address_missing_email));
            emailEt.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * The family id sent with both requests is parsed as a long from a string resource each time
     * it is needed.
     */
    private long getFamilyId() {
        return Long.parseLong(getString(R.string.family_id));
    }

    /**
     * Sends only the email and the family id. The success handler ignores the response body and
     * only reveals the verify section and a confirmation message.
     */
    private void requestCode() {
        if (!isEmailValid()) {
            return;
        }
        // The keyboard is closed and the progress bar shown before subscribing; onNext and onError
        // both hide it again, and onCompleted does nothing.
        closeKeyboard();
        getMainActivity().showProgressBar();
        subscriptions.add(NetworkService.getInstance(getContext())
                .requestPasswordReset(new RequestPasswordResetBean(emailEt.getText().toString(), getFamilyId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        getMainActivity().hideProgressBar();
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        getMainActivity().hideProgressBar();
                        verifyLl.setVisibility(View.VISIBLE);
                        showSnackBarMessage(getString(R.string.forgot_password_code_sent), Toast.LENGTH_LONG);
                    }
                }));
    }

    /**
     * Checks the email, then the code, then the new password, and stops at the first failure, so
     * only one field shows an error at a time. The code and the password each need only one
     * character. For example, a valid email with an empty code focuses the code field, and the
     * password is not looked at.
     */
    private void changePassword() {
        if (!isEmailValid()) {
            return;
        } else if (codeEt.getText().length() < 1) {
            codeEt.setError(getString(R.string.forgot_password_code_hint));
            codeEt.requestFocus();
            return;
        } else if (newPasswordEt.getText().length() < 1) {
            newPasswordEt.setError(getString(R.string.forgot_password_new_password_hint));
            newPasswordEt.requestFocus();
            return;
        }
        closeKeyboard();
        getMainActivity().showProgressBar();
        // The request carries the email, the family id, the code and the new password, all read
        // from the fields at the moment of the tap.
        VerifyPasswordResetRequestBean body = new VerifyPasswordResetRequestBean(emailEt.getText().toString(),
                getFamilyId(), codeEt.getText().toString(), newPasswordEt.getText().toString());
        subscriptions.add(NetworkService.getInstance(getContext())
                .verifyPasswordReset(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VerifyPasswordResetResponseBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        getMainActivity().hideProgressBar();
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(VerifyPasswordResetResponseBean response) {
                        getMainActivity().hideProgressBar();
                        // A response can arrive normally and still report failure. Its message
                        // then takes the same error path as a network error, and the user stays
                        // here to try again.
                        if (response.isResultIsOK()) {
                            showSnackBarMessage(getString(R.string.forgot_password_changed), Toast.LENGTH_LONG);
                            // After a successful change the user goes to screen 2 to sign in with
                            // the new password.
                            getMainActivity().selectFragment(2);
                        } else {
                            checkApiCallError(response.getMessage());
                        }
                    }
                }));
    }

    @Override
    public void onBackButtonPressed() {
        getMainActivity().selectFragment(2);
    }
}
