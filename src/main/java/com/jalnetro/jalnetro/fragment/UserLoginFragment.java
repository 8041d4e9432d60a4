/*
 * Drives a combined sign-up and sign-in screen for email/password and Facebook accounts. One form
 * serves two modes: register mode shows the name field and a password-strength checker, while
 * have-account mode hides the name and shows forgot-password. The flags needToCheckExistingEmail,
 * isHaveAccountWasClicked, isUserPressedSignIn and mFacebookSignUp decide which path the main
 * button, the back key and the network callbacks take. An email, whether typed or read from the
 * Facebook profile, is first checked with the server; an unregistered one opens a terms-and-opt-in
 * panel whose accept row performs the registration, while a registered Facebook email logs in at
 * once. Each successful login or registration passes through onUserLoginResponseReceived, which
 * saves the profile, resets the flags, sends the push token and only then navigates to the
 * application's next fragment.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.beans.requests.ExternalLoginRequestBean;
import com.jalnetro.jalnetro.beans.requests.LoginV2RequestBean;
import com.jalnetro.jalnetro.beans.requests.UserBean;
import com.jalnetro.jalnetro.beans.response.AlreadyRegisteredBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.UpdateUserInfoResponse;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Settings;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomButton;
import com.jalnetro.jalnetro.views.CustomPasswordCheckingView;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Serves as its own Facebook login callback, so the SDK result arrives in onSuccess, onCancel and
 * onError below. As the back-button listener it lets back close the terms panel or leave sign-in
 * mode before it leaves the screen.
 */
public class UserLoginFragment extends BaseFragment implements OnBackButtonPressedListener, FacebookCallback<LoginResult> {

    /**
     * Used as the log tag and also as the screen name passed to screen tracking in onCreateView.
     */
    private static final String TAG = "UserLoginFragment";
    /**
     * Provider name sent with every external login and external create request.
     */
    private static final String FACEBOOK_PROVIDER = "Facebook";

    /**
     * ButterKnife fills these views in onCreateView and releases them in onDestroyView, so they
     * hold usable references only between those two calls.
     */
    @BindView(R.id.forgot_password_tv)
    CustomTextView forgotPasswordTv;
    @BindView(R.id.user_login_button)
    CustomButton mUserLoginBtn;
    @BindView(R.id.user_login_fragment_create_acc_tv)
    CustomTextView mIHaveAccBtn;
    @BindView(R.id.user_login_fragment_guest_user_tv)
    CustomTextView mGuestUserTv;
    @BindView(R.id.user_login_fragment_email_et)
    EditText mEmailEt;
    @BindView(R.id.user_login_fragment_password_et)
    EditText mPasswordEt;
    @BindView(R.id.user_login_fragment_name_et)
    EditText mNameEt;
    @BindView(R.id.custom_password_checking_view)
    CustomPasswordCheckingView customPasswordCheckingView;
    @BindView(R.id.scrollViewLogin)
    ScrollView loginPageSv;
    @BindView(R.id.authButton)
    LoginButton mAuthButton;
    @BindView(R.id.user_login_fragment_by_creating_account)
    CustomTextView byCreatingAccountTextView;
    @BindView(R.id.old_fashioned_way_space)
    LinearLayout mOldWaySpace;
    @BindView(R.id.terms_policy_bottom_view)
    LinearLayout mTermPolicyBotomView;
    @BindView(R.id.view_opac_backround)
    View mViewOpacBackground;
    @BindView(R.id.optIn_cbx)
    CheckBox mOptInCbx;
    @BindView(R.id.terms_policy_tv)
    CustomTextView mTermsPolicyTv;
    @BindView(R.id.accept_rl)
    RelativeLayout mAcceptRl;
    @BindView(R.id.would_like_be_notified_tv)
    CustomTextView mWouldLikeBeNotifiedTv;
    @BindView(R.id.password_til)
    TextInputLayout mPasswordTil;

    /**
     * Returned by ButterKnife.bind; onDestroyView uses it to release the bound views.
     */
    private Unbinder unbinder;

    /**
     * When true, the main button first asks the server whether the email exists. Register mode
     * sets it true, have-account mode sets it false, and a successful login resets it to true.
     */
    private boolean needToCheckExistingEmail;
    /**
     * Access token from the last Facebook login success; it is the credential for both
     * loginExternalUser and registerNewExternalUser.
     */
    private String facebookToken;
    /**
     * Email captured when the main button passes validation or when the Facebook profile supplies
     * one; checkExistingEmail is called with it.
     */
    private String mEmail;
    /**
     * True in sign-in mode. As a field it outlives the view, so onCreateView restores the sign-in
     * layout when the view is rebuilt.
     */
    private boolean isHaveAccountWasClicked;
    /**
     * Name captured alongside mEmail, either from the name field or from the Facebook profile.
     */
    private String mName;
    /**
     * True while a Facebook-started flow is in progress. It chooses external over email
     * registration on accept and login over the warning dialog for a registered email, makes a
     * failed email check log out of Facebook, and keeps the server's email when saving the
     * profile.
     */
    private boolean mFacebookSignUp = false;
    /**
     * Set only by an explicit switch to sign-in mode. It makes back return to register mode, and
     * it suppresses the green strength tint, which belongs to sign-up.
     */
    private boolean isUserPressedSignIn;

    /**
     * Creates the fragment with an empty arguments bundle; no parameters are passed in.
     */
    public static UserLoginFragment newInstance() {
        UserLoginFragment userLoginFragment = new UserLoginFragment();
        Bundle args = new Bundle();
        userLoginFragment.setArguments(args);
        return userLoginFragment;
    }

    /**
     * Handles back in priority order: the visible dim background means the terms panel is open, so
     * only the panel closes. Otherwise a user who switched to sign-in returns to register mode.
     * Otherwise the form is cleared and navigation goes back to the application's previous
     * fragment id.
     */
    @Override
    public void onBackButtonPressed() {
        if (mViewOpacBackground.getVisibility() == View.VISIBLE) {
            hideTermsPolicyView();
        } else if (isUserPressedSignIn) {
            isUserPressedSignIn = false;
            initRegisterViewState();
        } else {
            // Clearing the credentials and showing the name field again leaves the register layout
            // in place for the next time the screen is shown.
            mEmailEt.setText("");
            mPasswordEt.setText("");
            mNameEt.setVisibility(View.VISIBLE);
            mNameEt.setText("");
            getApplication().setNeedShowOverviewScreen(true);
            getMainActivity().selectFragment(getApplication().getPreviousFragmentId());
        }
    }

    /**
     * Resets the existing-email check and the Facebook flag each time the view is built, then
     * binds views. The subscriptions container is created before any init method can start a
     * request that adds to it.
     */
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView called");
        sendCrashliticLog("UserLoginFragment onCreateView called");

        needToCheckExistingEmail = true;
        mFacebookSignUp = false;

        View root = inflater.inflate(R.layout.user_login_fragment_layout, container, false);
        unbinder = ButterKnife.bind(this, root);

        // A fresh container for this view; every network observer in the fragment, including the
        // push-token update, is added to it.
        subscriptions = new CompositeSubscription();

        // In sign-in mode initHaveAccountViewState sets needToCheckExistingEmail back to false,
        // overriding the reset above, so a rebuilt sign-in form logs in directly.
        if (isHaveAccountWasClicked) {
            initHaveAccountViewState();
        } else {
            initRegisterViewState();
        }
        // Turning off state saving stops the framework from restoring the name text, so the field
        // holds only what the mode setup puts in it.
        mNameEt.setSaveEnabled(false);
        mIHaveAccBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                haveAccountClicked();
            }
        });

        // The keyboard is closed before validation, so any field that isUserInputAllData focuses
        // with an error is not hidden behind the keyboard.
        mUserLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                loginButtonClicked();
            }
        });

        initPasswordCheckingLogic();

        initGuestUserOption();

        initForgotPassword();

        initByCreatingAccountTextView();

        initTermsPolicyViews();

        setupFonts();

        initFacebookButton();

        // Records this screen under TAG; the customizations are then applied over the bound views.
        MixpanelHelper.getInstance(getContext()).trackScreenNameFirebase(getMainActivity(),TAG);
        implementCustomizations();

        return root;
    }

    /**
     * Colors the main button's background and text from the application's customization bean,
     * using the customization helper to resolve the colors.
     */
    private void implementCustomizations() {
        AppCustomizationBean appCustomization = getApplication().getAppCustomizationBean();
        mUserLoginBtn.setBackgroundColor(AppCustomizationUtils.getTopCustomizationColor(getContext(), appCustomization));
        mUserLoginBtn.setTextColor(AppCustomizationUtils.getTextColor(getContext(), appCustomization));
    }

    /**
     * Only in register mode does focusing the password field scroll to the bottom and show the
     * strength checker; losing focus, or sign-in mode, hides it. The isAdded guard covers only the
     * focus listener, and the text watcher is always attached.
     */
    private void initPasswordCheckingLogic() {
        if (isAdded()) {
            mPasswordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (customPasswordCheckingView != null) {
                        if (hasFocus && !isHaveAccountWasClicked){
                            loginPageSv.smoothScrollTo(0, loginPageSv.getBottom());
                            customPasswordCheckingView.setVisibility(View.VISIBLE);
                        } else {
                            customPasswordCheckingView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        mPasswordEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit first clears any tint, including the red one set by
                // passwordFieldError, so typing removes the error marker.
                mPasswordEt.getBackground().clearColorFilter();
                if (customPasswordCheckingView != null) {
                    // Passes false while typing, whereas submit validation passes true to the same
                    // check.
                    customPasswordCheckingView.checkPassword(s.toString(), false);
                    // The green tint means "strong enough" and shows only in sign-up mode.
                    if (customPasswordCheckingView.isPasswordReadyForUse() && !isUserPressedSignIn) {
                        mPasswordEt.getBackground().setColorFilter(ContextCompat.getColor(
                                getMainActivity(), R.color.iwaiter_green), PorterDuff.Mode.SRC_IN);
                    } else {
                        mPasswordEt.getBackground().clearColorFilter();
                    }
                }
            }
        });
    }

    /**
     * Tapping the accept row records the opt-in checkbox state and then starts the registration
     * that the panel was holding back.
     */
    private void initTermsPolicyViews() {
        mAcceptRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MixpanelHelper.getInstance(getContext()).trackGDPRPopUpEvent(mOptInCbx.isChecked());
                userAcceptedTermsPolicy();
            }
        });
        initTermsPolicyLinks();
        initWouldLikeText();
    }

    /**
     * Bolds the unsubscribe sentence where it occurs inside the notification prompt.
     */
    private void initWouldLikeText() {
        mWouldLikeBeNotifiedTv.setText(makeSectionOfTextBold(getString(R.string.would_like_to_be_notified), getString(R.string.you_can_unsubscribe)));
    }

    /**
     * Fills the text from a format string that embeds both titles, then Linkify turns each title
     * occurrence into a link. Each localized title is compiled directly as a regular expression
     * pattern.
     */
    private void initTermsPolicyLinks() {
        String termsAndConditions = getString(R.string.terms_of_use);
        String privacyPolicy = getString(R.string.privacy_policy);

        mTermsPolicyTv.setText(getString(R.string.user_login_read_terms_policy, termsAndConditions, privacyPolicy));

        Linkify.addLinks(mTermsPolicyTv, Pattern.compile(termsAndConditions), "https://app.example/terms-and-conditions/#terms-and-conditions");
        Linkify.addLinks(mTermsPolicyTv, Pattern.compile(privacyPolicy), "https://app.example/terms-and-conditions/#privacy-policy");
    }

    /**
     * Searches a lowercased copy of the text (Locale.US) for each fragment, so matching ignores
     * case, and bolds only the first occurrence of each. Blank fragments are skipped, and a
     * fragment that is not found gives indexOf -1 and no span. Example: in "Would you like
     * updates? You can unsubscribe" the fragment "you can unsubscribe" is found at 24 with length
     * 19, so 24 to 43 is bolded.
     */
    private SpannableStringBuilder makeSectionOfTextBold(String text, String... textToBold) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (String textItem : textToBold) {
            if ((textItem.length() > 0) && !textItem.trim().equals("")) {
                //for counting start/end indexes
                String testText = text.toLowerCase(Locale.US);
                String testTextToBold = textItem.toLowerCase(Locale.US);
                int startingIndex = testText.indexOf(testTextToBold);
                int endingIndex = startingIndex + testTextToBold.length();
                if (startingIndex >= 0 && endingIndex >= 0) {
                    builder.setSpan(new StyleSpan(Typeface.BOLD), startingIndex, endingIndex, 0);
                }
            }
        }
        return builder;
    }

    /**
     * Reached only from the accept row. mFacebookSignUp picks external or email registration, and
     * the email path reads the fields at accept time rather than using mEmail.
     */
    private void userAcceptedTermsPolicy() {
        hideTermsPolicyView();

        if (mFacebookSignUp) {
            registerNewExternalUser();
        } else {
            registerNewUser(mNameEt.getText().toString(), mEmailEt.getText().toString(), mPasswordEt.getText().toString());
        }
    }

    /**
     * The dim background's visibility is the signal onBackButtonPressed checks to decide whether
     * the panel is open, so it must change together with the panel.
     */
    private void hideTermsPolicyView() {
        slideDown(mTermPolicyBotomView);
        mViewOpacBackground.setVisibility(View.GONE);
    }

    private void showTermsPolicyView() {
        slideUp(mTermPolicyBotomView);
        mViewOpacBackground.setVisibility(View.VISIBLE);
    }

    /**
     * The view is made visible before its animation starts so that the slide is drawn.
     */
    private void slideUp(View view) {
        view.setVisibility(View.VISIBLE);
        Animation animate = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        view.startAnimation(animate);
    }

    private void slideDown(View view) {
        Animation animate = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_500);
        view.startAnimation(animate);
        view.setVisibility(View.GONE);
    }

    /**
     * After validation, a main-button tap clears mFacebookSignUp, so a Facebook flow stopped
     * midway no longer steers the next step. Register mode goes to the server email check, and
     * sign-in mode logs in with the typed password.
     */
    private void loginButtonClicked() {
        if (isUserInputAllData()) {
            mEmail = mEmailEt.getText().toString();
            mName = mNameEt.getText().toString();
            // A visible have-account link means register mode, so the event is tagged as a new
            // user; otherwise it is tagged as an existing user.
            AnalyticsHelper.getInstance(getMainActivity()).logEvent("Login screen", "Type", mIHaveAccBtn.getVisibility() == View.VISIBLE ? "New user" : "Existing user");
            mFacebookSignUp = false;
            if (needToCheckExistingEmail) {
                checkExistingEmail(mEmail);
            } else if (isHaveAccountWasClicked) {
                String password = mPasswordEt.getText().toString();
                doUserLoginV2(mEmail, password);
            } else {
                showTermsPolicyView();
            }
        }
    }

    /**
     * Checks fields in order, stops at the first failure and focuses the offending field. The name
     * is checked only while visible, the email format always, password strength only in register
     * mode, and then a non-empty password. Example: in sign-in mode with a valid email and empty
     * password, the name is gone, the strength check is skipped, and the length check fails.
     */
    private boolean isUserInputAllData() {
        if (mNameEt.getText().length() < 1 && mNameEt.getVisibility() != View.GONE) {
            mNameEt.setError(getString(R.string.new_order_fragment_enter_name));
            mNameEt.requestFocus();
            return false;
        } else if (!Util.isValidEmail(mEmailEt.getText())) {
            mEmailEt.setError(getString(R.string.delivery_address_missing_email));
            mEmailEt.requestFocus();
            return false;
        } else if (!isHaveAccountWasClicked && !customPasswordCheckingView.isPasswordReadyForUse()) {
            // Runs the check again with true for the submitted password before marking the field
            // red.
            customPasswordCheckingView.checkPassword(mPasswordEt.getText().toString(), true);
            passwordFieldError();
            return false;
        } else if (mPasswordEt.getText().length() < 1) {
            passwordFieldError();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Focuses the password and tints its background red; the next text change clears the tint.
     */
    private void passwordFieldError() {
        mPasswordEt.requestFocus();
        mPasswordEt.getBackground().setColorFilter(getMainActivity().getResources().getColor(R.color.iwaiter_closed_red), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Requests profile and email read permissions, since onFacebookProfileObtained needs the
     * email. The login result reaches this fragment through the activity's callback manager, which
     * onActivityResult feeds.
     */
    private void initFacebookButton() {
        mAuthButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        mAuthButton.setFragment(this);
        mAuthButton.registerCallback(getMainActivity().getCallbackManager(), this);
    }

    /**
     * The guest option appears only when the application's next fragment id is 5 or 12; tapping it
     * marks the guest order intent and opens fragment 12.
     */
    private void initGuestUserOption() {
        if (getApplication().getNextFragmentId() != 5
                && getApplication().getNextFragmentId() != 12) {
            mGuestUserTv.setVisibility(View.GONE);
        } else {
            mGuestUserTv.setVisibility(View.VISIBLE);
        }
        mGuestUserTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactInfoFragment();
            }
        });
    }

    /**
     * Also called from the existing-email dialog. It sets isUserPressedSignIn so back returns to
     * register mode, and it posts the keyboard and focus request so they run after the layout
     * changes apply.
     */
    private void haveAccountClicked() {
        isHaveAccountWasClicked = true;
        isUserPressedSignIn = true;
        initHaveAccountViewState();
        mEmailEt.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)
                        getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (keyboard != null) {
                    keyboard.toggleSoftInputFromWindow(mEmailEt.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                }
                mEmailEt.requestFocus();
            }
        });
    }

    /**
     * Sets the sign-in flags at once, but the name field is hidden in a runnable posted to the
     * scroll view's queue, so that change lands after the current message. Skipping the
     * existing-email check makes the main button call doUserLoginV2.
     */
    private void initHaveAccountViewState() {
        needToCheckExistingEmail = false;
        isHaveAccountWasClicked = true;
        loginPageSv.post(new Runnable() {
            @Override
            public void run() {
                mNameEt.setVisibility(View.GONE);
                mNameEt.setText("");
            }
        });
        forgotPasswordTv.setVisibility(View.VISIBLE);
        mUserLoginBtn.setText(getString(R.string.user_login_sign_in));
        mIHaveAccBtn.setVisibility(View.GONE);
        mOldWaySpace.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of the sign-in setup: it turns the existing-email check back on, shows the name field
     * through a posted runnable, hides forgot-password and restores the create-account label.
     */
    private void initRegisterViewState() {
        needToCheckExistingEmail = true;
        isHaveAccountWasClicked = false;
        loginPageSv.post(new Runnable() {
            @Override
            public void run() {
                mNameEt.setVisibility(View.VISIBLE);
                mNameEt.setText("");
            }
        });
        forgotPasswordTv.setVisibility(View.GONE);
        mUserLoginBtn.setText(getString(R.string.user_login_create_new_user_button));
        mIHaveAccBtn.setVisibility(View.VISIBLE);
        mOldWaySpace.setVisibility(View.GONE);
    }

    /**
     * Shared by the typed and Facebook flows. In the registered branch the progress bar stays on
     * here; loginExternalUser shows it again, and showExistingEmailDialog hides it.
     */
    private void checkExistingEmail(final String email) {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        NetworkService networkService = NetworkService.getInstance(getContext());
        subscriptions.add(networkService
                .isEmailExist(getString(R.string.family_id), email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AlreadyRegisteredBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    // A failed lookup is reported, and the user stays on the form with all flags
                    // unchanged; the Facebook path logs out as the external calls do.
                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        checkApiCallError(e.getMessage());
                        if (mFacebookSignUp) {
                            callFacebookLogout();
                        }
                    }

                    @Override
                    public void onNext(AlreadyRegisteredBean response) {
                        // An unregistered email, typed or from Facebook, opens the terms panel.
                        // The account is created only after acceptance, and
                        // userAcceptedTermsPolicy chooses the kind from mFacebookSignUp.
                        if (!response.getAlreadyRegistered()) {
                            if (isAdded()) {
                                getMainActivity().hideProgressBar();
                                showTermsPolicyView();
                            }
                        } else {
                            if (mFacebookSignUp) {
                                loginExternalUser();
                            } else {
                                showExistingEmailDialog();
                            }
                        }
                    }
                }));
    }

    /**
     * Logs in with the stored Facebook token. The family_id string resource is parsed with
     * Long.parseLong, so a non-numeric value throws NumberFormatException before any request is
     * made.
     */
    private void loginExternalUser() {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        ExternalLoginRequestBean body = new ExternalLoginRequestBean(facebookToken, FACEBOOK_PROVIDER,
                Long.parseLong(getString(R.string.family_id)));
        NetworkService networkService = NetworkService.getInstance(getContext());
        // On error it reports the message and logs out of Facebook, so the next button tap starts
        // a fresh Facebook login.
        subscriptions.add(networkService.externalLogin(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfoBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        checkApiCallError(e.getMessage());
                        callFacebookLogout();
                    }

                    @Override
                    public void onNext(UserInfoBean loginResponse) {
                        MixpanelHelper.getInstance(getContext()).logLoginEvent(true);
                        onUserLoginResponseReceived(loginResponse);
                    }
                }));
    }

    /**
     * Creates an account from the Facebook token with the opt-in taken from the checkbox; success
     * unticks the box before handing the response to the shared login handler.
     */
    private void registerNewExternalUser() {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        ExternalLoginRequestBean body = new ExternalLoginRequestBean(facebookToken, FACEBOOK_PROVIDER,
                Long.parseLong(getString(R.string.family_id)));
        body.setOptIn(mOptInCbx.isChecked());
        NetworkService networkService = NetworkService.getInstance(getContext());
        subscriptions.add(networkService.externalCreateUser(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfoBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        checkApiCallError(e.getMessage());
                        callFacebookLogout();
                    }

                    @Override
                    public void onNext(UserInfoBean loginResponse) {
                        mOptInCbx.setChecked(false);
                        MixpanelHelper.getInstance(getContext()).logCreateProfileEvent(true);
                        onUserLoginResponseReceived(loginResponse);
                    }
                }));
    }

    /**
     * Creates an email account with the values read at accept time plus the opt-in state. Unlike
     * the external calls, an error here does not touch the Facebook session.
     */
    private void registerNewUser(String name, String email, String password) {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        LoginV2RequestBean body = new LoginV2RequestBean(email, password,
                Long.parseLong(getString(R.string.family_id)));
        body.setName(name);
        body.setOptIn(mOptInCbx.isChecked());
        NetworkService networkService = NetworkService.getInstance(getContext());
        subscriptions.add(networkService.createUser(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfoBean>() {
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
                    public void onNext(UserInfoBean loginResponse) {
                        mOptInCbx.setChecked(false);
                        MixpanelHelper.getInstance(getContext()).logCreateProfileEvent(false);
                        onUserLoginResponseReceived(loginResponse);
                    }
                }));
    }

    /**
     * On error it shows the fixed sign-in error text instead of the exception message, unlike the
     * other calls.
     */
    private void doUserLoginV2(String email, String password) {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        NetworkService networkService = NetworkService.getInstance(getContext());
        subscriptions.add(networkService.loginV2(email, password,
                Long.parseLong(getString(R.string.family_id)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfoBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        checkApiCallError(getString(R.string.user_login_sign_in_error_dialog_content));
                    }

                    @Override
                    public void onNext(UserInfoBean loginResponse) {
                        MixpanelHelper.getInstance(getContext()).logLoginEvent(false);
                        onUserLoginResponseReceived(loginResponse);
                    }
                }));
    }

    /**
     * The positive button switches to sign-in mode and keeps the typed email; cancel does nothing
     * and leaves the register form as it was.
     */
    private void showExistingEmailDialog() {
        if (isAdded()) {
            getMainActivity().hideProgressBar();
        }
        Util.showWarningDialog(
                getString(R.string.exist_email_title),
                getString(R.string.exist_email_body),
                getMainActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        haveAccountClicked();
                    }
                }, getString(R.string.user_login_sign_in), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, getString(R.string.credit_card_remove_cancel), AppCustomizationUtils.getTopCustomizationColor(getContext(), getApplication().getAppCustomizationBean()));
    }

    /**
     * ORs the underline flag into the existing paint flags so the other flags are kept.
     */
    private void initForgotPassword() {
        forgotPasswordTv.setPaintFlags(forgotPasswordTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToForgotPasswordFragment();
            }
        });
    }

    /**
     * Passes the typed email on only when it is valid, then opens fragment 21; nothing happens
     * without an activity.
     */
    private void goToForgotPasswordFragment() {
        AnalyticsHelper.getInstance(getContext()).logEvent("Recover password", null);
        MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Recover password");

        if (getMainActivity() != null) {
            String typedEmail = mEmailEt.getText().toString();
            if (Util.isValidEmail(typedEmail)) {
                getMainActivity().setUserEmailTemp(typedEmail);
            }
            getMainActivity().selectFragment(21);
        }
    }

    /**
     * Marks that a guest wants to order before navigating; goToTheNextFragment clears the same
     * flag after a login.
     */
    private void showContactInfoFragment() {
        getApplication().setGuestWantsMakeOrder(true);
        getMainActivity().selectFragment(12);
    }

    private void setupFonts() {
        Typeface robotoRegular = IWaiterFonts.get(getContext()).getRobotoRegular();
        mNameEt.setTypeface(robotoRegular);
        mEmailEt.setTypeface(robotoRegular);
        mPasswordEt.setTypeface(robotoRegular);
    }

    /**
     * The token is stored before the profile request because the later external login or
     * registration sends it.
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        IWLogs.i(TAG, "Facebook login success");

        facebookToken = loginResult.getAccessToken().getToken();
        getFacebookUser(loginResult.getAccessToken());
    }

    /**
     * Asks for only the listed profile fields and runs asynchronously. The object passed to the
     * callback can be null, which onFacebookProfileObtained handles.
     */
    private void getFacebookUser(AccessToken accessToken) {
        GraphRequest graphRequest = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        onFacebookProfileObtained(object);
                        AnalyticsHelper.getInstance(getMainActivity()).logEvent("Login screen", "Type", "Facebook login");
                    }

                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,first_name,last_name,email");
        graphRequest.setParameters(parameters);
        graphRequest.executeAsync();
    }

    /**
     * With an email, it sets the name and runs the shared email check with mFacebookSignUp true. A
     * missing or empty email logs out and shows a dialog, and a null object logs out and logs. Any
     * exception, such as a missing first_name for which getString throws JSONException, also logs
     * out.
     */
    private void onFacebookProfileObtained(JSONObject object) {
        try {
            if (object != null) {
                if (object.has("email") && !TextUtils.isEmpty(object.getString("email"))) {
                    mEmail = object.getString("email");
                    String first_name = object.getString("first_name");
                    String last_name = object.getString("last_name");
                    // The default "null" string marks a name that was never stored. Example: with
                    // no stored name and first and last names A and B, mName becomes "A B".
                    String storedName = getMainActivity().getPreferences(Context.MODE_PRIVATE).getString("name", "null");
                    if (storedName.equals("null")) {
                        mName = first_name + " " + last_name;
                    } else {
                        mName = storedName;
                    }
                    mFacebookSignUp = true;
                    checkExistingEmail(mEmail);
                } else {
                    callFacebookLogout();
                    Util.showDialog(
                            getString(R.string.user_login_sign_in_error_dialog_title),
                            getString(R.string.user_login_facebook_no_email),
                            getMainActivity(),
                            null, getString(R.string.dialog_btn_ok_cap), null, null);
                }
            } else {
                callFacebookLogout();
                IWLogs.e(TAG, "Could not obtain facebook user profile");
            }
        } catch (Exception e) {
            callFacebookLogout();
            IWLogs.e(TAG, "Could not obtain facebook user profile");
            e.printStackTrace();
        }
    }

    /**
     * Only logs; the form and flags stay as they were.
     */
    @Override
    public void onCancel() {
        IWLogs.w(TAG, "Facebook login canceled");
    }

    /**
     * Only logs and prints the stack trace; no dialog is shown and the flags stay as they were.
     */
    @Override
    public void onError(FacebookException error) {
        IWLogs.w(TAG, "Facebook login failed");
        error.printStackTrace();
    }

    /**
     * Builds the consent sentence with both titles linked; the movement method makes the links
     * respond to taps.
     */
    private void initByCreatingAccountTextView() {
        String termsOfUseString = getString(R.string.user_login_terms_and_conditions);
        String privacyPolicyString = getString(R.string.user_login_privacy_policy);
        byCreatingAccountTextView.setText(getString(R.string.user_login_by_creating_account, termsOfUseString, privacyPolicyString));

        Linkify.addLinks(byCreatingAccountTextView, Pattern.compile(termsOfUseString), "https://app.example/terms-and-conditions/#terms-and-conditions");
        Linkify.addLinks(byCreatingAccountTextView, Pattern.compile(privacyPolicyString), "https://app.example/terms-and-conditions/#privacy-policy");

        byCreatingAccountTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A null response or an empty token shows the error dialog and nothing is saved. Otherwise
     * mFacebookSignUp is still read before it is reset: email logins save the typed address, while
     * Facebook logins keep the server's email. The flags return to register mode before the async
     * push-token step.
     */
    private void onUserLoginResponseReceived(UserInfoBean loginResponse) {
        if (loginResponse == null || loginResponse.getToken().isEmpty()) {
            showLoginErrorDialog();
        } else {

            if (!mFacebookSignUp) {
                loginResponse.setEmail(mEmailEt.getText().toString());
            }
            ProfileUtils.saveUserByUserLogin2Response(getActivity(), loginResponse, mFacebookSignUp, true);
            needToCheckExistingEmail = true;
            isHaveAccountWasClicked = false;
            isUserPressedSignIn = false;
            mFacebookSignUp = false;
            // Navigation happens only once the FCM step ends, whether it succeeds or fails.
            trySendFCMToken();
        }
    }

    /**
     * The success, the failure listener and the outer catch each end in goToTheNextFragment. The
     * token is stored locally before it is sent, and the sent flag is set only when the server
     * reports OK.
     */
    private void trySendFCMToken() {
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    Settings settings = new Settings(getMainActivity());
                    String fcmToken = instanceIdResult.getToken();
                    settings.setFCMRegistrationID(fcmToken);
                    UserBean userBean = new UserBean(fcmToken);

                    NetworkService networkService = NetworkService.getInstance(getContext());
                    subscriptions.add(networkService
                            .updateUserInfo(userBean)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<UpdateUserInfoResponse>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    goToTheNextFragment();
                                }

                                @Override
                                public void onNext(UpdateUserInfoResponse updateUserInfoResponse) {
                                    onUpdateUserInfoFinished(updateUserInfoResponse);

                                }
                            })
                    );
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NotNull Exception e) {
                    IWLogs.e(TAG, "Could not get the FCM token: " + e.getMessage());
                    goToTheNextFragment();
                }
            });
        } catch (Exception e) {
            IWLogs.e(TAG, "Could register GCM: " + e.getMessage());
            goToTheNextFragment();
        }
    }

    /**
     * Marks the token as delivered only on an OK result; navigation continues either way.
     */
    private void onUpdateUserInfoFinished(@NotNull UpdateUserInfoResponse updateUserInfoResponse) {
        if (updateUserInfoResponse.isResultIsOK()) {
            Settings settings = new Settings(getMainActivity());
            settings.setFCMRegistrationIDSended(true);
        }
        goToTheNextFragment();
    }

    /**
     * Shows the generic sign-in error with a single OK button and no click handlers.
     */
    private void showLoginErrorDialog() {
        Util.showDialog(
                getString(R.string.user_login_sign_in_error_dialog_title),
                getString(R.string.user_login_sign_in_error_dialog_content),
                getMainActivity(),
                null, getString(R.string.dialog_btn_ok_cap), null, null);
    }

    /**
     * Clears the credentials and the guest-order flag, then opens the application's next fragment
     * id, which also decided whether the guest option was shown.
     */
    private void goToTheNextFragment() {
        if (isAdded()) {
            getMainActivity().hideProgressBar();
        }
        mEmailEt.setText("");
        mPasswordEt.setText("");
        getApplication().setGuestWantsMakeOrder(false);
        getMainActivity().selectFragment(getApplication().getNextFragmentId());
    }

    /**
     * Clears the SDK's login session, so the next Facebook button tap asks for login again.
     */
    public void callFacebookLogout() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onResume() {
        IWLogs.e(TAG, "onResume() was called!");
        super.onResume();
    }

    /**
     * Closes the keyboard whenever the fragment pauses, so it does not stay open over the next
     * screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        closeKeyboard();
    }

    /**
     * Forwards the result to the activity's callback manager, which is how the Facebook login
     * result reaches onSuccess, onCancel or onError.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getMainActivity().getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Releases the ButterKnife bindings; the bound views must not be used after this point.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog("UserLoginFragment onDestroyView called");
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
