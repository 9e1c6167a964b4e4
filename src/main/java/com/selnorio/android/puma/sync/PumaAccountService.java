/*
 * Android service that exposes an AccountAuthenticator to the system: onCreate builds one per
 * service instance, and onBind hands out its binder, which relies on onCreate having run first.
 */
package com.selnorio.android.puma.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selnorio.android.AccountAuthenticator;

public class PumaAccountService extends Service {
    private static final String TAG = "puma.sync.service";
    private AccountAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        Log.i(TAG, "Service created");
        mAuthenticator = new AccountAuthenticator(this);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Service destroyed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
