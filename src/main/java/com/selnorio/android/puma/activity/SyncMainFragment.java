/*
 * Keeps the synchronisation task in a fragment that survives configuration changes, so the task
 * goes on running while the activity is recreated. The host activity must implement
 * TaskSyncCallbacks. onAttach hands the activity to a running task and onDetach takes it away, so
 * progress reaches whichever activity is current. startTask creates and runs a task only when none
 * is held, and stopTask cancels it and clears the reference.
 */
package com.selnorio.android.puma.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.puma.sync.tasks.NewSyncronizationAsyncTask;
import com.selnorio.android.puma.sync.tasks.TaskSyncCallbacks;

import java.util.List;

public class SyncMainFragment extends Fragment {

    private static final String TAG = "puma.sync";
    private NewSyncronizationAsyncTask mTask;
    private TaskSyncCallbacks mCallbacks;

    public static SyncMainFragment newInstance() {
        SyncMainFragment fragment = new SyncMainFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("clientes", null);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.i(TAG, "FragSyncronization.onAttach");
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement TaskSyncCallbacks.
        mCallbacks = (TaskSyncCallbacks) activity;
        if (mTask != null) {
            mTask.attachCallback(mCallbacks);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "FragSyncronization.onCreate");
        // Keeps this instance, and so mTask, across activity recreation; onAttach then reconnects
        // the task to the new activity.
        setRetainInstance(true);
    }

    public void startTask(int userId , String loginId, String authToken, List<Productor> productores, int syncType, String capasShapeSeleccionadas, String capasRasterSeleccionadas, String campaniasSeleccionadasIds, String campaniasSeleccionadasUuids, String camposSeleccionadosUuids) {
        // A call while a task is held is ignored, and its arguments are dropped.
        if (mTask != null) {
            return;
        }
        mTask = new NewSyncronizationAsyncTask(getActivity(), mCallbacks, productores, userId ,loginId, authToken, syncType, capasShapeSeleccionadas, capasRasterSeleccionadas, campaniasSeleccionadasIds, campaniasSeleccionadasUuids, camposSeleccionadosUuids);
        mTask.execute();
    }

    public void stopTask() {
        if (mTask != null) mTask.cancel(true);
        mTask = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "FragSyncronization.onDetach");
        // Drops the callbacks, here and in a running task, so neither keeps a reference to a
        // destroyed activity.
        mCallbacks = null;
        if (mTask != null) {
            mTask.attachCallback(null);
        }
    }


    /**
     * True from startTask until stopTask. Only stopTask clears mTask, so a task that has finished
     * on its own still counts.
     */
    public boolean isRunningInnerTask() {
        return mTask != null;
    }


}
