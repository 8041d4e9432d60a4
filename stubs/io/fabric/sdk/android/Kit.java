/*
 * Stand-in for Fabric's Kit type, which can't be had here: a service that Fabric.with starts.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    /** Called once by {@link Fabric#with} with the application context. */
    protected abstract void onStart(Context context);
}
