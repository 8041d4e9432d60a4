/*
 * Drives MainActivity under Robolectric against the BackendServer data to check the update screen,
 * the drawer's terms links and the restaurant list's colours. withData swaps one entry of the
 * backend JSON for the length of a test body and puts it back in a finally block, so a test that
 * bends the version or customization data leaves the store as it found it for later tests. Each
 * test launches through TestApp and runs the paused main looper until the awaited fragment fills
 * the container before it clicks or asserts.
 */
package com.jalnetro.jalnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.fragment.SelectRestaurantFragment;
import com.jalnetro.jalnetro.fragment.TermsAndConditionsFragment;
import com.jalnetro.jalnetro.fragment.UpdateFragment;

import org.junit.Test;

public class UpdateDrawerTest extends AppTest {

    /** Runs the test with one value of the backend data changed, then puts it back. */
    private static void withData(String key, JsonElement value, ThrowingRunnable test) throws Exception {
        // The server answers from this same object, so each change below is made while holding its
        // lock, as TestApp's readers do.
        JsonObject data = TestApp.backend().data();
        // Customization is read from family "1"; every other key is looked up at the top level of
        // the data.
        JsonObject owner = key.equals("Customization")
                ? data.getAsJsonObject("Families").getAsJsonObject("1") : data;
        JsonElement old;
        synchronized (data) {
            // remove hands back the current value, or null if the key was absent; a null value
            // leaves the key removed for the test body, which is how the customization test
            // reaches the app's own colours.
            old = owner.remove(key);
            if (value != null) {
                owner.add(key, value);
            }
        }
        try {
            test.run();
        } finally {
            synchronized (data) {
                // If the key was absent before, old is null and Gson's add stores JsonNull under
                // it.
                owner.add(key, old);
            }
        }
    }

    /**
     * Lets test bodies throw checked exceptions, which Runnable can't.
     */
    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    /**
     * Waits for UpdateFragment, which the app puts in the container on launch when the backend's
     * version values call for it.
     */
    private static MainActivity launchToUpdateScreen() throws Exception {
        MainActivity activity = TestApp.launch();
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof UpdateFragment);
        return activity;
    }

    @Test
    public void optionalUpdateOffersTheStoreAndContinues() throws Exception {
        // With LatestVersion at 6.13.0 the update is optional: the screen links to the store and
        // still offers to continue.
        withData("LatestVersion", new com.google.gson.JsonPrimitive("6.13.0"), () -> {
            MainActivity activity = launchToUpdateScreen();
            activity.findViewById(R.id.update_fragment_link_tv).performClick();
            // Robolectric records the started intent rather than opening the store;
            // getNextStartedActivity returns it.
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details"));

            activity.findViewById(R.id.update_fragment_continue_tv).performClick();
            TestApp.idleUntil(() -> TestApp.screen(activity) instanceof SelectRestaurantFragment);
        });
    }

    @Test
    public void forcedUpdateClosesTheAppAndAsksAgainAtTheNextStart() throws Exception {
        // A MinimumVersion of 7.0.0 makes the update compulsory, so continue is hidden and back
        // finishes the activity.
        withData("MinimumVersion", new com.google.gson.JsonPrimitive("7.0.0"), () -> {
            MainActivity activity = launchToUpdateScreen();
            assertEquals(View.GONE, activity.findViewById(R.id.update_fragment_continue_tv).getVisibility());
            activity.onBackPressed();
            assertTrue(activity.isFinishing());

            // A second launch under the same data must show the update screen again; the first run
            // leaves nothing that lets it be skipped.
            launchToUpdateScreen();
        });
    }

    @Test
    public void drawerOpensTheTermsWhoseRowsOpenTheirLinks() throws Exception {
        MainActivity activity = TestApp.openMenu("Harbour Grill");
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Once a menu is open the drawer is unlocked at the start edge and its menu row is the
        // selected one.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(android.view.Gravity.START));
        assertTrue(activity.findViewById(R.id.drawer_menu_item).isSelected());

        activity.findViewById(R.id.drawer_terms_item).performClick();
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof TermsAndConditionsFragment);
        assertTrue(activity.findViewById(R.id.drawer_terms_item).isSelected());
        assertFalse(activity.findViewById(R.id.drawer_menu_item).isSelected());

        activity.findViewById(R.id.terms_and_conditions_privacy_layout).performClick();
        // Only the fragment part of each link is checked, which tells the two rows apart.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("#privacy-policy"));
        activity.findViewById(R.id.terms_and_conditions_terms_layout).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("#terms-and-conditions"));

        // Back asks for a screen this app doesn't hold, so the terms stay.
        activity.onBackPressed();
        // One idle pass runs whatever the back press posted before the screen is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(TestApp.screen(activity) instanceof TermsAndConditionsFragment);

        activity.findViewById(R.id.drawer_menu_item).performClick();
        // The menu row brings back the restaurant's menu, recognised by its Pizza category.
        TestApp.idleUntil(() -> TestApp.visibleTexts(activity.findViewById(R.id.fragment_container)).contains("Pizza"));
    }

    @Test
    public void restaurantListFollowsTheCustomizationOrTheAppsOwnColours() throws Exception {
        MainActivity activity = TestApp.launch();
        TestApp.launchToRestaurantList(activity);
        // With the default data the list's container takes the customization colour.
        assertEquals(Color.parseColor("#1B5E20"), background(activity));

        withData("Customization", null, () -> {
            // The second activity is built directly; the backend and Facebook provider set up by
            // launch above stay in place, and it reads the data with Customization removed.
            MainActivity plain = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
            TestApp.launchToRestaurantList(plain);
            assertEquals(ContextCompat.getColor(plain, R.color.customization_top_color), background(plain));
        });
    }

    private static int background(MainActivity activity) {
        // Expects the container's background to be a plain ColorDrawable; any other drawable makes
        // the cast throw.
        return ((ColorDrawable) activity.findViewById(R.id.containerRl).getBackground()).getColor();
    }
}
