/*
 * Bound service that gives the Android sync framework the binder of a single SyncAdapterData
 * shared by all instances of this service in the process; the lock ensures the adapter is created
 * only once, even if onCreate runs concurrently.
 */
package com.selnorio.android.puma.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncServiceData extends Service {

    private static SyncAdapterData _sync_adapter_data = null;
    private static final Object _sync_adapter_data_lock = new Object();

    @Override
    public void onCreate() {
        synchronized(_sync_adapter_data_lock) {
            if (_sync_adapter_data == null) {
                _sync_adapter_data = new SyncAdapterData(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return _sync_adapter_data.getSyncAdapterBinder();
    }

}
