/*
 * Logs a user in off the UI thread. It gets an auth token from AccountManager for the account
 * found by login id, then calls HttpUtils.LoginUser with that token. Results travel in the
 * caller's own Bundle, filled with authtoken, LoginModel and errorUi, and onPostExecute picks
 * onLoginOk or onLoginError by whether a LoginModel is present. mCallbacks is read and replaced
 * only under lock_attach_callback.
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

public class PumaLoginAsyncTask extends
    AsyncTask<Bundle, Message, Bundle> {

  private static final String TAG = "puma.logintask";
  private final Object lock_attach_callback = new Object();
  /**
   * Held strongly for the task's lifetime. It is used both for the AccountManager lookup and by
   * LoginUser.
   */
  private Context mParent;
  private TaskLoginCallbacks mCallbacks;


  public interface TaskLoginCallbacks {

    public void onLoginOk(LoginModel response);

    public void onLoginError(Bundle params);
  }

  public PumaLoginAsyncTask(Context context, TaskLoginCallbacks callback) {
    super();
    mParent = context;
    mCallbacks = callback;
  }

  @Override
  protected Bundle doInBackground(Bundle... bundles) {

    Bundle bundle = bundles[0];

    try {
      String loginId = bundle.getString("loginid");
      String pwd = bundle.getString("password");

      AccountManager accountManager = (AccountManager) mParent.getSystemService(Context.ACCOUNT_SERVICE);
      // Blocks until the account's token is available, and must not be made from the main thread,
      // so it stays in doInBackground.
      String authToken = accountManager.blockingGetAuthToken(PumaApp.getInstance().findAccountById(loginId),
          "Codes_Token_FULL_ACCESS", true);
      bundle.putString("authtoken", authToken);

      LoginModel loginModel = HttpUtils.LoginUser(mParent, loginId, pwd, authToken);
      Log.i(TAG, "LoginAyncTask -OK");

      bundle.putSerializable("LoginModel", loginModel);
      bundle.putSerializable("errorUi", "");

    }
    catch (Exception e) {
      Log.e(TAG, e.toString());
      // LoginModel is set to null explicitly so that onPostExecute takes the error branch even if
      // the input bundle already held one.
      bundle.putSerializable("LoginModel", null);
      bundle.putSerializable("errorUi", e.toString());
    }

    return bundle;
  }

  @Override
  protected void onPostExecute(final Bundle result) {

    synchronized (lock_attach_callback) {
      // With a null Bundle or no attached callback, the outcome is dropped.
      if (mCallbacks != null && result != null) {
        LoginModel loginModel = (LoginModel) result.getSerializable("LoginModel");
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
