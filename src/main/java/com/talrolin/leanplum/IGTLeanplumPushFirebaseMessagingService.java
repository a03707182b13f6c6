/*
 * Receives Firebase push messages and lets the Leanplum base service handle each one first. It
 * then copies the message's data map into a Bundle and hands it to LeanplumPlugin, which delivers
 * it to the WebView callback or queues it until a callback is registered.
 */
package com.talrolin.leanplum;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.leanplum.LeanplumPushFirebaseMessagingService;

import java.util.Map;

import org.json.JSONObject;

public class IGTLeanplumPushFirebaseMessagingService extends LeanplumPushFirebaseMessagingService {
    public final static String LOG_TAG = "IGTLeanplumPushFirebaseMessagingService";

        @Override
        public void onMessageReceived(RemoteMessage message) {
            super.onMessageReceived(message);
            Log.d(LOG_TAG, "Firebase message received");
            Log.d(LOG_TAG, new JSONObject(message.getData()).toString());
            processNotification(message);
        }

        private void processNotification(RemoteMessage message) {
            Map<String, String> notificationInfo = message.getData();

            Bundle bundle = new Bundle();
            // Every data value is a string, so putString keeps each pair as it is.
            for (String key : notificationInfo.keySet()) {
                bundle.putString(key, notificationInfo.get(key));
            }

            LeanplumPlugin.sendNotificationToWebView(bundle, getApplicationContext() );
        }
}
