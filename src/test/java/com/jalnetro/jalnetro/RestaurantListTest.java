/*
 * Starts MainActivity against the test backend and checks several things: the restaurant list,
 * that a tap opens a restaurant's menu, that a family with one restaurant skips the list, and the
 * error dialog when the list request cannot connect. awaitMenu is the shared end point. It waits
 * for the dish screen to fill, then checks which restaurant the application singleton holds.
 */
package com.jalnetro.jalnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.internal.FacebookInitProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.IWaiterApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class RestaurantListTest extends AppTest {

    @Test
    public void rowsShowStatusesAvailableFirstAndATapOpensThatMenu() throws Exception {
        MainActivity activity = TestApp.launch();
        RecyclerView list = TestApp.launchToRestaurantList(activity);
        IWaiterApplication app = IWaiterApplication.getInstance();
        assertEquals("Jalnetro Food Family", app.getFamilyName());
        for (RestaurantBean restaurant : app.getRestaurantList()) {
            assertEquals(1, restaurant.getDeliveryPriceModeId());
        }
        // Harbour Grill leads with its all-day hours; Old Mill Kitchen appears further down with
        // the closed-for-orders text in its status.
        List<String> texts = TestApp.visibleTexts(list);
        assertEquals("Harbour Grill", texts.get(0));
        assertEquals("00:00 - 24:00", texts.get(1));
        assertEquals("Old Mill Kitchen", texts.get(6));
        assertTrue(texts.get(7).startsWith(activity.getString(R.string.closed_for_orders) + " "));

        TestApp.click(list, "Berliner Eck");
        awaitMenu(activity, 103);
    }

    @Test
    public void aFamilyWithOneRestaurantOpensItsMenuDirectly() throws Exception {
        JsonObject family = TestApp.backend().data().getAsJsonObject("Families").getAsJsonObject("1");
        JsonArray all = family.getAsJsonArray("Restaurants");
        // Swaps in a one-entry Restaurants array holding entry 2, which the test expects to have
        // id 103. The full array is restored in finally.
        JsonArray one = new JsonArray();
        one.add(all.get(2));
        synchronized (TestApp.backend().data()) {
            family.add("Restaurants", one);
        }
        try {
            awaitMenu(TestApp.launch(), 103);
        } finally {
            synchronized (TestApp.backend().data()) {
                family.add("Restaurants", all);
            }
        }
    }

    @Test
    public void aFailedRequestShowsTheErrorDialog() throws Exception {
        TestApp.backend();
        // Port 1 on the loopback address is used for the API base, so the restaurant-list request
        // cannot reach a server.
        NetworkService.SERVER_START_POINT = "http://127.0.0.1:1/api/";
        // MainActivity is built directly rather than through TestApp.launch, so the Facebook SDK's
        // init provider is set up first.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.select_restaurant_getting_restaurant_list_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    private static void awaitMenu(MainActivity activity, long restaurantId) throws Exception {
        // A child row in the categories list means the menu data has loaded, not just the
        // fragment.
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof SelectDishesFragment
                && ((RecyclerView) activity.findViewById(R.id.menu_categories_lv)).getChildCount() > 0);
        assertEquals(restaurantId, IWaiterApplication.getInstance().getRestaurantBean().getId());
    }
}
