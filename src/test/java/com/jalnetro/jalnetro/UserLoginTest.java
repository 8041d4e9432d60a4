/*
 * Exercises the login screen that a logged-out user reaches by paying for a basket: sign-up,
 * sign-in, Facebook login, input checks, back handling and password recovery, all against
 * BackendServer. Each test gets there through openLogin, which orders a cola at Harbour Grill and
 * taps pay, then keeps the three form fields in instance fields that fill, passwordTinted and the
 * tests use. Outcomes are judged three ways: the fragment in MainActivity's container, the users
 * and outbox in the backend data read under its lock, and what ProfileUtils stored on the device.
 * freshEmail gives each sign-up its own address, so tests sharing one backend don't collide.
 */
package com.jalnetro.jalnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.requests.LoginV2RequestBean;
import com.jalnetro.jalnetro.fragment.ForgotPasswordFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.UserLoginFragment;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.ProfileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class UserLoginTest extends AppTest {

    /**
     * Paired with nanoTime so two addresses made in one test, or in one nanosecond, still differ.
     */
    private static final AtomicInteger EMAILS = new AtomicInteger();

    private MainActivity activity;
    private EditText name;
    private EditText email;
    private EditText password;

    /** Puts a cola in the basket and presses pay while logged out, which opens the login screen. */
    private void openLogin() throws Exception {
        // Opening the menu launches the app, so every test that calls openLogin starts from a
        // fresh activity.
        activity = TestApp.openMenu("Harbour Grill");
        View menu = activity.findViewById(R.id.menu_categories_lv);
        TestApp.click(menu, "Drinks");
        TestApp.idleUntil(() -> TestApp.visibleTexts(menu).contains("Cola"));
        TestApp.click(menu, "Cola");
        // The basket bar opens the new-order screen; paying there with nobody signed in leads to
        // the login fragment, whose name field is awaited.
        activity.getBasketWithPriceRl().performClick();
        TestApp.idleUntil(() -> activity.findViewById(R.id.new_order_pay_btn) != null);
        activity.findViewById(R.id.new_order_pay_btn).performClick();
        TestApp.idleUntil(() -> activity.findViewById(R.id.user_login_fragment_name_et) != null);
        // The fields are looked up only once the login fragment exists; the helpers use these
        // references, so openLogin must run before them in each test.
        name = activity.findViewById(R.id.user_login_fragment_name_et);
        email = activity.findViewById(R.id.user_login_fragment_email_et);
        password = activity.findViewById(R.id.user_login_fragment_password_et);
    }

    private static String freshEmail() {
        return "new.user" + EMAILS.incrementAndGet() + "." + System.nanoTime() + "@example.com";
    }

    /**
     * The whole fragment container, so text searches reach the login form and the terms sheet it
     * shows.
     */
    private View login() {
        return activity.findViewById(R.id.fragment_container);
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void fill(String typedName, String typedEmail, String typedPassword) {
        name.setText(typedName);
        email.setText(typedEmail);
        password.setText(typedPassword);
    }

    /** Whether the password field's background (the nine-patch its state shows) is tinted with the colour. */
    private boolean passwordTinted(int color) {
        Drawable background = password.getBackground();
        // Unwraps until the nine-patch: a DrawableWrapper gives its inner drawable, a state
        // drawable gives the one for its current state through getCurrent.
        while (!(background instanceof NinePatchDrawable)) {
            background = background instanceof DrawableWrapper
                    ? ((DrawableWrapper) background).getDrawable() : background.getCurrent();
        }
        // Compares against a new SRC_IN filter of the resolved colour; PorterDuffColorFilter
        // equality goes by colour and mode, so a tint in the same colour matches.
        return new PorterDuffColorFilter(ContextCompat.getColor(activity, color), PorterDuff.Mode.SRC_IN)
                .equals(((NinePatchDrawable) background).getPaint().getColorFilter());
    }

    private static List<String> dialogTexts(Dialog dialog) {
        // Dialogs have their own window, so their texts are read from its decor view rather than
        // the activity's.
        return TestApp.visibleTexts(dialog.getWindow().getDecorView());
    }

    @Test
    public void signUpCreatesTheUserAndGoesOnToTheNextScreen() throws Exception {
        openLogin();
        assertTrue(activity.findViewById(R.id.authButton) instanceof LoginButton);
        assertTrue(TestApp.visibleTexts(login()).contains("Continue with Facebook"));

        String newEmail = freshEmail();
        fill("Nina Berg", newEmail, "secret");
        // Focus shows the rules panel; "secret" lacks an upper-case letter, listed with a bullet
        // and no green tint, while Secret123 turns it to a tick and tints the field green. Moving
        // focus away hides the panel.
        password.requestFocus();
        assertTrue(shown(R.id.custom_password_checking_view));
        assertTrue(TestApp.visibleTexts(login()).contains("\u2022 At least one upper-case letter"));
        assertFalse(passwordTinted(R.color.iwaiter_green));
        password.setText("Secret123");
        assertTrue(TestApp.visibleTexts(login()).contains("\u2713 At least one upper-case letter"));
        assertTrue(passwordTinted(R.color.iwaiter_green));
        email.requestFocus();
        assertFalse(shown(R.id.custom_password_checking_view));

        // Create account first shows the terms sheet; ticking optIn before accepting is what makes
        // the backend user's WishToBeContactedByEmail true.
        TestApp.click(login(), "Create account");
        TestApp.idleUntil(() -> shown(R.id.terms_policy_bottom_view));
        ((CheckBox) activity.findViewById(R.id.optIn_cbx)).setChecked(true);
        TestApp.click(login(), "Accept and continue");
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof NewOrderFragment);

        // Checks both sides: the backend record holds the typed name and opt-in, and ProfileUtils
        // holds the email, opt-in and a non-empty token.
        JsonObject user = TestApp.backendUser(newEmail);
        assertEquals("Nina Berg", user.get("Name").getAsString());
        assertTrue(user.get("WishToBeContactedByEmail").getAsBoolean());
        assertEquals(newEmail, ProfileUtils.getProfileEmail(activity));
        assertTrue(ProfileUtils.isWishToBeContactedByEmail(activity));
        assertFalse(ProfileUtils.getProfileIWaiterToken(activity).isEmpty());
    }

    /** Taps "Continue with Facebook" and answers the login activity the SDK starts with the token, as Facebook's page does. */
    private void loginWithFacebook(String token) throws Exception {
        openLogin();
        TestApp.click(login(), "Continue with Facebook");
        // Robolectric queues every activity started for a result; the loop skips others until the
        // one aimed at FacebookActivity. An empty queue gives null, and reading its intent then
        // throws.
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (!new ComponentName(activity, FacebookActivity.class).equals(started.intent.getComponent()));
        // The SDK's login request rides in the intent's bundle; it is pulled out so the answer can
        // be built for it.
        Parcelable request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token carries the SDK's own application id, a fixed user id and the public_profile
        // and email permissions.
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "100001",
                Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        // LoginClient.Result's factory isn't public, so it is reached by reflection, with the
        // request's runtime class as its parameter type.
        Method createTokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        createTokenResult.setAccessible(true);
        // RESULT_OK with that result under the key the SDK reads ends the Facebook step; the app
        // then sends the token on to the backend.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(
                "com.facebook.LoginFragment:Result", (Parcelable) createTokenResult.invoke(null, request, accessToken)));
    }

    @Test
    public void aNewFacebookUserAcceptsTheTermsAndIsSignedIn() throws Exception {
        // With this token the backend yields the Freja Hansen profile checked below; she is new,
        // so the terms sheet comes before she is signed in.
        loginWithFacebook("EAAfacebook-demo-token");
        TestApp.idleUntil(() -> shown(R.id.terms_policy_bottom_view));
        TestApp.click(login(), "Accept and continue");
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof NewOrderFragment);
        assertEquals("Freja Hansen", TestApp.backendUser("freja.hansen@example.com").get("Name").getAsString());
        assertEquals("freja.hansen@example.com", ProfileUtils.getProfileEmail(activity));
        assertFalse(ProfileUtils.getProfileIWaiterToken(activity).isEmpty());
    }

    @Test
    public void aFacebookProfileWithoutAnEmailIsToldSoAndNothingIsStored() throws Exception {
        // Counted before the login so the end can show that no user was added.
        int users = TestApp.backend().data().getAsJsonArray("Users").size();
        loginWithFacebook("EAAfacebook-no-email-token");
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogTexts(ShadowDialog.getLatestDialog())
                .contains("We could not get an email address from your Facebook account."));
        assertEquals(users, TestApp.backend().data().getAsJsonArray("Users").size());
        assertTrue(ProfileUtils.getProfileIWaiterToken(activity).isEmpty());
        // A null current token shows the app also dropped the Facebook session.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void signInLogsInWithLoginV2AndGoesOnToTheNextScreen() throws Exception {
        openLogin();
        // Sign-in mode hides the name field, shows the forgotten-password link and brings no rules
        // panel on password focus.
        TestApp.click(login(), "Already have an account? Sign in");
        TestApp.idleUntil(() -> name.getVisibility() == View.GONE);
        assertTrue(shown(R.id.forgot_password_tv));
        password.requestFocus();
        assertFalse(shown(R.id.custom_password_checking_view));

        // With Firebase set up, as on a device, the push token can't be had here: the sign-in goes on.
        FirebaseApp.initializeApp(activity, new FirebaseOptions.Builder().setProjectId("jalnetro")
                .setApplicationId("1:1:android:1").setApiKey("key").build());
        email.setText("demo@example.com");
        password.setText("Demo1234");
        TestApp.click(login(), "Sign in");
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof NewOrderFragment);
        // The stored id, email and token all come from the loginV2 answer for the demo user.
        assertEquals(1, ProfileUtils.getProfileUserId(activity));
        assertEquals("demo@example.com", ProfileUtils.getProfileEmail(activity));
        assertFalse(ProfileUtils.getProfileIWaiterToken(activity).isEmpty());
    }

    @Test
    public void invalidInputMarksItsFieldAndSendsNothing() throws Exception {
        openLogin();
        View progress = activity.findViewById(R.id.progress_bar);
        // Each case gets one bad field with the rest valid, so the error must land on that field;
        // the progress bar stays hidden, as no request is sent.
        fill("", freshEmail(), "Secret123");
        TestApp.click(login(), "Create account");
        assertNotNull(name.getError());
        assertFalse(progress.isShown());

        fill("Nina Berg", "nina.example.com", "Secret123");
        TestApp.click(login(), "Create account");
        assertNotNull(email.getError());
        assertFalse(progress.isShown());

        // secret12 has a digit but no upper-case letter: the panel ticks the first rule, crosses
        // the second and the field turns red.
        fill("Nina Berg", freshEmail(), "secret12");
        TestApp.click(login(), "Create account");
        List<String> texts = TestApp.visibleTexts(login());
        assertTrue(texts.contains("\u2713 At least one digit"));
        assertTrue(texts.contains("\u2717 At least one upper-case letter"));
        assertTrue(passwordTinted(R.color.iwaiter_closed_red));
        assertFalse(progress.isShown());

        // Sign-in mode has no name and no rules, but needs a password.
        TestApp.click(login(), "Already have an account? Sign in");
        TestApp.idleUntil(() -> name.getVisibility() == View.GONE);
        // With an empty password only the red tint marks the failure: no terms sheet and no dialog
        // appear.
        email.setText("demo@example.com");
        password.setText("");
        TestApp.click(login(), "Sign in");
        assertTrue(passwordTinted(R.color.iwaiter_closed_red));
        assertFalse(progress.isShown());
        assertFalse(shown(R.id.terms_policy_bottom_view));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRegisteredEmailOffersSignInWhereAWrongPasswordIsRefused() throws Exception {
        openLogin();
        fill("Demo User", "demo@example.com", "Secret123");
        TestApp.click(login(), "Create account");
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog existing = ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts(existing).contains("Email already registered"));
        assertFalse(shown(R.id.terms_policy_bottom_view));

        ((AlertDialog) existing).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(() -> name.getVisibility() == View.GONE);
        assertTrue(TestApp.visibleTexts(login()).contains("Sign in"));
        assertEquals("demo@example.com", email.getText().toString());

        password.setText("Wrong1234");
        TestApp.click(login(), "Sign in");
        // getLatestDialog can still return the first dialog, so the wait is for a different one.
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != existing);
        assertTrue(dialogTexts(ShadowDialog.getLatestDialog()).contains("Sign in failed. Please check your email and password."));
        // A refused sign-in keeps the login screen and stores no token.
        assertTrue(TestApp.screen(activity) instanceof UserLoginFragment);
        assertTrue(ProfileUtils.getProfileIWaiterToken(activity).isEmpty());
    }

    @Test
    public void backClosesTheTermsThenLeavesSignInThenGoesToThePreviousScreen() throws Exception {
        openLogin();
        fill("Nina Berg", freshEmail(), "Secret123");
        TestApp.click(login(), "Create account");
        TestApp.idleUntil(() -> shown(R.id.terms_policy_bottom_view));
        // Back works in layers: it first closes the terms sheet and its dimming view, then leaves
        // sign-in mode for the sign-up form, and only then returns to the new-order screen.
        activity.onBackPressed();
        assertFalse(shown(R.id.terms_policy_bottom_view));
        assertFalse(shown(R.id.view_opac_backround));
        assertTrue(TestApp.screen(activity) instanceof UserLoginFragment);

        TestApp.click(login(), "Already have an account? Sign in");
        TestApp.idleUntil(() -> name.getVisibility() == View.GONE);
        activity.onBackPressed();
        TestApp.idleUntil(() -> name.getVisibility() == View.VISIBLE);
        assertTrue(TestApp.visibleTexts(login()).contains("Create account"));
        assertFalse(shown(R.id.forgot_password_tv));

        activity.onBackPressed();
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof NewOrderFragment);
    }

    /** Registers a user with the backend, opens the sign-in form with the email and taps "Forgot your password?". */
    private String openPasswordRecovery() throws Exception {
        String userEmail = freshEmail();
        openLogin();
        // The user is created straight through NetworkService with Old12345, so the account exists
        // before recovery starts.
        NetworkService.getInstance(activity).createUser(new LoginV2RequestBean(userEmail, "Old12345", 1))
                .toBlocking().first();
        TestApp.click(login(), "Already have an account? Sign in");
        TestApp.idleUntil(() -> name.getVisibility() == View.GONE);
        email.setText(userEmail);
        // The recovery screen takes over the email typed in sign-in; Send code has the backend
        // store a reset code and mail it to its Outbox before the verify section shows.
        TestApp.click(login(), "Forgot your password?");
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof ForgotPasswordFragment);
        assertEquals(userEmail, ((EditText) activity.findViewById(R.id.forgot_password_email_et)).getText().toString());
        TestApp.click(login(), "Send code");
        TestApp.idleUntil(() -> shown(R.id.forgot_password_verify_ll));
        return userEmail;
    }

    /** The last code the backend mailed to the address. */
    private static String mailedCode(String to) throws Exception {
        JsonObject data = TestApp.backend().data();
        String code = null;
        synchronized (data) {
            // Each match overwrites code, so the last mail to the address wins; null if none was
            // sent.
            for (JsonElement mail : data.getAsJsonArray("Outbox")) {
                if (to.equals(mail.getAsJsonObject().get("To").getAsString())) {
                    code = mail.getAsJsonObject().get("Code").getAsString();
                }
            }
        }
        return code;
    }

    private void signIn(String userEmail, String userPassword) throws Exception {
        // Waits for the login fragment, switches it to sign-in with its toggle and waits for the
        // name field to hide before typing.
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof UserLoginFragment);
        TestApp.click(login(), "Already have an account? Sign in");
        TestApp.idleUntil(() -> !shown(R.id.user_login_fragment_name_et));
        ((EditText) activity.findViewById(R.id.user_login_fragment_email_et)).setText(userEmail);
        ((EditText) activity.findViewById(R.id.user_login_fragment_password_et)).setText(userPassword);
        TestApp.click(login(), "Sign in");
    }

    @Test
    public void theMailedCodeSetsANewPasswordThatSignsIn() throws Exception {
        String userEmail = openPasswordRecovery();
        ((EditText) activity.findViewById(R.id.forgot_password_code_et)).setText(mailedCode(userEmail));
        ((EditText) activity.findViewById(R.id.forgot_password_new_password_et)).setText("New12345");
        TestApp.click(login(), "Change password");

        // The old password must now fail, which shows the change reached the backend; the new one
        // then signs in.
        signIn(userEmail, "Old12345");
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogTexts(ShadowDialog.getLatestDialog()).contains("Sign in failed. Please check your email and password."));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) activity.findViewById(R.id.user_login_fragment_password_et)).setText("New12345");
        TestApp.click(login(), "Sign in");
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof NewOrderFragment);
        assertEquals(userEmail, ProfileUtils.getProfileEmail(activity));
    }

    @Test
    public void recoveryRefusesAWrongCodeAndMarksMissingInput() throws Exception {
        String userEmail = openPasswordRecovery();
        EditText code = activity.findViewById(R.id.forgot_password_code_et);
        EditText newPassword = activity.findViewById(R.id.forgot_password_new_password_et);
        newPassword.setText("New12345");
        TestApp.click(login(), "Change password");
        // An empty code is marked on its field and no request is sent.
        assertNotNull(code.getError());
        assertFalse(activity.findViewById(R.id.progress_bar).isShown());

        String rightCode = mailedCode(userEmail);
        // Picks a code that differs from the mailed one whatever that is.
        code.setText(rightCode.equals("000000") ? "111111" : "000000");
        TestApp.click(login(), "Change password");
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogTexts(ShadowDialog.getLatestDialog()).contains("The code is not valid"));
        assertTrue(TestApp.screen(activity) instanceof ForgotPasswordFragment);
        // The refused attempt leaves the user's ResetCode as mailed, so a wrong guess doesn't use
        // the code up.
        assertEquals(rightCode, TestApp.backendUser(userEmail).get("ResetCode").getAsString());

        // Leaving recovery without a change keeps the old password valid.
        activity.onBackPressed();
        signIn(userEmail, "Old12345");
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof NewOrderFragment);
    }
}
