package com.jalnetro.jalnetro.other;

import android.util.Log;

/**
 * The app's log calls in one place, so they can be redirected or silenced together.
 */
public class IWLogs {

    public static void d(String tag, String msg) {
        // String.valueOf passes a null message on as the text "null" instead of null. The same
        // holds at every level below.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
