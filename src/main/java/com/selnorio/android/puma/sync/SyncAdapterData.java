/*
 * Sync adapter run by the Android sync framework. Each sync gets an auth token for the account,
 * logs in again through HttpUtils with the stored password, registers the periodic sync again and
 * asks the server whether the device has new data. When the answer is yes, it posts a
 * high-priority notification that opens SyncZipActivity; no data is downloaded here. The
 * constructor also installs a process-wide uncaught exception handler that logs and then chains to
 * the previous handler. Errors are caught, logged and counted in syncResult instead of being
 * thrown.
 */
package com.selnorio.android.puma.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.selnorio.android.R;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.activity.SyncZipActivity;
import com.selnorio.android.servicios.net.HttpUtils;

public class SyncAdapterData extends AbstractThreadedSyncAdapter {

    private static final String TAG = "puma.sync.data";

    public static final long SECONDS_PER_MINUTE = 60L;
    public static final long SYNC_INTERVAL_IN_MINUTES = 10L;
    /**
     * addPeriodicSync takes seconds, so this is 10 × 60 = 600 seconds.
     */
    public static final long SYNC_INTERVAL = SYNC_INTERVAL_IN_MINUTES * SECONDS_PER_MINUTE;

    /**
     * A fixed id, so a later need-sync notification replaces an earlier one that is still showing.
     */
    public static final int NEED_SYNC_NOTIFICATION_ID =  2324;

    public SyncAdapterData(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        // Replaces the process-wide default handler, so uncaught exceptions on any thread are logged
        // and then passed to the handler installed before. SyncAdapterImages installs its own, and
        // the last one constructed wins.
        Thread.UncaughtExceptionHandler h = new MyUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(h);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        try {

            AccountManager accountManager = (AccountManager) getContext().getSystemService(Context.ACCOUNT_SERVICE);
            // Blocks the sync thread; with notifyAuthFailure true, the system shows a notification
            // when the user must enter credentials, and the call returns null in that case.
            String authToken = accountManager.blockingGetAuthToken(account, "Codes_Token_FULL_ACCESS", true);
            // The token is then replaced by the one from a new login with the account's stored
            // password; if this fails, control jumps to the outer catch and the periodic sync is
            // not registered on this run.
            authToken = HttpUtils.LoginUser(getContext(), account.name, accountManager.getPassword(account), authToken).getAuthToken();
            // Calling again with the same account, authority and empty extras updates the existing
            // periodic sync instead of adding a second one.
            ContentResolver.addPeriodicSync(account, authority, new Bundle(), SYNC_INTERVAL);

            // Failures after login are logged as (1), and failures getting the token or logging in
            // as (2). Both branches count the failure in syncResult.
            try {
                // Read here only to be logged below.
                String ultActualizacion = PumaPreferences.getInstance().getFechaUltimaActualizacion(getContext());

                Log.d(TAG, "ultActualizacion: " + account.name);
                Log.d(TAG, "ultActualizacion: " + ultActualizacion);
                // The token itself is masked; only whether it is present is logged.
                Log.d(TAG, "ultActualizacion: " + (authToken != null ? "<token>" : null));

                // The stored password is read again and sent together with the fresh token.
                boolean deviceNeedSync = HttpUtils.deviceNeedSync(getContext(), account.name, accountManager.getPassword(account), authToken);

                Log.d(TAG, "device need sync?: " + deviceNeedSync);


                if (deviceNeedSync) {
                    Context context = getContext();
                    String contentTitle = "Puma";
                    String contentText = "Hay nueva información para sincronizar";
                    NotificationCompat.Builder mBuilder;

                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    // PRIORITY_HIGH affects only devices below API 26; on newer devices the
                    // importance of the channel set below applies instead.
                    mBuilder = new NotificationCompat.Builder(context, getContext().getString(R.string.default_notification_channel_id))
                            .setSmallIcon(R.drawable.icon)
                            .setContentTitle(contentTitle)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setAutoCancel(true)
                            .setContentText(contentText);


                    Intent resultIntent = new Intent(context, SyncZipActivity.class);
                    // FLAG_UPDATE_CURRENT with request code 0 reuses any existing pending intent
                    // for SyncZipActivity and replaces its extras.
                    PendingIntent mClick = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentIntent(mClick);

                    NotificationManager mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    // Uses the same channel id and settings as the FCM service, so whichever posts
                    // first creates the channel, and later calls leave its settings as they are.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        String id = getContext().getString(R.string.default_notification_channel_id);
                        NotificationChannel channel = new NotificationChannel(id, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
                        channel.enableLights(true);
                        channel.enableVibration(true);
                        channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                        long[] pattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
                        channel.setVibrationPattern(pattern);
                        mNotificationManager.createNotificationChannel(channel);
                        mBuilder.setChannelId(id);
                    }


                    mNotificationManager.notify(NEED_SYNC_NOTIFICATION_ID, mBuilder.build());

                }
            } catch (Exception e) {
                Log.e(TAG, "ERROR SYNC (1)" + e.toString());
                // Counting an IO exception marks the run as a soft error, so the sync framework
                // may retry it later with backoff.
                syncResult.stats.numIoExceptions++;
            }
        }catch (Exception e){
            Log.e(TAG, "ERROR SYNC (2)" + e.toString());
            syncResult.stats.numIoExceptions++;
        }
    }


    private static class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        /**
         * The field initializer runs inside new MyUncaughtExceptionHandler(), before the
         * constructor above installs it, so this captures the handler that was in place at that
         * moment.
         */
        private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            // The message is used as the log tag and only toString of the exception is logged,
            // without its stack trace; then the exception is passed on if there was a previous
            // handler.
            Log.e("Uncaught exception, suppress UI release build.", e.toString());
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        }
    }
}
