/*
 * A second sync adapter whose sync callback does nothing, so each run finishes at once with an
 * empty result. Its constructor installs an uncaught exception handler that logs each exception
 * and then passes it to the handler it replaced, which it receives as a constructor argument.
 */
package com.selnorio.android.puma.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

class SyncAdapterImages extends AbstractThreadedSyncAdapter {

    private static final String TAG = "puma.sync.images";

    public SyncAdapterImages(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        // Also replaces the process-wide default handler, passing each uncaught exception on
        // to the handler that was installed before it.
        Thread.UncaughtExceptionHandler h =
                new MyUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(h);
    }

    /**
     * The body is empty and syncResult is left untouched, so the framework sees every run as
     * successful.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
    }

    private static class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        MyUncaughtExceptionHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            // Logs under this fixed tag with only the exception's toString, not its stack trace.
            Log.e("Uncaught sync exception", e.toString());
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        }
    }
}
