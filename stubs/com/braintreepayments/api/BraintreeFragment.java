/*
 * Stand-in for the Braintree SDK (v3), which can't be had here (its 3-D Secure part needs the
 * Cardinal Commerce SDK, and it is a payment service): the handle the flows run on. It checks the
 * client token, holds the listeners and delivers their callbacks on the main thread, later, as the
 * real asynchronous SDK does.
 */
package com.braintreepayments.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.BraintreeListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class BraintreeFragment {

    private final AppCompatActivity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String sessionId = UUID.randomUUID().toString().replace("-", "");
    private final List<BraintreeListener> listeners = new CopyOnWriteArrayList<>();

    private BraintreeFragment(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * @param clientToken a Braintree client token: Base64 of a JSON object with a non-empty
     *                    "authorizationFingerprint"
     * @throws InvalidArgumentException for a missing activity or an empty or malformed token
     */
    public static BraintreeFragment newInstance(AppCompatActivity activity, String clientToken)
            throws InvalidArgumentException {
        if (activity == null) {
            throw new InvalidArgumentException("Activity is null");
        }
        // Only a client token passes this check; the real SDK's newInstance also takes a
        // tokenization key.
        if (!isClientToken(clientToken)) {
            throw new InvalidArgumentException("Authorization provided is invalid: " + clientToken);
        }
        return new BraintreeFragment(activity);
    }

    private static boolean isClientToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        try {
            String json = new String(Base64.decode(token, Base64.DEFAULT), StandardCharsets.UTF_8);
            return !new JSONObject(json).optString("authorizationFingerprint").isEmpty();
        } catch (IllegalArgumentException | JSONException e) {
            return false;
        }
    }

    public void addListener(BraintreeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(BraintreeListener listener) {
        listeners.remove(listener);
    }

    /** Identifies this fragment's session in the device data. */
    String getSessionId() {
        return sessionId;
    }

    /** Runs the callback on the main thread later, unless the activity is gone by then. */
    void post(Runnable callback) {
        mainHandler.post(() -> {
            if (!activity.isDestroyed()) {
                callback.run();
            }
        });
    }

    /** Delivers to each listener of the type that is registered when the callback runs. */
    <T> void postToListeners(Class<T> type, Consumer<T> callback) {
        post(() -> {
            for (BraintreeListener listener : listeners) {
                if (type.isInstance(listener)) {
                    callback.accept(type.cast(listener));
                }
            }
        });
    }

    void postError(Exception error) {
        postToListeners(BraintreeErrorListener.class, listener -> listener.onError(error));
    }
}
