/*
 * Loads the app's two typefaces from assets the first time get is called, then hands every caller
 * the same instance. get is synchronized, so concurrent first calls still build only one instance.
 * When an asset fails to load, the regular face falls back to the system default and the medium
 * face to the default bold.
 */
package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's two typefaces, loaded once from assets and shared.
 */
public class IWaiterFonts {

    /**
     * Paths are relative to the app's assets folder.
     */
    static final String ROBOTO_REGULAR_ASSET = "fonts/Roboto-Regular.ttf";
    static final String ROBOTO_MEDIUM_ASSET = "fonts/Roboto-Medium.ttf";

    /**
     * Stays null until the first get; after that it is never replaced.
     */
    private static IWaiterFonts instance;

    private final Typeface robotoRegular;
    private final Typeface robotoMedium;

    private IWaiterFonts(Context context) {
        robotoRegular = load(context, ROBOTO_REGULAR_ASSET, Typeface.DEFAULT);
        // The bold default keeps medium text heavier than regular text even when its asset is
        // missing.
        robotoMedium = load(context, ROBOTO_MEDIUM_ASSET, Typeface.DEFAULT_BOLD);
    }

    public static synchronized IWaiterFonts get(Context context) {
        if (instance == null) {
            // Only the first caller's context is used, and only through its application context;
            // contexts passed later are ignored.
            instance = new IWaiterFonts(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A missing or broken font file costs the custom look only, so the system face stands in.
     */
    private static Typeface load(Context context, String asset, Typeface fallback) {
        try {
            // createFromAsset throws a RuntimeException when the asset is missing or unreadable,
            // which the catch below turns into the fallback.
            return Typeface.createFromAsset(context.getAssets(), asset);
        } catch (RuntimeException e) {
            IWLogs.e("IWaiterFonts", "Could not load font " + asset + ": " + e.getMessage());
            return fallback;
        }
    }

    public Typeface getRobotoRegular() {
        return robotoRegular;
    }

    public Typeface getRobotoMedium() {
        return robotoMedium;
    }
}
