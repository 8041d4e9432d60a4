package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnetro.jalnetro.beans.OptInOptionBean;
import com.jalnetro.jalnetro.beans.UserInfoBean;

/**
 * The logged-in user's profile, kept in its own preferences file across launches. Logging out
 * clears it all.
 */
public class ProfileUtils {

    private static final String PREFERENCES_NAME = "iwaiter_profile";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_FLOOR = "floor";
    private static final String KEY_FACEBOOK_USER = "facebook_user";
    private static final String KEY_CC_NUMBER = "cc_number";
    private static final String KEY_CONTACT_BY_SMS = "contact_by_sms";
    private static final String KEY_CONTACT_BY_PUSH = "contact_by_push";
    private static final String KEY_CONTACT_BY_EMAIL = "contact_by_email";

    private static SharedPreferences preferences(Context context) {
        // Going through the application context means any context reaches the same file.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the user a login or registration returned. With withOptIn the response's contact
     * preferences replace the stored ones; without, the stored ones stay.
     */
    public static void saveUserByUserLogin2Response(Context context, UserInfoBean user, boolean isFacebookUser, boolean withOptIn) {
        // All fields go into one edit, so they are written together. A null token, name, email or
        // phone removes that key, which then reads back as "".
        SharedPreferences.Editor editor = preferences(context).edit()
                .putString(KEY_TOKEN, user.getToken())
                .putLong(KEY_USER_ID, user.getUserId())
                .putString(KEY_NAME, user.getName())
                .putString(KEY_EMAIL, user.getEmail())
                .putString(KEY_PHONE, user.getPhone())
                .putBoolean(KEY_FACEBOOK_USER, isFacebookUser);
        if (withOptIn) {
            editor.putBoolean(KEY_CONTACT_BY_SMS, user.isWishToBeContactedBySMS())
                    .putBoolean(KEY_CONTACT_BY_PUSH, user.isWishToBeContactedByPush())
                    .putBoolean(KEY_CONTACT_BY_EMAIL, user.isWishToBeContactedByEmail());
        }
        // apply() writes to disk in the background, but reads in this process see the new values
        // at once.
        editor.apply();
    }

    /** Stores the contact channels the backend accepted for the user. */
    public static void saveOptIn(Context context, OptInOptionBean optIn) {
        // Only the three contact flags change; the rest of the profile stays as it was.
        preferences(context).edit()
                .putBoolean(KEY_CONTACT_BY_SMS, optIn.isSms())
                .putBoolean(KEY_CONTACT_BY_PUSH, optIn.isPush())
                .putBoolean(KEY_CONTACT_BY_EMAIL, optIn.isEmail())
                .apply();
    }

    /** Logs the user out: the whole profile, card included, is forgotten. */
    public static void deleteUserData(Context context) {
        // Afterwards every string reads as "", the user id as 0 and the contact flags as false.
        preferences(context).edit().clear().apply();
    }

    /** The auth token, or "" when nobody is logged in; never null. */
    public static String getProfileIWaiterToken(Context context) {
        return getString(context, KEY_TOKEN);
    }

    /** The logged-in user's id, 0 when nobody is logged in. */
    public static long getProfileUserId(Context context) {
        return preferences(context).getLong(KEY_USER_ID, 0);
    }

    public static String getProfileEmail(Context context) {
        return getString(context, KEY_EMAIL);
    }

    public static String getProfilePhone(Context context) {
        return getString(context, KEY_PHONE);
    }

    /**
     * The floor as it follows the street address (", 3rd floor"), or "" when none is stored.
     */
    public static String getProfileFloor(Context context) {
        String floor = getString(context, KEY_FLOOR);
        // Example: a stored "3rd floor" gives ", 3rd floor". Whatever Util.isEmptyProfileString
        // treats as empty gives "".
        return Util.isEmptyProfileString(floor) ? "" : ", " + floor;
    }

    /** The masked number of the stored card, or "" when there is none. */
    public static String getProfileIWaiterCCNumber(Context context) {
        return getString(context, KEY_CC_NUMBER);
    }

    public static void saveCreditCardToPreferences(Context context, String maskedNumber) {
        // Saving "" or null leaves the getter returning "", the same as having no card.
        preferences(context).edit().putString(KEY_CC_NUMBER, maskedNumber).apply();
    }

    public static boolean isWishToBeContactedBySMS(Context context) {
        // A flag that was never stored reads as false.
        return preferences(context).getBoolean(KEY_CONTACT_BY_SMS, false);
    }

    public static boolean isWishToBeContactedByPush(Context context) {
        return preferences(context).getBoolean(KEY_CONTACT_BY_PUSH, false);
    }

    public static boolean isWishToBeContactedByEmail(Context context) {
        return preferences(context).getBoolean(KEY_CONTACT_BY_EMAIL, false);
    }

    private static String getString(Context context, String key) {
        // The default covers a missing key. The null check keeps the getters' promise never to
        // return null.
        String value = preferences(context).getString(key, "");
        return value != null ? value : "";
    }
}
