package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;

/**
 * The family's branding. Colours come from the customization the server sent, where it gives
 * one, and otherwise from the app's customization_* colours; images come from the app's own
 * resources. The bean may be null (customization not loaded).
 */
public class AppCustomizationUtils {

    private static final String TAG = "AppCustomizationUtils";

    /** Colour of banners and badges. */
    public static int getBannerColor(Context context, AppCustomizationBean bean) {
        // Each call parses the string again, so keep the int if it is needed many times.
        return color(context, bean == null ? null : bean.getBannerColor(), R.color.customization_banner_color);
    }

    /** Colour of text drawn on the brand colours. */
    public static int getTextColor(Context context, AppCustomizationBean bean) {
        return color(context, bean == null ? null : bean.getTextColor(), R.color.customization_text_color);
    }

    /** The primary brand colour: buttons, switches, the basket. */
    public static int getTopCustomizationColor(Context context, AppCustomizationBean bean) {
        return color(context, bean == null ? null : bean.getTopCustomizationColor(), R.color.customization_top_color);
    }

    /**
     * The basket icon in the primary brand colour; a new drawable on each call, so callers may
     * change it freely.
     */
    public static Drawable getBasketImage(Context context, AppCustomizationBean bean) {
        // mutate() keeps the tint off other drawables from ic_basket, which otherwise share one
        // state.
        Drawable basket = ContextCompat.getDrawable(context, R.drawable.ic_basket).mutate();
        // SRC_IN keeps the icon's shape and alpha and replaces the colour of every pixel.
        basket.setColorFilter(getTopCustomizationColor(context, bean), PorterDuff.Mode.SRC_IN);
        return basket;
    }

    /** Fills a branded screen with the primary brand colour, on which the text colour reads. */
    public static void implementBackground(Context context, AppCustomizationBean bean, View container) {
        container.setBackgroundColor(getTopCustomizationColor(context, bean));
    }

    /** Shows the family logo, which the app carries as a resource. */
    public static void implementLogo(Context context, AppCustomizationBean bean, ImageView logo) {
        logo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.family_logo));
    }

    /** A "#RRGGBB" / "#AARRGGBB" value, or the app's colour when it is missing or malformed. */
    private static int color(Context context, String value, int defaultColorRes) {
        // Blank and whitespace-only values fall back just like null.
        if (value != null && !value.trim().isEmpty()) {
            try {
                // Trimmed first, because " #FF0000" would otherwise throw. parseColor also accepts
                // colour names such as "red".
                return Color.parseColor(value.trim());
            } catch (IllegalArgumentException e) {
                // Reached for values such as "#F00" or "FF0000" without '#'. Logged only, and the
                // app colour is used instead.
                IWLogs.w(TAG, "Bad colour in app customization: " + value);
            }
        }
        return ContextCompat.getColor(context, defaultColorRes);
    }
}
