/*
 * Stand-in for Firebase Remote Config, which can't be had here: only the members the app calls.
 * Nothing is ever fetched, so values come from the XML defaults given to setDefaults.
 */
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseRemoteConfig {

    /** What getString answers for a key that has no value. */
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    /**
     * The instance of an initialized FirebaseApp (the app registers one, a named one).
     * @throws IllegalStateException when no FirebaseApp has been initialized yet
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        // firebase-common 19.x ignores the context argument of getApps
        List<FirebaseApp> apps = FirebaseApp.getApps(null);
        if (apps.isEmpty()) {
            throw new IllegalStateException("No FirebaseApp is initialized in this process; call FirebaseApp.initializeApp first.");
        }
        // The first app in getApps is used, named or not; the real getInstance uses only the
        // default FirebaseApp.
        if (instance == null || instance.app != apps.get(0)) {
            instance = new FirebaseRemoteConfig(apps.get(0));
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /**
     * Replaces the defaults with those of an XML resource in the form
     * {@code <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>}.
     */
    public synchronized void setDefaults(int resourceId) {
        Map<String, String> parsed = new HashMap<>();
        try (XmlResourceParser parser = app.getApplicationContext().getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        parsed.put(key.trim(), value == null ? DEFAULT_VALUE_FOR_STRING : value);
                    }
                    tag = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Unreadable Remote Config defaults resource " + resourceId, e);
        }
        defaults.clear();
        defaults.putAll(parsed);
    }

    /** The value for the key, or {@link #DEFAULT_VALUE_FOR_STRING} when there is none. */
    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }
}
