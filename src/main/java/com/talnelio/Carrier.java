/*
 * Answers the "getCarrierInfo" action with the SIM's operator name, its ISO country code and the
 * MCC and MNC cut from the SIM operator string, all returned as one JSON object. Any other action
 * returns false so Cordova reports it as unhandled.
 */
package com.talnelio;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Carrier extends CordovaPlugin {

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
    if (action.equals("getCarrierInfo")) {

            Context context = cordova.getActivity().getApplicationContext();

            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String carrierName = manager.getSimOperatorName();
            String simCarrier = manager.getSimOperator();

            // The MCC is the first three characters and the MNC the last two, so "310260" gives
            // "310" and "60". The min and max bounds keep short strings from throwing: "31" gives
            // "31" for both, and an empty string gives two empty strings.
            String mcc = simCarrier.substring(0, Math.min(simCarrier.length(), 3));
            String countryCode = manager.getSimCountryIso();
            String mnc = simCarrier.substring(Math.max(simCarrier.length() - 2, 0));

          JSONObject result = new JSONObject();
          result.put("carrierName", carrierName);
          result.put("countryCode", countryCode);
          result.put("mcc", mcc);
          result.put("mnc", mnc);
          callbackContext.success(result);
      return true;
    }
    return false;
  }
}
