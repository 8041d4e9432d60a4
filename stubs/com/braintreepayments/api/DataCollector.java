/*
 * Stand-in for the Braintree SDK (v3), which can't be had here (its 3-D Secure part needs the
 * Cardinal Commerce SDK, and it is a payment service): device data for fraud checks, built from
 * this device's android.os.Build fields and the fragment's session id.
 */
package com.braintreepayments.api;

import android.os.Build;

import com.braintreepayments.api.interfaces.BraintreeResponseListener;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataCollector {

    private DataCollector() {
    }

    /** Delivers the device data, a JSON object string, to the listener on the main thread. */
    public static void collectDeviceData(BraintreeFragment fragment, BraintreeResponseListener<String> listener) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("device_session_id", fragment.getSessionId());
        data.put("manufacturer", Build.MANUFACTURER);
        data.put("brand", Build.BRAND);
        data.put("model", Build.MODEL);
        data.put("device", Build.DEVICE);
        data.put("product", Build.PRODUCT);
        data.put("os_version", Build.VERSION.RELEASE);
        data.put("sdk_int", Build.VERSION.SDK_INT);
        String deviceData = new JSONObject(data).toString();
        fragment.post(() -> listener.onResponse(deviceData));
    }
}
