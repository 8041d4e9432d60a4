/*
 * Tests card payment in Card Corner Café's basket. The cases are a saved card paid with its CVV,
 * CVV checks, a refused order, 3-D Secure, a new user adding a card, and cards that must not be
 * stored. The tests change the demo user's saved card in the shared backend data and set test
 * nonces on Card and ThreeDSecure. reset puts these back after each test. cvvScreen and
 * addCardScreen bring the app to screen 10 or screen 8.
 */
package com.jalnetro.jalnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.braintreepayments.api.Card;
import com.braintreepayments.api.ThreeDSecure;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.fragment.AddCreditCardFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.OrderPlacedFragment;
import com.jalnetro.jalnetro.fragment.CvvNumberFragment;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.ProfileUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CardPaymentTest extends AppTest {

    @After
    public void reset() throws Exception {
        Card.setTestNonce(null);
        ThreeDSecure.setTestNonce(null);
        setCard("ThreeDSecureRequired", new JsonPrimitive(false));
        setCard("Token", new JsonPrimitive("card-demo-1111"));
    }

    @Test
    public void savedCardPaysWithItsCvv() throws Exception {
        MainActivity activity = cvvScreen();
        // cvvScreen has already checked the stored masked number; this checks that the screen
        // shows it.
        assertEquals("**** **** **** 1111", Checkout.text(TestApp.screen(activity).getView(), R.id.cvv_card_number));
        // Counting the orders first lets awaitPlacedOrder pick out the one new order.
        int before = Checkout.orders().size();
        Card.setTestNonce("card-nonce");
        JsonObject order = payWithCvv(activity, before);
        assertEquals(0, order.get("PaymentType").getAsInt());
        assertEquals("visa", order.get("PaymentSubType").getAsString());
        // Once the order is placed, the basket is emptied.
        assertTrue(IWaiterApplication.getInstance().getOrderedMenu().isEmpty());
    }

    @Test
    public void cvvIsCheckedBeforeTheCardIsCharged() throws Exception {
        MainActivity activity = cvvScreen();
        int before = Checkout.orders().size();
        EditText cvv = activity.findViewById(R.id.cvv_num_et1);
        cvv.setText("12");
        TestApp.click(TestApp.screen(activity).getView(), "Continue");
        // Two digits are refused when Continue is pressed.
        assertEquals("Please enter the 3-digit CVV code", ShadowToast.getTextOfLatestToast());
        // Without this reset, the toast from the first attempt would satisfy the next assertion.
        ShadowToast.reset();
        cvv.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Please enter the 3-digit CVV code", ShadowToast.getTextOfLatestToast());
        // No progress indicator means no payment request was started.
        assertFalse(Checkout.progressShown(activity));

        // Three digits go to the card stand-in, which answers unpaid without a test nonce.
        cvv.setText("123");
        cvv.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null && !Checkout.progressShown(activity));
        assertTrue(TestApp.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString()
                .contains("Card payments are unavailable"));
        // The failed card payment stored no order.
        assertEquals(before, Checkout.orders().size());

        activity.onBackPressed();
        Checkout.awaitBasket(activity);
        // With an empty masked number stored, reopening screen 10 shows the fallback text instead
        // of a number.
        ProfileUtils.saveCreditCardToPreferences(activity, "");
        activity.selectFragment(10);
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof CvvNumberFragment
                && TestApp.screen(activity).getView() != null);
        assertEquals("Can't get the card number", Checkout.text(TestApp.screen(activity).getView(), R.id.cvv_card_number));
    }

    @Test
    public void refusedCardOrderShowsItsErrorAnd3DSecureResendsOnce() throws Exception {
        MainActivity activity = cvvScreen();
        int before = Checkout.orders().size();
        Card.setTestNonce("card-nonce");
        // The backend no longer finds this token on the user, so it refuses the order, and its
        // message reaches the toast.
        setCard("Token", new JsonPrimitive("card-replaced"));
        ((EditText) activity.findViewById(R.id.cvv_num_et1)).setText("123");
        TestApp.click(TestApp.screen(activity).getView(), "Continue");
        TestApp.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Payment error: The card is not saved for this user", ShadowToast.getTextOfLatestToast());
        assertFalse(Checkout.progressShown(activity));

        setCard("Token", new JsonPrimitive("card-demo-1111"));
        setCard("ThreeDSecureRequired", new JsonPrimitive(true));
        // With 3-D Secure required, the card nonce is verified and replaced by this one before the
        // order is sent again.
        ThreeDSecure.setTestNonce("verified-nonce");
        ((EditText) activity.findViewById(R.id.cvv_num_et1)).setText("123");
        TestApp.click(TestApp.screen(activity).getView(), "Continue");
        // The issuer's challenge screen pauses this one, which clears the field.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        // awaitPlacedOrder requires exactly one new order, so the resend after verification stores
        // a single order even though the pause cleared the field.
        Checkout.awaitPlacedOrder(activity, before);
    }

    @Test
    public void aNewUserAddsACardAndPaysWithIt() throws Exception {
        String email = TestApp.registerUser(false);
        // The freshly registered user has no saved card, so Pay opens the add-card screen instead
        // of the CVV screen.
        MainActivity activity = addCardScreen();
        ((EditText) activity.findViewById(R.id.add_credit_card_number_et)).setText("4111111111111111");
        ((EditText) activity.findViewById(R.id.add_credit_card_expiry_et)).setText("12/30");
        Card.setTestNonce("fake-valid-visa-nonce");
        TestApp.click(TestApp.screen(activity).getView(), "Continue");
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof CvvNumberFragment
                && TestApp.screen(activity).getView() != null);
        // The masked number ends with the last four digits entered, 1111.
        assertEquals("**** **** **** 1111", Checkout.text(TestApp.screen(activity).getView(), R.id.cvv_card_number));
        JsonObject card = TestApp.backendUser(email).getAsJsonObject("CreditCard");
        assertEquals("visa", card.get("CardType").getAsString());

        ((EditText) activity.findViewById(R.id.cvv_num_et1)).setText("123");
        TestApp.click(TestApp.screen(activity).getView(), "Continue");
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof OrderPlacedFragment);
        // This is the new user's first order, so it is at index 0.
        JsonObject order = TestApp.backendUser(email).getAsJsonArray("Orders").get(0).getAsJsonObject();
        assertEquals("visa", order.get("PaymentSubType").getAsString());
    }

    @Test
    public void aMalformedOrUnpaidCardIsNotStored() throws Exception {
        String email = TestApp.registerUser(false);
        MainActivity activity = addCardScreen();
        EditText expiry = activity.findViewById(R.id.add_credit_card_expiry_et);
        ((EditText) activity.findViewById(R.id.add_credit_card_number_et)).setText("4111111111111111");
        // Month 13 is rejected on the device: the field shows an error and no request starts.
        expiry.setText("13/30");
        TestApp.click(TestApp.screen(activity).getView(), "Continue");
        assertTrue(expiry.getError() != null);
        assertFalse(Checkout.progressShown(activity));

        // A valid expiry but no test nonce: the card client answers unpaid, the dialog appears,
        // and the backend stores no card.
        expiry.setText("12/30");
        TestApp.click(TestApp.screen(activity).getView(), "Continue");
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null && !Checkout.progressShown(activity));
        assertTrue(TestApp.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString()
                .contains("Card payments are unavailable"));
        assertFalse(TestApp.backendUser(email).has("CreditCard"));
        activity.onBackPressed();
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof NewOrderFragment);
    }

    /** The signed-in user, who has no saved card, pays Card Corner Café's basket: screen 8. */
    private static MainActivity addCardScreen() throws Exception {
        // signIn is false because the registered user is already signed in.
        MainActivity activity = Checkout.basket("Card Corner Café", "Bakery", "Croissant", 1, false);
        TestApp.click(TestApp.screen(activity).getView(), "Pay");
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof AddCreditCardFragment
                && TestApp.screen(activity).getView() != null);
        return activity;
    }

    /** Opens Card Corner Café's basket (its only method is card) and pays, which opens screen 10. */
    private static MainActivity cvvScreen() throws Exception {
        // signIn is true, so the demo user, whose saved card ends in 1111, pays.
        MainActivity activity = Checkout.basket("Card Corner Café", "Bakery", "Croissant", 1, true);
        TestApp.click(TestApp.screen(activity).getView(), "Pay");
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof CvvNumberFragment
                && TestApp.screen(activity).getView() != null);
        assertEquals("**** **** **** 1111", ProfileUtils.getProfileIWaiterCCNumber(activity));
        return activity;
    }

    private static JsonObject payWithCvv(MainActivity activity, int before) throws Exception {
        ((EditText) activity.findViewById(R.id.cvv_num_et1)).setText("123");
        TestApp.click(TestApp.screen(activity).getView(), "Continue");
        // Returns the order the backend stored for this payment.
        return Checkout.awaitPlacedOrder(activity, before);
    }

    /** Changes the demo user's saved card in the backend. */
    private static void setCard(String key, JsonPrimitive value) throws Exception {
        // The backend data is locked while it changes; demoUser takes the same lock again, which
        // Java allows because the lock is reentrant.
        synchronized (TestApp.backend().data()) {
            Checkout.demoUser().getAsJsonObject("CreditCard").add(key, value);
        }
    }
}
