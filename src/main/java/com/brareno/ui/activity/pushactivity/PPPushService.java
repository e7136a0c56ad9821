/*
 * Receives Firebase Cloud Messaging messages, logs each arrival, and prints the data payload's
 * "message" value to standard output; when that key is absent, "null" is printed.
 */
package com.brareno.ui.activity.pushactivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brareno.core.internal.util.PPLog;

public class PPPushService extends FirebaseMessagingService {

    private void sendPushNotification(String message) {
        System.out.println("received message : " + message);
    }

    @Override
    public void onMessageReceived(RemoteMessage pushdata) {

        PPLog.e("푸시왔드아!!!!!");


        sendPushNotification(pushdata.getData().get("message"));

    }
}
