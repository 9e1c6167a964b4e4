/*
 * Follows the same pattern for SyncAdapterImages: one adapter per process, created under a lock in
 * onCreate, whose binder onBind returns.
 */
package com.selnorio.android.puma.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncServiceImages extends Service {

    private static SyncAdapterImages _sync_adapter_images = null;
    private static final Object _sync_adapter_images_lock = new Object();

    @Override
    public void onCreate() {
        synchronized(_sync_adapter_images_lock) {
            if (_sync_adapter_images == null) {
                // With autoInitialize false, initialization sync requests reach the empty
                // onPerformSync instead of being handled by marking the account syncable.
                _sync_adapter_images = new SyncAdapterImages(getApplicationContext(), false);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return _sync_adapter_images.getSyncAdapterBinder();
    }
}
