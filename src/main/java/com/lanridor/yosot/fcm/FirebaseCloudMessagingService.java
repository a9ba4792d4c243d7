/*
 * Receives Firebase Cloud Messaging callbacks. A new registration token is only logged. Each
 * incoming message becomes a local notification that opens NotificationsActivity with
 * isFromNotification set to true.
 */
package com.lanridor.yosot.fcm;

import android.content.Intent;
import android.util.Log;

import com.lanridor.yosot.activity.NotificationsActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseCloudMessagingService extends FirebaseMessagingService {

    private static final String TAG = "YCMOU";

    public FirebaseCloudMessagingService() {
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        Log.d(TAG, "From: " + s);

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A data payload carries its text under the keys contentTitle and message. Any exception
        // while building this notification is caught and dropped, so the notification payload
        // below is still checked.
        if (remoteMessage.getData().size() > 0) {
            //handle the data message here
            try {
                String strTitle = remoteMessage.getData().get("contentTitle");
                String strMsg = remoteMessage.getData().get("message");

                MyNotificationManager mNotificationManager = new MyNotificationManager(getApplicationContext());
                Intent intent = new Intent(getApplicationContext(), NotificationsActivity.class);
                intent.putExtra("isFromNotification", true);
                mNotificationManager.showSmallNotification(strTitle, strMsg, intent);

            } catch (Exception e) {
            }
        }

        // A message that has both payloads calls showSmallNotification twice, and because both
        // calls use the same notification id, the second notification replaces the first.
        if (remoteMessage.getNotification() != null) {

            String strTitle = remoteMessage.getNotification().getTitle();
            String strMsg = remoteMessage.getNotification().getBody();

            MyNotificationManager mNotificationManager = new MyNotificationManager(getApplicationContext());
            Intent intent = new Intent(getApplicationContext(), NotificationsActivity.class);
            intent.putExtra("isFromNotification", true);
            mNotificationManager.showSmallNotification(strTitle, strMsg, intent);

        }
    }
}
