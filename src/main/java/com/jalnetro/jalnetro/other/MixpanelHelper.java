/*
 * Sends app analytics events to Firebase Analytics, with most methods turning one user action into
 * an event name and a Bundle of parameters. Sending happens only when Util.isLiveBuild() is true,
 * checked either in trackEventWithPropertiesFirebase or inline before a direct logEvent call.
 * getInstance creates one shared instance from the first context passed, and that instance holds
 * the Firebase handle and the context. The consent and opt-in methods also forward a name and
 * value to AnalyticsHelper. The confirm-order path maps the restaurant's currency symbol to a code
 * and a fixed conversion rate.
 */
package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalnetro.jalnetro.beans.RestaurantBean;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelHelper {

    /**
     * Names with spaces reach Firebase only where passed as they are, as EVENT_GUEST is in
     * trackGuestEvent; the other Firebase calls use underscore literals, and the spaced names go
     * to AnalyticsHelper.
     */
    public static final String EVENT_CONFIRM_BASKET = "Confirm basket";
    public static final String EVENT_CONFIRM_ORDER = "Confirm order";
    public static final String EVENT_MY_ORDERS_WITH_OPTIN = "My Orders with Optin";
    public static final String EVENT_MY_ORDERS_OPTIN = "My Orders Optin";
    public static final String EVENT_BASKET_COLLECTION = "Collection";
    static final String PROJECT_TOKEN = "YOUR_MIXPANEL_PROJECT_TOKEN";
    public static final String EVENT_GO_BASKET = "Go to basket";
    public static final String EVENT_REORDER_PRESSED = "Add reorder";
    public static final String EVENT_BASKET_ADDRESS_INCORRECT = "Address incorrect";
    public static final String EVENT_RECOVER_PASSWORD = "Recover password";
    public static final String EVENT_REORDER = "Reorder";
    public static final String EVENT_DELETE_PROFILE = "Delete profile";
    public static final String EVENT_LOGIN = "Log in";
    public static final String EVENT_GUEST = "Guest";
    public static final String EVENT_MY_PROFILE_OPTIN = "My Profile Optin";
    public static final String EVENT_GDPR_POP_UP = "GDPR pop-up";
    /**
     * These are the fixed rates returned by getCurrencyRate, and setupConvertedValue multiplies by
     * them, so 10 at GBP_TO_DKK gives 83.4.
     */
    public static final double EUR_TO_DKK = 7.45;
    public static final double GBP_TO_DKK = 8.34;
    public static final double USD_TO_DKK = 6.49;
    public static final String EVENT_SEE_MENU = "See menu";
    public static final String EVENT_CONTACT_INFO_OPTIN = "Contact info";
    public static final String EVENT_PAYMENT_ERROR = "Payment error";
    public static final String EVENT_MENU = "Menu";
    public static final String EVENT_EXPAND_CATEGORIES = "Expand categories";
    public static final String EVENT_HOME_SCREEN = "Home screen";
    public static final String EVENT_RECOVER_PASSWORD_SUCCESSFUL = "Recover password successful";
    public static final String EVENT_RESTAURANT_SELECTED = "Restaurant selected";
    public static final String EVENT_CREATE_PROFILE = "Create profile";
    public static final String EVENT_BASKET_ADDRESS_CORRECT = "Address correct";
    public static final String EVENT_MY_ORDERS = "My Orders";
    public static final String EMAIL_OPT_IN_OPTION = "Email";
    public static final String PUSH_OPT_IN_OPTION = "Push";
    public static final String SMS_OPT_IN_OPTION = "SMS";
    public static final String EVENT_SEARCH_ITEM = "Search";
    public static final String EVENT_RESTAURANTS_LIST = "Restaurants list";
    public static final String EVENT_REORDER_MENU = "Reorder menu";
    public static final String EVENT_BASKET_DELIVERY = "Delivery";
    public static final String EVENT_HOME_RETURNING_USER = "Home Returning Users";
    public static final String EVENT_HOME_NEW_USER = "Home New Users";


    static final String ATTRIBUTE_PHONE = "$phone";
    static final String ATTRIBUTE_EMAIL = "$email";
    static final String ATTRIBUTE_ORDERS = "Orders";
    static final String ATTRIBUTE_CREATED_DATE = "Created";
    static final String ATTRIBUTE_TOTAL_REVENUE = "Total revenue";
    static final String ATTRIBUTE_ADDRESS = "Address";
    static final String ATTRIBUTE_CURRENCY = "Currency";
    static final String ATTRIBUTE_NAME = "$name";

    /**
     * The application context must be an IWaiterApplication, because trackRestaurantSelectedEvent
     * casts it; the opt-in methods also pass this context to AnalyticsHelper.
     */
    private Context mContext;
    /**
     * getInstance creates this shared instance lazily, on its first call.
     */
    private static MixpanelHelper mixpanelHelperInstance;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Collection is switched on for the Firebase instance here, but events are still sent only in
     * live builds.
     */
    public MixpanelHelper(Context context) {

        mContext = context;
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    /**
     * Only the first caller's context is kept; later calls return the same object and ignore their
     * argument.
     */
    public static MixpanelHelper getInstance(Context context) {
        if (mixpanelHelperInstance == null) {
            mixpanelHelperInstance = new MixpanelHelper(context);
        }
        return mixpanelHelperInstance;
    }


    /**
     * Every Firebase event with parameters passes through here, so nothing is logged outside live
     * builds. The name is sent exactly as given, with no space replacement.
     */
    public void trackEventWithPropertiesFirebase(String eventName, Bundle params) {
        if (Util.isLiveBuild()) {
            firebaseAnalytics.logEvent(eventName, params);
        }
    }

    public void logEventWithoutProps(String eventName) {
        if (Util.isLiveBuild()) {
            // Each run of whitespace becomes one underscore, so "Go to basket" is logged as
            // "Go_to_basket"; Firebase event names take letters, digits and underscores.
            firebaseAnalytics.logEvent(eventName.replaceAll("\\s+", "_"), new Bundle());
        }
    }

    /**
     * The search term is sent under the key "Term" as the Search event.
     */
    public void trackSearchEvent(String searchTerm) {
        JSONObject properties = new JSONObject();
        Bundle params = new Bundle();

        try {
            properties.put("Term", searchTerm);
            params.putString("Term", searchTerm);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEventWithPropertiesFirebase(EVENT_SEARCH_ITEM, params);
    }

    /**
     * The label is "Facebook" when hasFacebook is true and "Old fashioned" otherwise, and it is
     * sent with the Log_in event.
     */
    public void logLoginEvent(boolean hasFacebook) {
        JSONObject properties = new JSONObject();
        Bundle params = new Bundle();

        String label;
        if (hasFacebook) {
            label = "Facebook";
        } else {
            label = "Old fashioned";
        }

        try {
            properties.put("Label", label);
            params.putString("Label", label);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEventWithPropertiesFirebase("Log_in", params);
    }

    /**
     * This uses the same two labels as logLoginEvent but sends them under Create_profile.
     */
    public void logCreateProfileEvent(boolean hasFacebook) {
        JSONObject properties = new JSONObject();
        Bundle params = new Bundle();

        String label;
        if (hasFacebook) {
            label = "Facebook";
        } else {
            label = "Old fashioned";
        }

        try {
            properties.put("Label", label);
            params.putString("Label", label);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEventWithPropertiesFirebase("Create_profile", params);
    }

    /**
     * Reorder_menu is logged straight to Firebase with an empty Bundle, so the live-build check is
     * repeated here.
     */
    public void trackReorderEvent() {
        if (Util.isLiveBuild()) {
            firebaseAnalytics.logEvent("Reorder_menu", new Bundle());
        }
    }

    public void trackGuestEvent() {
        if (Util.isLiveBuild()) {
            // EVENT_GUEST is "Guest", which has no spaces, so it is sent without replacement.
            firebaseAnalytics.logEvent(EVENT_GUEST, new Bundle());
        }
    }

    /**
     * Sends Restaurant_selected with the platform, the family name read from the application, the
     * restaurant name and the currency code.
     */
    public void trackRestaurantSelectedEvent(RestaurantBean restaurant) {
        JSONObject properties = new JSONObject();
        Bundle params = new Bundle();

        String familyName = ((IWaiterApplication) mContext.getApplicationContext()).getFamilyName();
        String restaurantName = restaurant.getName();
        // setupCurrency switches on this string, so a null currency throws NullPointerException;
        // "€" becomes "EUR".
        String restaurantCurrency = setupCurrency(restaurant.getCurrency());

        try {
            properties.put("Platform", "Android");
            properties.put("Family", familyName);
            properties.put("Restaurant", restaurantName);
            properties.put("Currency", restaurantCurrency);

            params.putString("Platform", "Android");
            params.putString("Family", familyName);
            params.putString("Restaurant", restaurantName);
            // This Bundle key is lowercase "currency", unlike the capitalised JSON key above it.
            params.putString("currency", restaurantCurrency);

            trackEventWithPropertiesFirebase("Restaurant_selected", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The same Bundle is logged twice, as Confirm_order and as ecommerce_purchase, and then the
     * currency step runs for value. The asap flag is stored under the key "Reorder".
     */
    public void trackConfirmOrderEvent(int quantity, double value, boolean asap, String delivery, String timing, String payment, RestaurantBean restaurant) {
        JSONObject properties = new JSONObject();
        Bundle params = new Bundle();

        try {
            properties.put("Quantity", quantity);
            properties.put("Value", value);
            properties.put("Reorder", asap);
            properties.put("Delivery", delivery);
            properties.put("Timing", timing);
            properties.put("Payment", payment);

            params.putInt("Quantity", quantity);
            params.putDouble("Value", value);
            params.putBoolean("Reorder", asap);
            params.putString("Delivery", delivery);
            params.putString("Timing", timing);
            params.putString("Payment", payment);

            trackEventWithPropertiesFirebase("Confirm_order", params);

            // This call goes straight to Firebase rather than through
            // trackEventWithPropertiesFirebase, so it needs its own live-build check.
            if (Util.isLiveBuild()) {
                firebaseAnalytics.logEvent("ecommerce_purchase", params);
            }

            // restaurant and its currency must be non-null, because getCurrencyRate and
            // setupCurrency switch on that string.
            createMultiplyCurrencyJSON(value, restaurant);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A checked box maps to "Yes" and an unchecked one to "No". The status goes to Firebase as
     * GDPR_pop_up and to AnalyticsHelper under the spaced EVENT_GDPR_POP_UP.
     */
    public void trackGDPRPopUpEvent(boolean isChecked) {
        JSONObject properties = new JSONObject();
        Bundle params = new Bundle();

        String status = isChecked ? "Yes" : "No";
        try {
            properties.put("Agree to marketing", status);
            params.putString("Agree to marketing", status);
            trackEventWithPropertiesFirebase("GDPR_pop_up", params);

            AnalyticsHelper.getInstance(mContext).logEvent(EVENT_GDPR_POP_UP, "Agree to marketing", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackMyProfileOptIn(boolean isSMS, boolean isEMAIL, boolean isPUSH) {
        JSONObject properties = new JSONObject();
        Bundle params = new Bundle();

        // The status is "Yes" if any channel is on and "No" only when all three are off.
        String status = isSMS || isEMAIL || isPUSH ? "Yes" : "No";

        // Channels are appended in the fixed order SMS, Email, Push. SMS and Push give "SMS;
        // Push", SMS alone gives "SMS; " with its separator, and no channels give an empty string.
        StringBuilder builder = new StringBuilder();

        if (isSMS) {
            builder.append("SMS; ");
        }
        if (isEMAIL) {
            builder.append("Email; ");
        }
        if (isPUSH) {
            builder.append("Push");
        }

        try {
            properties.put("Type of optin", builder.toString());
            properties.put("Profile optin", status);
            params.putString("Type of optin", builder.toString());
            params.putString("Profile optin", status);

            trackEventWithPropertiesFirebase("My_profile_opt_in", params);

            // AnalyticsHelper receives only the channel list, not the Yes/No status.
            AnalyticsHelper.getInstance(mContext).logEvent(EVENT_MY_PROFILE_OPTIN, "Type of optin", builder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The yes/no pattern matches trackGDPRPopUpEvent, but the event is Contact_info and the key is
     * "Agree to optin".
     */
    public void trackContactInfoEvent(boolean isChecked) {
        JSONObject properties = new JSONObject();
        Bundle params = new Bundle();

        String status = isChecked ? "Yes" : "No";
        try {
            properties.put("Agree to optin", status);
            params.putString("Agree to optin", status);
            trackEventWithPropertiesFirebase("Contact_info", params);

            AnalyticsHelper.getInstance(mContext).logEvent(EVENT_CONTACT_INFO_OPTIN, "Agree to optin", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The optin string is passed unchanged to both Firebase and AnalyticsHelper.
     */
    public void trackMyOrdersOptInEvent(String optin) {
        JSONObject properties = new JSONObject();
        Bundle params = new Bundle();

        try {
            properties.put("Type of optin", optin);
            params.putString("Type of optin", optin);
            trackEventWithPropertiesFirebase("My_orders_opt_in", params);

            AnalyticsHelper.getInstance(mContext).logEvent(EVENT_MY_ORDERS_OPTIN, "Type of optin", optin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts value with setupConvertedValue, then puts the currency code, the unconverted amount
     * and the rate from getCurrencyRate into a JSON object.
     */
    private void createMultiplyCurrencyJSON(double value, RestaurantBean restaurant) {

        JSONObject properties = new JSONObject();

        setupConvertedValue(value, restaurant);

        try {
            properties.put("original_currency", setupCurrency(restaurant.getCurrency()));
            properties.put("original_amount", value);
            properties.put("exchange_rate", getCurrencyRate(restaurant));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //FIREBASE
    public void trackScreenNameFirebase(AppCompatActivity activity, String screenName) {
        // screenName is used both as the screen name and as the screen class override.
        if (Util.isLiveBuild()) {
            firebaseAnalytics.setCurrentScreen(activity, screenName, screenName);
        }
    }

    /**
     * Matches the currency symbols that restaurants store, "£" and "€"; any other currency has
     * the default rate of 1.
     */
    private double getCurrencyRate(RestaurantBean restaurant) {
        double returnedValue = 1;
        // The match is on the exact symbol string, so a code such as "GBP" falls to the default
        // rate of 1.
        switch (restaurant.getCurrency()) {
            case "£":
                returnedValue = GBP_TO_DKK;
                break;
            case "€":
                returnedValue = EUR_TO_DKK;
                break;
            default:
                returnedValue = 1;
                break;
        }
        return returnedValue;
    }

    /**
     * The rate is compared with ==, which works because getCurrencyRate returns these exact
     * constants. For example, 20 in "€" gives 20 × 7.45 = 149.0, and any currency with rate 1
     * returns value unchanged.
     */
    private double setupConvertedValue(double value, RestaurantBean restaurant) {
        double convertedValue = value;

        if (getCurrencyRate(restaurant) == GBP_TO_DKK) {
            convertedValue = value * GBP_TO_DKK;
        } else if (getCurrencyRate(restaurant) == EUR_TO_DKK) {
            convertedValue = value * EUR_TO_DKK;
        }

        return convertedValue;
    }

    /**
     * Only "£" and "€" are mapped; any other string is returned as it was, so "DKK" stays "DKK".
     */
    private String setupCurrency(String currency) {
        String actualCurrency = currency;
        switch (currency) {
            case "£":
                actualCurrency = "GBP";
                break;
            case "€":
                actualCurrency = "EUR";
                break;
            default:
                break;
        }
        return actualCurrency;
    }
}
