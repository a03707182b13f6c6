/*
 * Drives LeanplumPlugin through exec with the JSON shapes its actions take, compares getDeviceId
 * with Leanplum's own value, and follows push messages from the messaging service to the
 * onNotificationOpen callback. The push test shows that a message arriving with no callback is
 * held until a callback registers, that a registered callback is kept for later messages, and that
 * onReset drops it.
 */
package com.talrolin.leanplum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.RemoteMessage;
import com.jalrerio.lottery.AppTestCase;
import com.leanplum.Leanplum;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LeanplumPluginTest extends AppTestCase {

    private static final int OK = PluginResult.Status.OK.ordinal();

    /**
     * Builds {key: [{name, value}]}, e.g. pairs("events", "ticketBought", "lotto") gives
     * {"events":[{"name":"ticketBought","value":"lotto"}]}.
     */
    private static JSONObject pairs(String key, String name, String value) throws Exception {
        return new JSONObject().put(key, new JSONArray().put(new JSONObject().put("name", name).put("value", value)));
    }

    @Test
    public void eventsAndUserReachLeanplum() throws Exception {
        assertEquals(OK, exec("LeanplumPlugin", "trackEvents", pairs("events", "ticketBought", "lotto")).next().getStatus());
        assertEquals(OK, exec("LeanplumPlugin", "setUserAttributes", pairs("attributes", "tier", "gold")).next().getStatus());
        assertEquals(OK, exec("LeanplumPlugin", "setUserId", new JSONObject().put("userId", "user-1")).next().getStatus());
        assertEquals(OK, exec("LeanplumPlugin", "setUserLocation",
                new JSONObject().put("latitude", 52.52).put("longitude", 13.4)).next().getStatus());

        // Calls execute directly because exec drops the boolean it returns; an unknown action
        // returns false and still sends INVALID_ACTION.
        Results unknown = new Results(appView);
        assertFalse(plugin("LeanplumPlugin").execute("noSuchAction", new JSONArray(), unknown));
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), unknown.next().getStatus());
    }

    @Test
    public void deviceIdAndContentUpdate() throws Exception {
        PluginResult deviceId = exec("LeanplumPlugin", "getDeviceId").next();
        assertEquals(OK, deviceId.getStatus());
        assertNotNull(Leanplum.getDeviceId());
        assertEquals(Leanplum.getDeviceId(), deviceId.getStrMessage());
        assertEquals(OK, exec("LeanplumPlugin", "forceContentUpdate").next().getStatus());
    }

    @Test
    public void pushesWaitForTheNotificationCallback() throws Exception {
        // the callback is static: start from none
        exec("LeanplumPlugin", "onNotificationOpen");
        // onReset clears the callback the exec above registered, so the next message finds no
        // callback.
        plugin("LeanplumPlugin").onReset();
        IGTLeanplumPushFirebaseMessagingService service =
                Robolectric.buildService(IGTLeanplumPushFirebaseMessagingService.class).create().get();

        // No callback is registered at this point, so this message must be held until
        // onNotificationOpen below.
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("draw", "42").build());
        Results opened = exec("LeanplumPlugin", "onNotificationOpen");
        PluginResult queued = opened.next();
        assertEquals(OK, queued.getStatus());
        // keepCallback true lets the same Results receive the next push, as the "43" message
        // shows.
        assertTrue(queued.getKeepCallback());
        assertEquals("42", new JSONObject(queued.getMessage()).getString("draw"));

        service.onMessageReceived(new RemoteMessage.Builder("app").addData("draw", "43").build());
        assertEquals("43", new JSONObject(opened.next().getMessage()).getString("draw"));

        // After the reset, message "44" reaches no callback: opened stays empty and only a fresh
        // onNotificationOpen receives it.
        plugin("LeanplumPlugin").onReset();
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("draw", "44").build());
        assertTrue(opened.isEmpty());
        assertEquals("44", new JSONObject(exec("LeanplumPlugin", "onNotificationOpen").next().getMessage()).getString("draw"));
    }
}
