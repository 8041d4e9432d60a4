package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.os.Bundle;

/**
 * Records screen views and user events in the log. The events that reach Firebase are the ones
 * MixpanelHelper sends, which most call sites pair with these.
 */
public class AnalyticsHelper {

    private static final String TAG = "Analytics";
    private static AnalyticsHelper instance;

    private AnalyticsHelper() {
    }

    /**
     * The context is not kept: nothing here needs one.
     */
    public static synchronized AnalyticsHelper getInstance(Context context) {
        // Synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new AnalyticsHelper();
        }
        return instance;
    }

    public void sendScreenName(String screenName) {
        IWLogs.i(TAG, "screen: " + screenName);
    }

    /**
     * An event with one property; the value may be null.
     */
    public void logEvent(String event, String key, String value) {
        Bundle params = new Bundle();
        // Bundle accepts a null value, and the log line then shows "key = null".
        params.putString(key, value);
        logEvent(event, params);
    }

    /**
     * An event with optional properties (null for none).
     */
    public void logEvent(String event, Bundle params) {
        // For example: "event: order; total = 12.5; method = card".
        StringBuilder line = new StringBuilder("event: ").append(event);
        if (params != null) {
            // Keys come out in the Bundle's own order, not the order they were put in.
            for (String key : params.keySet()) {
                line.append("; ").append(key).append(" = ").append(params.get(key));
            }
        }
        IWLogs.i(TAG, line.toString());
    }
}
