/*
 * Exercises PlayAgeRangeDeclaration in its test mode, where enableTestMode picks a scenario and
 * requestDeclaredAgeRange answers with that scenario's result. It then checks the error path once
 * test mode is turned off. answer and error enable a scenario, make one request, check the status
 * and return the result's JSON message.
 */
package com.talrolin.plugins.playagerangedeclaration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrerio.lottery.AppTestCase;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;

public class PlayAgeRangeDeclarationTest extends AppTestCase {

    /**
     * Each call enables test mode again, so no scenario carries over between requests; request
     * holds optional arguments, such as the minimum age passed after SUPERVISED.
     */
    private JSONObject answer(int status, String scenario, Object... request) throws Exception {
        // enableTestMode answers with a JSON object whose testMode flag confirms the switch.
        JSONObject enabled = new JSONObject(exec("PlayAgeRangeDeclaration", "enableTestMode", scenario).next().getMessage());
        assertTrue(enabled.getBoolean("testMode"));
        PluginResult result = exec("PlayAgeRangeDeclaration", "requestDeclaredAgeRange", request).next();
        assertEquals(status, result.getStatus());
        return new JSONObject(result.getMessage());
    }

    private JSONObject error(String scenario) throws Exception {
        return answer(PluginResult.Status.ERROR.ordinal(), scenario);
    }

    @Test
    public void testModeAnswersWithTheScenario() throws Exception {
        // VERIFIED reports the range 0 to 999 and meets the minimum age even when no age argument
        // is given.
        JSONObject verified = answer(PluginResult.Status.OK.ordinal(), "verified");
        assertEquals("VERIFIED", verified.getString("userStatus"));
        assertEquals(0, verified.getInt("lowerBound"));
        assertEquals(999, verified.getInt("upperBound"));
        assertTrue(verified.getBoolean("meetsMinimumAge"));
        assertFalse(verified.getBoolean("activeParentalControls"));
        assertEquals("selfDeclared", verified.getString("ageRangeDeclaration"));

        // Scenario names are accepted in lower case too: "verified" above still produced VERIFIED.
        JSONObject supervised = answer(PluginResult.Status.OK.ordinal(), "SUPERVISED", 16);
        assertEquals("SUPERVISED", supervised.getString("userStatus"));
        assertEquals(13, supervised.getInt("lowerBound"));
        assertEquals(17, supervised.getInt("upperBound"));
        assertEquals("fake_install_id_test", supervised.getString("installId"));
        // A minimum of 16 fails for this 13 to 17 range, while a minimum of 13 on the next line
        // passes.
        assertFalse(supervised.getBoolean("meetsMinimumAge"));
        assertEquals("guardianDeclared", supervised.getString("ageRangeDeclaration"));
        assertTrue(answer(PluginResult.Status.OK.ordinal(), "SUPERVISED", 13).getBoolean("meetsMinimumAge"));

        // Pending approval still reports active parental controls and a guardian declaration.
        JSONObject pending = answer(PluginResult.Status.OK.ordinal(), "SUPERVISED_APPROVAL_PENDING");
        assertTrue(pending.getBoolean("activeParentalControls"));
        assertEquals("guardianDeclared", pending.getString("ageRangeDeclaration"));
    }

    @Test
    public void testModeErrors() throws Exception {
        // A denied approval comes back as an error with code accessDenied, not as a status value.
        assertEquals("accessDenied", error("SUPERVISED_APPROVAL_DENIED").getString("code"));

        JSONObject network = error("NETWORK_ERROR");
        // Other failures carry the numeric Age Signals code in both the code and the message, e.g.
        // -1 gives ageSignalsError_-1.
        assertEquals("ageSignalsError_-1", network.getString("code"));
        assertEquals("Age Signals API Error (Code: -1): Network error. Check internet connectivity and try again.",
                network.getString("message"));

        JSONObject api = error("API_ERROR");
        assertEquals("ageSignalsError_-5", api.getString("code"));
        assertTrue(api.getString("message").startsWith("Age Signals API Error (Code: -5): API not yet available"));
    }

    @Test
    public void realManagerReportsItsError() throws Exception {
        // Test mode is switched on first, so the disable call is checked as a real change from on
        // to off.
        exec("PlayAgeRangeDeclaration", "enableTestMode", "VERIFIED").next();
        JSONObject disabled = new JSONObject(exec("PlayAgeRangeDeclaration", "disableTestMode").next().getMessage());
        assertFalse(disabled.getBoolean("testMode"));

        // Under Robolectric the real manager answers with an error, so only the ageSignalsError_
        // prefix is fixed, not the number.
        PluginResult result = exec("PlayAgeRangeDeclaration", "requestDeclaredAgeRange").next();
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        JSONObject error = new JSONObject(result.getMessage());
        assertTrue(error.getString("code").startsWith("ageSignalsError_"));
    }
}
