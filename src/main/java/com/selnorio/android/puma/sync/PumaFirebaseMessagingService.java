/*
 * Receives Firebase Cloud Messaging callbacks and logs every incoming message. When a message
 * carries a notification payload, its body is shown as a local notification that opens MainApi15.
 * That path builds the notification, vibrates the device directly for 500 ms, and on API 26 or
 * newer creates the channel before posting. The data payload is only logged. New registration
 * tokens are logged and passed to a method whose body is empty.
 */
package com.selnorio.android.puma.sync;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selnorio.android.R;
import com.selnorio.android.activity.MainApi15;

public class PumaFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "PumaFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body siiii: " + remoteMessage.getNotification().getBody());
            // Only the body is forwarded; the notification's title is fixed to Puma, so any title
            // in the payload is not shown.
            sendNotification(remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Called when the FCM registration token is generated or updated.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainApi15.class);
        // If MainApi15 is already in the task, the activities above it are finished so it comes to
        // the front instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent a single time, so a tap opens MainApi15
        // once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // The same channel id string is used for the builder and for the channel created below on
        // API 26 and newer, so the notification is posted into that channel.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.icon24)
                        .setContentTitle("Puma")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
        // The pattern {1000, 1000} means 1000 ms off, then 1000 ms on; it applies only below API
        // 26, where channel settings replace per-notification vibration.
        notificationBuilder.setVibrate(new long[]{1000, 1000});

        // Vibrates right away from the service, apart from any vibration the notification itself
        // triggers.
        Vibrator vibrator = ((Vibrator)getSystemService(Context.VIBRATOR_SERVICE));

        // Vibrate for 500 milliseconds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        }else{
            //deprecated in API 26
            vibrator.vibrate(500);
        }

        // On API 26 and newer a notification is shown only if its channel exists; creating a
        // channel with an id that already exists does not change its importance or vibration, so
        // edits to these values take effect only where the channel has not been created yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
            // Durations in milliseconds alternate off and on, starting with 100 ms off and then
            // 200 ms on.
            long[] pattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
            channel.setVibrationPattern(pattern);
            notificationManager.createNotificationChannel(channel);
        }
        // Fixed id 0 means each new message replaces the previous notification instead of adding
        // another one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Currently does nothing with the token.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token){}

}
