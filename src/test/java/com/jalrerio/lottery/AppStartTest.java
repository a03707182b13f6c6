/*
 * Checks that launching the app brings up the Leanplum application class, the development Leanplum
 * app id and the four Cordova plugins, each found by its service name. It also checks that
 * generated resource ids resolve back to the expected resource entry names. Both tests rely on
 * AppTestCase having built MainActivity before each test.
 */
package com.jalrerio.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.leanplum.internal.RequestOld;
import com.talnelio.Carrier;
import com.talrolin.firebase.FirebaseAnalyticsPlugin;
import com.talrolin.leanplum.LeanplumPlugin;
import com.talrolin.plugins.playagerangedeclaration.PlayAgeRangeDeclaration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTestCase {

    @Test
    public void startsTheApplicationAndTheFourPlugins() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LeanplumApplication);
        // RequestOld.appId() must return exactly this string after start-up, so Leanplum was
        // configured before the test body ran.
        assertEquals("YOUR_DEV_APP_ID", RequestOld.appId());
        // plugin() fails with the service name when nothing is registered under it, so each line
        // checks both that the plugin is present and its class.
        assertTrue(plugin("Carrier") instanceof Carrier);
        assertTrue(plugin("FirebaseAnalyticsPlugin") instanceof FirebaseAnalyticsPlugin);
        assertTrue(plugin("LeanplumPlugin") instanceof LeanplumPlugin);
        assertTrue(plugin("PlayAgeRangeDeclaration") instanceof PlayAgeRangeDeclaration);
    }

    @Test
    public void committedIdsNameTheirResources() {
        Resources res = activity.getResources();
        // getResourceEntryName maps an id back to its name, so an R constant pointing at the wrong
        // resource shows up as a wrong name.
        assertEquals("app_name", res.getResourceEntryName(R.string.app_name));
        assertEquals("google_app_id", res.getResourceEntryName(R.string.google_app_id));
        assertEquals("project_id", res.getResourceEntryName(R.string.project_id));
        assertEquals("AppTheme", res.getResourceEntryName(R.style.AppTheme));
        assertEquals("config", res.getResourceEntryName(R.xml.config));
        // Library resources keep their dotted names, while the R field replaces the dots with
        // underscores.
        assertEquals("Theme.PlayCore.Transparent",
                res.getResourceEntryName(com.google.android.play.corecommon.R.style.Theme_PlayCore_Transparent));
    }
}
