/*
 * Logs a user in on a background thread. It fetches an auth token for the account from
 * AccountManager, calls HttpUtils.LoginUser, and reports the LoginModel or an error to
 * TaskLoginCallbacks on the UI thread. The caller's Bundle is filled in and returned as the
 * result, so onLoginError receives it with its original keys plus authtoken and errorUi.
 * attachCallback and onPostExecute share one lock, so swapping the callback and delivering the
 * result do not interleave.
 */
package com.selnorio.android.puma.sync.tasks;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.selnorio.android.puma.PumaApp;
import com.selnorio.android.puma.model.LoginModel;
import com.selnorio.android.servicios.net.HttpUtils;

import java.lang.ref.WeakReference;

public class LoginAsyncTask extends AsyncTask<Bundle, Message, Bundle> {

    private static final String TAG = "puma.logintask";

    private final Object lock_attach_callback = new Object();
    /**
     * Held weakly so the task does not keep the Context alive. If it is collected first, get()
     * returns null, and the resulting exception is reported as a login error.
     */
    private final WeakReference<Context> mParent;
    private TaskLoginCallbacks mCallbacks;

    public interface TaskLoginCallbacks {
        public void onLoginOk(LoginModel response);

        public void onLoginError(Bundle params);
    }

    public LoginAsyncTask(Context context, TaskLoginCallbacks callbacks) {
        super();
        mParent = new WeakReference<Context>(context);
        mCallbacks = callbacks;
    }

    @Override
    protected Bundle doInBackground(Bundle... bundles) {

        // Expects the keys "loginid" and "password" in the first Bundle.
        Bundle bundle = bundles[0];

        try {
            String loginId = bundle.getString("loginid");
            String pwd = bundle.getString("password");

            // The token request blocks until AccountManager answers, which is why it sits in
            // doInBackground.
            AccountManager accountManager = (AccountManager) mParent.get().getSystemService(Context.ACCOUNT_SERVICE);
            String authToken = accountManager.blockingGetAuthToken(PumaApp.getInstance().findAccountById(loginId),
                    "Codes_Token_FULL_ACCESS", true);

            bundle.putString("authtoken", authToken);

            LoginModel loginModel = HttpUtils.LoginUser(mParent.get(), loginId, pwd, authToken);

            bundle.putSerializable("LoginModel", loginModel);
            // An empty errorUi marks success. On failure it holds the exception's toString.
            bundle.putSerializable("errorUi", "");

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            bundle.putSerializable("LoginModel", null);
            bundle.putSerializable("errorUi", e.toString());
        }

        return bundle;
    }

    @Override
    protected void onPostExecute(final Bundle result) {

        synchronized (lock_attach_callback) {
            if (mCallbacks != null && result != null) {
                LoginModel loginModel = (LoginModel) result.getSerializable("LoginModel");
                // A null LoginModel, whether from an exception or returned by LoginUser, is
                // reported as an error with the whole bundle.
                if (loginModel != null) {
                    mCallbacks.onLoginOk(loginModel);
                }
                else {
                    mCallbacks.onLoginError(result);
                }
            }
        }
    }

    public void attachCallback(TaskLoginCallbacks callback) {
        //sincronizado con onPostExecute; se admite un callback null
        synchronized (lock_attach_callback) {
            mCallbacks = callback;
        }
    }
}
