/*
 * Runs FirebaseAnalyticsPlugin actions through exec and checks the status of the first result of
 * each. The actions that need a name or key are sent an empty string as well, and the error
 * message is checked word for word.
 */
package com.talrolin.firebase;

import static org.junit.Assert.assertEquals;

import com.jalrerio.lottery.AppTestCase;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;

public class FirebaseAnalyticsPluginTest extends AppTestCase {

    /**
     * Statuses are kept as enum ordinals because PluginResult.getStatus returns an int.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    @Test
    public void logEventNeedsAName() throws Exception {
        // Parameters mix string, int and double values, and the call still answers OK.
        JSONObject params = new JSONObject().put("item", "ticket").put("count", 2).put("price", 1.5);
        assertEquals(OK, exec("FirebaseAnalyticsPlugin", "logEvent", "purchase", params).next().getStatus());

        // The same parameters with an empty event name are enough to turn the result into an
        // error.
        PluginResult unnamed = exec("FirebaseAnalyticsPlugin", "logEvent", "", params).next();
        assertEquals(ERROR, unnamed.getStatus());
        assertEquals("Event name required", unnamed.getStrMessage());
    }

    @Test
    public void userIdAndPropertiesNeedAKey() throws Exception {
        assertEquals(OK, exec("FirebaseAnalyticsPlugin", "setUserId", "user-1").next().getStatus());
        assertEquals(OK, exec("FirebaseAnalyticsPlugin", "setUserProperty", "tier", "gold").next().getStatus());

        PluginResult keyless = exec("FirebaseAnalyticsPlugin", "setUserProperty", "", "gold").next();
        assertEquals(ERROR, keyless.getStatus());
        assertEquals("User property key required", keyless.getStrMessage());
    }

    @Test
    public void settingsAreApplied() throws Exception {
        // The false travels as a JSON boolean in the argument array.
        assertEquals(OK, exec("FirebaseAnalyticsPlugin", "setAnalyticsCollectionEnabled", false).next().getStatus());
        assertEquals(OK, exec("FirebaseAnalyticsPlugin", "setDefaultEventParameters",
                new JSONObject().put("channel", "app")).next().getStatus());
        assertEquals(OK, exec("FirebaseAnalyticsPlugin", "resetAnalyticsData").next().getStatus());
        assertEquals(OK, exec("FirebaseAnalyticsPlugin", "setScreenName", "Home", "MainActivity").next().getStatus());
    }
}
