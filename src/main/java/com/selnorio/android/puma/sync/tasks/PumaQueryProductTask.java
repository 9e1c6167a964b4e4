/*
 * Delivers a product query result through TaskQueryProductCallbacks on the UI thread.
 * doInBackground returns whatever mJsonResult holds. A non-null result goes to onQueryOk, and null
 * goes to onQueryError with mErrorUi under "errorUi". The auth token and Context are stored at
 * construction, and attachCallback swaps the receiver under the same lock used for delivery.
 */
package com.selnorio.android.puma.sync.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

public class PumaQueryProductTask extends
        AsyncTask<Integer, Integer, JSONObject> {

    private TaskQueryProductCallbacks mCallbacks;
    private final Object lock_attach_callback = new Object();
    private static final String TAG = null;
    private Context mParent;
    private JSONObject mJsonResult;
    /**
     * Set only when doInBackground catches an exception. Otherwise onQueryError receives a null
     * "errorUi" value.
     */
    private String mErrorUi;
    private String mAuthToken;

    public interface TaskQueryProductCallbacks {

        public void onQueryOk(JSONObject response);

        public void onQueryError(Bundle params);

    }

    public PumaQueryProductTask(Context context, TaskQueryProductCallbacks callback, String authToken) {
        super();
        mParent = context;
        mCallbacks=callback;
        mAuthToken = authToken;
    }

    @Override
    protected JSONObject doInBackground(Integer... params) {
        try {
            Log.i(TAG,"FBQueryProductTask -OK");
            // The Integer arguments are not read. The result is whatever mJsonResult holds at this
            // point.
            return mJsonResult;
        } catch (Exception e) {
            Log.e(TAG,e.toString());
            mErrorUi=e.getMessage();
            return null;
        }

    }

    @Override
    protected void onPostExecute(final JSONObject result) {

        synchronized (lock_attach_callback) {

            if (mCallbacks!=null) {
                if (result!=null) {
                    mCallbacks.onQueryOk(result);
                } else {
                    Bundle errorBundle=new Bundle();
                    errorBundle.putString("errorUi",mErrorUi);
                    mCallbacks.onQueryError(errorBundle);
                }
            }
        }
    }


    /**
     * Swapping under the lock lets a delivery already in progress finish with the old callback.
     * Passing null silences later delivery.
     */
    public void attachCallback(TaskQueryProductCallbacks callback) {
        //sincronizado con onPostExecute; se admite un callback null
        synchronized (lock_attach_callback) {
            mCallbacks = callback;
        }
    }

}
