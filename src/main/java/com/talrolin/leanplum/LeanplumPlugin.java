/*
 * Bridges JavaScript actions to the Leanplum SDK: events, user attributes, user id, location,
 * device id and content refresh. Push payloads arrive through the static
 * sendNotificationToWebView. If no JavaScript callback is registered yet, each payload is queued
 * in notificationStack. onNotificationOpen later registers the callback and flushes that queue.
 * The callback and the queue are static and shared by all plugin instances, and both are guarded
 * by the class lock. onReset drops the callback, so later payloads queue again.
 */
package com.talrolin.leanplum;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.leanplum.Leanplum;
import com.leanplum.LeanplumLocationAccuracyType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeanplumPlugin extends CordovaPlugin {
    private static final String TAG = "LeanplumPlugin";

    /**
     * Static so the static sendNotificationToWebView can reach it without a plugin instance; null
     * means payloads must be queued.
     */
    private static CallbackContext notificationCallbackContext;
    private CallbackContext callbackContext;
    /**
     * Holds payload bundles received while no notification callback exists, in arrival order.
     */
    private static ArrayList<Bundle> notificationStack;

    @Override
    protected void pluginInitialize() {
        Log.d(TAG, "pluginInitialize()");

        // The static list may already hold bundles queued before this plugin started, so it is
        // only created when absent, never replaced.
        if (notificationStack == null) {
            notificationStack = new ArrayList<Bundle>();
        }
    }

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "execute() action = " + action);

        if (action.equals("trackEvents")) {
            trackEvents(callbackContext, data);
        } else if (action.equals("onNotificationOpen")) {
            onNotificationOpen(callbackContext);
        } else if (action.equals("setUserAttributes")) {
            setUserAttributes(callbackContext, data);
        } else if (action.equals("getDeviceId")) {
            getDeviceId(callbackContext);
        } else if (action.equals("forceContentUpdate")) {
            forceContentUpdate(callbackContext);
        } else if (action.equals("setUserLocation")) {
            setUserLocation(callbackContext, data);
        } else if (action.equals("setUserId")) {
            this.setUserId(callbackContext, data);
        } else {
            // Unknown actions get INVALID_ACTION and return false; every handled action returns
            // true.
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            return false;
        }

        return true;
    }

    /**
     * Drops the notification callback when the WebView is reset.
     */
    @Override
    public void onReset() {
        Log.d(TAG, "onReset()");
        // From now on sendNotificationToWebView queues bundles until onNotificationOpen registers
        // a new callback.
        notificationCallbackContext = null;
    }

    private void setUserId(CallbackContext callbackContext, JSONArray data) {
        Log.d(TAG, "setUserId()");
        JSONObject payload = data.optJSONObject(0);
        // optString yields an empty string when the key is missing, and that empty id is passed on
        // unchanged.
        String userId = payload.optString("userId");
        Log.d(TAG, "setUserId() userId = " + userId);
        Leanplum.setUserId(userId);
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }

    private void setUserLocation(CallbackContext callbackContext, JSONArray data) {
        Log.d(TAG, "setUserLocation()");

        JSONObject payload = data.optJSONObject(0);
        // optDouble yields NaN for a missing or non-numeric key, and the NaN reaches the Location
        // as is.
        double latitude = payload.optDouble("latitude");
        double longitude = payload.optDouble("longitude");

        Location debugLocation = new Location("Debug Location");
        debugLocation.setLatitude(latitude);
        debugLocation.setLongitude(longitude);

        Leanplum.disableLocationCollection();

        Leanplum.setDeviceLocation(debugLocation, LeanplumLocationAccuracyType.GPS);
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }

    private void trackEvents(CallbackContext callbackContext, JSONArray data) {
        Log.d(TAG, "trackEvents()");

        JSONObject payload = data.optJSONObject(0);
        Map<String, Object> parameters = createParameterMap(payload, "events");

        // Each name/value pair becomes one track call named by its key. HashMap order is
        // unspecified, so events are tracked in no fixed order. A repeated name keeps only its
        // last value.
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {

            Object value = entry.getValue();
            if (value != null) {
                Leanplum.track(entry.getKey(), value.toString());
            } else {
                Leanplum.track(entry.getKey());
            }
        }

        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }

    private void setUserAttributes(CallbackContext callbackContext, JSONArray data) {
        Log.d(TAG, "setUserAttributes()");

        JSONObject payload = data.optJSONObject(0);
        Map<String, Object> attributesMap = createParameterMap(payload, "attributes");

        Leanplum.setUserAttributes(attributesMap);
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }

    private void onNotificationOpen(CallbackContext callbackContext) {
        Log.d(TAG, "onNotificationOpen()");
        // Taking the same class lock as the static synchronized sendNotificationToWebView means no
        // bundle can be queued between the flush and the clear and then lost.
        synchronized (LeanplumPlugin.class) {
            // The callback is set before the flush, so each queued bundle is sent rather than
            // queued again. The nested call re-enters the class lock it already holds.
            notificationCallbackContext = callbackContext;

            if (notificationStack != null) {
                for (Bundle bundle : notificationStack) {
                    sendNotificationToWebView(bundle, cordova.getActivity().getApplicationContext());
                }
                notificationStack.clear();
            }
        }
    }

    private void getDeviceId(CallbackContext callbackContext) {

        Log.d(TAG, "getDeviceId()");

        callbackContext.sendPluginResult(
            new PluginResult(PluginResult.Status.OK, Leanplum.getDeviceId())
        );
    }

    private void forceContentUpdate(CallbackContext callbackContext) {

        Log.d(TAG, "forceContentUpdate()");

        Leanplum.forceContentUpdate();

        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }

    protected static synchronized void sendNotificationToWebView(Bundle extras, Context context) {
        Log.d(TAG, "sendNotification() ...");

        // A local copy is used so the checks and sends below all act on one reference.
        CallbackContext notificationCallbackContext = LeanplumPlugin.notificationCallbackContext;

        if (notificationCallbackContext == null) {
            Log.d(TAG, "sendNotification() no notifications callback");
            if (notificationStack == null) {
                notificationStack = new ArrayList<Bundle>();
            }

            notificationStack.add(extras);
            return;
        }

        JSONObject json = new JSONObject();

        for (String key : extras.keySet()) {
            try {
                // Bundle.get returns any Object, and JSONObject.put can throw on values it
                // rejects. In that case an error goes to the callback and the rest of this bundle
                // is dropped, not queued.
                json.put(key, extras.get(key));
            } catch(JSONException e) {
                Log.e(TAG, "sendNotification() - error", e);
                notificationCallbackContext.error(e.getMessage());
                return;
            }
        }

        Log.d(TAG, "sendNotification() sending push payload to WebView ...");

        PluginResult result = new PluginResult(PluginResult.Status.OK, json);
        // Keeping the callback lets the same JavaScript handler receive every later notification.
        result.setKeepCallback(true);

        notificationCallbackContext.sendPluginResult(result);
    }


    /**
     * Flattens payload[keyName], an array of {name, value} objects, into a map of strings. For
     * example, {"events":[{"name":"a","value":"1"},{"name":"b"}]} gives {a:"1", b:""}. Entries
     * that are not objects are skipped. A null payload or a missing key gives an empty map.
     */
    private Map<String, Object> createParameterMap(JSONObject payload, String keyName) {
        Map<String, Object> map = new HashMap<>();

        Log.d(TAG, "createParameterMap() keyName = " + keyName);

        if (payload != null) {
            // optJSONArray returns null when the value is not an array, which also leaves the map
            // empty.
            JSONArray arr = payload.has(keyName) ? payload.optJSONArray(keyName) : null;
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.optJSONObject(i);
                    if (obj != null) {
                        String name = obj.optString("name");
                        String value = obj.optString("value");
                        Log.d(TAG, "name = " + name);
                        Log.d(TAG, "value = " + value);
                        map.put(name, value);
                    }
                }
            }
        }

        return map;
    }
}
