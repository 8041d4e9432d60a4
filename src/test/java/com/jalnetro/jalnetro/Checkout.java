package com.jalnetro.jalnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.OrderPlacedFragment;

import java.time.Duration;

/** Steps from the menu to the payment sheet, shared by the payment tests. */
final class Checkout {

    private Checkout() {
    }

    /** Puts the dish into the basket count times (the demo user signed in or not) and opens it. */
    static MainActivity basket(String restaurant, String category, String dish, int count, boolean signIn)
            throws Exception {
        MainActivity activity = TestApp.openMenu(restaurant);
        if (signIn) {
            TestApp.loginDemoUser(activity);
        }
        View menu = activity.findViewById(R.id.menu_categories_lv);
        TestApp.click(menu, category);
        // Waits until the category has opened, because its dishes cannot be clicked before they
        // appear.
        TestApp.idleUntil(() -> TestApp.visibleTexts(menu).contains(dish));
        // Each click adds one more of the dish.
        for (int i = 0; i < count; i++) {
            TestApp.click(menu, dish);
        }
        activity.getBasketWithPriceRl().performClick();
        awaitBasket(activity);
        return activity;
    }

    static void awaitBasket(MainActivity activity) throws Exception {
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof NewOrderFragment
                && TestApp.screen(activity).getView() != null);
    }

    /** Presses Pay and waits until the sheet has listed the methods and grown to its size. */
    static RecyclerView pay(MainActivity activity) throws Exception {
        TestApp.click(TestApp.screen(activity).getView(), "Pay");
        RecyclerView[] list = new RecyclerView[1];
        // Waits for the list to exist and to hold at least one method.
        TestApp.idleUntil(() -> (list[0] = activity.findViewById(R.id.payment_methods_rc)) != null
                && list[0].getAdapter().getItemCount() > 0);
        // One more second lets the sheet finish growing before rows are tapped.
        advance(1);
        return list[0];
    }

    /** Taps the sheet's row with the name as a finger does: the rows take touches, not clicks. */
    static void choose(MainActivity activity, String method) {
        RecyclerView list = activity.findViewById(R.id.payment_methods_rc);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (TestApp.visibleTexts(row).contains(method)) {
                // Both events share one down time, making one gesture that lasts 50 ms.
                long now = SystemClock.uptimeMillis();
                // getX and getY are relative to the list, which is the coordinate space of the
                // list's own touch events.
                float x = row.getX() + row.getWidth() / 2f;
                float y = row.getY() + row.getHeight() / 2f;
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        throw new AssertionError("No " + method + " in " + TestApp.visibleTexts(list));
    }

    /** Lets the main looper's clock run on, for animations and timers. */
    static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static boolean progressShown(MainActivity activity) {
        return activity.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The demo user's live data in the backend (change it under a lock on the data). */
    static JsonObject demoUser() throws Exception {
        JsonObject data = TestApp.backend().data();
        // The lock is released on return, so callers that change the user must take it again.
        synchronized (data) {
            return data.getAsJsonArray("Users").get(0).getAsJsonObject();
        }
    }

    /** A copy of the demo user's stored orders. */
    static JsonArray orders() throws Exception {
        synchronized (TestApp.backend().data()) {
            // A deep copy stays stable to read after the lock is released, while the backend keeps
            // changing the original.
            return demoUser().getAsJsonArray("Orders").deepCopy();
        }
    }

    /** Waits for screen 13 and returns the one order stored since there were before. */
    static JsonObject awaitPlacedOrder(MainActivity activity, int before) throws Exception {
        TestApp.idleUntil(() -> TestApp.screen(activity) instanceof OrderPlacedFragment
                && TestApp.screen(activity).getView() != null);
        assertTrue(TestApp.visibleTexts(TestApp.screen(activity).getView())
                .contains("Thank you! The restaurant has received your order."));
        JsonArray orders = orders();
        // Exactly one order more: none lost and none stored twice.
        assertEquals(before + 1, orders.size());
        // The newest order is the last one in the array.
        return orders.get(orders.size() - 1).getAsJsonObject();
    }
}
