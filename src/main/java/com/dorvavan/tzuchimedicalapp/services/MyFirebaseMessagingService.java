/*
 * Receives Firebase Cloud Messaging pushes and turns each one that carries both a title and a body
 * into a system notification that opens MainActivity when tapped. onMessageReceived reads title
 * and body from the data payload first, falls back to the notification payload for whichever is
 * missing, and hands the pair to sendNotification. sendNotification builds a one-shot
 * PendingIntent, registers the high-importance channel and posts the notification under a fixed
 * id. onNewToken only logs that a token arrived.
 */
package com.dorvavan.tzuchimedicalapp.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorvavan.tzuchimedicalapp.MainActivity;
import com.dorvavan.tzuchimedicalapp.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    //  推播服務    Firebase Cloud Messaging

    private static final String TAG = "MyFirebaseMessaging";



    // 取得新的 Token 時，記錄下來（不輸出 Token 內容）
    @Override
    public void onNewToken(String token) {
        // The token is neither stored nor sent anywhere here, so nothing in this class tells a
        // server about the new registration.
        super.onNewToken(token);
        Log.d(TAG, "onNewToken");
    }

    // 收到訊息時，由 Firebase 呼叫
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "onMessageReceived");

        // 如果傳來的資料中有包含 title 與 body ，就發出通知
        String title = remoteMessage.getData().get("title");
        // Data values take precedence: a data "title" is kept even when the notification payload
        // has its own title.
        String body = remoteMessage.getData().get("body");

        // getNotification() is null for data-only messages, so the fallback is skipped and both
        // fields must come from the data map.
        if (remoteMessage.getNotification() != null) {
            if (title == null) title = remoteMessage.getNotification().getTitle();
            if (body == null) body = remoteMessage.getNotification().getBody();
        }

        // Mixed sources still count: data title "A" plus notification body "B" posts "A"/"B". If
        // either is still null, nothing is shown and only the entry log remains.
        if ((title != null) && (body != null)){
            Log.d(TAG, "title:" + title);
            Log.d(TAG, "body:" + body);
            sendNotification(title, body);
        }
    }

    private void sendNotification(String title, String body) {
        Log.d(TAG, "sendNotification");
        Intent intent = new Intent(this, MainActivity.class);

        // If MainActivity is already in the task, the activities above it are finished rather than
        // a second copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_IMMUTABLE is required when targeting Android 12 or later. FLAG_ONE_SHOT lets the
        // intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String CHANNEL_ID = getString(R.string.default_notification_channel_id);
        String CHANNEL_NAME = getString(R.string.default_notification_channel_name);
        int colorGreen = getBaseContext().getResources().getColor(R.color.colorAccent);

        // On Android 8.0 and later, importance, sound and vibration come from the channel, not
        // from setPriority or setDefaults.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(colorGreen)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setDefaults(Notification.DEFAULT_ALL);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH);
        channel.setBypassDnd(true);
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.enableVibration(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        // Re-creating an existing channel id does not change its importance or behaviour settings
        // on a device, so edits to the settings above reach existing installs only under a new
        // channel id.
        notificationManager.createNotificationChannel(channel);

        // The id is always 0, so each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
