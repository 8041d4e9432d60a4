/*
 * Binds UserLoginFragment's view fields through ButterKnife's Unbinder contract. The constructor
 * looks up every field's view by id in the given root and assigns it to the target. unbind later
 * nulls all the same fields. The two must be called in that order, once each, because unbind
 * throws when called a second time.
 */
package com.jalnetro.jalnetro.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.views.CustomButton;
import com.jalnetro.jalnetro.views.CustomPasswordCheckingView;
import com.jalnetro.jalnetro.views.CustomTextView;

public class UserLoginFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind clears it. Being null is how a repeated unbind is
   * detected.
   */
  private UserLoginFragment target;

  @UiThread
  public UserLoginFragment_ViewBinding(UserLoginFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType also checks the view's class, so a layout whose authButton is not a
    // LoginButton fails here instead of at first use.
    target.mAuthButton = Utils.findRequiredViewAsType(source, R.id.authButton, "field 'mAuthButton'", LoginButton.class);
    target.mNameEt = Utils.findRequiredViewAsType(source, R.id.user_login_fragment_name_et, "field 'mNameEt'", EditText.class);
    target.mEmailEt = Utils.findRequiredViewAsType(source, R.id.user_login_fragment_email_et, "field 'mEmailEt'", EditText.class);
    target.mPasswordEt = Utils.findRequiredViewAsType(source, R.id.user_login_fragment_password_et, "field 'mPasswordEt'", EditText.class);
    target.mUserLoginBtn = Utils.findRequiredViewAsType(source, R.id.user_login_button, "field 'mUserLoginBtn'", CustomButton.class);
    target.mIHaveAccBtn = Utils.findRequiredViewAsType(source, R.id.user_login_fragment_create_acc_tv, "field 'mIHaveAccBtn'", CustomTextView.class);
    target.byCreatingAccountTextView = Utils.findRequiredViewAsType(source, R.id.user_login_fragment_by_creating_account, "field 'byCreatingAccountTextView'", CustomTextView.class);
    target.mOldWaySpace = Utils.findRequiredViewAsType(source, R.id.old_fashioned_way_space, "field 'mOldWaySpace'", LinearLayout.class);
    target.loginPageSv = Utils.findRequiredViewAsType(source, R.id.scrollViewLogin, "field 'loginPageSv'", ScrollView.class);
    target.mGuestUserTv = Utils.findRequiredViewAsType(source, R.id.user_login_fragment_guest_user_tv, "field 'mGuestUserTv'", CustomTextView.class);
    target.forgotPasswordTv = Utils.findRequiredViewAsType(source, R.id.forgot_password_tv, "field 'forgotPasswordTv'", CustomTextView.class);
    target.customPasswordCheckingView = Utils.findRequiredViewAsType(source, R.id.custom_password_checking_view, "field 'customPasswordCheckingView'", CustomPasswordCheckingView.class);
    target.mTermPolicyBotomView = Utils.findRequiredViewAsType(source, R.id.terms_policy_bottom_view, "field 'mTermPolicyBotomView'", LinearLayout.class);
    // This field is bound with findRequiredView, which applies no type check, so any View with
    // that id is accepted.
    target.mViewOpacBackground = Utils.findRequiredView(source, R.id.view_opac_backround, "field 'mViewOpacBackground'");
    target.mTermsPolicyTv = Utils.findRequiredViewAsType(source, R.id.terms_policy_tv, "field 'mTermsPolicyTv'", CustomTextView.class);
    target.mAcceptRl = Utils.findRequiredViewAsType(source, R.id.accept_rl, "field 'mAcceptRl'", RelativeLayout.class);
    target.mWouldLikeBeNotifiedTv = Utils.findRequiredViewAsType(source, R.id.would_like_be_notified_tv, "field 'mWouldLikeBeNotifiedTv'", CustomTextView.class);
    target.mOptInCbx = Utils.findRequiredViewAsType(source, R.id.optIn_cbx, "field 'mOptInCbx'", CheckBox.class);
    // Adding a new bound field means adding its lookup here and its matching null assignment in
    // unbind.
    target.mPasswordTil = Utils.findRequiredViewAsType(source, R.id.password_til, "field 'mPasswordTil'", TextInputLayout.class);
  }

  /**
   * Releases the fragment's view references so that the views are not kept alive after the
   * fragment's view is gone.
   */
  @Override
  @CallSuper
  public void unbind() {
    UserLoginFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding reference is cleared before the fields, so this binding no longer refers to the
    // fragment even while the field resets below are running.
    this.target = null;

    target.mAuthButton = null;
    target.mNameEt = null;
    target.mEmailEt = null;
    target.mPasswordEt = null;
    target.mUserLoginBtn = null;
    target.mIHaveAccBtn = null;
    target.byCreatingAccountTextView = null;
    target.mOldWaySpace = null;
    target.loginPageSv = null;
    target.mGuestUserTv = null;
    target.forgotPasswordTv = null;
    target.customPasswordCheckingView = null;
    target.mTermPolicyBotomView = null;
    target.mViewOpacBackground = null;
    target.mTermsPolicyTv = null;
    target.mAcceptRl = null;
    target.mWouldLikeBeNotifiedTv = null;
    target.mOptInCbx = null;
    target.mPasswordTil = null;
  }
}
