/*
 * Fakes SIM data in Robolectric's telephony shadow and checks that the Carrier plugin's
 * getCarrierInfo reports the name, the country and the operator code split into its parts.
 */
package com.talnelio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.jalrerio.lottery.AppTestCase;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;

public class CarrierTest extends AppTestCase {

    @Test
    public void getCarrierInfoSplitsTheSimOperator() throws Exception {
        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(manager).setSimOperator("26201");
        shadowOf(manager).setSimOperatorName("Telekom.de");
        shadowOf(manager).setSimCountryIso("de");

        // With operator "26201" the first three digits become the mcc "262" and the rest the mnc
        // "01".
        PluginResult result = exec("Carrier", "getCarrierInfo").next();

        // getStatus returns an int, hence the comparison with the enum ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        JSONObject info = new JSONObject(result.getMessage());
        assertEquals("Telekom.de", info.getString("carrierName"));
        assertEquals("de", info.getString("countryCode"));
        assertEquals("262", info.getString("mcc"));
        assertEquals("01", info.getString("mnc"));
    }
}
