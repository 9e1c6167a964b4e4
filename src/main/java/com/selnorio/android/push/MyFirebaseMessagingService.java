/*
 * Receives push messages and, when one carries a notification payload, shows a system notification
 * that opens MainApi15 when tapped. onMessageReceived drops data-only messages and hands the rest
 * to sendNotification. sendNotification builds the notification from the title and body and
 * vibrates the device for 500 ms at once. It adds a big picture if the "picture_url" data entry
 * names a downloadable image, registers "channel_id" on Android O and later, and posts the result
 * under the fixed id 0.
 */
package com.selnorio.android.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selnorio.android.R;
import com.selnorio.android.activity.MainApi15;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Messages with only a data payload show nothing, because getNotification() is null for
        // them.
        if (remoteMessage.getNotification() != null)
            sendNotification(remoteMessage.getNotification(), remoteMessage.getData());
    }

    private void sendNotification(final RemoteMessage.Notification notification,
                                  final Map<String, String> data)
    {
        System.out.println("entra aqui????");
        final Bitmap icon = BitmapFactory.decodeResource(
                getResources(), R.drawable.logoimago);

        // create screen that will be opened when notification tapped on
        final Intent intent = new Intent(this, MainApi15.class);
        // CLEAR_TOP reuses an existing MainApi15 in the task by clearing the activities above it,
        // rather than stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, so a single tap consumes it.
        final PendingIntent pIntent = PendingIntent.getActivity(
                this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // build notification
        final NotificationCompat.Builder mNotification = new NotificationCompat.Builder(this, "channel_id")
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pIntent)
                .setContentInfo(notification.getTitle())
                .setLargeIcon(icon)
                .setColor(0xFFFF0000)
                .setLights(0xFFFF0000, 1000, 300)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.logoimago);

        // The device vibrates here, as soon as the message arrives, separately from the vibration
        // the notification or channel applies when posted.
        final Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // for vibrating notification
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // VibrationEffect exists from API 26. Older devices take the long-duration overload
            // below.
            v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(500); //Deprecated
        }

        // for displaying image in notification
        try {
            final String pictureUrl = data.get("picture_url");
            // With a missing or empty URL the plain notification is used. A bad URL or failed
            // download raises an IOException, which is only printed, and the notification is still
            // posted without the picture.
            if(pictureUrl != null && !"".equals(pictureUrl)) {
                final URL url = new URL(pictureUrl);
                final Bitmap bigPicture;
                try (InputStream in = url.openConnection().getInputStream()) {
                    // decodeStream returns null when the downloaded bytes are not a decodable
                    // image.
                    bigPicture = BitmapFactory.decodeStream(in);
                }
                mNotification.setStyle(
                        new NotificationCompat.BigPictureStyle().bigPicture(
                                bigPicture).setSummaryText(notification.getBody()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // get system service
        final NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // set channel with various values that 'll be applied in notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id must match the "channel_id" given to the builder, since on Android O and
            // later a notification posted to an unregistered channel is not shown. Re-creating an
            // existing channel on every message does not reset settings the user changed.
            final NotificationChannel notificationChannel = new NotificationChannel(
                    "channel_id", "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("channel description");
            notificationChannel.setShowBadge(true);
            notificationChannel.canShowBadge();
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(0xFFFF0000);
            notificationChannel.enableVibration(true);
            // Entries alternate off and on durations in milliseconds: wait 100, vibrate 200, wait
            // 300, vibrate 400, wait 500.
            notificationChannel.setVibrationPattern(new long[] { 100, 200, 300, 400, 500 });
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        // Because the id is always 0, each new notification replaces the one already shown.
        mNotificationManager.notify(0 /* Request Code */, mNotification.build());
    }
}
