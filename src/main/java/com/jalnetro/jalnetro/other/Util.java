/*
 * Static helpers for an Android app: styled confirmation dialogs, keyboard control, price and
 * cents formatting, conversion of times and dates to and from milliseconds, and a few string
 * checks. The dialog builders share one static field, ANY_DIALOG. Most builders dismiss it if it
 * is still showing, create and show a new dialog that cannot be cancelled, restyle its title,
 * message and buttons, and store the new dialog so the next call can replace it. Price helpers
 * treat amounts as whole cents scaled by 100, and getFormattedPrice reads the currency and country
 * rule from the application's current restaurant. Time helpers read and write "HH:mm" in GMT, so a
 * value means milliseconds since midnight.
 */
package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.jalnetro.jalnetro.R;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.jetbrains.annotations.Contract;

/**
 * Holds only static members, so the tracked dialog in ANY_DIALOG is shared by every caller in the
 * process.
 */
public final class Util {

    /**
     * Bundle key that isBundleExtrasValid checks together with the two keys below; all three must
     * be present for the extras to count as valid.
     */
    public static final String ORDERS_AT = "ORDERS_AT";

    public static final String EXTRA_DELAYED_ORDER_ID = "EXTRA_DELAYED_ORDER_ID";

    public static final String EXTRA_DELAYED_RESTAURANT_ID = "EXTRA_DELAYED_RESTAURANT_ID";

    public static final String TERMS_AND_CONDITIONS = "https://vendor-site.example/terms-and-conditions/#terms-and-conditions";

    public static final String PRIVACY_POLICY = "https://vendor-site.example/terms-and-conditions/#privacy-policy";

    public static final String ALLERGENS_SITE = "https://vendor-assets.example/german-allergies/List%20allergens.pdf";

    /**
     * Country ids compared with the restaurant's getCountryId() in getExamplesZipCodes; any other
     * id yields no example text.
     */
    private static final int DENMARK = 1;

    private static final int GREAT_BRITAIN = 3;

    private static final int IRELAND = 4;

    // Card payment
    public static final int CARD_PAYMENT_METHOD_TYPE = 0;

    // By cash
    public static final int CASH_PAYMENT_METHOD_TYPE = 1;

    // Payment by Mobile Pay
    public static final int MOBILEPAY_PAYMENT_METHOD_TYPE = 2;

    // Payment by PayPal
    public static final int PAYPAL_PAYMENT_METHOD_TYPE = 3;

    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000 = 86,400,000); millisTimeToStr uses it to shift
     * a time one day forward or back.
     */
    public static final int DATE_LENGTH = 24 * 60 * 60 * 1000;

    // Number of decimal places for cents
    private static int CENTS_SCALE = 2;

    // 10 to the power of CENTS_SCALE
    private static int CENTS_POW = 100;

    /**
     * Last dialog stored by the tracked builders, each of which dismisses it first if it is still
     * showing, so at most one tracked dialog is visible at a time.
     */
    private static AlertDialog ANY_DIALOG;

    /**
     * Fixed two-decimal pattern with US symbols, so the decimal separator is always a dot whatever
     * the device locale; priceInCentsToString reuses this one instance.
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

    public static final int BLUE = 100;

    public static final int RED = 101;

    //Special Offer types

    //Free delivery
    public static final long SPECIAL_OFFER_FREE_DELIVERY = 1;

    //Discount
    public static final long SPECIAL_OFFER_DISCOUNT = 2;

    /**
     * Does nothing when either argument is null or the input method service is unavailable. The
     * view's window token targets the window that holds the view, and flag 0 hides the keyboard
     * however it was shown.
     */
    public static void hideKeyboard(final Context context, final View view) {
        if (view == null || context == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows a tracked dialog whose title and both buttons use textColor, and replaces any tracked
     * dialog still on screen.
     */
    public static void showDialog(String title, String message, Context context, DialogInterface.OnClickListener positiveListener, String positiveText, DialogInterface.OnClickListener negativeListener, String negativeText, int textColor) {
        ANY_DIALOG = buildDialog(title, message, context, positiveListener, positiveText, negativeListener, negativeText, textColor);
    }

    public static void showDialog(String title,
                                  String message,
                                  Context context,
                                  DialogInterface.OnClickListener positiveListener,
                                  String positiveText,
                                  DialogInterface.OnClickListener negativeListener,
                                  String negativeText) {
        // Theme colour resource applied to the title and both buttons.
        int red = context.getResources().getColor(R.color.iwaiter_theme_color_3);
        ANY_DIALOG = buildDialog(title,
                message,
                context,
                positiveListener,
                positiveText,
                negativeListener,
                negativeText,
                red);
    }

    /**
     * Builds the same dialog as showDialog, and buildDialog still dismisses any tracked dialog.
     * The result is not stored in ANY_DIALOG, so a later dialog call will not dismiss this one.
     */
    public static void showRestInfoDialog(String title, String message, Context context, DialogInterface.OnClickListener positiveListener, String positiveText, DialogInterface.OnClickListener negativeListener, String negativeText) {
        int red = context.getResources().getColor(R.color.iwaiter_theme_color_3);
        buildDialog(title, message, context, positiveListener, positiveText, negativeListener, negativeText, red);
    }

    /**
     * The dialog cannot be cancelled by back press or an outside tap, so it closes only through
     * its buttons or a later dismiss.
     */
    private static AlertDialog buildDialog(String title, String message, Context context, DialogInterface.OnClickListener positiveListener, String positiveText, DialogInterface.OnClickListener negativeListener, String negativeText, int colorText) {
        // Dismisses only while the dialog is showing; a dialog already closed by its buttons stays
        // referenced until the next one replaces it.
        if (ANY_DIALOG != null && ANY_DIALOG.isShowing()) {
            ANY_DIALOG.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Uses a custom title view instead of setTitle so the font, centring, padding and colour
        // can be set; setTextSize takes sp and setPadding takes pixels.
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(0, 15, 0, 15);
            titleView.setTextSize(20);
            titleView.setTextColor(colorText);
            builder.setCustomTitle(titleView);
        }

        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener);

        // The message view and buttons exist only once the dialog is shown, so all restyling comes
        // after show(); earlier, findViewById would return null and the null checks would skip the
        // styling.
        AlertDialog dialog = builder.create();
        dialog.show();

        TextView textView = dialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setTypeface(IWaiterFonts.get(context).getRobotoRegular());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16);
        }

        // In the framework dialog layout, button1 is the positive button and button2 the negative
        // one.
        Button btnPositive = dialog.findViewById(android.R.id.button1);
        if (btnPositive != null) {
            btnPositive.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
            btnPositive.setTextColor(colorText);
            btnPositive.setTextSize(16);
        }

        Button btnNegative = dialog.findViewById(android.R.id.button2);
        if (btnNegative != null) {
            btnNegative.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
            btnNegative.setTextColor(colorText);
            btnNegative.setTextSize(16);
        }

        return dialog;
    }

    /**
     * Tracked dialog that differs from showDialog by a smaller title with side padding and a
     * positive button in a separate red resource.
     */
    public static void showDialogForRemoveCard(String title, String message, Context context, DialogInterface.OnClickListener positiveListener, String positiveText, DialogInterface.OnClickListener negativeListener, String negativeText) {
        int red = context.getResources().getColor(R.color.iwaiter_theme_color_3);
        ANY_DIALOG = buildDialogForRemoveCard(title, message, context, positiveListener, positiveText, negativeListener, negativeText, red);
    }

    private static AlertDialog buildDialogForRemoveCard(String title, String message, Context context, DialogInterface.OnClickListener positiveListener, String positiveText, DialogInterface.OnClickListener negativeListener, String negativeText, int colorText) {
        if (ANY_DIALOG != null && ANY_DIALOG.isShowing()) {
            ANY_DIALOG.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(10, 15, 10, 15);
            titleView.setTextSize(18);
            titleView.setTextColor(colorText);
            builder.setCustomTitle(titleView);
        }

        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        TextView textView = alertDialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setTypeface(IWaiterFonts.get(context).getRobotoRegular());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16);
        }

        // The confirming (removing) button is shown in red
        Button btnPositive = alertDialog.findViewById(android.R.id.button1);
        if (btnPositive != null) {
            btnPositive.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
            btnPositive.setTextColor(context.getResources().getColor(R.color.iwaiter_closed_red));
            btnPositive.setTextSize(16);
        }

        Button btnNegative = alertDialog.findViewById(android.R.id.button2);
        if (btnNegative != null) {
            btnNegative.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
            btnNegative.setTextColor(colorText);
            btnNegative.setTextSize(16);
        }

        // Also assigned by showDialogForRemoveCard; both hold the same instance.
        ANY_DIALOG = alertDialog;
        return alertDialog;
    }

    /**
     * colorText colours only the positive button; the title and the negative button use the theme
     * colour resource passed as the warning colour.
     */
    public static void showWarningDialog(String title,
                                         String message,
                                         Context context,
                                         DialogInterface.OnClickListener positiveListener,
                                         String positiveText,
                                         DialogInterface.OnClickListener negativeListener,
                                         String negativeText,
                                         int colorText) {
        int red = context.getResources().getColor(R.color.iwaiter_theme_color_3);
        ANY_DIALOG = buildRecoveryPasswordWarningDialog(title,
                message,
                context,
                positiveListener,
                positiveText,
                negativeListener,
                negativeText,
                red,
                colorText);
    }

    private static AlertDialog buildRecoveryPasswordWarningDialog(String title,
                                                                  String message,
                                                                  Context context,
                                                                  DialogInterface.OnClickListener positiveListener,
                                                                  String positiveText,
                                                                  DialogInterface.OnClickListener negativeListener,
                                                                  String negativeText,
                                                                  int warningColor,
                                                                  int positiveColor) {
        if (ANY_DIALOG != null && ANY_DIALOG.isShowing()) {
            ANY_DIALOG.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(0, 15, 0, 15);
            titleView.setTextSize(20);
            titleView.setTextColor(warningColor);
            builder.setCustomTitle(titleView);
        }

        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener);

        AlertDialog dialog = builder.create();
        dialog.show();

        TextView textView = dialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setTypeface(IWaiterFonts.get(context).getRobotoRegular());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16);
        }

        Button btnPositive = dialog.findViewById(android.R.id.button1);
        if (btnPositive != null) {
            btnPositive.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
            btnPositive.setTextColor(positiveColor);
            btnPositive.setTextSize(16);
        }

        Button btnNegative = dialog.findViewById(android.R.id.button2);
        if (btnNegative != null) {
            btnNegative.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
            btnNegative.setTextColor(warningColor);
            btnNegative.setTextSize(16);
        }

        ANY_DIALOG = dialog;
        return dialog;
    }

    /**
     * Unlike the tracked builders, this neither dismisses ANY_DIALOG nor stores its result, so it
     * can appear over a tracked dialog and the caller must close it. The title is black, the
     * message grey and both buttons use colorText.
     */
    public static AlertDialog createDeliveryCollectionInfoMessage(String title, String message, Context context, DialogInterface.OnClickListener positiveListener, String positiveText, DialogInterface.OnClickListener negativeListener, String negativeText, int colorText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(0, 15, 0, 15);
            titleView.setTextSize(20);
            titleView.setTextColor(context.getResources().getColor(R.color.iwaiter_black));
            builder.setCustomTitle(titleView);
        }

        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener);

        AlertDialog dialog = builder.create();
        dialog.show();

        TextView textView = dialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setTypeface(IWaiterFonts.get(context).getRobotoRegular());
            textView.setTextColor(context.getResources().getColor(R.color.menu_grey));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16);
        }

        Button btnPositive = dialog.findViewById(android.R.id.button1);
        if (btnPositive != null) {
            btnPositive.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
            btnPositive.setTextColor(colorText);
            btnPositive.setTextSize(16);
        }

        Button btnNegative = dialog.findViewById(android.R.id.button2);
        if (btnNegative != null) {
            btnNegative.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
            btnNegative.setTextColor(colorText);
            btnNegative.setTextSize(16);
        }

        return dialog;
    }

    /**
     * Tracked dialog styled in plain black throughout; it returns the same instance it stores in
     * ANY_DIALOG.
     */
    public static AlertDialog buildDialogWhereDoWeDeliver(
            String title,
            String message,
            Context context,
            DialogInterface.OnClickListener positiveListener,
            String positiveText,
            DialogInterface.OnClickListener negativeListener,
            String negativeText
    ) {
        if (ANY_DIALOG != null && ANY_DIALOG.isShowing()) {
            ANY_DIALOG.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColor(Color.BLACK);
            titleView.setPadding(0, 15, 0, 15);
            titleView.setTextSize(20);
            builder.setCustomTitle(titleView);
        }

        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener);

        AlertDialog dialog = builder.create();
        dialog.show();

        TextView textView = dialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setTypeface(IWaiterFonts.get(context).getRobotoRegular());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16);
        }

        Button btnPositive = dialog.findViewById(android.R.id.button1);
        if (btnPositive != null) {
            btnPositive.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
            btnPositive.setTextColor(Color.BLACK);
            btnPositive.setTextSize(16);
        }

        Button btnNegative = dialog.findViewById(android.R.id.button2);
        if (btnNegative != null) {
            btnNegative.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
            btnNegative.setTextColor(Color.BLACK);
            btnNegative.setTextSize(16);
        }

        ANY_DIALOG = dialog;
        return ANY_DIALOG;
    }

    /**
     * True only when extras is non-null and contains all three keys; values are not checked, so a
     * key mapped to null still passes.
     */
    public static boolean isBundleExtrasValid(Bundle extras) {
        return !(extras == null || !extras.containsKey(EXTRA_DELAYED_ORDER_ID) || !extras.containsKey(EXTRA_DELAYED_RESTAURANT_ID) || !extras.containsKey(ORDERS_AT));
    }

    /**
     * Focus is requested first so the input method has this view as its target. Unlike
     * hideKeyboard, a null view or context is not guarded and throws.
     */
    public static void showKeyboardAndFocusOnView(final Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Joins two zero-padded parts, so 9 and 5 give "09:05". A part of three or more characters
     * comes back null, and the concatenation prints it as the text null.
     */
    public static String getFormattedTime(int hour, int minute) {
        return getFormattedNumber(hour) + ":" + getFormattedNumber(minute);
    }

    /**
     * Pads a single character with a leading zero: 7 → "07" and 12 → "12". -5 stays "-5" because
     * it already has two characters, and 100 → null.
     */
    private static String getFormattedNumber(int number) {
        String result = Integer.toString(number);

        if (result.length() == 0 || result.length() > 2) {
            return null;
        }

        if (result.length() == 1) {
            result = "0" + result;
        }

        return result;
    }

    /**
     * Builds a fresh US-locale format with pattern 0.00 on each call, so 3.5 → "3.50" and 2 →
     * "2.00". Extra digits round half-even, the DecimalFormat default, so 1.125 → "1.12".
     */
    public static String priceToString(double price) {
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("0.00");
        return format.format(price);
    }

    /**
     * Divides by CENTS_POW and formats with the shared dot-separated format: 1250 → "12.50" and 5
     * → "0.05".
     */
    public static String priceInCentsToString(double priceInCents) {
        return DECIMAL_FORMAT.format(priceInCents / (double) CENTS_POW);
    }

    /**
     * Drops trailing zeroes, so 1250 → "12.5" and 1200 → "12". This format uses the default
     * locale's symbols, so unlike priceInCentsToString the separator may be a comma.
     */
    public static String priceInCentsToStringWithoutTrailingZeroes(double priceInCents) {
        DecimalFormat format = new DecimalFormat("0.##");
        return format.format(priceInCents / (double) CENTS_POW);
    }

    /**
     * The int cast truncates fractional cents toward zero and saturates values beyond the int
     * range. The integer is then read as an unscaled value with scale CENTS_SCALE: 1250.7 → 1250 →
     * 12.50 → 12.5.
     */
    public static double centsToDouble(double cents) {
        BigInteger bigCents = BigInteger.valueOf((int) cents);
        BigDecimal bigDecimal = new BigDecimal(bigCents, CENTS_SCALE);
        return bigDecimal.doubleValue();
    }

    /**
     * Multiplies by CENTS_POW and rounds to the nearest whole cent, returned as a float: 12.34f ×
     * 100 is just under 1234 in float arithmetic and rounds to 1234.0.
     */
    public static float doubleToCents(float price) {
        return Math.round(price * CENTS_POW);
    }
    /**
     * Returns an empty string when the application has no current restaurant. Otherwise a Danish
     * restaurant puts the currency after the amount with a space ("12.50 kr"), and any other
     * restaurant puts it directly before ("£12.50").
     */
    @NonNull
    public static String getFormattedPrice(double price) {
        String priceText = "";

        if (IWaiterApplication.getInstance().getRestaurantBean() != null) {
            String currency = IWaiterApplication.getInstance().getRestaurantBean().getCurrency();

            if (RestaurantUtils.isDanishRestaurant(IWaiterApplication.getInstance().getRestaurantBean())) {
                priceText = priceToString(price) + " " + currency;
            } else {
                priceText = currency + priceToString(price);
            }
        }

        return priceText;
    }

    /**
     * Same layout rule as the overload above, but the caller supplies the currency and the country
     * flag, so no application state is read.
     */
    @NonNull
    public static String getFormattedPrice(double price, String currency, boolean isDanishRest) {
        String priceText = "";

        if(isDanishRest){
            priceText = priceToString(price) + " " + currency;
        } else {
            priceText = currency + priceToString(price);
        }

        return priceText;
    }

    /**
     * One-line diagnostic text: a fixed app version and build number, OS release and API level,
     * device model and brand, then the current time of day formatted through millisTimeToStr.
     */
    public static StringBuilder getDevInfo() {
        return new StringBuilder()
                .append(String.format("Version %s(build %d); ",
                        "6.12.0",
                        567))
                .append(String.format("Android %s, API %d; ",
                        Build.VERSION.RELEASE,
                        Build.VERSION.SDK_INT))
                .append("Device Model: ").append(Build.MODEL)
                .append("(").append(Build.BRAND).append(") ")
                .append("User time: ").append(millisTimeToStr(RestaurantUtils.getTimeNowMils()));
    }

    /**
     * Treats null, whitespace-only text and the literal word null in any letter case as empty, so
     * "  " and "NULL" both return true.
     */
    public static boolean isEmptyProfileString(String token) {
        return (token == null
                || "".equals(token.replaceAll("\\s+", ""))
                || "null".equals(token.toLowerCase()));
    }

    /**
     * Returns false as written, so isLiveBuild depends only on isScreenGrab.
     */
    private static boolean isDebugBuild() {
        return false;
    }


    /**
     * Reads the value as milliseconds since midnight and formats it in GMT so no zone offset is
     * added. A negative value gains one day and a value past one day loses one, once: -3,600,000 →
     * 82,800,000 → "23:00", and 90,000,000 → 3,600,000 → "01:00".
     */
    public static String millisTimeToStr(int millisTime) {
        if (millisTime < 0) {
            millisTime += DATE_LENGTH;
        } else if (millisTime > DATE_LENGTH) {
            millisTime -= DATE_LENGTH;
        }

        DateFormat dateFormat = new SimpleDateFormat("HH:mm");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        return dateFormat.format(new Date(millisTime));
    }

    /**
     * Inverse of millisTimeToStr: "09:30" parses in GMT on the epoch day to 34,200,000. Null or
     * empty input, or text that fails to parse, returns 0, which also reads as midnight. The
     * parser is lenient by default, so "25:00" gives 90,000,000.
     */
    public static int parseTime(String time) {

        if (TextUtils.isEmpty(time)) {
            return 0;
        }

        SimpleDateFormat simpleDate = new SimpleDateFormat("HH:mm");
        simpleDate.setTimeZone(TimeZone.getTimeZone("GMT"));

        long millisTime = 0L;
        try {
            millisTime = simpleDate.parse(time).getTime();
        } catch (ParseException e) {
            IWLogs.e("ParseTime", "Could not parse time: " + time);
            e.printStackTrace();

        }
        return (int) millisTime;
    }

    /**
     * Parses a yyyy-MM-dd date to the milliseconds of its midnight in GMT; empty or unparseable
     * input returns 0.
     */
    public static long parseClosingTime(String date) {

        if (TextUtils.isEmpty(date)) {
            return 0L;
        }

        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        simpleDate.setTimeZone(TimeZone.getTimeZone("GMT"));

        long millis = 0L;
        try {
            millis = simpleDate.parse(date).getTime();
        } catch (ParseException e) {
            IWLogs.e("ParseTime", "Could not parse time: " + date);
            e.printStackTrace();

        }
        return millis;
    }

    /**
     * Unlike parseClosingTime, no time zone is set, so the date is read at midnight in the
     * device's default zone. Empty or unparseable input returns the current moment rather than a
     * fixed value.
     */
    public static Date parseDate(String date) {
        Date parsedDate = new Date();

        if (TextUtils.isEmpty(date)) {
            return parsedDate;
        }

        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        try {
            parsedDate = simpleDate.parse(date);
        } catch (ParseException e) {
            IWLogs.e("ParseTime", "Could not parse time: " + date);
            e.printStackTrace();

        }
        return parsedDate;
    }

    /**
     * Formats epoch milliseconds as dd/MM/yyyy in GMT, so near midnight the day shown can differ
     * from the device's local day. Any formatting exception yields an empty string.
     */
    public static String parseDateToString(long date) {
        SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        simpleDate.setTimeZone(TimeZone.getTimeZone("GMT"));

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        try {
            return simpleDate.format(cal.getTime());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Seven localized names starting with Monday, so index 0 is Monday and index 6 is Sunday.
     */
    public static List<String> daysOfWeek(@NonNull Context context) {
        List<String> list = new ArrayList<>();
        list.add(context.getString(R.string.monday));
        list.add(context.getString(R.string.tuesday));
        list.add(context.getString(R.string.wednesday));
        list.add(context.getString(R.string.thursday));
        list.add(context.getString(R.string.friday));
        list.add(context.getString(R.string.saturday));
        list.add(context.getString(R.string.sunday));

        return list;
    }

    /**
     * getRestaurantBean() is dereferenced directly, so a current restaurant is required; country
     * ids other than the three constants return an empty string.
     */
    public static String getExamplesZipCodes(IWaiterApplication instance) {
        String examplesZipCodeStr = "";
        int countryID = instance.getRestaurantBean().getCountryId();
        switch (countryID) {
            case DENMARK:
                examplesZipCodeStr =  instance.getString(R.string.zip_code_partial_match_zip_code_examples_denmark);
                break;
            case GREAT_BRITAIN:
                examplesZipCodeStr =  instance.getString(R.string.zip_code_partial_match_zip_code_examples_great_britain);
                break;
            case IRELAND:
                examplesZipCodeStr =  instance.getString(R.string.zip_code_partial_match_zip_code_examples_ireland);
                break;

        }

        return examplesZipCodeStr;
    }

    /**
     * Login is needed when the stored token counts as empty under isEmptyProfileString;
     * isScreenGrab returns false, so the token alone decides.
     */
    public static boolean isNeedLogin(final Context context) {
        return (isEmptyProfileString(ProfileUtils.getProfileIWaiterToken(context)) && !isScreenGrab());
    }

    public static boolean isScreenGrab() {
        return false;
    }

    /**
     * True as written, since both checks return false.
     */
    public static boolean isLiveBuild() {
        return !isScreenGrab() && !isDebugBuild();
    }

    /**
     * For each section, bolds only its first case-insensitive match in fullText, with both texts
     * lowercased under Locale.US. Empty, blank or unmatched sections are skipped, and every entry
     * must be non-null because length() is called on it. Example: "Order Now" with "now" bolds
     * indices 6 to 9, end exclusive.
     */
    public static SpannableStringBuilder makeSectionOfTextBold(String fullText, String... sectionString) {

        SpannableStringBuilder builder = new SpannableStringBuilder(fullText);

        for (String s : sectionString) {
            if (s.length() <= 0 || s.trim().equals("")) {
                continue;
            }

            String lowercaseSectionText = fullText.toLowerCase(Locale.US);
            String lowercaseTextToBold = s.toLowerCase(Locale.US);

            int startIndex = lowercaseSectionText.indexOf(lowercaseTextToBold);
            int endIndex = startIndex + lowercaseTextToBold.length();

            if (startIndex < 0 || endIndex < 0) {
                continue;
            }

            builder.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, 0);
        }

        return builder;
    }

    /**
     * Null or empty input returns false without touching the pattern; otherwise the whole sequence
     * must match the platform email pattern, not just part of it.
     */
    @Contract("null -> false")
    public static boolean isValidEmail(CharSequence target) {
        if (target == null || target.length() <= 0) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline, so 10 dp at 480 dpi gives 30 px; the result
     * is not rounded.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Digests the string's bytes in the platform default charset and writes each byte as two
     * lower-case hex digits, giving 32 characters. Returns an empty string only if MD5 is
     * unavailable, and a null argument throws.
     */
    public static String getMD5(String pw) {
        byte[] uniqueKey = null;
        byte[] hash = null;
        try {
            uniqueKey = pw.getBytes();
            hash = MessageDigest.getInstance("MD5").digest(uniqueKey);
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xFF maps a negative byte into 0–255, so -1 gives "ff" rather than
                // "ffffffff"; the loop below pads a single digit, so 0x0A's "a" becomes "0a".
                String hex = Integer.toHexString(0xFF & b);
                while (hex.length() < 2)
                    hex = "0" + hex;
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
