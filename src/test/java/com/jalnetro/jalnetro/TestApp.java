package com.jalnetro.jalnetro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.network.NetworkService;

import org.robolectric.Robolectric;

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

    private static BackendServer server;

    private TestApp() {
    }

    /** Starts the backend once for the JVM and points a fresh NetworkService at it. */
    public static synchronized BackendServer backend() throws Exception {
        if (server == null) {
            server = BackendServer.start();
        }
        NetworkService.SERVER_START_POINT = server.baseUrl();
        // NetworkService keeps the first context it gets; each test has its own application.
        Field instance = NetworkService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return server;
    }

    /** Starts the app as the launcher does, after the host's part (content providers). */
    public static MainActivity launch() throws Exception {
        backend();
        Robolectric.setupContentProvider(FacebookInitProvider.class);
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
        synchronized (data) {
            return data.getAsJsonObject("Families").getAsJsonObject("1").getAsJsonArray("Restaurants").deepCopy();
        }
    }

    /** Launches the app and waits for the restaurant list. */
    public static RecyclerView launchToRestaurantList(MainActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.restaurantsListView);
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("The awaited screen state never came");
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
