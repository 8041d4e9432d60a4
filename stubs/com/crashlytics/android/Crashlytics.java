/*
 * Stand-in for the Crashlytics SDK, which can't be had here: breadcrumb messages go to
 * android.util.Log under the tag "Crashlytics".
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private static volatile boolean started;

    @Override
    protected void onStart(Context context) {
        started = true;
    }

    /** Logs a breadcrumb; before Fabric.with has started Crashlytics it is logged as a warning. */
    public static void log(String message) {
        if (started) {
            Log.i(TAG, message);
        } else {
            Log.w(TAG, "Crashlytics is not started by Fabric.with yet; message: " + message);
        }
    }
}
