/*
 * Stand-in for the Fabric SDK, which can't be had here: with() starts the given kits and logs it to
 * android.util.Log.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {

    private static final String TAG = "Fabric";

    private Fabric() {
    }

    /**
     * Returns nothing, unlike Fabric's with, which returns the Fabric instance.
     */
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.onStart(context.getApplicationContext());
            Log.i(TAG, "Started " + kit.getClass().getName());
        }
    }
}
