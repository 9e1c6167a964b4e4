/*
 * Drops a cached auth token from AccountManager and immediately requests a fresh one for the same
 * account, on a background thread. args[0] is the account id looked up through PumaApp, and
 * args[1] is the token to invalidate.
 */
package com.selnorio.android.puma.sync.tasks;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selnorio.android.puma.PumaApp;

public class InvalidateTokenAsyncTask extends AsyncTask<String, Void, Boolean> {
  private static final String TAG = "puma.sync";
  private Context mContext = null;


  public InvalidateTokenAsyncTask(Context context) {
    this.mContext = context;
  }


  @Override
  protected Boolean doInBackground(String... args) {
    try {
      // blockingGetAuthToken waits for the token, so it runs only in doInBackground. Any failure
      // is logged and ignored.
      final AccountManager accountManager = (AccountManager) this.mContext.getSystemService(Context.ACCOUNT_SERVICE);
      accountManager.invalidateAuthToken("com.selnorio.android.puma.sync.account", args[1]);
      String authToken = accountManager.blockingGetAuthToken(PumaApp.getInstance().findAccountById(args[0]),
          "Codes_Token_FULL_ACCESS", true);
      Log.i(TAG, "forceUpdateToken: " + (authToken != null ? "token received" : "no token"));

    } catch (Exception e) {
      Log.e(TAG, String.valueOf(e.getMessage()));
      e.printStackTrace();
    }
    // True is returned whether or not a new token arrived, so onPostExecute only logs.
    return true;
  }


  @Override
  protected void onPostExecute(Boolean result) {
    Log.i(TAG, "InvalidateTokenAsyncTask end with value "  + result);
  }

}
