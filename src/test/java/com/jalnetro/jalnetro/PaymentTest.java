/*
 * Runs whole checkouts on MainActivity under Robolectric against the test backend, using the
 * TestApp and Checkout helpers. Each checkout fills a basket, presses Pay, signs in or continues
 * as a guest, picks a method on the payment sheet and looks for the order the backend stored.
 * Tests that expect no order compare Checkout.orders() before and after. Tests that alter Harbour
 * Grill's backend data lock on backend().data(), the same object restaurantData locks on, and put
 * the old value back in finally so later tests see the original data. PayPal's static test nonce
 * is shared as well and is cleared after each test.
 */
package com.jalnetro.jalnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.braintreepayments.api.PayPal;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.fragment.ContactInfoFragment;
import com.jalnetro.jalnetro.fragment.LoyaltyFragment;
import com.jalnetro.jalnetro.fragment.OrderPlacedFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.UserLoginFragment;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.ProfileUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import dk.danskebank.mobilepay.sdk.MobilePay;

public class PaymentTest extends AppTest {

    /**
     * Body text of the dialog shown when a MobilePay result comes back cancelled; interruption
     * waits for it and checks this text.
     */
    private static final String INTERRUPTED = "Your MobilePay payment was interrupted. Do you want to try again?";

    /**
     * PayPal.setTestNonce is static, so a nonce set in one test would otherwise let PayPal succeed
     * in the next.
     */
    @After
    public void resetPayPal() {
        PayPal.setTestNonce(null);
    }

    @Test
    public void newUserSignsInFromTheBasketAndPaysCash() throws Exception {
        // The basket holds two Colas at 25.00 each, hence 50.00 both on screen and from
        // getTotalOrderSum.
        MainActivity activity = Checkout.basket("Harbour Grill", "Drinks", "Cola", 2, false);
        View basket = TestApp.screen(activity).getView();
        assertEquals("2x Cola  50.00 kr.", Checkout.text(basket, R.id.new_order_items_tv));
        assertEquals("Total: 50.00 kr.", Checkout.text(basket, R.id.new_order_total_tv));
        IWaiterApplication app = IWaiterApplication.getInstance();
        assertEquals(50.0, app.getTotalOrderSum(), 0.001);
        assertEquals(2, app.getOrderedMenu().get(0).getMenuItems().get(0).getQuantity());

        // No one is signed in, so Pay leads to the login screen instead of the payment sheet, and
        // the form must first be switched to sign-in.
        TestApp.click(basket, "Pay");
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof UserLoginFragment);
        View login = TestApp.screen(activity).getView();
        TestApp.click(login, "Already have an account? Sign in");
        TestApp.idleUntil(() -> TestApp.visibleTexts(login).contains("Sign in"));
        ((EditText) login.findViewById(R.id.user_login_fragment_email_et)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.user_login_fragment_password_et)).setText("Demo1234");
        TestApp.click(login, "Sign in");
        Checkout.awaitBasket(activity);

        // The count taken here lets awaitPlacedOrder pick out the order this payment creates.
        int before = Checkout.orders().size();
        Checkout.pay(activity);
        Checkout.choose(activity, "Cash");
        JsonObject order = Checkout.awaitPlacedOrder(activity, before);
        assertEquals("cash", order.get("PaymentSubType").getAsString());
        assertEquals(50.0, order.get("TotalAmount").getAsDouble(), 0.001);
        // The stored order carries the unit price (25.0) and the quantity (2), not the line total.
        assertEquals("{\"Id\":1301,\"Title\":\"Cola\",\"Qty\":2,\"Price\":25.0,\"Addons\":[]}",
                order.getAsJsonArray("Categories").get(0).getAsJsonObject().getAsJsonArray("Items").get(0).toString());
        // A placed order empties the basket and clears the chosen payment method.
        assertTrue(app.getOrderedMenu().isEmpty());
        assertNull(app.getMethod());
    }

    /** Basket at Harbour Grill, Pay while logged out, "Continue as guest": the contact details screen. */
    private static View openGuestDetails(MainActivity activity, String guestName, String guestEmail, String phone) throws Exception {
        TestApp.click(TestApp.screen(activity).getView(), "Pay");
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof UserLoginFragment);
        TestApp.click(TestApp.screen(activity).getView(), "Continue as guest");
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof ContactInfoFragment);
        View details = TestApp.screen(activity).getView();
        ((EditText) details.findViewById(R.id.contact_info_name_et)).setText(guestName);
        ((EditText) details.findViewById(R.id.contact_info_email_et)).setText(guestEmail);
        ((EditText) details.findViewById(R.id.contact_info_phone_et)).setText(phone);
        // Continue is left to the caller, so a test can also submit details the form refuses.
        return details;
    }

    @Test
    public void aGuestGivesContactDetailsAndPaysCash() throws Exception {
        MainActivity activity = Checkout.basket("Harbour Grill", "Drinks", "Cola", 1, false);
        // The address is new on each run, so backendUser finds only the guest this test creates.
        String guestEmail = "guest." + System.nanoTime() + "@example.com";
        View details = openGuestDetails(activity, "Gry Guest", guestEmail, "+4512345678");
        TestApp.click(details, "Continue");
        Checkout.awaitBasket(activity);
        // The phone typed on the details screen is kept in the profile once the guest is back at
        // the basket.
        assertEquals("+4512345678", ProfileUtils.getProfilePhone(activity));

        Checkout.pay(activity);
        Checkout.choose(activity, "Cash");
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof OrderPlacedFragment);
        // A guest checkout creates a backend user flagged Guest; its first order holds the given
        // phone and one Cola at 25.00.
        JsonObject guest = TestApp.backendUser(guestEmail);
        assertTrue(guest.get("Guest").getAsBoolean());
        JsonObject order = guest.getAsJsonArray("Orders").get(0).getAsJsonObject();
        assertEquals("+4512345678", order.get("DeliveryPhone").getAsString());
        assertEquals(25.0, order.get("TotalAmount").getAsDouble(), 0.001);
    }

    @Test
    public void aGuestWithoutAPhoneIsMarkedAndNothingIsSent() throws Exception {
        MainActivity activity = Checkout.basket("Harbour Grill", "Drinks", "Cola", 1, false);
        String guestEmail = "guest." + System.nanoTime() + "@example.com";
        View details = openGuestDetails(activity, "Gry Guest", guestEmail, "");
        TestApp.click(details, "Continue");
        TestApp.idleUntil(() -> true);
        // An empty phone is refused on the form: the field shows an error, the screen stays put
        // and no backend user exists for the address.
        assertTrue(((EditText) details.findViewById(R.id.contact_info_phone_et)).getError() != null);
        assertTrue(TestApp.screen(activity) instanceof ContactInfoFragment);
        assertNull(TestApp.backendUser(guestEmail));

        // Back from the details screen returns to the login choice.
        activity.onBackPressed();
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof UserLoginFragment);
    }

    @Test
    public void mobilePayOpensTheStoreOrPaysInTheApp() throws Exception {
        MainActivity activity = Checkout.basket("Harbour Grill", "Drinks", "Cola", 1, true);
        Checkout.pay(activity);
        Checkout.choose(activity, "MobilePay");
        // MobilePay is not installed yet, so choosing it opens a view intent for a store page
        // whose data ends with the MobilePay package id.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + MobilePay.MOBILEPAY_PACKAGE));

        // Once the package is registered, the same choice starts the MobilePay payment for a
        // result, and the price extra carries the one-Cola total as "25".
        installMobilePay(activity);
        int before = Checkout.orders().size();
        Intent payment = startMobilePay(activity);
        assertEquals("25", payment.getStringExtra(MobilePay.EXTRA_PRODUCT_PRICE));
        // The reply repeats the order id the app sent. With RESULT_OK, a transaction id and a
        // signature, the app places the order as mobile-pay.
        shadowOf(activity).receiveResult(payment, Activity.RESULT_OK, new Intent()
                .putExtra(MobilePay.EXTRA_ORDER_ID, payment.getStringExtra(MobilePay.EXTRA_ORDER_ID))
                .putExtra(MobilePay.EXTRA_TRANSACTION_ID, "transaction-1")
                .putExtra(MobilePay.EXTRA_SIGNATURE, "signature-1"));
        assertEquals("mobile-pay", Checkout.awaitPlacedOrder(activity, before).get("PaymentSubType").getAsString());
    }

    @Test
    public void payPalCountsDownAndPaysOnlyWithANonce() throws Exception {
        MainActivity activity = Checkout.basket("Harbour Grill", "Drinks", "Cola", 1, true);
        int before = Checkout.orders().size();
        Checkout.pay(activity);
        Checkout.choose(activity, "PayPal");
        TestApp.idleUntil(() -> true);
        Dialog info = ShadowDialog.getLatestDialog();
        // The countdown starts at 4, and each advance(1) takes one step off it.
        assertTrue(texts(info).contains("Redirecting to PayPal in 4…"));
        Checkout.advance(1);
        assertTrue(texts(info).contains("Redirecting to PayPal in 3…"));
        // Four more steps end the countdown. No nonce has been set, so PayPal fails with a message
        // and the order count stays the same.
        Checkout.advance(4);
        assertFalse(info.isShowing());
        // Waits for a dialog other than the countdown and for progress to stop, so the text
        // checked next is the failure message.
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != info && !Checkout.progressShown(activity));
        assertTrue(texts(ShadowDialog.getLatestDialog()).toString().contains("PayPal is unavailable"));
        assertEquals(before, Checkout.orders().size());

        ShadowDialog.getLatestDialog().dismiss();
        PayPal.setTestNonce("paypal-nonce");
        // Leaving during the countdown starts no payment.
        Checkout.choose(activity, "PayPal");
        TestApp.idleUntil(() -> true);
        // Cancelling the countdown and pressing back closes the sheet. Running the clock past
        // where the countdown would have ended must still place nothing, even though a nonce is
        // now set.
        ShadowDialog.getLatestDialog().cancel();
        activity.onBackPressed();
        assertSheetClosed(activity);
        Checkout.advance(5);
        TestApp.settle();
        assertEquals(before, Checkout.orders().size());

        // With the nonce set, letting the countdown finish completes a PayPal order.
        Checkout.pay(activity);
        Checkout.choose(activity, "PayPal");
        Checkout.advance(5);
        assertEquals("paypal", Checkout.awaitPlacedOrder(activity, before).get("PaymentSubType").getAsString());
    }

    @Test
    public void everyWayOutOfLoyaltyHidesItsButton() throws Exception {
        MainActivity activity = Checkout.basket("Harbour Grill", "Drinks", "Cola", 1, true);
        // Each way out of the loyalty dialog: Apply then Continue, the close button, and a back
        // key sent straight to the dialog.
        for (String exit : new String[]{"Continue", "close", "back"}) {
            View basket = TestApp.screen(activity).getView();
            TestApp.click(basket, "Loyalty code");
            // A one-element array, so the lambda given to idleUntil can store the fragment it
            // finds.
            LoyaltyFragment[] loyalty = new LoyaltyFragment[1];
            TestApp.idleUntil(() -> (loyalty[0] = (LoyaltyFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("Loyalty")) != null && loyalty[0].getView() != null);
            if (exit.equals("Continue")) {
                TestApp.click(loyalty[0].getView(), "Apply");
                TestApp.click(loyalty[0].getView(), "Continue");
            } else if (exit.equals("close")) {
                loyalty[0].getView().findViewById(R.id.closeIB).performClick();
            } else {
                loyalty[0].getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            TestApp.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("Loyalty") == null);
            // The loyalty button must be gone after every exit; the exit name serves as the
            // assertion message.
            assertEquals(exit, View.GONE, basket.findViewById(R.id.new_order_loyalty_btn).getVisibility());
            // Switches screens and waits for a basket view other than the old one, so the next
            // round starts on a newly built basket.
            activity.selectFragment(5);
            TestApp.idleUntil(() -> TestApp.screen(activity).getView() != basket);
            Checkout.awaitBasket(activity);
        }
    }

    @Test
    public void methodsLeaveOutCardAndType4AndPutCashLast() throws Exception {
        // The array is replaced by a deep copy before the extra method is added, so the original
        // stays untouched and is put back in finally.
        JsonArray methods = restaurantData().getAsJsonArray("PaymentMethods");
        synchronized (TestApp.backend().data()) {
            restaurantData().add("PaymentMethods", methods.deepCopy());
            restaurantData().getAsJsonArray("PaymentMethods")
                    .add(JsonParser.parseString("{PaymentTypeId: 9, PaidBy: 4, SubType: 'invoice'}"));
        }
        try {
            MainActivity activity = Checkout.basket("Harbour Grill", "Drinks", "Cola", 1, true);
            assertEquals(Arrays.asList("MobilePay", "PayPal", "Cash"), TestApp.visibleTexts(Checkout.pay(activity)));
        } finally {
            synchronized (TestApp.backend().data()) {
                restaurantData().add("PaymentMethods", methods);
            }
        }
    }

    @Test
    public void refusedOrderShowsItsError() throws Exception {
        MainActivity activity = Checkout.basket("Harbour Grill", "Drinks", "Cola", 1, true);
        // Menu entry 2, first item: Harbour Grill's Cola in the backend data, edited in place.
        JsonObject cola = restaurantData().getAsJsonArray("Menu").get(2).getAsJsonObject()
                .getAsJsonArray("MenuItems").get(0).getAsJsonObject();
        int before = Checkout.orders().size();
        synchronized (TestApp.backend().data()) {
            // The backend now prices the Cola at 30 while the basket holds it at 25, so the order
            // is refused. The price is restored in finally even if no toast ever appears.
            cola.addProperty("Price", 30);
        }
        try {
            Checkout.pay(activity);
            Checkout.choose(activity, "Cash");
            TestApp.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            synchronized (TestApp.backend().data()) {
                cola.addProperty("Price", 25);
            }
        }
        // A refused order keeps the user on the basket with its items, and nothing is stored.
        assertEquals("Payment error: The amount 25.00 does not match the menu prices (30.00)",
                ShadowToast.getTextOfLatestToast());
        assertTrue(TestApp.screen(activity) instanceof NewOrderFragment);
        assertFalse(IWaiterApplication.getInstance().getOrderedMenu().isEmpty());
        assertEquals(before, Checkout.orders().size());
    }

    @Test
    public void aClosedRestaurantsBasketIsNotPaid() throws Exception {
        // Pay on Old Mill Kitchen's basket shows a closed dialog instead of the payment sheet.
        MainActivity activity = Checkout.basket("Old Mill Kitchen", "Mains", "Fish and Chips", 1, true);
        int before = Checkout.orders().size();
        TestApp.click(TestApp.screen(activity).getView(), "Pay");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(TestApp.visibleTexts(dialog.getWindow().getDecorView())
                .contains("Delivery is closed and collection is not available right now."));
        assertNull(activity.findViewById(R.id.payment_methods_view));
        assertEquals(before, Checkout.orders().size());
    }

    @Test
    public void cancelledOrFailedPaymentsLeaveTheBasket() throws Exception {
        MainActivity activity = Checkout.basket("Harbour Grill", "Drinks", "Cola", 1, true);
        int before = Checkout.orders().size();
        Checkout.pay(activity);
        // Cancel on the sheet closes it and makes Pay usable again.
        TestApp.click(activity.findViewById(R.id.payment_methods_view), "Cancel");
        assertSheetClosed(activity);

        installMobilePay(activity);
        Checkout.pay(activity);
        // A cancelled MobilePay result asks whether to retry. The positive button starts the
        // payment again. A second cancel, answered with the negative button, closes the sheet and
        // hides the progress indicator.
        shadowOf(activity).receiveResult(startMobilePay(activity), Activity.RESULT_CANCELED, null);
        interruption().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(() -> true);
        Intent again = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MobilePay.ACTION_PAYMENT, again.getAction());
        shadowOf(activity).receiveResult(again, Activity.RESULT_CANCELED, null);
        interruption().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertSheetClosed(activity);
        assertFalse(Checkout.progressShown(activity));

        Checkout.pay(activity);
        // RESULT_FIRST_USER with an error message is reported as a toast that starts with "Payment
        // failed".
        shadowOf(activity).receiveResult(startMobilePay(activity), Activity.RESULT_FIRST_USER,
                new Intent().putExtra(MobilePay.EXTRA_ERROR_MESSAGE, "Card declined"));
        assertEquals("Payment failed Card declined", ShadowToast.getTextOfLatestToast());
        assertEquals(before, Checkout.orders().size());
    }

    /** Harbour Grill's live data in the backend. */
    private static JsonObject restaurantData() throws Exception {
        // Families "1", Restaurants index 0, read under the same lock the tests hold while editing
        // this data.
        synchronized (TestApp.backend().data()) {
            return TestApp.backend().data().getAsJsonObject("Families").getAsJsonObject("1")
                    .getAsJsonArray("Restaurants").get(0).getAsJsonObject();
        }
    }

    private static void installMobilePay(MainActivity activity) {
        PackageInfo info = new PackageInfo();
        info.packageName = MobilePay.MOBILEPAY_PACKAGE;
        // Registering the package with the shadow package manager makes the app treat MobilePay as
        // installed.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private static Intent startMobilePay(MainActivity activity) {
        Checkout.choose(activity, "MobilePay");
        // Choosing MobilePay must start an activity for a result with ACTION_PAYMENT; that intent
        // is returned so the test can answer it.
        Intent payment = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MobilePay.ACTION_PAYMENT, payment.getAction());
        return payment;
    }

    private static AlertDialog interruption() throws Exception {
        // Waits for a showing dialog, checks that it is the MobilePay interruption and returns it
        // so its buttons can be pressed.
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(INTERRUPTED));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static java.util.List<String> texts(Dialog dialog) {
        return TestApp.visibleTexts(dialog.getWindow().getDecorView());
    }

    private static void assertSheetClosed(MainActivity activity) {
        // Moves the clock one step first. Then the payment sheet fragment must be gone and Pay
        // must be enabled and visible.
        Checkout.advance(1);
        NewOrderFragment basket = (NewOrderFragment) TestApp.screen(activity);
        assertNull(basket.getChildFragmentManager().findFragmentByTag("Payment methods"));
        View pay = basket.getView().findViewById(R.id.new_order_pay_btn);
        assertTrue(pay.isEnabled() && pay.getVisibility() == View.VISIBLE);
    }
}
