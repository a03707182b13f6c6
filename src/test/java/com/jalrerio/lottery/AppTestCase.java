/*
 * Base for the Robolectric tests: before each test it builds MainActivity and reaches into
 * CordovaActivity for the web view, whose plugin manager then finds plugins by service name. exec
 * wraps its arguments in a JSONArray and hands the plugin a recording callback, so a test reads
 * results back in the order they were sent. Results pumps the main looper so that work posted
 * there can deliver its results.
 */
package com.jalrerio.lottery;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Robolectric does and calls its plugins as cordova.exec would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected MainActivity activity;
    protected CordovaWebView appView;

    @Before
    public void startApp() throws ReflectiveOperationException {
        // setup() drives the activity through creation and resume, so onCreate has already loaded
        // the launch URL.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // appView is declared on CordovaActivity, not on MainActivity, so the lookup goes through
        // the superclass and needs setAccessible.
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        appView = (CordovaWebView) field.get(activity);
    }

    protected CordovaPlugin plugin(String service) {
        CordovaPlugin plugin = appView.getPluginManager().getPlugin(service);
        assertNotNull(service, plugin);
        return plugin;
    }

    /**
     * Each call gets its own Results, so results of separate calls never mix; the varargs become
     * the array positions the plugin reads, e.g. exec(service, action, "k", 2) passes ["k",2].
     */
    protected Results exec(String service, String action, Object... args) throws JSONException {
        Results results = new Results(appView);
        plugin(service).execute(action, new JSONArray(args), results);
        return results;
    }

    /** Records what a plugin sends back. */
    protected static class Results extends CallbackContext {
        /**
         * A blocking queue, because plugins may send results from other threads while the test
         * thread polls.
         */
        private final LinkedBlockingQueue<PluginResult> queue = new LinkedBlockingQueue<>();

        public Results(CordovaWebView appView) {
            // The callback id is fixed since results go to the queue rather than back to the web
            // view.
            super("test", appView);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            queue.add(result);
        }

        /**
         * Idles first so results posted to the main looper arrive before the emptiness check.
         */
        public boolean isEmpty() {
            shadowOf(Looper.getMainLooper()).idle();
            return queue.isEmpty();
        }

        /** The next result, idling the main looper while work on other threads goes on. */
        public PluginResult next() throws InterruptedException {
            // Up to 1000 rounds of a 10 ms poll, roughly ten seconds of waiting before failing.
            for (int i = 0; i < 1000; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                PluginResult result = queue.poll(10, TimeUnit.MILLISECONDS);
                if (result != null) return result;
            }
            throw new AssertionError("no result");
        }
    }
}
