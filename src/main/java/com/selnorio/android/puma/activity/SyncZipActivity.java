/*
 * Runs a two-pass synchronization of server data and shows its progress and record counts in a
 * grid. A button press logs in with the stored account password. The login callback starts a fetch
 * through a task fragment with no view. Each later callback (onGetDataOk, onGetZipDataOk,
 * onGetZipImagesOk, onSyncOk) stops the finished task, sets the title and style fields for the
 * next progress dialog and starts the next task. The first pass runs the device load task; then
 * onSyncOk sets finalizar, and the second pass downloads the data zip, then the images zip, then
 * loads both. Session values, paths and dialog state go into the instance bundle, so a recreated
 * activity can show the dialog again.
 */
package com.selnorio.android.puma.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnorio.android.R;
import com.selnorio.android.core.InstallationIdentifier;
import com.selnorio.android.puma.PumaApp;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.activity.adapters.SyncGridAdapter;
import com.selnorio.android.puma.model.LoginModel;
import com.selnorio.android.puma.sync.tasks.AsyncTaskResult;
import com.selnorio.android.puma.sync.tasks.InvalidateTokenAsyncTask;
import com.selnorio.android.puma.sync.tasks.LoginAsyncTask;
import com.selnorio.android.utils.MiscUtilities;
import com.selnorio.android.utils.PumaAlertDialog;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;

/**
 * Implements both the login and the zip-sync callbacks, so this one instance receives every step's
 * result and starts each next step by calling into zipSyncFragment.
 */
public class SyncZipActivity extends AppCompatActivity implements LoginAsyncTask.TaskLoginCallbacks, ZipSyncFragment.ZipSyncTaskCallbacks {

    private static final String TAG="SyncZipActivity";
    private static final String TAG_ZIP_SYNC_TASK_FRAGMENT = "zip_sync_task_fragment";
    /**
     * Request code used by both storage permission requests in onStart.
     */
    private static final int ZIP_SYNC_REQUEST = 4500;
    /**
     * Values carried from one step to the next: authToken from login, the two zip names from the
     * second-pass fetch reply, and the two folders from the download callbacks. All but
     * ultActualizacion are saved and restored through the instance bundle.
     */
    private String installId, authToken, dataZipName, localDataFolder, imagesZipName, imagesFolderPath, ultActualizacion;
    private Boolean lastSyncFailed;
    /**
     * Static, so it is shared by every instance of the activity; set from the login reply in
     * onLoginOk and from the bundle in onPostCreate.
     */
    private static String loginId;

    private FirebaseAnalytics mFirebaseAnalytics;
    private TextView warnSyncFailed;

    private ZipSyncFragment zipSyncFragment;

    private GridView syncGridView;
    private SyncGridAdapter syncViewAdapter;
    private ArrayList<String> gridViewString; //Titulos
    //Contadores
    private static final List<String> gridViewCounters =
            new ArrayList<>(Arrays.asList("0", "0", "0", "0", "0"));

    /**
     * Static reference to the current instance; onDestroy clears it only while it still points at
     * the instance being destroyed, so an older instance cannot clear a newer one.
     */
    private static Activity mContext;
    private ProgressDialog mProgressDialog;
    /**
     * Style flags read by onPreExecute and onPostCreate: isPercentageDialog gives a horizontal bar
     * with the default maximum, isSyncDataPercentageDialog gives a horizontal bar whose maximum is
     * mDialogMax, and neither gives a spinner. isPercentageDialog is checked first.
     */
    private boolean isPercentageDialog;
    private boolean isSyncDataPercentageDialog;
    /**
     * Lot total taken from lotesCount in the second-pass reply, used as the bar maximum while
     * LOTES progress is reported.
     */
    private int mDialogMax = 0;
    private String mDialogTitle = "";
    /**
     * false during the first pass and true during the second; onSyncOk sets it to true after the
     * first pass, and onSyncOk after the second pass or onSyncError sets it back to false.
     */
    public Boolean finalizar = false;

    private int userId;
    /**
     * Same object as this, kept as a Context for dialogs, preferences and the login task.
     */
    private final Context context = this;


    @Override
    protected void onStart() {
        super.onStart();
        // Runtime permissions exist from API 23; on older versions storage access is granted at
        // install time and no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Storage Permissions
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // A request is made only when no rationale is due; when the system says a
                // rationale should be shown, nothing is requested here.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            ZIP_SYNC_REQUEST);
                }
            }
            // Write and read are requested separately with the same request code, so two prompts
            // may follow each other.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            ZIP_SYNC_REQUEST);
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tile titles; their order fixes the indexes 0 to 4 that updateDataCounters writes into
        // gridViewCounters.
        gridViewString = new ArrayList<>();
        gridViewString.add(getString(R.string.lbl_productores_grid));
        gridViewString.add(getString(R.string.lbl_campos_grid));
        gridViewString.add(getString(R.string.lbl_lotes_grid));
        gridViewString.add(getString(R.string.lbl_imagenes_grid));
        gridViewString.add(getString(R.string.lbl_monitoreos_grid));

        mContext = this;
        finalizar = false;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        FragmentManager fm = getFragmentManager();
        // Reuses a fragment already registered under the tag, for example after a recreation, so a
        // second task fragment is not added.
        zipSyncFragment = (ZipSyncFragment) fm.findFragmentByTag(TAG_ZIP_SYNC_TASK_FRAGMENT);
        if (zipSyncFragment == null) {
            zipSyncFragment = new ZipSyncFragment();
            fm.beginTransaction().add(zipSyncFragment, TAG_ZIP_SYNC_TASK_FRAGMENT).commit();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.drawable.icon24);
        }

        //Preferences
        installId = InstallationIdentifier.id(context);
        // Parsed later by updateLastSyncTime with the pattern yyyy-MM-dd HH:mm:ss.
        ultActualizacion = PumaPreferences.getInstance().getFechaUltimaActualizacion(getApplicationContext());
        lastSyncFailed = PumaPreferences.getInstance().getLastSyncFailed(getApplicationContext());

        setContentView(R.layout.puma_sync_zip_form);

        // updateDataCounters writes into gridViewCounters and then notifies this adapter.
        syncViewAdapter = new SyncGridAdapter(this, gridViewString, gridViewCounters);
        syncGridView = (GridView)findViewById(R.id.grid_view_image_text);
        syncGridView.setAdapter(syncViewAdapter);

        int orientation = this.getResources().getConfiguration().orientation;
        // Five columns in landscape put all five tiles on one row; three in portrait give a row of
        // three and a row of two.
        syncGridView.setNumColumns((orientation == Configuration.ORIENTATION_LANDSCAPE) ? 5 : 3);

        warnSyncFailed = findViewById(R.id.warnSyncFailedText);
        // The flag is written true whenever a fetch starts and false only in onSyncOk, so a sync
        // cut off at any step leaves the warning shown on the next start.
        warnSyncFailed.setVisibility((lastSyncFailed)?View.VISIBLE:View.GONE);

        // Counters from the last successful sync are shown before any new sync; a null result
        // leaves gridViewCounters as it is.
        HashMap<String, Integer> dataCounters = PumaPreferences.getInstance().getSyncDataCounters(context);
        if (dataCounters != null) {
            updateDataCounters(dataCounters);
        }
        // The title uses the last login id from preferences.
        setTitle(getString(R.string.lbl_sincronizacion) + " (" + PumaPreferences.getInstance().getLastLoginId(this) + ")");
        updateLastSyncTime();

        Button sincronizarBtn = findViewById(R.id.btnOrderSync);
        sincronizarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the whole chain; the analytics event is logged as soon as this call
                // returns, whether or not a login task was started.
                launchSynchronization();

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "fast_sync_button");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Fast Sync");
                bundle.putString("USERID", loginId);
                bundle.putString("APK", PumaApp.getInstance().getApkInfo());
                mFirebaseAnalytics.logEvent("SYNC", bundle);
            }
        });

      if(savedInstanceState != null) {
          if (savedInstanceState == null) {
              getIntent().getExtras();
          }
      }

    }

  @Override
  public void onConfigurationChanged(Configuration newConfiguration)
  {
      // Recomputes the column count with the same 5 or 3 rule as onCreate.
      int orientation = newConfiguration.orientation;

      syncGridView.setNumColumns((orientation == Configuration.ORIENTATION_LANDSCAPE) ? 5 : 3);
      super.onConfigurationChanged(newConfiguration);
  }

    /**
     * Sets the action bar subtitle to the time elapsed since ultActualizacion, as computed by
     * MiscUtilities.getDateTimeDifference. Any failure, including a timestamp that does not match
     * the pattern, is caught and only logged, and the subtitle stays as it was.
     */
    private void updateLastSyncTime() {
        try{

            ActionBar actionBar = this.getSupportActionBar();

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date past = format.parse(ultActualizacion);
            Date now = new Date();

            // The subtitle is skipped when there is no action bar or when the stored value equals
            // the default_timestamp_format resource string.
            if((actionBar!=null && ultActualizacion == null) || (actionBar!=null && !ultActualizacion.equals(getString(R.string.default_timestamp_format)) )) {
                actionBar.setSubtitle(MiscUtilities.getDateTimeDifference(past, now));
            }

        }catch (Exception e) {
             Log.e(TAG, "onCreate " + e.getLocalizedMessage());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        /* SI LA ACTIVITY SE HA REINICIADO HACER: RECUPERAR LA INFORMACION DEL BUNDLE */
        if (savedInstanceState != null) {

            // Restores the session and path values saved by onSaveInstanceState, so callbacks that
            // arrive after recreation still have the token, names and folders for the next step.
            userId = savedInstanceState.getInt("_userId");
            loginId = savedInstanceState.getString("_loginId");
            authToken = savedInstanceState.getString("_authToken");
            dataZipName = savedInstanceState.getString("_dataZipName");
            localDataFolder = savedInstanceState.getString("_localDataFolder");
            imagesFolderPath = savedInstanceState.getString("_imagesFolderPath");
            installId = savedInstanceState.getString("_installId");
            imagesZipName = savedInstanceState.getString("_imagesZipName");

            // Rebuilds the progress dialog only if one was showing at save time, with the same
            // three-way style choice as onPreExecute. Its progress value is not restored, so a bar
            // starts from zero until the next update.
            boolean dialogoActivo = savedInstanceState.getBoolean("_dialogoActivo");
            if (dialogoActivo) {
                mProgressDialog = new ProgressDialog(context, R.style.syncProgressDialog);
                mDialogTitle = savedInstanceState.getString("_mDialogTitle");
                isPercentageDialog = savedInstanceState.getBoolean("_isPercentageDialog");
                isSyncDataPercentageDialog = savedInstanceState.getBoolean("_isSyncDataPercentageDialog");
                mDialogMax = savedInstanceState.getInt("_mDialogMax");

                mProgressDialog.setMessage(mDialogTitle);

                if (isPercentageDialog) {
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.setCancelable(false);

                } else if (isSyncDataPercentageDialog) {
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setMax(mDialogMax);

                } else {
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setCancelable(false);
                }
                mProgressDialog.show();
                // A dialog being shown means a sync was running, so the failure warning is hidden
                // again.
                warnSyncFailed.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing dialog from leaking its window when the activity goes
        // away.
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }
        if (mContext == this) {
            mContext = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back during a sync stops the running task and closes the dialog; the default back
        // handling then still runs and leaves the activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            stopTasks();
            Toast.makeText(getApplicationContext(),getString(R.string.puma_sync_back_cancel),Toast.LENGTH_LONG).show();
        }
        super.onBackPressed();
    }

    /**
     * Stops the fragment's current task and dismisses the dialog. The step callbacks call it
     * before starting the next task, so the previous step's dialog is gone before onPreExecute
     * creates a new one.
     */
    private void stopTasks() {
        if (zipSyncFragment != null) {
            zipSyncFragment.stopTask();
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * Save the state of a progress dialog and all required data for async tasks.
     * @param savedInstanceState
     */
        @Override
        protected void onSaveInstanceState(Bundle savedInstanceState) {
            super.onSaveInstanceState(savedInstanceState);

            // _dialogoActivo is true only when a dialog exists and is showing; onPostCreate
            // rebuilds the dialog only in that case.
            savedInstanceState.putBoolean("_dialogoActivo", (mProgressDialog != null && mProgressDialog.isShowing()));
            savedInstanceState.putBoolean("_isPercentageDialog", isPercentageDialog);
            savedInstanceState.putBoolean("_isSyncDataPercentageDialog", isSyncDataPercentageDialog);
            savedInstanceState.putInt("_userId", userId);
            savedInstanceState.putString("_loginId", loginId);
            savedInstanceState.putString("_authToken", authToken);
            savedInstanceState.putString("_dataZipName", dataZipName);
            savedInstanceState.putString("_localDataFolder", localDataFolder);
            savedInstanceState.putString("_imagesFolderPath", imagesFolderPath);
            savedInstanceState.putString("_installId", installId);
            savedInstanceState.putString("_imagesZipName", imagesZipName);

            // Title and maximum are written only for a showing dialog, since they are read back
            // only when _dialogoActivo is true.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                savedInstanceState.putString("_mDialogTitle", mDialogTitle);
                savedInstanceState.putBoolean("_isPercentageDialog", isPercentageDialog);
                savedInstanceState.putBoolean("_isSyncDataPercentageDialog", isSyncDataPercentageDialog);
                savedInstanceState.putInt("_mDialogMax", mDialogMax);
            }
        }

        @Override
        public void onProgressUpdate(HashMap<String, Integer>[] progress) {
            // Only the first map of the array is read; its counts update the grid.
            updateDataCounters(progress[0]);
            // LOTES is also used as the bar position, which reaches the end when it equals
            // mDialogMax, for example 40 of 40 lots.
            if (progress[0].get("LOTES") != null) {
                // Se muestra la cantidad de lotes procesados como avance en la barra ProgressDialog
                mProgressDialog.setProgress(progress[0].get("LOTES"));
            }
        }

        @Override
        public void onProgressUpdate(int progress) {
            // Applied only while a dialog is showing, so updates that arrive between tasks are
            // dropped.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.setProgress(progress);
            }
        }

            /**
             * Creates a new dialog for the task that is starting, built from mDialogTitle and the
             * style flags. This is why every step callback sets those fields before it calls into
             * zipSyncFragment.
             */
            @Override
            public void onPreExecute() {
                mProgressDialog = new ProgressDialog(context, R.style.syncProgressDialog);
                mProgressDialog.setMessage(mDialogTitle);
                
                // The percentage style keeps the ProgressDialog default maximum of 100, so
                // progress values count against 100; the sync-data style uses the lot total
                // instead.
                if (isPercentageDialog) {
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.setCancelable(false);

                } else if (isSyncDataPercentageDialog) {
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.setCancelable(false);
                    // Se establece tamaño total de lotes como valor maximo en la barra ProgressDialog
                    mProgressDialog.setMax(mDialogMax);

                } else {
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setCancelable(false);
                }

                // The window can be null, so the gravity is moved to the bottom only when the
                // window exists.
                if (mProgressDialog.getWindow() != null) {
                    mProgressDialog.getWindow().setGravity(Gravity.BOTTOM);
                }
                mProgressDialog.show();
            }

    /**
     * Reads the password of the stored account and starts the login task with it; the login result
     * comes back through onLoginOk or onLoginError.
     */
    private void launchSynchronization() {
        Log.d("SyncZipActivity", "launchSynchronization");
        try {
            // Local variable that shadows the static loginId; the static field is set only later,
            // from the login reply.
            String loginId = PumaPreferences.getInstance().getLastLoginId(getBaseContext());

            AccountManager am = (AccountManager) getBaseContext().getSystemService(ACCOUNT_SERVICE);
            Account account = PumaApp.getInstance().findAccountById(loginId);
            Bundle bundle = new Bundle();

            // With no matching account or no AccountManager, nothing is started and nothing is
            // shown.
            if (account != null && am != null) {
                String password = am.getPassword(account);
                bundle.putString("loginid", account.name);
                bundle.putString("password", password);
                // context is this activity, so the cast to the callbacks interface always holds.
                new LoginAsyncTask(context, (LoginAsyncTask.TaskLoginCallbacks) context).execute(bundle);
            }
        } catch (Exception e) {
            Log.e("SyncZipActivity", e.getLocalizedMessage());
            // On any exception the fragment's task and dialog are stopped, so no dialog stays
            // open.
            stopTasks();
        }
    }

    @Override
    public void onLoginOk(LoginModel loginModel) {
        Log.d("SyncZipActivity", "onLoginOk");
        try {
            stopTasks();
            loginId = loginModel.getLoginId();
            authToken = loginModel.getAuthToken();
            userId = loginModel.getUserId();
            warnSyncFailed.setVisibility(View.GONE);
            mDialogTitle = getString(R.string.lbl_dialog_syc);
            isPercentageDialog = false;
            isSyncDataPercentageDialog = false;

            // Set to failed before work starts and cleared only by onSyncOk, so a sync cut off at
            // any later step shows as failed next time.
            PumaPreferences.getInstance().setLastSyncFailed(this, true);

            String lastUpdate = PumaPreferences.getInstance().getFechaUltimaActualizacion(this);
            // The last argument is true here and false in actualizarDos, which starts the second
            // pass.
            zipSyncFragment.startFetchDataTask(authToken, SyncZipActivity.loginId, installId, lastUpdate, true);

        } catch (Exception e) {
            Log.e("SyncZipActivity", "onLoginOk " + e.getLocalizedMessage());
        }
    }

    /**
     * Second-pass fetch, called from onSyncOk after finalizar is set to true. It reuses the token
     * and ids kept from login instead of logging in again, and it reads the last update date that
     * onSyncOk has just refreshed.
     */
    public void actualizarDos() {
        try {
            stopTasks();
            warnSyncFailed.setVisibility(View.GONE);
            mDialogTitle = getString(R.string.lbl_dialog_syc);
            isPercentageDialog = false;
            isSyncDataPercentageDialog = false;

            PumaPreferences.getInstance().setLastSyncFailed(this, true);
            String actualizar = PumaPreferences.getInstance().getFechaUltimaActualizacion(this);
            zipSyncFragment.startFetchDataTask(authToken, loginId, installId, actualizar,false);
        } catch (Exception e) {
            Log.e("SyncZipActivity", "actualizarDos " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onGetDataOk(Hashtable<String, JSONArray> data) {
        Log.d("SyncZipActivity", "onGetDataOk");
        try {
            // Second pass: the server reply must hold "dataZip", "imagesZip" and "lotesCount",
            // each with at least one element. A missing key or an empty array throws and is
            // reported through onSyncError, so the chain stops here.
            if (finalizar) {
                JSONArray fileName = data.get("dataZip");
                dataZipName = fileName.getString(0);
                imagesZipName = data.get("imagesZip").getString(0);
                Log.d("SyncZipActivity", "onGetDataOk imagesZipName " + imagesZipName);

                JSONArray lotesTotalObj = data.get("lotesCount");
                // The first lot count becomes the bar maximum; for example, lotesCount [40] gives
                // mDialogMax 40 for the later load dialog.
                mDialogMax = lotesTotalObj.getInt(0);

                mDialogTitle = getString(R.string.dialog_archivo_datos);
                // Percentage bar for the download; isSyncDataPercentageDialog is still false from
                // actualizarDos, and isPercentageDialog is checked first anyway.
                isPercentageDialog = true;

                stopTasks();
                zipSyncFragment.startDataDownloadTask(authToken, loginId, installId, dataZipName);
            } else {

                try {
                    stopTasks();

                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }

                    // The device load dialog uses the sync-data style, so its bar maximum is
                    // mDialogMax.
                    mDialogTitle = getString(R.string.dialog_load_dispositivo);
                    isPercentageDialog = false;
                    isSyncDataPercentageDialog = true;
                    zipSyncFragment.startTask(userId, loginId, authToken, dataZipName, localDataFolder, imagesFolderPath, finalizar);

                } catch (Exception e) {
                    Log.e("SyncZipActivity", "onGetDataOk " + e.getLocalizedMessage());
                }
            }
        } catch (Exception e) {
            Log.e("SyncZipActivity", "onGetDataOk " + e.getLocalizedMessage());
            // Parse or lookup errors in either branch end the sync through onSyncError, with no
            // server message.
            onSyncError(null);
        }
    }

    @Override
    public void onGetZipDataOk(String localDataFolder) {
        Log.d("SyncZipActivity", "onGetZipDataOk");
        try {
            stopTasks();
            // With a null or empty folder, nothing further is started. The dialog is already gone
            // through stopTasks, and onSyncError reports the failure.
            if (localDataFolder == null || localDataFolder.equals("")) {
                //fallo la descarga
                onSyncError(null);
            } else  {
                // Kept in the field because onGetZipImagesOk passes it to the load task later.
                this.localDataFolder = localDataFolder;

                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

                mDialogTitle = getString(R.string.dialog_load_image);
                isPercentageDialog = true;

                Log.d("SyncZipActivity", "onGetZipDataOk imagesZipName " + imagesZipName);
                // imagesZipName was set from the same reply as dataZipName in onGetDataOk.
                zipSyncFragment.startImagesDownloadTask(authToken, loginId, installId, imagesZipName);
            }

        } catch (Exception e) {
            Log.e("SyncZipActivity", "onGetZipDataOk " + e.getLocalizedMessage());
        }

    }

    @Override
    public void onGetZipImagesOk(String imagesFolderPath) {
        Log.d("SyncZipActivity", "onGetZipImagesOk");
        try {
            stopTasks();

            this.imagesFolderPath = imagesFolderPath;
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            mDialogTitle = getString(R.string.dialog_load_dispositivo);
            isPercentageDialog = false;
            isSyncDataPercentageDialog = true;

            zipSyncFragment.startTask(userId, loginId, authToken, dataZipName, localDataFolder, this.imagesFolderPath, finalizar);

        } catch (Exception e) {
            Log.e("SyncZipActivity", "onGetZipImagesOk " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onSyncOk(HashMap<String, Integer> dataCounters) {
        Log.d("SyncZipActivity", "onSyncOk");
        //Guardar Preferences
        PumaPreferences.getInstance().saveSyncDataCounters(context, dataCounters);
        PumaPreferences.getInstance().setLastSyncFailed(context, false);


        // The date is refreshed before actualizarDos reads it, so the second pass fetches with the
        // date just written.
        PumaPreferences.getInstance().UpdateUltimaFechaSincronizacion(context);
        ultActualizacion = PumaPreferences.getInstance().getFechaUltimaActualizacion(context);
        // Reads back the flag written false just above, so the warning is hidden.
        warnSyncFailed.setVisibility((PumaPreferences.getInstance().getLastSyncFailed(getApplicationContext()))?View.VISIBLE:View.GONE);

        updateLastSyncTime();

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        stopTasks();

        Log.i(TAG, getString(R.string.sync_ok));

        // After the first pass the flag is cleared only briefly: actualizarDos sets it to failed
        // again until the second pass also succeeds.
        if (!finalizar) { //Lanza la segunda pasada de sincronizacion
                finalizar = true;
                mDialogTitle = getString(R.string.lbl_dialog_syc);
                isPercentageDialog = false;
                isSyncDataPercentageDialog = false;

                actualizarDos();

        } else {
            if (mProgressDialog != null) {
               mProgressDialog.dismiss();
            }
            finalizar = false;

            Toast toast = Toasty.success(context, getString(R.string.sync_ok), Toast.LENGTH_LONG,true);
            toast.setGravity(Gravity.CENTER, 0, 0); //Centrar
            toast.show();
        }
    }

    @Override
    public void onSyncError(AsyncTaskResult<String> result) {
        Log.d("SyncZipActivity", "onSyncError");
        // Marks the sync as failed. finalizar is reset so the next button press starts again with
        // the first pass.
        finalizar = false;
        PumaPreferences.getInstance().setLastSyncFailed(context, true);
        // The flag has just been written true, so reading it back always shows the warning.
        warnSyncFailed.setVisibility((PumaPreferences.getInstance().getLastSyncFailed(getApplicationContext()))?View.VISIBLE:View.GONE);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        stopTasks();


        String mensaje = getString(R.string.sync_error);
        // A text carried in the result, e.g. the server's errorUi, is shown after the generic one.
        if (result != null && result.getResult() != null && !result.getResult().isEmpty()) {
            mensaje = mensaje + ": " + result.getResult();
        }
        Toast toast = Toasty.error(context, mensaje, Toast.LENGTH_LONG,true);
        toast.setGravity(Gravity.CENTER, 0, 0); //Centrar
        toast.show();
        Log.i(TAG, mensaje);

    }

        /**
         * Empty, so a cancelled task changes no field or view here.
         */
        @Override
        public void onCancelled() {
        }

        /**
         * Actualiza GridView con los contadores de los datos descargados.
         * @param result HashMap con los titulos y contadores
         */
        private void updateDataCounters(HashMap<String, Integer> result) {
            // Keys that are absent keep their old value; for example, {LOTES=12} sets index 2 to
            // "12" and leaves the other four tiles as they were. An empty map changes nothing, but
            // the grid is still refreshed. gridViewCounters is static, so the values outlive this
            // instance.
            if (!result.isEmpty()) {

                // Indexes follow the title order in onCreate: productores 0, campos 1, lotes 2,
                // imagenes 3, monitoreos 4.
                if (result.containsKey("PRODUCTORES")) {
                    gridViewCounters.set(0, result.get("PRODUCTORES").toString());
                }
                if (result.containsKey("CAMPOS")) {
                    gridViewCounters.set(1, result.get("CAMPOS").toString());
                }
                if (result.containsKey("LOTES")) {
                    gridViewCounters.set(2, result.get("LOTES").toString());
                }
                if (result.containsKey("IMAGENES")) {
                    gridViewCounters.set(3, result.get("IMAGENES").toString());
                }
                if (result.containsKey("MONITOREOS")) {
                    gridViewCounters.set(4, result.get("MONITOREOS").toString());
                }

            }
            syncViewAdapter.notifyDataSetChanged();
            syncGridView.setAdapter(syncViewAdapter);
        }

    @Override
    public void onLoginError(Bundle info) {
        Log.d("SyncZipActivity", "onLoginError");
        String msg = getText(
                R.string.puma_sync_error_orders) + " ";

        if (info != null) {
            try {
                msg += "\n";
                msg += getString(R.string.error_sync1) + "\n";
                msg += getString(R.string.error_sync2) + "\n";
                msg += getString(R.string.error_sync3) + "\n";
                String logIn = info.getString("loginid");
                String oldToken = info.getString("authtoken");
                // Passes the login id and token from the bundle to the invalidation task, which
                // runs while the alert is shown.
                InvalidateTokenAsyncTask invalidateTask = new InvalidateTokenAsyncTask(this);
                invalidateTask.execute(logIn, oldToken);

                PumaAlertDialog.createSimpleAlertDialog(this, msg);
            } catch (Exception e) {
                Log.e("SyncZipActivity", e.getLocalizedMessage());
                Toast.makeText(getBaseContext(), e.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
