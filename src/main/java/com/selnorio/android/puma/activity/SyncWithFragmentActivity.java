/*
 * Lets the user pick a sync mode and optional layer, campaign and field filters, then logs in
 * again and hands the job to a task fragment. The sync button calls checkAndStart, which may first
 * ask for image confirmation; launchSynchronization then starts a login task, and its onLoginOk
 * builds the sync type and comma-joined id lists for the fragment. The fragment reports back
 * through numbered onProgressUpdate messages that drive one shared progress dialog, and
 * onPostExecute recounts unsynced local records. Picker activities return selections through
 * onActivityResult. Counters, dialog text and layer ids are saved in onSaveInstanceState and
 * restored in onCreate and onPostCreate.
 */
package com.selnorio.android.puma.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountsException;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selnorio.android.R;
import com.selnorio.android.puma.PumaApp;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.Atributo;
import com.selnorio.android.puma.model.Campania;
import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.LoginModel;
import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.puma.model.PuntoInteres;
import com.selnorio.android.puma.model.PuntoMonitoreo;
import com.selnorio.android.puma.model.Track;
import com.selnorio.android.puma.sync.tasks.InvalidateTokenAsyncTask;
import com.selnorio.android.puma.sync.tasks.LoginAsyncTask;
import com.selnorio.android.puma.sync.tasks.NewSyncronizationAsyncTask;
import com.selnorio.android.puma.sync.tasks.TaskSyncCallbacks;
import com.selnorio.android.utils.MiscUtilities;
import com.selnorio.android.utils.PumaAlertDialog;
import com.selnorio.android.utils.PumaCustomProgressDialog;
import com.selnorio.android.utils.PumaDialogConfirmDownloadImages;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncWithFragmentActivity extends AppCompatActivity implements LoginAsyncTask.TaskLoginCallbacks,
        TaskSyncCallbacks, PumaDialogConfirmDownloadImages.DialogConfirmDownloadImagesCallBack {

    /**
     * Tag used to find an existing task fragment after recreation, so onCreate reuses it instead
     * of adding a second one.
     */
    private static final String TAG_TASK_FRAGMENT = "task_fragment";
    /**
     * Stays null when useFastSyncMethod is true; every use is guarded by that flag or by a null
     * check.
     */
    private SyncMainFragment mTaskFragment;

    private static final String TAG = "puma.sync";
    /**
     * Exists only in the layout for users who have synced before, so it stays null on the
     * first-time layout and each write to it is guarded.
     */
    private TextView lblDataToSync;
    /**
     * Copies of the progress dialog's title, message and maximum. The dialog itself is not saved,
     * so onSaveInstanceState stores these and onPostCreate rebuilds the dialog from them.
     */
    private String mDialogTitle = "";
    private String mDialogMessage = "";
    private int mDialogMax = 0;
    /**
     * Snapshot of the images checkbox taken in checkAndStart and carried across recreation.
     */
    private boolean mbolSyncImages = false;
    private CheckBox mChkSyncImages = null;

    private RadioButton rbtnSyncNormal;
    private RadioButton rbtnSyncForzada;
    private RadioButton rbtnSyncRapida;

    /**
     * One dialog shared by the login step and by every progress message from the sync task;
     * onPostCreate replaces it with a new one when the saved state says it was showing.
     */
    private PumaCustomProgressDialog mProgressDialog;

    private Button mbtnVerCapas;

    /**
     * Unsynced local record counts shown in lblDataToSync. RefreshLabelCounters recomputes them
     * from the database, and saved state restores them after recreation.
     */
    private int cantPoisSync = 0;
    private int cantPomsSync = 0;
    private int cantTracksSync = 0;
    private int cantAttributes = 0;

    /**
     * Total layer count from the last bundle given to ShowSelectedLayers; used in the caption and
     * saved with the ids.
     */
    private int totalCapas;

    /**
     * Selected layer ids, sent to the sync task as comma lists. A "0" entry is read as all layers
     * by the caption and is what forced sync sends. ShowSelectedLayers replaces both lists as a
     * whole rather than editing them.
     */
    private ArrayList<String> idsCapasShapeSeleccionadas = new ArrayList<>();
    private ArrayList<String> idsCapasRasterSeleccionadas = new ArrayList<>();

    private TextView mlblCapasSeleccionadas;

    private TextView warnSyncFailed;

    /**
     * Filled from the current selections in onLoginOk and joined into comma lists for the sync
     * task.
     */
    private final ArrayList<String> campaniasSeleccionadasUuidList = new ArrayList<>();
    private final ArrayList<String> campaniasSeleccionadasIdList = new ArrayList<>();
    /**
     * Replaced by the picker result in ShowSelectedCampaigns and passed back to the picker as its
     * preselection; onLoginOk reads ids and uuids from it.
     */
    private ArrayList<Campania> campaniasSeleccionadas = new ArrayList<>();

    private Button mbtnVerCampanias;
    private TextView mlblCampaniasSeleccionadas;
    private Button mbtnVerCampos;
    /**
     * Same role for fields: filled by ShowSelectedFields, and onLoginOk sends the uuids of its
     * entries.
     */
    private ArrayList<Campo> camposSeleccionados = new ArrayList<>();;
    private TextView mlblCamposSeleccionados;
    private final ArrayList<String> camposSeleccionadosUuidList = new ArrayList<>();

    /**
     * Read once in onCreate. When true, no task fragment is created and onLoginOk starts no task.
     */
    private Boolean useFastSyncMethod = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A stored value equal to the default timestamp resource marks a user who has never
        // synced, which selects the first-time layout below.
        String fechaUltimaActualizacion = PumaPreferences.getInstance()
                .getFechaUltimaActualizacion(getApplicationContext());

        Boolean lastSyncFailed = PumaPreferences.getInstance().getLastSyncFailed(getApplicationContext());

        this.useFastSyncMethod = PumaPreferences.getInstance().getUseFastSyncMethod();

        // Agregar icono a la barra de accion
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.drawable.icon24);
        }

        // Si usuario sin sincronizaciones previas
        if (fechaUltimaActualizacion != null
                && fechaUltimaActualizacion.equals(getString(R.string.default_timestamp_format))) {
            // The first-time layout starts with only forced sync checked and has no layer,
            // campaign or field buttons and no data label, so those fields stay null.
            setContentView(R.layout.puma_sync_form_with_fragment_first_time);

            warnSyncFailed = this.findViewById(R.id.warnSyncFailedText);
            warnSyncFailed.setVisibility(lastSyncFailed ? View.VISIBLE : View.GONE);

            mChkSyncImages = this.findViewById(R.id.chkSyncImages);
            mChkSyncImages.setChecked(false);

            rbtnSyncNormal = this.findViewById(R.id.rbtnSyncNormal);
            rbtnSyncNormal.setChecked(false);

            rbtnSyncRapida = this.findViewById(R.id.rbtnSyncRapida);
            rbtnSyncRapida.setChecked(false);

            rbtnSyncForzada = this.findViewById(R.id.rbtnSyncForzada);
            rbtnSyncForzada.setChecked(true);

        } else {
            // si ya ha sincronizado al menos una vez
            setContentView(R.layout.puma_sync_form_with_fragment);

            warnSyncFailed = this.findViewById(R.id.warnSyncFailedText);
            warnSyncFailed.setVisibility(lastSyncFailed ? View.VISIBLE : View.GONE);

            mChkSyncImages = this.findViewById(R.id.chkSyncImages);
            mChkSyncImages.setChecked(false);

            // The picker buttons and caption labels exist only in this layout, which is why the
            // layer and caption code elsewhere checks for null.
            mbtnVerCapas = this.findViewById(R.id.btnVerCapas);
            mbtnVerCampanias = this.findViewById(R.id.btnVerCampanias);
            mbtnVerCampos = this.findViewById(R.id.btnVerCampos);

            mlblCapasSeleccionadas = this.findViewById(R.id.lblcapasSeleccionadas);
            mlblCampaniasSeleccionadas = this.findViewById(R.id.lblcampaniasSeleccionadas);
            mlblCamposSeleccionados = this.findViewById(R.id.lblcamposSeleccionados);

            rbtnSyncNormal = this.findViewById(R.id.rbtnSyncNormal);

            // Si no hay capas seleccionadas arrancan algunas marcadas por defecto
            if (rbtnSyncNormal.isChecked()) {
                // Presets four shape and two raster ids with a total of 15, but only if the layout
                // starts with normal sync checked. The two sizes are added as numbers before the
                // text is joined, so the caption reads "6 de 15 capas seleccionadas".
                if (idsCapasShapeSeleccionadas.size() == 0 && idsCapasRasterSeleccionadas.size() == 0) {
                    idsCapasShapeSeleccionadas.add("1");
                    idsCapasShapeSeleccionadas.add("3");
                    idsCapasShapeSeleccionadas.add("7");
                    idsCapasShapeSeleccionadas.add("8");
                    idsCapasRasterSeleccionadas.add("1");
                    idsCapasRasterSeleccionadas.add("8");

                    Bundle intentBundle = new Bundle();
                    intentBundle.putStringArrayList("IDS_CAPAS_SHAPE", idsCapasShapeSeleccionadas);
                    intentBundle.putStringArrayList("IDS_CAPAS_RASTER", idsCapasRasterSeleccionadas);
                    intentBundle.putInt("TOTAL_CAPAS", 15);
                    ShowSelectedLayers(intentBundle);
                }
            }

            // Runs after any preset and overrides ShowSelectedLayers: the caption is hidden
            // whenever no shape layer is selected, even if raster layers are.
            if (idsCapasShapeSeleccionadas != null && idsCapasShapeSeleccionadas.size() > 0) {
                mlblCapasSeleccionadas.setVisibility(View.VISIBLE);
            } else {
                mlblCapasSeleccionadas.setVisibility(View.GONE);
            }

            rbtnSyncRapida = this.findViewById(R.id.rbtnSyncRapida);
            // Quick sync disables image download, hides the layer picker and shows the
            // pending-data label. lblDataToSync is assigned further down in onCreate, before any
            // user change can fire this listener.
            rbtnSyncRapida.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mChkSyncImages.setChecked(false);
                        mChkSyncImages.setEnabled(false);
                        lblDataToSync.setVisibility(View.VISIBLE);
                        mbtnVerCapas.setVisibility(View.GONE);
                        mlblCapasSeleccionadas.setVisibility(View.GONE);
                    }
                }
            });

            // Normal sync re-enables the images checkbox and the layer picker. If both layer lists
            // are empty it presets three shape and two raster ids, which gives "5 de 15 capas
            // seleccionadas".
            rbtnSyncNormal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mChkSyncImages.setChecked(false);
                        mChkSyncImages.setEnabled(true);
                        lblDataToSync.setVisibility(View.GONE);
                        mbtnVerCapas.setVisibility(View.VISIBLE);

                        // Si no hay capas seleccionadas pre seleccionar algunas
                        if (idsCapasShapeSeleccionadas.size() == 0 && idsCapasRasterSeleccionadas.size() == 0) {
                            idsCapasShapeSeleccionadas.add("1");
                            idsCapasShapeSeleccionadas.add("7");
                            idsCapasShapeSeleccionadas.add("8");
                            idsCapasRasterSeleccionadas.add("1");
                            idsCapasRasterSeleccionadas.add("8");

                            Bundle intentBundle = new Bundle();
                            intentBundle.putStringArrayList("IDS_CAPAS_SHAPE", idsCapasShapeSeleccionadas);
                            intentBundle.putStringArrayList("IDS_CAPAS_RASTER", idsCapasRasterSeleccionadas);
                            intentBundle.putInt("TOTAL_CAPAS", 15);
                            ShowSelectedLayers(intentBundle);
                        }

                        if (idsCapasShapeSeleccionadas != null && idsCapasShapeSeleccionadas.size() > 0) {
                            mlblCapasSeleccionadas.setVisibility(View.VISIBLE);
                        } else {
                            mlblCapasSeleccionadas.setVisibility(View.GONE);
                        }
                    }
                }
            });

            rbtnSyncForzada = this.findViewById(R.id.rbtnSyncForzada);
            // Forced sync hides the layer picker and turns off images; onLoginOk replaces the
            // layer lists with "0" for this mode anyway.
            rbtnSyncForzada.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mChkSyncImages.setChecked(false);
                        mChkSyncImages.setEnabled(false);
                        lblDataToSync.setVisibility(View.GONE);
                        mbtnVerCapas.setVisibility(View.GONE);
                        mlblCapasSeleccionadas.setVisibility(View.GONE);
                    }
                }
            });

            lblDataToSync = this.findViewById(R.id.lblDataToSync);
            lblDataToSync.setVisibility(View.GONE);

            // Sends the current layer ids to the picker. Its result comes back in onActivityResult
            // under request code 1005 and is applied by ShowSelectedLayers.
            mbtnVerCapas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SyncWithFragmentActivity.this, LayerSelectionActivity.class);
                    Bundle extras = new Bundle();
                    extras.putStringArrayList("IDS_CAPAS_SHAPE", idsCapasShapeSeleccionadas);
                    extras.putStringArrayList("IDS_CAPAS_RASTER", idsCapasRasterSeleccionadas);
                    intent.putExtras(extras);
                    startActivityForResult(intent, 1005);
                }
            });

            // Campaigns and producers are read from the user data stored on the last-logged-in
            // account, not fetched from the server. An unknown account or a missing JSON key is
            // only logged, and the picker does not open. The result returns under request code
            // 1006.
            mbtnVerCampanias.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SyncWithFragmentActivity.this, CampaignsSelectionActivity.class);
                    Bundle extras = new Bundle();

                    try {

                        AccountManager accountManager = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);

                        String selectedAccountId = PumaPreferences.getInstance()
                                .getLastLoginId(getApplicationContext());
                        Account selectedAccount = findAccountById(selectedAccountId);
                        JSONObject userData = PumaApp.getInstance().recoverJsonUserData(selectedAccount);
                        ArrayList<Campania> campanias = Campania
                                .createListFromJson(userData.getJSONObject("Usuario").getJSONArray("Campanias"));

                        ArrayList<Productor> productores = Productor
                                .createListFromJson(userData.getJSONObject("Usuario").getJSONArray("Productores"));

                        extras.putSerializable("CAMPANIAS", campanias);
                        extras.putSerializable("PRODUCTORES", productores);
                        extras.putSerializable("CAMPANIAS_SELECCIONADAS", campaniasSeleccionadas);

                        intent.putExtras(extras);
                        startActivityForResult(intent, 1006);

                    } catch (AccountsException e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    } catch (JSONException e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            });

            // Same flow for fields: it passes the producers and the current field selection, and
            // the result returns under request code 1009.
            mbtnVerCampos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SyncWithFragmentActivity.this, CamposSelectionActivity.class);
                    Bundle extras = new Bundle();

                    try {

                        String selectedAccountId = PumaPreferences.getInstance()
                                .getLastLoginId(getApplicationContext());
                        Account selectedAccount = findAccountById(selectedAccountId);
                        JSONObject userData = PumaApp.getInstance().recoverJsonUserData(selectedAccount);

                        ArrayList<Productor> productores = Productor
                                .createListFromJson(userData.getJSONObject("Usuario").getJSONArray("Productores"));

                        extras.putSerializable("PRODUCTORES", productores);
                        extras.putSerializable("CAMPOS_SELECCIONADOS", camposSeleccionados);

                        intent.putExtras(extras);
                        startActivityForResult(intent, 1009);

                    } catch (AccountsException e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    } catch (JSONException e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            });

        }

        // A fragment still registered under the tag is reused, so a recreated activity keeps
        // driving the same task object.
        FragmentManager fm = getFragmentManager();
        if (!useFastSyncMethod) {
            mTaskFragment = (SyncMainFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
            if (mTaskFragment == null) {
                mTaskFragment = new SyncMainFragment();
                fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
            }
        }

        // Seteo el titulo de la etiqueta de la actividad
        String title = getString(R.string.lbl_sincronizacion);
        // The title becomes the sync label followed by the last login id in parentheses.
        title += " (" + PumaPreferences.getInstance().getLastLoginId(this) + ")";
        setTitle(title);

        Date dateLastSync = null;

        try {

            // A null or unparsable stored date throws here and is only printed, which leaves the
            // subtitle unset. The elapsed-time subtitle is set only when the stored value is not
            // the never-synced marker.
            dateLastSync = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(fechaUltimaActualizacion);

            if (getSupportActionBar() != null
                    && (fechaUltimaActualizacion != null && !fechaUltimaActualizacion
                    .equals(getString(R.string.default_timestamp_format)))) {
                getSupportActionBar().setSubtitle(MiscUtilities.getDateTimeDifference(dateLastSync, new Date()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(1000);
        }

        // Created cancelable here; onLoginOk makes it non-cancelable once the sync starts.
        mProgressDialog = new PumaCustomProgressDialog(SyncWithFragmentActivity.this);

        mProgressDialog.setCancelable(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setProgress(0);

        Button btn_ordenar_sync = (Button) findViewById(R.id.btnOrderSync);
        btn_ordenar_sync.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkAndStart();
            }

        });

        // After recreation the counters come from the saved state, which avoids a new database
        // query; a fresh start counts from the database instead.
        if (savedInstanceState != null) {
            if (savedInstanceState == null) {
                savedInstanceState = getIntent().getExtras();
            }

            cantPoisSync = savedInstanceState.getInt("_cantPoisSync");
            cantTracksSync = savedInstanceState.getInt("_cantTracksSync");
            cantAttributes = savedInstanceState.getInt("_cantAttributes");
            cantPomsSync = savedInstanceState.getInt("_cantPomsSync");
            // The first-time layout has no label, as in RefreshLabelCounters.
            if (lblDataToSync != null) {
                lblDataToSync.setText(MiscUtilities.resolveStringDataToSync(cantAttributes, cantTracksSync, cantPoisSync,
                        cantPomsSync));
            }
        } else {
            RefreshLabelCounters();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Collects each listed permission that is not yet granted and requests all of them at once
        // with code 4. This runs on every start, so denied permissions are asked for again each
        // time the screen comes back.
        List<String> permissionsList = new ArrayList<String>();

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.INTERNET);
        }

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.GET_ACCOUNTS);
        }

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_SYNC_STATS) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.READ_SYNC_STATS);
        }

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (permissionsList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
                    4);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 4: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }

                return;
            }
        }
    }

    /**
     * Returns the first account of the app's sync account type whose name exactly equals the login
     * id. With no match it throws AccountsException, which the picker click handlers catch and
     * log.
     */
    private Account findAccountById(String userLoginId) throws AccountsException {

        AccountManager accountManager = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = accountManager.getAccountsByType("com.selnorio.android.puma.sync.account");

        for (Account acc : accounts) {

            if (acc.name.equals(userLoginId)) {
                return acc;
            }
        }

        throw new AccountsException("ERROR EN LECTURA DE ULTIMA CUENTA");
    }

    @Override
    protected void onPostCreate(Bundle state) {
        // Runs after the restored view state is applied. The dialog is rebuilt non-cancelable with
        // the saved title, message and maximum, and it restarts at progress 0 until the task's
        // next message arrives.
        super.onPostCreate(state);

        if (state != null) {

            if (state.getBoolean("_dialogoActivo")) {

                mProgressDialog = new PumaCustomProgressDialog(SyncWithFragmentActivity.this);

                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                mDialogTitle = state.getString("_mDialogTitle");
                mDialogMessage = state.getString("_mDialogMessage");

                mDialogMax = state.getInt("_mDialogMax");

                mProgressDialog.setTitle(mDialogTitle);
                mProgressDialog.setMessage(mDialogMessage);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
                mProgressDialog.setMax(mDialogMax);

                mProgressDialog.setProgress(0);
            }

            // Counters are read again here even though onCreate already restored them from the
            // same bundle.
            mbolSyncImages = state.getBoolean("_mbolSyncImages");

            cantPoisSync = state.getInt("_cantPoisSync");
            cantPomsSync = state.getInt("_cantPomsSync");
            cantTracksSync = state.getInt("_cantTracksSync");
            cantAttributes = state.getInt("_cantAttributes");
            // The first-time layout has neither the label nor the layer picker.
            if (lblDataToSync != null) {
                lblDataToSync.setText(
                        MiscUtilities.resolveStringDataToSync(cantAttributes, cantTracksSync, cantPoisSync, cantPomsSync));

                // Reads the IDS_CAPAS_SHAPE, IDS_CAPAS_RASTER and TOTAL_CAPAS keys written by
                // onSaveInstanceState, so the layer lists and caption are rebuilt from the saved
                // ids. It sits inside the label check because the first-time layout has no layer
                // caption.
                ShowSelectedLayers(state);
            }

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (!useFastSyncMethod) {
            outState.putBoolean("_threadActualizadorActivo",
                    mTaskFragment != null && mTaskFragment.isRunningInnerTask());
        }

        // Title and message are written only while the dialog is showing. This matches
        // onPostCreate, which reads them only when _dialogoActivo is true.
        outState.putBoolean("_dialogoActivo", mProgressDialog != null && mProgressDialog.isShowing());

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            outState.putString("_mDialogTitle", mDialogTitle);
            outState.putString("_mDialogMessage", mDialogMessage);
        }
        outState.putBoolean("_mbolSyncImages", mbolSyncImages);
        outState.putInt("_mDialogMax", mDialogMax);
        outState.putInt("_cantPoisSync", cantPoisSync);
        outState.putInt("_cantPomsSync", cantPomsSync);
        outState.putInt("_cantTracksSync", cantTracksSync);
        outState.putInt("_cantAttributes", cantAttributes);

        outState.putStringArrayList("IDS_CAPAS_SHAPE", idsCapasShapeSeleccionadas);
        outState.putStringArrayList("IDS_CAPAS_RASTER", idsCapasRasterSeleccionadas);
        outState.putInt("TOTAL_CAPAS", totalCapas);
    }

    /**
     * Detiene la tarea en curso e inicia la sincronizacion, pidiendo confirmacion si se
     * sincronizan imagenes
     */
    private void checkAndStart() {
        // A running task is stopped before a new login begins, so two syncs never feed the same
        // dialog at once.
        if (!useFastSyncMethod) {
            if (mTaskFragment != null && mTaskFragment.isRunningInnerTask()) {
                mTaskFragment.stopTask();
            }
        }

        mbolSyncImages = mChkSyncImages.isChecked();
        // With images checked, the sync waits for the confirmation dialog: onOkPressed launches it
        // and onCancelPressed only logs.
        if (mbolSyncImages) {
            PumaDialogConfirmDownloadImages dlg = PumaDialogConfirmDownloadImages
                    .newInstance(R.string.puma_sync_images_question, R.string.puma_sync_images_question_sum);
            dlg.show(getFragmentManager(), "dialog");
        } else {
            launchSynchronization();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy();");
        // Dismissing here keeps the dialog window from outliving the activity.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");

        // Back during a visible sync stops the task and closes the dialog before the activity
        // finishes; with no dialog showing it only finishes.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            stopTasks();
            Toast.makeText(getApplicationContext(), getString(R.string.puma_sync_back_cancel), Toast.LENGTH_LONG)
                    .show();

        }
        super.onBackPressed();
    }

    /**
     * Stops the fragment's task when the full method is in use, and always closes the dialog; used
     * by the back button and by a failed launch.
     */
    private void stopTasks() {
        if (!useFastSyncMethod) {
            if (mTaskFragment != null) {
                mTaskFragment.stopTask();
            }
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Each picker request code has its own handler, which replaces the stored selection with
        // the one the picker returned.
        if (requestCode == 1005) {

            Bundle bundle = intent.getExtras();
            ShowSelectedLayers(bundle);
        }

        if (requestCode == 1006) {

            Bundle bundle = intent.getExtras();
            ShowSelectedCampaigns(bundle);
        }

        if (requestCode == 1009) {

            Bundle bundle = intent.getExtras();
            ShowSelectedFields(bundle);
        }
    }

    private void ShowSelectedFields(Bundle bundle) {

        // A selection at least as large as TOTAL_CAMPOS reads as all fields; for example, 2 of 5
        // gives "2 de 5 campos seleccionados". A missing TOTAL_CAMPOS reads as 0, so any non-empty
        // selection then shows as all. For an empty or null selection the text changes but the
        // label's visibility is left as it was.
        camposSeleccionados = (ArrayList<Campo>) bundle.getSerializable("CAMPOS_SELECCIONADOS");

        String caption = "";

        int cantidadCamposSeleccionados;
        cantidadCamposSeleccionados = camposSeleccionados != null ? camposSeleccionados.size() : 0;

        int totalCampos = bundle.getInt("TOTAL_CAMPOS");

        if (camposSeleccionados != null && camposSeleccionados.size() > 0) {
            this.mlblCamposSeleccionados.setVisibility(View.VISIBLE);

            if (camposSeleccionados.size() >= totalCampos) {
                caption = "Todos los campos seleccionados";
            } else {
                caption = cantidadCamposSeleccionados + " de " + totalCampos + " campos seleccionados";
            }
        } else {
            caption = "Ningun campo seleccionado";
        }

        this.mlblCamposSeleccionados.setText(caption);
    }

    private void ShowSelectedCampaigns(Bundle bundle) {

        // Same caption rules as ShowSelectedFields, using TOTAL_CAMPANIAS; for example, 3 of 4
        // gives "3 de 4 campañas seleccionadas".
        campaniasSeleccionadas = (ArrayList<Campania>) bundle.getSerializable("CAMPANIAS_SELECCIONADAS");

        String caption = "";

        int cantidadCampaniasSeleccionadas;
        cantidadCampaniasSeleccionadas = campaniasSeleccionadas != null ? campaniasSeleccionadas.size() : 0;

        int totalCampanias = bundle.getInt("TOTAL_CAMPANIAS");

        if (campaniasSeleccionadas != null && campaniasSeleccionadas.size() > 0) {
            this.mlblCampaniasSeleccionadas.setVisibility(View.VISIBLE);

            if (campaniasSeleccionadas.size() >= totalCampanias) {
                caption = "Todas las campañas seleccionadas";
            } else {
                caption = cantidadCampaniasSeleccionadas + " de " + totalCampanias + " campañas seleccionadas";
            }
        } else {
            caption = "Ninguna campaña seleccionada";
        }

        this.mlblCampaniasSeleccionadas.setText(caption);
    }

    private void ShowSelectedLayers(Bundle bundle) {

        // The shape list is checked first, and the raster list only when there are no shape ids. A
        // "0" in whichever list is checked gives the all-layers caption. Otherwise both sizes are
        // added, so 3 shape and 2 raster ids with a total of 15 read "5 de 15 capas
        // seleccionadas".
        idsCapasShapeSeleccionadas = bundle.getStringArrayList("IDS_CAPAS_SHAPE");
        idsCapasRasterSeleccionadas = bundle.getStringArrayList("IDS_CAPAS_RASTER");

        String caption = "";

        int cantidadCapasShapeSeleccionadas;
        cantidadCapasShapeSeleccionadas = idsCapasShapeSeleccionadas != null ? idsCapasShapeSeleccionadas.size() : 0;

        int cantidadCapasRasterSeleccionadas;
        cantidadCapasRasterSeleccionadas = idsCapasRasterSeleccionadas != null ? idsCapasRasterSeleccionadas.size() : 0;

        totalCapas = bundle.getInt("TOTAL_CAPAS");

        if (idsCapasShapeSeleccionadas != null && idsCapasShapeSeleccionadas.size() > 0) {
            this.mlblCapasSeleccionadas.setVisibility(View.VISIBLE);

            if (idsCapasShapeSeleccionadas.contains("0")) {
                caption = "Todas las capas seleccionadas";
            } else {
                caption = cantidadCapasShapeSeleccionadas + cantidadCapasRasterSeleccionadas + " de " + totalCapas
                        + " capas seleccionadas";
            }
        } else {

            if (idsCapasRasterSeleccionadas != null && idsCapasRasterSeleccionadas.size() > 0) {
                this.mlblCapasSeleccionadas.setVisibility(View.VISIBLE);

                if (idsCapasRasterSeleccionadas.contains("0")) {
                    caption = "Todas las capas seleccionadas";
                } else {
                    caption = cantidadCapasShapeSeleccionadas + cantidadCapasRasterSeleccionadas + " de " + totalCapas
                            + " capas seleccionadas";
                }

            } else {
                caption = "Ninguna capa seleccionada";
            }
        }

        this.mlblCapasSeleccionadas.setText(caption);
    }

    /**
     * Logs in again before every sync, using the password stored on the last login's account. If
     * the account lookup or the password read throws, the exception message is shown and any task
     * is stopped. The login result arrives later in onLoginOk or onLoginError.
     */
    private void launchSynchronization() {
        try {

            String userLoginId = PumaPreferences.getInstance().getLastLoginId(getBaseContext());

            // Obtengo la cuenta del ultimo usuario que logeo
            AccountManager accountManager = (AccountManager) getBaseContext().getSystemService(Context.ACCOUNT_SERVICE);
            Account account = PumaApp.getInstance().findAccountById(userLoginId);
            String userPassword = accountManager.getPassword(account);

            // Inicio el login contra el servidor
            Bundle args = new Bundle();
            args.putString("loginid", account.name);
            args.putString(AccountManager.KEY_PASSWORD, userPassword);
            new LoginAsyncTask(this, this).execute(args);

        } catch (Exception e) {
            e.printStackTrace();
            PumaAlertDialog.createSimpleAlertDialog(this, e.getMessage());
            stopTasks();
        }
    }

    @Override
    public void onPreExecute() {

    }

    /**
     * Shows the dialog at 1 of 1 while data is fetched, then works out the sync type and the
     * filter strings and starts the fragment task. Any exception, including malformed user JSON,
     * shows the generic login error alert, and the dialog is left showing.
     */
    @Override
    public void onLoginOk(LoginModel data) {
        try {
            // procedo a actualizar los datos

            mProgressDialog.setProgress(1);
            mDialogMax = 1;
            mProgressDialog.setMax(1);
            mDialogTitle = getString(R.string.puma_sync_query_data);
            mProgressDialog.setTitle(mDialogTitle);
            mDialogMessage = getString(R.string.puma_sync_obtain_data);
            mProgressDialog.setMessage(mDialogMessage);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();

            /*
             * Tipos de sincronizacion: normal con imagenes = 2, normal sin imagenes = 3,
             * forzada = 4, rapida = 1, ninguna seleccionada = 0
             */

            String userLoginId = data.getLoginId();
            String accessToken = data.getAuthToken();
            int userId = data.getUserId();
            String username = userLoginId;
            String rawUserData = data.getRawUserData();
            JSONObject userData = new JSONObject(rawUserData);
            JSONObject agricultor = userData.getJSONObject("Usuario");
            JSONArray jsonProductores = agricultor.getJSONArray("Productores");

            ArrayList<Productor> listaProductores = Productor.createListFromJson(jsonProductores);

            // Si no selecciono ninguna capa, llegan todas seleccionadas
            if (this.rbtnSyncNormal.isChecked()) {
                // Normal sync with nothing selected sends "0", the all-layers value used by the
                // caption code.
                if (idsCapasShapeSeleccionadas.size() == 0 && idsCapasRasterSeleccionadas.size() == 0) {
                    idsCapasShapeSeleccionadas.add("0");
                    idsCapasRasterSeleccionadas.add("0");
                }
            }

            // Checked in order: forced, normal with images, normal without images, quick. If no
            // radio button is checked the type stays 0. Forced sync also replaces any layer choice
            // with "0" in both lists.
            int syncType = 0;
            if (this.rbtnSyncForzada.isChecked()) {
                idsCapasShapeSeleccionadas.clear();
                idsCapasRasterSeleccionadas.clear();

                // force the full layer download
                idsCapasShapeSeleccionadas.add("0");
                idsCapasRasterSeleccionadas.add("0");

                syncType = NewSyncronizationAsyncTask.SYNC_TYPE_COMPLETE;
            } else {
                // si marcan traer o no las imagenes
                if (this.rbtnSyncNormal.isChecked() && mChkSyncImages.isChecked())
                    syncType = NewSyncronizationAsyncTask.SYNC_TYPE_NORMAL_WITH_IMAGES;
                else {
                    if (this.rbtnSyncNormal.isChecked() && !mChkSyncImages.isChecked())
                        syncType = NewSyncronizationAsyncTask.SYNC_TYPE_NORMAL_WITHOUT_IMAGES;
                    else
                        syncType = this.rbtnSyncRapida.isChecked() ? NewSyncronizationAsyncTask.SYNC_TYPE_ONLY_LOCAL_DATA : 0;
                }
            }

            // For example, ids 1, 7 and 8 join to "1,7,8", and an empty list joins to an empty
            // string.
            String idsCapasShape = StringUtils.join(idsCapasShapeSeleccionadas, ',');
            String idsCapasRaster = StringUtils.join(idsCapasRasterSeleccionadas, ',');

            // Ids and uuids are appended in the same loop, so both campaign lists keep the same
            // order. They are refilled from the current selections on every sync.
            campaniasSeleccionadasUuidList.clear();
            campaniasSeleccionadasIdList.clear();
            camposSeleccionadosUuidList.clear();
            for (Campania campania : campaniasSeleccionadas) {
                campaniasSeleccionadasUuidList.add(campania.getUuid());
                campaniasSeleccionadasIdList.add(String.valueOf(campania.getId()));
            }

            for (Campo campo : camposSeleccionados) {
                camposSeleccionadosUuidList.add(campo.getUuid());
            }

            String campaniasUuidsSeleccionadas = StringUtils.join(campaniasSeleccionadasUuidList, ',');
            String campaniasIdSeleccionadas = StringUtils.join(campaniasSeleccionadasIdList, ',');
            // This local variable shadows the field of the same name, so from here on
            // camposSeleccionados means the joined uuid string.
            String camposSeleccionados = StringUtils.join(camposSeleccionadosUuidList, ',');

            if (!useFastSyncMethod) {
                mTaskFragment.startTask(userId, username, accessToken, listaProductores, syncType, idsCapasShape,
                        idsCapasRaster, campaniasIdSeleccionadas, campaniasUuidsSeleccionadas, camposSeleccionados);
            }

        } catch (Exception e) {

            Log.e(TAG, e.toString());
            e.printStackTrace();
            PumaAlertDialog.createSimpleAlertDialog(this, getText(R.string.login_result_error).toString());
        }
    }

    @Override
    public void onLoginError(Bundle data) {

        // With data present, the method adds connection and credential advice, invalidates the
        // returned token in a background task and shows the text as an alert. With null data it
        // shows nothing. If reading the data or starting that task throws, a toast with the
        // exception message replaces the alert.
        String mensaje = getText(R.string.puma_sync_error_orders) + " ";

        if (data != null) {
            try {
                mensaje += "\n";
                mensaje += "Compruebe que el dispositivo esté conectado a una red de datos o Wi-Fi.\n";
                mensaje += "Es necesario que valide sus credenciales ya que su cuenta puede estar bloqueada o su clave de acceso a sido modificada.\n";
                mensaje += "Revise las notificaciones del dispositivo y haga click en la notificacion que le permitirá validar sus credenciales nuevamente.\n";

                String userLoginId = data.getString("loginid");
                String accessToken = data.getString(AccountManager.KEY_AUTHTOKEN);
                new InvalidateTokenAsyncTask(SyncWithFragmentActivity.this)
                        .execute(userLoginId, accessToken);
                PumaAlertDialog.createSimpleAlertDialog(this, mensaje);

            } catch (Exception te) {
                te.printStackTrace();
                mensaje = te.getMessage();
                Toast.makeText(getBaseContext(), mensaje, Toast.LENGTH_LONG).show();

            }
        }
    }

    @Override
    public void onProgressUpdate(Message msg) {

        // The task reports through msg.what codes, with values in the data bundle; unknown codes
        // are ignored.
        Bundle data = msg.getData();
        if (data != null) {

            switch (msg.what) {

                // reiniciar progreso
                case 9:
                    if (mProgressDialog != null) {
                        mProgressDialog.setProgress(0);
                        mProgressDialog.setMax(1);
                    }

                    break;

                // maximo y titulo
                case 5:
                    // Each value is applied only when greater than zero, so one message can change
                    // the title, the message or the maximum alone. Applied values are copied to
                    // the saved fields so a rebuilt dialog shows them.
                    if (data.getInt("resIdTitulo") > 0) {
                        mDialogTitle = getString(data.getInt("resIdTitulo"));
                        mProgressDialog.setTitle(mDialogTitle);
                    }

                    if (data.getInt("resIdMensaje") > 0) {
                        mDialogMessage = getString(data.getInt("resIdMensaje"));
                        mProgressDialog.setMessage(mDialogMessage);
                    }

                    if (data.getInt("valor") > 0) {
                        mDialogMax = data.getInt("valor");
                        mProgressDialog.setMax(mDialogMax);
                    }

                    break;

                // establecer posicion
                case 2:
                    if (mProgressDialog != null)
                        mProgressDialog.setProgress(data.getInt("valor"));

                    break;

                // exhibir titulo
                case 6:
                    if (data.getInt("resIdTitulo") > 0) {
                        mDialogTitle = getString(data.getInt("resIdTitulo"));
                        mProgressDialog.setTitle(mDialogTitle);
                    }

                    if (data.getInt("resIdMensaje") > 0) {
                        // The count is appended to the text; for example, valor 12 shows the
                        // message followed by " (12)".
                        mDialogMessage = getString(data.getInt("resIdMensaje")) + " (" + data.getInt("valor") + ")";
                        mProgressDialog.setMessage(mDialogMessage);
                    }

                    break;

                // exhibir mensaje
                case 8:
                    mProgressDialog.setMessage(data.getString("texto"));
                    break;

                // finalizar
                case 4:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;

                // exhibir toast
                case 3:
                    int rid = data.getInt("resId");
                    if (rid > 0) {
                        Toast.makeText(getApplicationContext(), getString(rid), Toast.LENGTH_LONG).show();
                    }

                    break;

                // error al finalizar
                case 1:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    // The dialog is closed first, and an error toast follows only when the task
                    // sent a resource id.
                    int ordenResId = data.getInt("resIdError");
                    if (ordenResId > 0) {
                        Toast.makeText(getApplicationContext(), getString(ordenResId), Toast.LENGTH_LONG).show();
                    }

                    break;

                // error de login / token
                case 7:

                    // A credential failure during the sync closes the dialog and shows a fixed
                    // alert instead of a toast.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }

                    String mensaje2 = "Ha ocurrido un error con su cuenta. Verifique que su usuario y clave son correctos\n\n";
                    mensaje2 += "Revise las notificaciones del dispositivo y haga click en la notificacion que le permitira validar sus credenciales nuevamente.\n";

                    PumaAlertDialog.createSimpleAlertDialog(SyncWithFragmentActivity.this, mensaje2);

                    break;

                // resultado del dialogo de ordenes
                case 10:

                    // Code -1 closes the activity; any other code leaves it open.
                    int code = data.getInt("code");
                    if (code == -1) {
                        finish();
                    }
                    break;
            }
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.incrementProgressBy(1);
            }
        }
    }

    @Override
    public void onPostExecute() {
        // After each sync the pending counts are queried again, and the failure warning follows
        // the stored last-sync flag.
        RefreshLabelCounters();
        warnSyncFailed.setVisibility(
                PumaPreferences.getInstance().getLastSyncFailed(getApplicationContext()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCancelled() {

    }

    /**
     * Counts unsynced POIs, tracks and monitoring points for the last user id, and unsynced
     * attributes with no user filter. A null list counts as 0. Any exception is only printed and
     * leaves the earlier counts in place.
     */
    private void RefreshLabelCounters() {
        try {
            PumaTransactionHelper transactionHelper = new PumaTransactionHelper(SyncWithFragmentActivity.this);
            int userId = PumaPreferences.getInstance().getLastUserId(SyncWithFragmentActivity.this);

            ArrayList<PuntoInteres> pois = transactionHelper.buscarPoiLocalesSinSincronizarLightWeight(userId);
            cantPoisSync = pois != null ? pois.size() : 0;

            ArrayList<Track> tracks = transactionHelper.buscarTracksLocalesSinSincronizar(userId);
            cantTracksSync = tracks != null ? tracks.size() : 0;

            ArrayList<Atributo> attributes = transactionHelper.buscarAtributosSinSincronizar();
            cantAttributes = attributes != null ? attributes.size() : 0;

            ArrayList<PuntoMonitoreo> poms = transactionHelper.buscarPomsSinSincronizar(userId);
            cantPomsSync = poms != null ? poms.size() : 0;

            transactionHelper.close();

            // The first-time layout has no label, so the counts are only stored there.
            if (lblDataToSync != null) {
                lblDataToSync.setText(MiscUtilities.resolveStringDataToSync(cantAttributes, cantTracksSync,
                        cantPoisSync, cantPomsSync));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onOkPressed() {
        launchSynchronization();
    }

    @Override
    public void onCancelPressed() {
        Log.i(TAG, "Sync Cancelled");
    }

}
