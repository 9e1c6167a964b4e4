package com.selnorio.android.puma.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

/**
 * onPerformSync is empty, so a sync for this authority finishes at once without doing any work.
 */
class SyncAdapterImages extends AbstractThreadedSyncAdapter {

    private static final String TAG = "puma.sync.images";

    public SyncAdapterImages(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        // Also replaces the process-wide default handler, overriding the one SyncAdapterData
        // installs if this runs later.
        Thread.UncaughtExceptionHandler h = new MyUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(h);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
    }

    private static class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            Log.e("Uncaught sync exception", e.toString());
        }
    }
}
