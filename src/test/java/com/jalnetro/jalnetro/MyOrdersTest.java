/*
 * Tests the user's orders screen and the reorder paths that lead to it: rows built from orders the
 * app sent to the test backend, rows built from hand-written order JSON, the opt-in reminder, the
 * cancellation support number and the dialer tap, and the loyalty code. Most tests order through
 * placeOrder or sendOrder, which fill the shared IWaiterApplication state and call NetworkService
 * directly instead of tapping through the basket. The tests then open the orders screen by
 * fragment index 3 or by the menu's reorder button. Stored orders are found again in the backend
 * data by a comment made unique with System.nanoTime, so orders left by other tests do not match.
 */
package com.jalnetro.jalnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.adapters.OrdersListAdapter;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.fragment.LoyaltyFragment;
import com.jalnetro.jalnetro.fragment.MyOrdersFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.OrderPlacedFragment;
import com.jalnetro.jalnetro.models.NewOrderInfo;
import com.jalnetro.jalnetro.models.Order;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.OrderUtils;
import com.jalnetro.jalnetro.other.PriceUtils;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomCancellationView;
import com.jalnetro.jalnetro.views.CustomReOptInReminderView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MyOrdersTest extends AppTest {

    /**
     * The support number expected for a Danish restaurant. The cancellation view also shows it
     * when it is given no restaurant.
     */
    private static final String DANISH_SUPPORT = "+4500000001";

    @Test
    public void theMenusReorderButtonOpensTheUsersOrders() throws Exception {
        // The nanoTime suffix keeps this comment unique among every order the test backend holds,
        // so row and storedOrder find exactly this order.
        String comment = "Ring twice " + System.nanoTime();
        MainActivity activity = orderThenOpenMyOrders(comment);

        List<String> texts = TestApp.visibleTexts(row(activity, comment));
        JsonObject stored = storedOrder(comment);
        // The row's date comes from the stored creation timestamp. Its first 10 characters are
        // parsed as an ISO date and formatted as "dd MMM yyyy" in the default locale.
        String date = LocalDate.parse(stored.get("CreationDate").getAsString().substring(0, 10))
                .format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.getDefault()));
        // The first 16 texts of the row cover: number, date, collection at 12:30, the dishes
        // grouped by category with quantities and addons, the comment, and the total of 177.00.
        assertEquals(Arrays.asList("Order #" + stored.get("OrderId").getAsLong(), date,
                "Collection", "12:30", "Pizza", "1x", "Margherita\n+ Large\n+ Olives", "Drinks", "2x", "Cola",
                "1x", "Sparkling Water", "Comments", comment, "Total", "177.00 kr."),
                texts.subList(0, 16));
        assertFalse(texts.contains("Subtotal"));
        // Cash has no fee; only channels not opted into are offered (the demo user takes email).
        View reminder = activity.findViewById(R.id.my_orders_opt_in_view);
        // The reminder offers only the channels the user has not opted into.
        assertTrue(TestApp.visibleTexts(reminder).containsAll(Arrays.asList("SMS", "Push notifications")));
        assertFalse(TestApp.visibleTexts(reminder).contains("Email"));
        RecyclerView list = activity.findViewById(R.id.my_orders_rv);
        // The reorder screen's first row carries the support line for a Danish restaurant.
        assertTrue(TestApp.visibleTexts(list.getChildAt(0)).contains("To cancel or change your order, call " + DANISH_SUPPORT));
    }

    @Test
    public void reorderFillsTheBasketAndNamesTheMissingDishes() throws Exception {
        String comment = "Reorder " + System.nanoTime();
        MainActivity activity = orderThenOpenMyOrders(comment);
        IWaiterApplication app = activity.getIWApplication();
        MenuCategoryBean drinks = category(app, "Drinks");
        // Removing a dish and an addon from the menu after ordering makes the reorder find items
        // that no longer exist.
        drinks.getMenuItems().remove(item(drinks, "Sparkling Water"));
        MenuCategoryBean pizza = category(app, "Pizza");
        MenuAddonBean.MenuAddonItem olives = addon(pizza, "Olives");
        // The same addon object is removed from every addon group of the category, so no group can
        // still offer it.
        for (MenuAddonBean group : pizza.getMenuAddonBeans()) {
            group.getMenuAddonItems().remove(olives);
        }

        TestApp.click(row(activity, comment), "Reorder");
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof NewOrderFragment
                && activity.findViewById(R.id.new_order_total_tv) != null);

        // The missing dish and the missing addon are named together, in that order.
        assertEquals("No longer on the menu: Sparkling Water, Olives",
                ((TextView) activity.findViewById(R.id.new_order_missing_items_tv)).getText().toString());
        // What remains is the large Margherita without olives at 99.00 and two colas at 2 × 25.00
        // = 50.00. Total 99.00 + 50.00 = 149.00.
        assertEquals("1x Margherita (Large)  99.00 kr.\n2x Cola  50.00 kr.",
                ((TextView) activity.findViewById(R.id.new_order_items_tv)).getText().toString());
        assertTrue(TestApp.visibleTexts(activity.findViewById(R.id.fragment_container)).contains("Total: 149.00 kr."));
        // The reorder takes over the collection choice of the original order.
        assertTrue(app.isWantTakeaway());
        assertFalse(app.isWantDelivery());
    }

    @Test
    public void eachRestaurantListsItsOwnOrdersWithTheirReadyTimes() throws Exception {
        // A fresh user is registered, so the orders screen lists only what this test places.
        TestApp.registerUser(false);
        MainActivity activity = TestApp.openMenu("Harbour Grill");
        placeOrder(activity, "Scheduled " + System.nanoTime());
        activity.onBackPressed();
        TestApp.click(TestApp.launchToRestaurantList(activity), "Berliner Eck");
        TestApp.idleUntil(() -> activity.findViewById(R.id.menu_categories_lv) != null
                && ((RecyclerView) activity.findViewById(R.id.menu_categories_lv)).getChildCount() > 0);
        String comment = "As soon as possible " + System.nanoTime();
        // The dish is put in the basket directly on the menu data, because placeOrder only knows
        // the first restaurant's dishes.
        item(category(activity.getIWApplication(), "Getränke"), "Apfelschorle").addItemWithAddon(1, null);
        sendOrder(activity, comment);

        activity.selectFragment(3);
        // The screen lists only this restaurant's order, not the one placed at the first
        // restaurant by the same user.
        assertEquals(1, ordersList(activity).getAdapter().getItemCount());
        // An ASAP order is ready the restaurant's takeaway time (20 minutes) after it was placed.
        String ready = LocalDateTime.parse(storedOrder(comment).get("CreationDate").getAsString())
                .plusMinutes(20).format(DateTimeFormatter.ofPattern("HH:mm"));
        List<String> texts = TestApp.visibleTexts(row(activity, comment));
        // Text index 3 of the row is its ready time, the same slot that shows "12:30" for a
        // scheduled order.
        assertEquals(ready, texts.get(3));
        // This restaurant's prices show in euros with the symbol in front.
        assertTrue(texts.contains("€2.80"));
    }

    @Test
    public void aChannelSwitchedOnInTheReminderStaysOn() throws Exception {
        String email = TestApp.registerUser(false);
        MainActivity activity = openMyOrders();
        CustomReOptInReminderView reminder = activity.findViewById(R.id.my_orders_opt_in_view);
        // The reminder must be laid out with a width, and its first child must fill that width
        // exactly.
        assertTrue(reminder.getWidth() > 0);
        assertEquals(reminder.getWidth(), reminder.getChildAt(0).getWidth());
        reminder.getSmsSwitch().performClick();

        // Leaving the orders screen is what makes the switch take effect. The wait then checks the
        // local profile.
        activity.selectFragment(1);
        TestApp.idleUntil(() -> ProfileUtils.isWishToBeContactedBySMS(activity));
        assertFalse(ProfileUtils.isWishToBeContactedByPush(activity) || ProfileUtils.isWishToBeContactedByEmail(activity));
        // The choice must also reach the backend user record, with only SMS turned on.
        JsonObject stored = TestApp.backendUser(email);
        assertTrue(stored.get("WishToBeContactedBySMS").getAsBoolean());
        assertFalse(stored.get("WishToBeContactedByPush").getAsBoolean());

        activity.selectFragment(3);
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof MyOrdersFragment
                && activity.findViewById(R.id.my_orders_opt_in_view) != null);
        List<String> offered = TestApp.visibleTexts(activity.findViewById(R.id.my_orders_opt_in_view));
        assertTrue(offered.containsAll(Arrays.asList("Email", "Push notifications")));
        // Back on the orders screen, SMS is no longer offered, because it is now opted into.
        assertFalse(offered.contains("SMS"));
    }

    @Test
    public void reorderButtonFollowsTheUsersOwnOrdersAndTheListOpensThem() throws Exception {
        // This user is registered with every contact channel opted into, which is why the reminder
        // is hidden at the end.
        TestApp.registerUser(true);
        MainActivity activity = TestApp.openMenu("Harbour Grill");
        TestApp.settle();
        // Before any order exists, the menu hides the reorder button.
        assertFalse(reorderShown(activity));

        placeOrder(activity, "First order " + System.nanoTime());
        activity.selectFragment(1);
        // Changing fragments after ordering refreshes the menu, and the button then shows.
        TestApp.idleUntil(() -> reorderShown(activity));

        // Another restaurant of the family, where this user never ordered.
        activity.onBackPressed();
        TestApp.click(TestApp.launchToRestaurantList(activity), "Berliner Eck");
        TestApp.idleUntil(() -> activity.findViewById(R.id.menu_categories_lv) != null
                && ((RecyclerView) activity.findViewById(R.id.menu_categories_lv)).getChildCount() > 0);
        TestApp.settle();
        // Orders are counted per restaurant, so the second restaurant's menu hides the button for
        // this user.
        assertFalse(reorderShown(activity));

        // The list's reorder flow: picking a restaurant opens the orders instead of its menu.
        activity.onBackPressed();
        // With this flag set, picking a restaurant in the list opens its orders, and the picked
        // restaurant becomes the current one.
        activity.getIWApplication().setReorderBtnClicked(true);
        TestApp.click(TestApp.launchToRestaurantList(activity), "Harbour Grill");
        RecyclerView list = ordersList(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Harbour Grill", activity.getIWApplication().getRestaurantBean().getName());
        // All three channels are opted into: nothing to remind of.
        assertEquals(View.GONE, activity.findViewById(R.id.my_orders_opt_in_view).getVisibility());
    }

    @Test
    public void rowsShowFeeRefundCancellationPromoAndOffer() throws Exception {
        TestApp.loginDemoUser(RuntimeEnvironment.getApplication());
        MainActivity activity = openMyOrders();
        RecyclerView list = activity.findViewById(R.id.my_orders_rv);
        // The adapter is swapped for one fed by hand-made orders, so each row's layout can be
        // checked against known amounts.
        list.setAdapter(new OrdersListAdapter(activity, activity, R.layout.my_orders_list_row_layout, orders(
                "{'OrderId':1,'IsCanceled':true,'TotalAmount':30,'Refund':30,'SpecialOfferTypeId':0},"
                + "{'OrderId':2,'TotalAmount':20,'Refund':5,'SpecialOfferTypeId':1,'PromoCodeDiscountPercent':'null'},"
                + "{'OrderId':3,'TotalAmount':200,'PaymentFee':2,'SpecialOfferTypeId':2,'SpecialOfferDiscountPercent':10,"
                + "'PromoCode':'WELCOME10','PromoCodeDiscountPercent':'10'}")));

        List<String> canceled = rowTexts(list, 0);
        assertTrue(canceled.containsAll(Arrays.asList("Canceled", "30.00 kr.",
                "For information about your cancellation, call " + DANISH_SUPPORT)));
        // A canceled order shows its total and the cancellation support line. Its refund and
        // special offer are not shown.
        assertFalse(canceled.contains("Refund") || canceled.contains("Special offer") || canceled.contains("Subtotal"));

        List<String> refunded = rowTexts(list, 1);
        // Total after refund is TotalAmount minus Refund: 20.00 − 5.00 = 15.00. Offer type 1 reads
        // "free delivery".
        assertTrue(refunded.containsAll(Arrays.asList("Special offer", "free delivery", "Total", "20.00 kr.",
                "Refund", "-5.00 kr.", "Total after refund", "15.00 kr.")));
        // A promo percent sent as the string "null" must not show as "-null%". A row that is not
        // canceled has no support line.
        assertFalse(refunded.contains("Canceled") || refunded.contains("Subtotal") || refunded.contains("-null%"));
        assertFalse(refunded.toString().contains("call"));

        // With a payment fee, the row adds a subtotal, and the total is TotalAmount plus
        // PaymentFee: 200 + 2 = 202.00. The offer and promo percents are shown but not taken off
        // again. The texts skip the first two entries of the row.
        assertEquals(Arrays.asList("Subtotal", "200.00 kr.", "Payment fee", "2.00 kr.", "Special offer", "-10% discount",
                "WELCOME10", "-10%", "Total", "202.00 kr.", "Reorder"), rowTexts(list, 2).subList(2, 13));
    }

    @Test
    public void supportNumberFollowsTheRestaurantsCountryAndATapDialsIt() throws Exception {
        TestApp.loginDemoUser(RuntimeEnvironment.getApplication());
        MainActivity activity = openMyOrders();
        RecyclerView list = activity.findViewById(R.id.my_orders_rv);
        list.setAdapter(new OrdersListAdapter(activity, activity, R.layout.my_orders_list_row_layout,
                orders("{'OrderId':1,'TotalAmount':25}")));
        TestApp.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        CustomCancellationView cancellation = list.getChildAt(0).findViewById(R.id.my_orders_cancellation_view);

        // Pairs of a country code and the support number expected for a restaurant of that
        // country.
        String[][] expected = {{"DK", DANISH_SUPPORT}, {"UK", "+442079460123"}, {"IE", "+35300000003"}, {"DE", "+4900000002"}};
        RestaurantBean restaurant = null;
        for (String[] country : expected) {
            for (RestaurantBean candidate : activity.getIWApplication().getRestaurantList()) {
                // Keeps the last restaurant with a matching code, or the one chosen before if none
                // matches. After the loop it holds the DE restaurant, whose number the dial check
                // expects.
                restaurant = candidate.getCountry().getCode().equals(country[0]) ? candidate : restaurant;
            }
            cancellation.initCancellationView(restaurant, false);
            assertEquals(country[0], "To cancel or change your order, call " + country[1], TestApp.visibleTexts(cancellation).get(0));
        }
        // With no restaurant and the canceled flag, the view uses the cancellation wording with
        // the Danish number.
        cancellation.initCancellationView(null, true);
        assertEquals("For information about your cancellation, call " + DANISH_SUPPORT, TestApp.visibleTexts(cancellation).get(0));

        // No phone app: the tap starts nothing. With one, it dials the number shown.
        cancellation.initCancellationView(restaurant, false);
        View number = cancellation.findViewById(R.id.cancellation_info_tv);
        // Drains the activities started earlier, so the next read sees only what the tap starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // earlier requests of the app (location permission)
        }
        number.performClick();
        // With no app handling ACTION_DIAL for tel: numbers, the tap starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        // Registers an activity with a DEFAULT-category ACTION_DIAL filter for the tel scheme, so
        // the dial intent now resolves.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(dialer, filter);
        number.performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialed number is the one for the DE restaurant still set on the view.
        assertEquals("tel:+4900000002", "tel:" + dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void theLoyaltyCodeDiscountsTheBasketAndItsOrder() throws Exception {
        String email = TestApp.registerUser(false);
        // Builds the second restaurant's basket with two portions of the dish, through the
        // Checkout helper.
        MainActivity activity = Checkout.basket("Berliner Eck", "Hauptgerichte", "Schnitzel", 2, false);
        View basket = TestApp.screen(activity).getView();
        TestApp.click(basket, "Loyalty code");
        TestApp.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("Loyalty") != null);
        View loyalty = ((LoyaltyFragment) activity.getSupportFragmentManager().findFragmentByTag("Loyalty")).getView();
        TestApp.click(loyalty, "Apply");
        // The promo response is set once the code is checked, and only then is Continue clicked.
        TestApp.idleUntil(() -> activity.getIWApplication().getPromoCodeResponse() != null);
        TestApp.click(loyalty, "Continue");
        TestApp.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("Loyalty") == null);
        // 21.25 is what 15% off leaves of 25.00.
        assertEquals("Total: €21.25", Checkout.text(basket, R.id.new_order_total_tv));

        Checkout.pay(activity);
        Checkout.choose(activity, "Cash");
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof OrderPlacedFragment);
        // The new user has only this order, so it is the first in the backend list.
        JsonObject order = TestApp.backendUser(email).getAsJsonArray("Orders").get(0).getAsJsonObject();
        assertEquals("LOYALTY15", order.get("PromoCode").getAsString());
        assertEquals(21.25, order.get("TotalAmount").getAsDouble(), 0.001);
        activity.selectFragment(3);
        assertTrue(rowTexts(ordersList(activity), 0).containsAll(Arrays.asList("LOYALTY15", "-15%")));
    }

    @Test
    public void aLocaleWithItsOwnDigitsSendsAndReadsLatinOnes() throws Exception {
        Locale locale = Locale.getDefault();
        // Arabic in Egypt formats numbers with its own digits, so this checks that sent and read
        // values still use Latin digits.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            // The backend takes the daily security token and the ready time; the row reads its total back.
            String comment = "Arabic digits " + System.nanoTime();
            MainActivity activity = orderThenOpenMyOrders(comment);
            assertEquals("12:30", storedOrder(comment).get("PickupTime").getAsString());
            assertTrue(TestApp.visibleTexts(row(activity, comment)).contains("177.00 kr."));
        } finally {
            // Restoring the default in finally keeps the Arabic locale from leaking into other
            // tests when an assertion fails.
            Locale.setDefault(locale);
        }
    }

    /** Logs the demo user in, orders at Harbour Grill, and opens the orders by the menu's reorder button. */
    private static MainActivity orderThenOpenMyOrders(String comment) throws Exception {
        TestApp.loginDemoUser(RuntimeEnvironment.getApplication());
        MainActivity activity = TestApp.openMenu("Harbour Grill");
        placeOrder(activity, comment);
        activity.selectFragment(1);
        // The reorder button only shows once the menu is refreshed after the order, so the wait
        // needs the fragment change before it.
        TestApp.idleUntil(() -> reorderShown(activity));
        TestApp.click(activity.findViewById(R.id.fragment_container), "Reorder");
        // Called for its wait: it returns only once the orders list has rows.
        ordersList(activity);
        return activity;
    }

    /** The signed-in user's orders screen, reached from Harbour Grill's menu. */
    private static MainActivity openMyOrders() throws Exception {
        MainActivity activity = TestApp.openMenu("Harbour Grill");
        activity.selectFragment(3);
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof MyOrdersFragment
                && activity.findViewById(R.id.my_orders_rv) != null
                && ((RecyclerView) activity.findViewById(R.id.my_orders_rv)).getAdapter() != null);
        return activity;
    }

    private static RecyclerView ordersList(MainActivity activity) throws InterruptedException {
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof MyOrdersFragment
                && activity.findViewById(R.id.my_orders_rv) != null
                && ((RecyclerView) activity.findViewById(R.id.my_orders_rv)).getChildCount() > 0);
        return activity.findViewById(R.id.my_orders_rv);
    }

    private static boolean reorderShown(MainActivity activity) {
        View button = activity.findViewById(R.id.reorder_btn);
        return button != null && button.getVisibility() == View.VISIBLE;
    }

    /** The shown row of the order with this comment (newest orders come first). */
    private static View row(MainActivity activity, String comment) {
        RecyclerView list = activity.findViewById(R.id.my_orders_rv);
        // Searches only the attached children, so the order's row must already be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestApp.visibleTexts(list.getChildAt(i)).contains(comment)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row says " + comment);
    }

    private static List<String> rowTexts(RecyclerView list, int position) throws InterruptedException {
        // Scrolls first so the position gets a view holder, then waits until it is bound before
        // reading it.
        list.scrollToPosition(position);
        TestApp.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return TestApp.visibleTexts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Orders as the orders endpoint sends them, at Harbour Grill. */
    private static ArrayList<Order> orders(String json) {
        // Lets the JSON be written with single quotes by swapping them for double quotes. The "["
        // and "]" wrap make it a list that Gson parses into Order objects.
        return new Gson().fromJson(("[" + json + "]").replace('\'', '"'), new TypeToken<ArrayList<Order>>() {
        }.getType());
    }

    /**
     * Orders a large Margherita with olives, two colas and a sparkling water for collection at
     * 12:30.
     */
    private static void placeOrder(MainActivity activity, String comment) throws Exception {
        IWaiterApplication app = activity.getIWApplication();
        MenuCategoryBean pizza = category(app, "Pizza");
        MenuCategoryBean drinks = category(app, "Drinks");
        // Two addons are added to the one Margherita. Both are looked up across every addon of the
        // Pizza category.
        item(pizza, "Margherita").addItemWithAddon(1, Arrays.asList(addon(pizza, "Large"), addon(pizza, "Olives")));
        item(drinks, "Cola").addItemWithAddon(2, null);
        item(drinks, "Sparkling Water").addItemWithAddon(1, null);
        // Turning the ASAP flag off makes the pickup hour and minute set below the order's ready
        // time.
        app.setUserPressAssapButton(false);
        app.setPickUpHour(12);
        app.setPickUpMinute(30);
        sendOrder(activity, comment);
    }

    /**
     * Sends the dishes put into the menu for collection, paid in cash, as the basket sends an
     * order, then clears the basket as the app does.
     */
    private static void sendOrder(MainActivity activity, String comment) throws Exception {
        IWaiterApplication app = activity.getIWApplication();
        // Only what was put into the menu is copied into the ordered menu, and the total is
        // computed from that copy.
        ArrayList<MenuCategoryBean> ordered = PriceUtils.createOrderedMenu(app.getRestaurantMenu());
        app.setOrderedMenu(ordered);
        // The total is computed in cents and only then turned into a double.
        app.setTotalOrderSum(Util.centsToDouble(PriceUtils.calculateTotalInCents(ordered, true, true)));
        app.setWantTakeaway(true);
        app.setAdditionalInfo(comment);
        PaymentMethod cash = null;
        for (PaymentMethod method : NetworkService.getInstance(activity)
                .calculatePaymentFees(new NewOrderInfo(app.getRestaurantBean().getId(), app.getTotalOrderSum()))
                .toBlocking().first()) {
            // Keeps the last method with paid-by code 1 (cash). If none has that code, cash stays
            // null.
            cash = method.getPaidBy() == 1 ? method : cash;
        }
        // The order is built from the application state set above, and toBlocking waits for the
        // backend's answer before the test goes on.
        assertTrue(NetworkService.getInstance(activity)
                .createOrder(OrderUtils.createNewOrderBean(activity, null, cash, null)).toBlocking().first().getResult());
        // Clears the basket as after a real order, so the next order or reorder starts empty.
        OrderUtils.orderWasCreatedClearData(app);
    }

    /** The order with this comment as the backend stored it. */
    private static JsonObject storedOrder(String comment) throws Exception {
        JsonObject data = TestApp.backend().data();
        // Reads under the data object's lock, and returns a deep copy so the caller's JSON can't
        // change along with the backend's.
        synchronized (data) {
            for (JsonElement user : data.getAsJsonArray("Users")) {
                for (JsonElement order : user.getAsJsonObject().getAsJsonArray("Orders")) {
                    if (comment.equals(order.getAsJsonObject().get("CustomizeOrder").getAsString())) {
                        return order.getAsJsonObject().deepCopy();
                    }
                }
            }
        }
        throw new AssertionError("No order says " + comment);
    }

    private static MenuCategoryBean category(IWaiterApplication app, String title) {
        for (MenuCategoryBean category : app.getRestaurantMenu()) {
            if (category.getTitle().equals(title)) {
                return category;
            }
        }
        // Failing with the title as the message shows which lookup missed.
        throw new AssertionError(title);
    }

    private static MenuItemBean item(MenuCategoryBean category, String title) {
        for (MenuItemBean item : category.getMenuItems()) {
            if (item.getTitle().equals(title)) {
                return item;
            }
        }
        throw new AssertionError(title);
    }

    private static MenuAddonBean.MenuAddonItem addon(MenuCategoryBean category, String title) {
        // getAllAddonItems spans every addon group of the category, so a title is found whatever
        // group holds it.
        for (MenuAddonBean.MenuAddonItem addon : category.getAllAddonItems()) {
            if (addon.getTitle().equals(title)) {
                return addon;
            }
        }
        throw new AssertionError(title);
    }
}
