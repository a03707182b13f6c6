/*
 * Bridges Cordova actions to the Firebase Analytics SDK. pluginInitialize sets up the default
 * FirebaseApp if none exists and stores the shared analytics instance. execute dispatches by
 * action name and copies each argument into a final local before handing the work off. Each
 * deferred task checks that analytics was set, converts JSON parameters with toBundle where
 * needed, and answers the callback exactly once with success or an error message.
 */
package com.talrolin.firebase;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova bridge to Firebase Analytics. Every action reads its arguments on the calling thread and
 * then does the work on the Cordova thread pool, except setScreenName, which runs on the UI thread
 * as the SDK requires.
 */
public class FirebaseAnalyticsPlugin extends CordovaPlugin {

    private static final String TAG = "FirebasePlugin";

    /**
     * Stays null when initialization throws. Most actions then report "Analytics not initialized",
     * while setUserId and setAnalyticsCollectionEnabled skip the SDK call and still report
     * success.
     */
    private FirebaseAnalytics analytics;

    @Override
    protected void pluginInitialize() {
        try {
            // Initializing only when no app is registered avoids creating the default app a second
            // time, which FirebaseApp rejects with an exception.
            if (FirebaseApp.getApps(cordova.getContext()).isEmpty()) {
                FirebaseApp.initializeApp(cordova.getContext());
            }
            analytics = FirebaseAnalytics.getInstance(cordova.getContext());
            Log.i(TAG, "Firebase Analytics initialized");
        } catch (Throwable e) {
            Log.e(TAG, "Firebase init failed: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Every handled case returns true at once, and its callback is answered later from the
        // pool thread (the UI thread for setScreenName). An unknown action returns false.
        switch (action) {
            case "logEvent": {
                // Arguments are read here on the calling thread. A missing name becomes "" and is
                // rejected later inside the task, and a missing or non-object second argument
                // becomes null, which toBundle turns into an empty Bundle.
                final String eventName = args.optString(0, "");
                final JSONObject eventParamsJson = args.optJSONObject(1);
                cordova.getThreadPool().execute(() -> {
                    try {
                        if (analytics == null) {
                            callbackContext.error("Analytics not initialized");
                            return;
                        }
                        if (TextUtils.isEmpty(eventName)) {
                            callbackContext.error("Event name required");
                            return;
                        }
                        Bundle bundle = toBundle(eventParamsJson);
                        analytics.logEvent(eventName, bundle);
                        callbackContext.success();
                    } catch (Throwable e) {
                        callbackContext.error("logEvent: " + e.getMessage());
                    }
                });
                return true;
            }
            case "setUserId": {
                // A JSON null or absent argument is passed as a real null rather than the string
                // "null". Other values are passed as their string form, so 42 becomes "42".
                final String userId = args.isNull(0) ? null : args.optString(0, null);
                cordova.getThreadPool().execute(() -> {
                    try {
                        if (analytics != null) analytics.setUserId(userId);
                        callbackContext.success();
                    } catch (Throwable e) {
                        callbackContext.error("setUserId: " + e.getMessage());
                    }
                });
                return true;
            }
            case "setUserProperty": {
                final String key = args.optString(0, "");
                // The value gets the same null handling as setUserId, so a JSON null reaches
                // setUserProperty as null; only the key must be non-empty.
                final String value = args.isNull(1) ? null : args.optString(1, null);
                cordova.getThreadPool().execute(() -> {
                    try {
                        if (analytics == null) {
                            callbackContext.error("Analytics not initialized");
                            return;
                        }
                        if (TextUtils.isEmpty(key)) {
                            callbackContext.error("User property key required");
                            return;
                        }
                        analytics.setUserProperty(key, value);
                        callbackContext.success();
                    } catch (Throwable e) {
                        callbackContext.error("setUserProperty: " + e.getMessage());
                    }
                });
                return true;
            }
            case "setAnalyticsCollectionEnabled": {
                // A missing argument defaults to true, so a bare call turns collection on.
                final boolean enabled = args.optBoolean(0, true);
                cordova.getThreadPool().execute(() -> {
                    try {
                        if (analytics != null) {
                            analytics.setAnalyticsCollectionEnabled(enabled);
                        }
                        callbackContext.success();
                    } catch (Throwable e) {
                        callbackContext.error("setAnalyticsCollectionEnabled: " + e.getMessage());
                    }
                });
                return true;
            }
            case "setDefaultEventParameters": {
                // A null params object yields an empty Bundle, which is still passed to
                // setDefaultEventParameters.
                final JSONObject params = args.optJSONObject(0);
                cordova.getThreadPool().execute(() -> {
                    try {
                        if (analytics == null) {
                            callbackContext.error("Analytics not initialized");
                            return;
                        }
                        analytics.setDefaultEventParameters(toBundle(params));
                        callbackContext.success();
                    } catch (Throwable e) {
                        callbackContext.error("setDefaultEventParameters: " + e.getMessage());
                    }
                });
                return true;
            }
            case "resetAnalyticsData": {
                cordova.getThreadPool().execute(() -> {
                    try {
                        if (analytics == null) {
                            callbackContext.error("Analytics not initialized");
                            return;
                        }
                        analytics.resetAnalyticsData();
                        callbackContext.success();
                    } catch (Throwable e) {
                        callbackContext.error("resetAnalyticsData: " + e.getMessage());
                    }
                });
                return true;
            }
            case "setScreenName": {
                final String screenName = args.isNull(0) ? null : args.optString(0, null);
                final String screenClass = args.isNull(1) ? null : args.optString(1, null);
                // Runs on the UI thread instead of the pool. A null or empty screen name skips the
                // SDK call but still reports success.
                cordova.getActivity().runOnUiThread(() -> {
                    try {
                        if (analytics == null) {
                            callbackContext.error("Analytics not initialized");
                            return;
                        }
                        if (!TextUtils.isEmpty(screenName)) {
                            trySetCurrentScreen(screenName, screenClass);
                        }
                        callbackContext.success();
                    } catch (Throwable e) {
                        callbackContext.error("setScreenName: " + e.getMessage());
                    }
                });
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Converts a flat JSON object to a Bundle, choosing the put method by the boxed type org.json
     * parsed. Integer, Long, Double and Boolean keep their types, JSON nulls are dropped, and
     * everything else, including strings and nested objects or arrays, is stored via
     * String.valueOf. For {"n":3,"x":1.5,"s":"a","o":null} the Bundle gets int n=3, double x=1.5,
     * string s="a" and no o. A null input gives an empty Bundle.
     */
    private static Bundle toBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        if (json == null) {
            return bundle;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            Object v = json.opt(k);
            // opt returns null only for absent keys, so the JSONObject.NULL check is what drops
            // explicit JSON nulls.
            if (v == null || v == JSONObject.NULL) {
                continue;
            }
            if (v instanceof Integer) {
                bundle.putInt(k, (Integer) v);
            } else if (v instanceof Long) {
                bundle.putLong(k, (Long) v);
            } else if (v instanceof Double) {
                bundle.putDouble(k, (Double) v);
            } else if (v instanceof Boolean) {
                bundle.putBoolean(k, (Boolean) v);
            } else {
                bundle.putString(k, String.valueOf(v));
            }
        }
        return bundle;
    }

    /**
     * Calls setCurrentScreen via reflection, if the SDK provides it.
     */
    private void trySetCurrentScreen(String screenName, String screenClass) {
        try {
            // The method is looked up on every call. Any failure in the lookup or the invocation,
            // including an exception thrown by the SDK method itself, is swallowed, so the caller
            // reports success either way.
            java.lang.reflect.Method m = analytics.getClass()
                .getMethod("setCurrentScreen", Activity.class, String.class, String.class);
            m.invoke(analytics, cordova.getActivity(), screenName, screenClass);
        } catch (Throwable ignored) {
            // API not present on this SDK version — no-op
        }
    }
}
