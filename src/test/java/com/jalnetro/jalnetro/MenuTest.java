/*
 * Tests the dish-selection screen through its visible texts: filling the basket with plain dishes
 * and addon combinations, opening and closing categories one at a time or all at once, search
 * filtering, and the banners and offer text that change with the chosen restaurant. Each test
 * opens the same restaurant's menu with TestApp.openMenu, taps list rows by their text and then
 * waits with TestApp.idleUntil until the expected text shows. The private helpers wrap the menu
 * list and the addon dialog, so every check compares plain strings.
 */
package com.jalnetro.jalnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.other.IWaiterApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The expectations rely on the opened restaurant's menu data: Pizza comes first with Margherita as
 * its first dish, then Burgers, then Drinks.
 */
public class MenuTest extends AppTest {

    @Test
    public void dishesAndAddonCombinationsFillTheBasket() throws Exception {
        MainActivity activity = TestApp.openMenu("Harbour Grill");
        activity.findViewById(R.id.basket_with_price_rl).performClick();
        // An empty basket does not open the basket screen. The tap only shows a toast, and the
        // dish screen stays in front.
        assertEquals(activity.getString(R.string.select_dishes_fragment_empty_basket), ShadowToast.getTextOfLatestToast());
        assertTrue(TestApp.screen(activity) instanceof SelectDishesFragment);

        // Tapping a collapsed category header opens it. The helper then waits until the named dish
        // is listed.
        tap(activity, "Drinks", "Cola");
        // Tapping the dish itself adds one to the basket, and its row then shows the quantity
        // "1x".
        tap(activity, "Cola", "1x");
        assertEquals("1 25.00 kr.", basket(activity));
        tap(activity, "Pizza", "Margherita");
        // The large size with extra cheese costs 99.00 + 15.00 = 114.00, so with the 25.00 cola
        // the basket holds 2 items for 139.00.
        addMargherita(activity, "Large  99.00 kr.", "Extra cheese  +15.00 kr.");
        TestApp.idleUntil(() -> basket(activity).equals("2 139.00 kr."));
        // The default size is its own combination; 218.00 reaches the offer's 200 and takes 10% off.
        addMargherita(activity);
        TestApp.idleUntil(() -> basket(activity).equals("3 196.20 kr."));
        ArrayList<MenuCategoryBean> menu = IWaiterApplication.getInstance().getRestaurantMenu();
        // Index 0 is the Pizza category and item 0 is Margherita, matching the order the menu
        // shows.
        MenuItemBean margherita = menu.get(0).getMenuItems().get(0);
        // Both Margherita adds are kept as separate combinations on the one dish: the large one
        // with cheese and the default one.
        assertEquals(2, margherita.getOrderedAddonsSet().size());
        assertEquals("Extra cheese", margherita.getFirstAddons().get(1).getTitle());

        // The bottom bar counts items, not dishes: one cola plus two pizzas makes 3.
        assertEquals("3", text(activity, R.id.number_of_items_bottom));
        activity.findViewById(R.id.bottom_shopping_basket_rl).performClick();
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof NewOrderFragment);
        // Back on the menu, the kept menu shows again with its quantities.
        activity.onBackPressed();
        // "2x" can only be the Margherita row, because it now holds two pizzas across its two
        // combinations.
        TestApp.idleUntil(() -> menuTexts(activity).contains("2x"));
        // assertSame checks the identity of the list, so the menu was not reloaded or replaced on
        // the way back.
        assertSame(menu, IWaiterApplication.getInstance().getRestaurantMenu());
    }

    @Test
    public void headersAndTheExpandAllLabelOpenAndCloseCategories() throws Exception {
        MainActivity activity = TestApp.openMenu("Harbour Grill");
        // Every category starts collapsed with a "+" opener. The Burgers header also carries its
        // "-10%" tag.
        assertEquals(Arrays.asList("Pizza", "+", "Burgers", "-10%", "+", "Drinks", "+"), menuTexts(activity));
        TextView label = activity.findViewById(R.id.expand_collapse_tv);
        assertEquals(activity.getString(R.string.expand_all), label.getText().toString());

        tap(activity, "Burgers", "Veggie Burger");
        // Opening a single category is enough to switch the shared label to "collapse all".
        assertEquals(activity.getString(R.string.collapse_all), label.getText().toString());
        // The first click closes every category, so the opened burger rows disappear.
        label.performClick();
        TestApp.idleUntil(() -> !menuTexts(activity).contains("Veggie Burger"));
        assertEquals(activity.getString(R.string.expand_all), label.getText().toString());
        // The second click opens every category, so a dish from each of the three shows.
        label.performClick();
        TestApp.idleUntil(() -> menuTexts(activity).containsAll(Arrays.asList("Margherita", "Classic Burger", "Cola")));
        assertEquals(activity.getString(R.string.collapse_all), label.getText().toString());
        // "Classic Burger" is already listed, so tap returns right after closing the Pizza header.
        // The flag on category 0 then confirms that Pizza is closed.
        tap(activity, "Pizza", "Classic Burger");
        assertFalse(IWaiterApplication.getInstance().getRestaurantMenu().get(0).isVisibleMenuItems());
    }

    @Test
    public void searchFiltersByTitleDescriptionAndCategoryAndClearingRestoresTheMenu() throws Exception {
        MainActivity activity = TestApp.openMenu("Harbour Grill");
        EditText search = activity.findViewById(R.id.search_menu_et);
        List<String> fullMenu = menuTexts(activity);
        String close = activity.getString(R.string.adapter_category_collapse);

        // Matching ignores case: "PEPPER" finds Pepperoni. Only the matching category shows,
        // already open with its close label, and only its matching dish.
        search.setText("PEPPER");
        TestApp.idleUntil(() -> menuTexts(activity).equals(Arrays.asList("Pizza", close, "Pepperoni",
                "Tomato, mozzarella and spicy pepperoni", "89.00 kr.")));
        // "fries" appears only in the burger descriptions, so matching includes descriptions. Both
        // burgers show under their category.
        search.setText("fries");
        TestApp.idleUntil(() -> menuTexts(activity).equals(Arrays.asList("Burgers", "-10%", close, "Classic Burger",
                "Beef, cheddar, pickles and fries", "85.50 kr.", "Veggie Burger", "Bean patty, avocado and fries", "76.50 kr.")));
        // "drinks" matches the category title, which brings the whole Drinks category, and no
        // pizza remains.
        search.setText("drinks");
        TestApp.idleUntil(() -> menuTexts(activity).containsAll(Arrays.asList("Drinks", "Cola", "Sparkling Water")));
        assertFalse(menuTexts(activity).contains("Pizza"));

        activity.findViewById(R.id.select_dishes_clear_button).performClick();
        // The restored list must equal the snapshot taken before searching, including the
        // collapsed state of each category.
        TestApp.idleUntil(() -> menuTexts(activity).equals(fullMenu));
    }

    @Test
    public void bannersAndOfferFollowTheRestaurantsData() throws Exception {
        MainActivity activity = TestApp.openMenu("Harbour Grill");
        // Both banners are filled in after the restaurant data arrives, so the test waits for both
        // before reading any text.
        TestApp.idleUntil(() -> activity.findViewById(R.id.discount_massage1).isShown()
                && activity.findViewById(R.id.delivery_from_price_ll).isShown());
        assertEquals("00:00 - 24:00", text(activity, R.id.working_hours_tv));
        assertEquals("Delivery from 25.00 kr.", text(activity, R.id.delivery_from_price_tv));
        assertEquals("Order over 200.0 kr. and get 10% off", text(activity, R.id.discount_massage1));
        assertFalse(activity.findViewById(R.id.show_allergen_info_tv).isShown());
        tap(activity, "Drinks", "Cola");
        tap(activity, "Cola", "1x");
        // The offer needs 200 and the basket holds 25.00, so 200 − 25 = 175 remains to reach it.
        assertEquals("Order for 175 kr. more and get 10% off", text(activity, R.id.discount_massage1));

        activity.onBackPressed();
        // Going back leads to the restaurant list, where a second restaurant is picked. Its menu
        // screen must replace the first one's banners.
        TestApp.click(TestApp.launchToRestaurantList(activity), "Berliner Eck");
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof SelectDishesFragment
                && activity.findViewById(R.id.discount_massage1).isShown());
        // For this restaurant the same banner slot carries a VAT note instead of an offer, the
        // allergen link shows and the delivery price row is hidden.
        assertEquals("Alle Preise inklusive MwSt.", text(activity, R.id.discount_massage1));
        assertTrue(activity.findViewById(R.id.show_allergen_info_tv).isShown());
        assertFalse(activity.findViewById(R.id.delivery_from_price_ll).isShown());
    }

    /** Opens the Margherita's addon dialog, ticks the texts and adds it to the basket. */
    private static void addMargherita(MainActivity activity, String... choices) throws Exception {
        TestApp.click(activity.findViewById(R.id.menu_categories_lv), "Margherita");
        // addonDialog stays null until the dialog is actually showing, so the wait covers the
        // window being shown, not just the fragment being added.
        TestApp.idleUntil(() -> addonDialog(activity) != null);
        // The dialog lives in its own window, outside the activity's view tree, so its choices are
        // searched in that window's decor view.
        View dialog = addonDialog(activity).getDialog().getWindow().getDecorView();
        for (String choice : choices) {
            TestApp.click(dialog, choice);
        }
        // With no choices given, only the add button is clicked, which adds the dish with its
        // default size as a separate combination.
        TestApp.click(dialog, activity.getString(R.string.adapter_addon_add));
    }

    private static DialogFragment addonDialog(MainActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Addon dialog");
        // Returns null while the fragment is missing, has no dialog yet, or its dialog is not
        // showing, so callers can poll it.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    /** The toolbar's item count and total. */
    private static String basket(MainActivity activity) {
        // Joins the toolbar's item count and total with a space, e.g. "2 139.00 kr.".
        return text(activity, R.id.number_of_items_tv) + " " + text(activity, R.id.total_price_tv);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the text in the menu and waits until the other text shows. */
    private static void tap(MainActivity activity, String text, String awaited) throws Exception {
        TestApp.click(activity.findViewById(R.id.menu_categories_lv), text);
        // Waiting for a text that the tap should reveal keeps the next step from running against
        // the old list.
        TestApp.idleUntil(() -> menuTexts(activity).contains(awaited));
    }

    private static List<String> menuTexts(MainActivity activity) {
        // Only rows currently laid out are read, so closed categories contribute only their header
        // texts.
        return TestApp.visibleTexts(activity.findViewById(R.id.menu_categories_lv));
    }
}
