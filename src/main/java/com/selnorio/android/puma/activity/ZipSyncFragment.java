package com.selnorio.android.puma.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.selnorio.android.puma.sync.tasks.AsyncTaskResult;
import com.selnorio.android.puma.sync.tasks.DownloadZipFragmentAsyncTask;
import com.selnorio.android.puma.sync.tasks.FetchSyncDataFragmentAsyncTask;
import com.selnorio.android.puma.sync.tasks.ZipSyncronizationFragmentAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;

/**
 * A retained fragment that owns up to three sync tasks, so they survive activity recreation.
 * Progress is reported through the host's ZipSyncTaskCallbacks.
 */
public class ZipSyncFragment extends Fragment {
	private ZipSyncronizationFragmentAsyncTask mTask;
	private FetchSyncDataFragmentAsyncTask mFetchTask;
	private DownloadZipFragmentAsyncTask mDownloadTask;
	private ZipSyncTaskCallbacks mCallbacks;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ZipSyncTaskCallbacks, otherwise this cast throws
		// ClassCastException.
		mCallbacks = (ZipSyncTaskCallbacks) activity;
		//asociamos las tareas si es que las hay
		if (mTask != null) {
			mTask.attachCallback(mCallbacks);
		}
		if (mDownloadTask != null) {
			mDownloadTask.attachCallback(mCallbacks);
		}
		if (mFetchTask != null) {
			mFetchTask.attachCallback(mCallbacks);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Mantiene la instancia del fragment cuando se rota la pantalla
		setRetainInstance(true);
	}

	public void startFetchDataTask(String authToken, String loginId, String installId, String lastSyncDate, Boolean resetDevice) {
		//verificamos si hay una instancia creada para no generar otra
		if (mFetchTask != null) {
			return;
		}
		
		// The task captures getActivity() and mCallbacks at creation. Starting while detached
		// passes null callbacks.
		mFetchTask = new FetchSyncDataFragmentAsyncTask(getActivity(), authToken, loginId, installId, lastSyncDate, mCallbacks, resetDevice);
		mFetchTask.execute(new ArrayList[0]);
	}
	
	public void startDataDownloadTask(String authToken, String loginId, String installId, String zipName) {
		//verificamos si hay una instancia creada para no generar otra
		if (mDownloadTask != null) {
			return;
		}
		
		mDownloadTask = new DownloadZipFragmentAsyncTask(getActivity(), authToken, loginId, installId, zipName, false, mCallbacks);
		mDownloadTask.execute(new String[]{});
	}
	
	public void startImagesDownloadTask(String authToken, String loginId, String installId, String zipName) {
		//verificamos si hay una instancia creada para no generar otra
		if (mDownloadTask != null) {
			// Data and image downloads share mDownloadTask, so while either is referenced, a call
			// to start the other is silently ignored.
			return;
		}
		
		mDownloadTask = new DownloadZipFragmentAsyncTask(getActivity(), authToken, loginId, installId, zipName, true, mCallbacks);
		mDownloadTask.execute(new String[]{});
	}
	
	public void startTask(int userId, String loginId, String authToken, String dataZipName, String localDataFolder, String localImagesFolder, boolean skipData) {
		// Verifica si la tarea no está ya corriendo.
		if (mTask != null) {
			return;
		}

		// Crea una nueva tarea y la ejecuta
		mTask = new ZipSyncronizationFragmentAsyncTask(getActivity(), userId, loginId, authToken, dataZipName, localDataFolder, localImagesFolder, mCallbacks, skipData);
		mTask.execute();
	}

	public interface ZipSyncTaskCallbacks {
		void onProgressUpdate(int percent);
		void onProgressUpdate(HashMap<String, Integer>[] hashMaps);
		void onCancelled();
		void onPreExecute();
		void onSyncOk(HashMap<String, Integer> result);
		void onSyncError(AsyncTaskResult<String> result);
		void onGetDataOk(Hashtable<String, JSONArray> dataTable);
		void onGetZipDataOk(String currentDBName); 
		void onGetZipImagesOk(String currentDBName);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
		if (mTask != null) {
			mTask.attachCallback(null);
		}
		if (mDownloadTask != null) {
			mDownloadTask.attachCallback(null);
		}
		if (mFetchTask != null) {
			mFetchTask.attachCallback(null);
		}
	}

	// Cancela las tareas en curso y libera sus referencias.
	public void stopTask() {
		if (mTask != null) {
			// Le pide a la tarea que se detenga.
			mTask.cancel(true);
		}
		if (mDownloadTask != null) {
			// Le pide a la tarea que se detenga.
			mDownloadTask.cancel(true);
		}
		if (mFetchTask != null) {
			// Le pide a la tarea que se detenga.
			mFetchTask.cancel(true);
		}
		// The fields are cleared only here. After a task ends, another start of the same kind is
		// ignored until stopTask runs.
		mTask = null;
		mDownloadTask = null;
		mFetchTask = null;
	}

	
}
