package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Device settings kept across launches: the FCM registration token and whether the server has
 * received it.
 */
public class Settings {

    private static final String PREFERENCES_NAME = "iwaiter_settings";
    private static final String KEY_FCM_REGISTRATION_ID = "fcm_registration_id";
    private static final String KEY_FCM_REGISTRATION_ID_SENDED = "fcm_registration_id_sended";

    private final SharedPreferences preferences;

    public Settings(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getFCMRegistrationID() {
        // Gives "" when no token was ever stored, or after a null one removed it.
        return preferences.getString(KEY_FCM_REGISTRATION_ID, "");
    }

    /**
     * A new token has not reached the server yet, so the "sent" flag is cleared when it changes.
     */
    public void setFCMRegistrationID(String registrationId) {
        // A null id removes the key, so the getter then returns "".
        SharedPreferences.Editor editor = preferences.edit().putString(KEY_FCM_REGISTRATION_ID, registrationId);
        // The edit is not applied yet, so this still reads the old token. The same token keeps the
        // sent flag; null always counts as new.
        if (registrationId == null || !registrationId.equals(getFCMRegistrationID())) {
            editor.putBoolean(KEY_FCM_REGISTRATION_ID_SENDED, false);
        }
        editor.apply();
    }

    public boolean isFCMRegistrationIDSended() {
        return preferences.getBoolean(KEY_FCM_REGISTRATION_ID_SENDED, false);
    }

    public void setFCMRegistrationIDSended(boolean sended) {
        preferences.edit().putBoolean(KEY_FCM_REGISTRATION_ID_SENDED, sended).apply();
    }
}
