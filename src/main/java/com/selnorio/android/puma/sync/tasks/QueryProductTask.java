package com.selnorio.android.puma.sync.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

/**
 * Runs a product query off the UI thread and reports to TaskQueryProductCallbacks. The callback
 * may be null at construction and attached later.
 */
public class QueryProductTask extends AsyncTask<Integer, Integer, JSONObject> 
{
	private static final String TAG = null;
	private Context mParent;
	private JSONObject mJsonResult;
	private String mAuthToken;

	public interface TaskQueryProductCallbacks 
	{
		void onQueryOk(JSONObject loginJson);
		void onQueryError(Bundle bundle);
	}

	private TaskQueryProductCallbacks mCallbacks;

	/** Se usa en el lock (utilizado con synchronized) para evitar race condition
	 * entre el attach y el onPostExcecute() cuando se inicializa el task con el callback
	 * en null...
	 */

	private final Object lock_attach_callback = new Object();

	private String mErrorUi;


	public QueryProductTask(Context context, TaskQueryProductCallbacks callbacks, String authToken) 
	{
		mParent = context;
		mCallbacks = callbacks;
		mAuthToken = authToken;
	}

	@Override
	protected JSONObject doInBackground(Integer... params)
	{
		try {

			Log.i(TAG, "FBQueryProductTask -OK");
			return mJsonResult;

		} catch (Exception e) {

			// TODO: MANEJAR EL ERROR PARA EL USUARIO
			Log.e(TAG, e.toString());
			mErrorUi = e.getMessage();
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject jsonResult) {

		// Casos considerados para el callback:
		// El Callback nunca se inicializo
		// El Callback fue inicializado y se devolvio resultado con exito
		// El Callback fue inicializado y no se devolvio resultado (error)
		synchronized (lock_attach_callback) {
			// With no callback attached, the result is dropped, and a later attachCallback does
			// not replay it.
			if (mCallbacks != null) {
				if (jsonResult != null) {
					mCallbacks.onQueryOk(jsonResult);
				} else {
					// A null result is reported as an error. "errorUi" holds the caught
					// exception's message, or null when no exception was caught.
					Bundle bundle = new Bundle();
					bundle.putString("errorUi", mErrorUi);
					mCallbacks.onQueryError(bundle);
				}
			}
		}
	}

	public void attachCallback(TaskQueryProductCallbacks callback) {

		synchronized (lock_attach_callback) {
			mCallbacks = callback;
		}
	}
}
