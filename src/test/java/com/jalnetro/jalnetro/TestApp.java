package com.jalnetro.jalnetro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.beans.requests.LoginV2RequestBean;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.ProfileUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * Joins the app to the backend stand-in the way a device joins it to the real backend, and lets
 * the paused main looper run until a screen reaches the awaited state.
 */
public final class TestApp {

    /**
     * Started once per JVM and shared by every test, so a test that changes the backend data must
     * put it back.
     */
    private static BackendServer server;

    private TestApp() {
    }

    /** Starts the backend once for the JVM and points a fresh NetworkService at it. */
    public static synchronized BackendServer backend() throws Exception {
        // The method is synchronized, so concurrent first calls still start only one server.
        if (server == null) {
            server = BackendServer.start();
        }
        // Reassigned on every call, before the cached instance is dropped below.
        NetworkService.SERVER_START_POINT = server.baseUrl();
        // NetworkService keeps the first context it gets; each test has its own application.
        Field instance = NetworkService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, hence the null target. The next getInstance builds a new service
        // with the current test's context.
        instance.set(null, null);
        return server;
    }

    /** Starts the app as the launcher does, after the host's part (content providers). */
    public static MainActivity launch() throws Exception {
        backend();
        // The provider is set up before the activity is built, in the same order the platform runs
        // content providers before any activity.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Each test has a new application, which registers its FirebaseApp anew; the registry is
     * process-wide, so the last test's one goes first.
     */
    public static void clearFirebase() {
        FirebaseApp.clearInstancesForTest();
    }

    /** The family's restaurants in the backend data. */
    public static JsonArray restaurantsData() throws Exception {
        JsonObject data = backend().data();
        // Reads lock the shared data object, the same lock the other readers here take. deepCopy
        // returns a snapshot that later backend writes leave unchanged.
        synchronized (data) {
            return data.getAsJsonObject("Families").getAsJsonObject("1").getAsJsonArray("Restaurants").deepCopy();
        }
    }

    /** A copy of the backend's user with the email, or null. */
    public static JsonObject backendUser(String email) throws Exception {
        JsonObject data = backend().data();
        synchronized (data) {
            for (JsonElement user : data.getAsJsonArray("Users")) {
                // The first user whose Email matches wins. A user without an Email entry makes
                // this throw.
                if (email.equals(user.getAsJsonObject().get("Email").getAsString())) {
                    return user.getAsJsonObject().deepCopy();
                }
            }
        }
        return null;
    }

    /** Registers and signs in a new user, who agrees to all contact channels or to none; returns the email. */
    public static String registerUser(boolean optIn) throws Exception {
        // nanoTime keeps the address unique across tests sharing the one backend, so registration
        // never meets an already registered email.
        String email = "new" + System.nanoTime() + "@example.com";
        LoginV2RequestBean registration = new LoginV2RequestBean(email, "Pass1234", 1);
        registration.setOptIn(optIn);
        // Resets the service so getInstance below binds to this test's application.
        backend();
        // Blocks this thread until the first answer arrives. A failed request throws here.
        UserInfoBean user = NetworkService.getInstance(RuntimeEnvironment.getApplication()).createUser(registration).toBlocking().first();
        ProfileUtils.saveUserByUserLogin2Response(RuntimeEnvironment.getApplication(), user, false, true);
        return email;
    }

    /** Launches the app and waits for the restaurant list. */
    public static RecyclerView launchToRestaurantList(MainActivity activity) throws Exception {
        idleUntil(() -> {
            RecyclerView list = activity.findViewById(R.id.restaurantsListView);
            // An adapter with no children means the rows are not laid out yet, so both are
            // required.
            return list != null && list.getAdapter() != null && list.getChildCount() > 0;
        });
        return activity.findViewById(R.id.restaurantsListView);
    }

    /** Launches the app, picks the restaurant from the list and waits for its menu. */
    public static MainActivity openMenu(String restaurant) throws Exception {
        MainActivity activity = launch();
        launchToRestaurantList(activity);
        // The restaurant's name is a text view. click walks up to the clickable row.
        click(activity.findViewById(R.id.restaurantsListView), restaurant);
        idleUntil(() -> {
            RecyclerView menu = activity.findViewById(R.id.menu_categories_lv);
            return menu != null && menu.getChildCount() > 0;
        });
        return activity;
    }

    /** The screen that MainActivity shows. */
    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Signs the backend's demo user in through the app's own request and profile store. */
    public static void loginDemoUser(Context context) throws Exception {
        backend();
        UserInfoBean user = NetworkService.getInstance(context)
                .loginV2("demo@example.com", "Demo1234", 1).toBlocking().first();
        ProfileUtils.saveUserByUserLogin2Response(context, user, false, true);
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of 50 ms sleep give the 20 seconds. Idling before the check runs tasks
        // already posted before the condition is judged.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Answers come from other threads and post to the main looper later, so idling alone
            // would spin without waiting for them.
            Thread.sleep(50);
        }
        throw new AssertionError("The awaited screen state never came");
    }

    /** Lets answers that may still come arrive. */
    public static void settle() throws InterruptedException {
        // Always runs the full 40 × 50 ms, about 2 seconds, with no condition to stop early.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Clicks the shown view that has the text, or its nearest clickable ancestor. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("No shown view says " + text + " in " + visibleTexts(root));
        }
        // Stops at the root when no ancestor is clickable, and the root is clicked.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // A hidden view hides its whole subtree, even children that are VISIBLE themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Whole-text, case-sensitive match, first hit in depth-first order. contentEquals also
        // accepts styled text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of every shown TextView under the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out of the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
