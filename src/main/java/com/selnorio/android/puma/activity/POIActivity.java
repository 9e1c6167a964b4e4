/*
 * Screen for creating, editing or deleting one point of interest tied to a producer, field, lot
 * and layer. onCreate reads ids from the launching extras or from saved state. It loads the point
 * and its parents through PumaTransactionHelper, fills the title, comment, coordinates and photo,
 * and fetches a stored photo in the background. While the screen is started, a one-second timer
 * polls PumaGlobalLocationManager on the main thread and sends the latest fix to the labels and
 * the map. A camera capture is shrunk to 768 pixels wide and kept as PNG bytes plus Base64 text,
 * which SavePoi writes with the chosen coordinate inside a database transaction after the user
 * confirms.
 */
package com.selnorio.android.puma.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selnorio.android.R;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.Coordenada;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.Lote;
import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.puma.model.PuntoInteres;
import com.selnorio.android.puma.model.PuntoInteresExtended;
import com.selnorio.android.ubicacion.PumaGlobalLocationManager;
import com.selnorio.android.utils.ImageUtilities;
import com.selnorio.android.utils.MiscUtilities;
import com.selnorio.android.utils.maps.MapLoader;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.views.MapView;

/**
 * Keeps all screen state in fields. The map objects are only created in onStart, so onResume,
 * onPause and onDestroy depend on onStart having run first.
 */
public class POIActivity extends AppCompatActivity {
    private static final String TAG = "puma";
    /**
     * Request code for the camera intent; onActivityResult reacts only to this code combined with
     * RESULT_OK.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;

    //Layer
    private int layerProductorId;
    private int layerCampoId;
    private int layerLoteId;
    private String layerTipo;
    private int layerTipoId;
    /**
     * Campaign id that onCreate takes from the third pipe-separated part of the producer's
     * default-campaign preference; SavePoi stores it on the point.
     */
    private int layerCampaniaId;
    private int layerImageCampaniaId;
    /**
     * Null or empty means a new point; otherwise it names the point to load, edit and delete.
     */
    private String poiUUID;
    private int layerTipoIdDesdeSlideWindows;
    /**
     * Used to look up mLayer in both branches of onCreate.
     */
    private String layerUuid;

    //Campo correspondiente a la capa
    private Productor mProductor;
    private Campo mCampo;
    private Lote mLote;
    private Layer mLayer;
    /**
     * The point being edited; for a new point it is a fresh object that SavePoi fills before
     * writing.
     */
    private PuntoInteres mPuntoInteres;

    //TextView
    private TextView mTitulo;
    private TextView mImageDescription;
    private TextView mLblLatitudPoi;
    private TextView mLatitudActual;
    private TextView mLongitudActual;

    //ImageView
    private ImageView mImageView;
    ImageView mImageViewOnMap;

    //Map
    private MapLoader mapLoader;
    /**
     * Found and wrapped by mapLoader in onStart, not in onCreate.
     */
    private MapView map;

    //Location GPS
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Starts at 0,0, which SavePoi and TryToSavePoi read as no GPS fix; makeUseOfNewLocation
     * replaces it with each polled location.
     */
    private Coordenada mCoordenadaActual = new Coordenada(0d, 0d);
    /**
     * Stored location of an existing point; stays null for a new point, so SavePoi falls back to
     * mCoordenadaActual.
     */
    private Coordenada mCoordenadaPOI = null;
    /**
     * Created while the activity is constructed on the main thread, so the timer's work is posted
     * to the UI thread, where views may be touched.
     */
    private final Handler handler = new Handler();
    /**
     * Static, so every instance of this screen shares it; each onCreate overwrites it from the
     * extras or saved state.
     */
    private static int userId;
    /**
     * Base64 text of mLastByteArray. Every place that sets the bytes re-encodes them, so the two
     * stay in step for SavePoi.
     */
    private String mLastImageEncoded = "";
    private byte[] mLastByteArray;
    /**
     * Set only in onCreate's new-point branch; it hides the delete action.
     */
    private boolean isNewPoi = false;
    /**
     * Loaded from the extras or saved state; when true, a back press asks whether to save first.
     */
    private boolean activityHasPendingChanges = false;
    /**
     * Request code for the combined permission request in onCreate.
     */
    private static final int POI_REQUEST = 3300;
	private Uri tmpPhotoFileUri;
    /**
     * Chooses the result code set after a delete.
     */
    private boolean mFromLayerActivity= false;

    /**
     * Called once a second from the timer on the main thread. It starts location updates when they
     * are stopped, then passes the last known fix, if there is one, to makeUseOfNewLocation. On
     * any exception it logs and tries to stop updates, so the next tick starts them again.
     */
    private void CheckNewLocation()
    {
        try {
            //Take locations only from GPS
            if (!PumaGlobalLocationManager.getInstance().IsStarted())
                PumaGlobalLocationManager.getInstance().startUpdatingLocation();

            // Checked again after the start attempt; if updates still are not running, this tick
            // does nothing.
            if (PumaGlobalLocationManager.getInstance().IsStarted())
            {
                    Location mLoc = PumaGlobalLocationManager.getInstance().getLastLocation();
                    if (mLoc != null)
                        makeUseOfNewLocation(mLoc);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage());
            try {
                PumaGlobalLocationManager.getInstance().stopUpdatingLocation();
            } catch (Exception ex1) {
                Log.e(TAG, ex1.getLocalizedMessage());
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_nuevo_main);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.drawable.icon24);
        }

        String[] appPermissions = new ArrayList<String>().toArray(new String[0]);
        // Each permission is requested only when it is not granted and no rationale is due. The
        // missing ones are requested together under POI_REQUEST, and the result is not acted on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Check if Android M or higher
            ArrayList<String> pendingPermissions = new ArrayList<>();
            // Permission is not granted
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                pendingPermissions.add(Manifest.permission.CAMERA);
            }
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!pendingPermissions.isEmpty()) {
                ActivityCompat.requestPermissions(this, pendingPermissions.toArray(new String[0]), POI_REQUEST);
            }
        }

        // The photo view starts hidden and is shown once a placeholder, stored or captured image
        // is set; tapping it opens the camera.
        mImageView = (ImageView) findViewById(R.id.imageCamaraCampo);
        mImageView.setVisibility(View.GONE);

        mTitulo = (TextView) findViewById(R.id.txtTitulo);
        mImageDescription = (TextView) findViewById(R.id.txtImageDescription);

        mLblLatitudPoi = (TextView) findViewById(R.id.lblLatitudPoi);
        // The stored-coordinate views are locals because only onCreate fills or hides them.
        TextView mLblLongitudPoi = (TextView) findViewById(R.id.lblLongitudPoi);
        TextView mLatitudPoi = (TextView) findViewById(R.id.txtLatitudPoi);
        TextView mLongitudPoi = (TextView) findViewById(R.id.txtLongitudPoi);

        mLatitudActual = (TextView) findViewById(R.id.txtLatitudActual);
        mLongitudActual = (TextView) findViewById(R.id.txtLongitudActual);

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent();
            }
        });

        // The keyboard stays hidden on open; the focus listeners set in onResume change this
        // later.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Establecer la fecha actual por defecto en el título del POI
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        // The default title is today's date as yyyy-MM-dd in the device locale; an existing
        // point's title replaces it below.
        Date now = new Date();
        String strDate = sdfDate.format(now);
        mTitulo.setText(strDate);

        // On a fresh start the launching extras are read with the same keys that
        // onSaveInstanceState writes, so one set of reads serves both cases. With no extras,
        // getExtras returns null and the reads below throw NullPointerException.
        if (savedInstanceState == null) {

            Intent intent = getIntent();
            savedInstanceState = intent.getExtras();
        }

        layerProductorId = savedInstanceState.getInt("LAYER_PRODUCTOR_ID");
        layerCampoId = savedInstanceState.getInt("LAYER_CAMPO_ID");
        layerLoteId = savedInstanceState.getInt("LAYER_LOTE_ID");
        layerTipo = savedInstanceState.getString("LAYER_TIPO");
        layerTipoId = savedInstanceState.getInt("LAYER_TIPO_ID");
        layerTipoIdDesdeSlideWindows = savedInstanceState.getInt("LAYER_TIPO_ID_DESDE_SLIDE_WINDOWS");
        layerUuid = savedInstanceState.getString("LAYER_UUID");
        layerImageCampaniaId = savedInstanceState.getInt("LAYER_IMAGE_CAMPANIA_ID");
        poiUUID = savedInstanceState.getString("POI_UUID");
        // Photo bytes kept across recreation or passed in by the caller. When present they take
        // precedence over both the placeholder and the stored photo.
        mLastByteArray = (byte[]) savedInstanceState.getByteArray("LAST_IMAGE_ON_SCREEN");
        userId = savedInstanceState.getInt("CURRENT_USER_ID");
        mFromLayerActivity = savedInstanceState.getBoolean("FROM_LAYER_MAP");
        // Read here and not in onRestoreInstanceState, so a photo taken before recreation can
        // still be decoded in onActivityResult.
        tmpPhotoFileUri = savedInstanceState.getParcelable("tmpPhotoFileUri");

        // The preference value is split on '|' and its third part is parsed as the campaign id, so
        // "a|b|12" gives 12. Fewer than three parts, or a non-numeric third part, throws here
        // before any point is loaded.
        String CampaniaIdPorCampo = PumaPreferences.getInstance().getCampaniaDefaultPorProductor(getApplicationContext(), layerProductorId);
        String splitCampaniaIdPorProductor []  = CampaniaIdPorCampo.split("\\|");
        layerCampaniaId = Integer.parseInt(splitCampaniaIdPorProductor[2]);

        // Tenemos cambios no guardados al DM
        activityHasPendingChanges = savedInstanceState.get("PENDING_CHANGES") == null ? false :  savedInstanceState.getBoolean("PENDING_CHANGES");

        // Used only for reads; the helper is closed in finally whether or not loading fails.
        PumaTransactionHelper transaction = new PumaTransactionHelper(this);
        try {
            // A non-empty uuid selects edit mode.
            if (poiUUID != null && poiUUID.length() > 0)
            {
                // After the light-weight load, the parents are looked up by the point's own
                // producer, field and lot ids, not by the layer ids in the extras.
                mPuntoInteres = transaction.buscarPoiLightWeight(poiUUID);
                mProductor = transaction.buscarProductor(mPuntoInteres.getProductorId());
                mCampo = transaction.buscarCampo(mPuntoInteres.getProductorId(), mPuntoInteres.getCampoId());
                mLote = transaction.buscarLote(mPuntoInteres.getProductorId(), mPuntoInteres.getCampoId(), mPuntoInteres.getLoteId());
                mLayer = transaction.buscarLayer(layerUuid);

                mCoordenadaPOI = mPuntoInteres.getCoordenada();

                mTitulo.setText(mPuntoInteres.getTitulo());
                mImageDescription.setText(mPuntoInteres.getDescripcion());
                // Six decimals with Locale.ENGLISH, so the separator is always a dot, as in
                // -34.603722.
                mLatitudPoi.setText(String.format(Locale.ENGLISH, "%.6f", mPuntoInteres.getCoordenada().getLatitud()));
                mLongitudPoi.setText(String.format(Locale.ENGLISH, "%.6f", mPuntoInteres.getCoordenada().getLongitud()));

                String titulo = mPuntoInteres.getTitulo();
                String descripcion = mPuntoInteres.getDescripcion();

            }
            else
            {
                // New point: there is no stored coordinate, so its rows are hidden and the parents
                // come from the layer ids.
                isNewPoi = true;
                mPuntoInteres = new PuntoInteres();
                mCoordenadaPOI = null;

                mProductor = transaction.buscarProductor(layerProductorId);
                mCampo = transaction.buscarCampo(layerProductorId, layerCampoId);
                mLote = transaction.buscarLote(layerProductorId, layerCampoId, layerLoteId);
                mLayer = transaction.buscarLayer(layerUuid);

                mLblLatitudPoi.setVisibility(View.GONE);
                mLblLongitudPoi.setVisibility(View.GONE);
                mLatitudPoi.setVisibility(View.GONE);
                mLongitudPoi.setVisibility(View.GONE);
            }

            // The screen title is built from the loaded parents, with null passed in the second
            // position.
            String layerTitle = MiscUtilities.resolveTitleForActivity(mProductor, null, mCampo, mLote, mLayer);
            setTitle(layerTitle);
        } catch (Exception ex) {
        } finally {
            transaction.close();
        }

        // Recuperar la imagen anterior del capturado guardado.
        if(mLastByteArray != null)
        {
            // Restored bytes are shown and re-encoded; flag 0 is Base64.DEFAULT, the same flag
            // used elsewhere.
            mImageView.setImageBitmap(BitmapFactory.decodeByteArray(mLastByteArray, 0, mLastByteArray.length));
            mImageView.setVisibility(View.VISIBLE);
            mLastImageEncoded = Base64.encodeToString(mLastByteArray, 0);
        }
        else
        {
            // Sin imagen en memoria: cargar la imagen de No Foto y buscar la del POI en segundo plano
            if(mPuntoInteres.getImageBytes() == null) {
                // The placeholder is stored on the point before the background lookup, so if
                // nothing is found the point still carries the placeholder and the view still
                // shows it. When the loaded point already has bytes, neither branch runs and
                // mLastByteArray stays null until a photo is taken.
                try {
                    mLastByteArray = ImageUtilities.DefaultNoFotoImage(getBaseContext());
                    mLastImageEncoded = Base64.encodeToString(mLastByteArray, Base64.DEFAULT);
                    mPuntoInteres.setImageBytes(mLastByteArray);

                    try {
                        // The task writes into mPuntoInteres and, when it finds a stored photo,
                        // replaces mLastByteArray and mLastImageEncoded on the main thread.
                        PoiImageDownloaderTask asynctaskPIT = new PoiImageDownloaderTask(mImageView);
                        asynctaskPIT.execute(mPuntoInteres);
                    } catch (Exception e) {
                        Log.e("puma 7", e.getLocalizedMessage());
                    }

                    mImageView.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(getBaseContext(), "Ha ocurrido un error cargando imagen default", Toast.LENGTH_SHORT).show();
                }
            }
        }

        RefreshBitmap(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Other request codes are also ignored.
        switch (requestCode) {
            case POI_REQUEST: {
                // El resultado del permiso no requiere acción adicional
                return;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actions_new_poi, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem eliminarMenu = menu.findItem(R.id.action_delete);

        // Runs each time the menu is prepared; delete is shown only for an existing point.
        eliminarMenu.setVisible(!isNewPoi);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Delete asks for confirmation and then removes the uuid inside one transaction. On
        // failure it rolls back, shows an error toast and leaves the screen open.
        if(id == R.id.action_delete) {
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.lbl_eliminar_monitoreo_rapido))
                    .setMessage(R.string.lbl_eliminar_monitoreo_rapido_mensaje)
                    .setPositiveButton(R.string.puma_btn_continue, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            PumaTransactionHelper transaction = null;
                            try {
                                transaction = new PumaTransactionHelper(getBaseContext());
                                transaction.beginTransaction();
                                transaction.eliminarPoi(poiUUID);
                                transaction.commit();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Log.e(TAG, ex.toString());
                                // Null only when the helper constructor threw.
                                if (transaction != null)
                                    transaction.rollback();
                                Toasty.error(getBaseContext(), POIActivity.this.getString(R.string.lbl_monitoreo_rapido_error), Toast.LENGTH_LONG).show();
                                return;
                            } finally {
                                if (transaction != null)
                                    transaction.close();
                            }
                            // The result code tells the caller where the screen was opened from:
                            // 1007 when it came from the layer map, RESULT_OK otherwise. It is set
                            // only when the delete succeeded.
                            if (mFromLayerActivity)
                                setResult(1007);
                            else
                                setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }).setNegativeButton("Cancelar", null).show();
            return true;
        }
        else if (id == R.id.action_save) {
            // SavePoi validates first and may return without opening any dialog.
            SavePoi();
            return true;
        }
        else if (id == R.id.action_take_photo) {
            dispatchTakePictureIntent();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void makeUseOfNewLocation(Location location) {

        // Replaces the live coordinate that SavePoi uses as its fallback.
        mCoordenadaActual = new Coordenada(location.getLatitude(), location.getLongitude());

        mLatitudActual.setText(String.format(Locale.ENGLISH, "%.6f", location.getLatitude()));
        mLongitudActual.setText(String.format(Locale.ENGLISH, "%.6f", location.getLongitude()));

        // Guarded on map because the map is set up in onStart; mapLoader is created together with
        // it there.
        if (map != null )
            mapLoader.onLocationChanged(location);

        RefreshBitmap(location);

    }

    /**
     * Builds a Bundle holding a one-item list for a point that has coordinates (an empty list
     * otherwise), the given location or 0,0 when it is null, and mLayer.
     */
    private void RefreshBitmap(Location location) {
        Bundle args = new Bundle();
        ArrayList<PuntoInteresExtended> poiList = new ArrayList<PuntoInteresExtended>();
        if (mPuntoInteres != null && mPuntoInteres.getCoordenada() != null) {
            PuntoInteresExtended pie = new PuntoInteresExtended(mPuntoInteres);
            pie.setCoordenada(mPuntoInteres.getCoordenada());
            poiList.add(pie);
        }

        args.putSerializable("PuntoInteresExtended", poiList);
        if (location != null)
            args.putSerializable("Coordenada", new Coordenada(location.getLatitude(), location.getLongitude()));
        else
            args.putSerializable("Coordenada", new Coordenada(0d,0d));

        args.putSerializable("Layer", mLayer);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys match the ones onCreate reads, so a recreated activity and a fresh start share the
        // same loading path.
        outState.putInt("LAYER_PRODUCTOR_ID", this.layerProductorId);
        outState.putInt("LAYER_CAMPO_ID", this.layerCampoId);
        outState.putInt("LAYER_LOTE_ID", this.layerLoteId);
        outState.putString("LAYER_TIPO", this.layerTipo);
        outState.putInt("LAYER_TIPO_ID", this.layerTipoId);
        // Saved even though onCreate recomputes the campaign from preferences;
        // onRestoreInstanceState then puts the saved value back.
        outState.putInt("LAYER_CAMPANIA_ID", this.layerCampaniaId);
        outState.putInt("LAYER_IMAGE_CAMPANIA_ID", this.layerImageCampaniaId);
        outState.putString("POI_UUID", this.poiUUID);
        outState.putByteArray("LAST_IMAGE_ON_SCREEN", this.mLastByteArray);
        outState.putInt("CURRENT_USER_ID",this.userId);
        outState.putBoolean("PENDING_CHANGES", this.activityHasPendingChanges);
        outState.putBoolean("FROM_LAYER_MAP", mFromLayerActivity);
        outState.putInt("LAYER_TIPO_ID_DESDE_SLIDE_WINDOWS", this.layerTipoIdDesdeSlideWindows);
        outState.putString("LAYER_UUID", this.layerUuid);
        outState.putParcelable("tmpPhotoFileUri", tmpPhotoFileUri);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onStart, so the values loaded in onCreate are overwritten with the saved
        // ones. tmpPhotoFileUri is not read here because onCreate already read it.
        this.layerProductorId = savedInstanceState.getInt("LAYER_PRODUCTOR_ID");
        this.layerCampoId = savedInstanceState.getInt("LAYER_CAMPO_ID");
        this.layerLoteId = savedInstanceState.getInt("LAYER_LOTE_ID");
        this.layerTipo = savedInstanceState.getString("LAYER_TIPO");
        this.layerTipoId = savedInstanceState.getInt("LAYER_TIPO_ID");
        this.layerCampaniaId = savedInstanceState.getInt("LAYER_CAMPANIA_ID");
        this.layerImageCampaniaId = savedInstanceState.getInt("LAYER_IMAGE_CAMPANIA_ID");
        this.poiUUID = savedInstanceState.getString("POI_UUID");
        this.mLastByteArray = (byte[]) savedInstanceState.getByteArray("LAST_IMAGE_ON_SCREEN");
        // getBoolean returns false when the key is absent, matching onCreate's explicit null
        // check.
        this.activityHasPendingChanges = savedInstanceState.getBoolean("PENDING_CHANGES");
        this.mFromLayerActivity = savedInstanceState.getBoolean("FROM_LAYER_MAP");
        this.userId = savedInstanceState.getInt("CURRENT_USER_ID");
        this.layerTipoIdDesdeSlideWindows = savedInstanceState.getInt("LAYER_TIPO_ID_DESDE_SLIDE_WINDOWS");
        this.layerUuid = savedInstanceState.getString("LAYER_UUID");

    }

    /**
     * Opens the camera app so it writes a full-size photo to the file from
     * ImageUtilities.getOutputPictureFile; the result arrives in onActivityResult under
     * REQUEST_IMAGE_CAPTURE.
     */
    private void dispatchTakePictureIntent() {

	    try {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());

            Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

            // Kept in a field because the photo is read back from this path, not from the result
            // Intent.
            tmpPhotoFileUri = Uri.fromFile(ImageUtilities.getOutputPictureFile());
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tmpPhotoFileUri);

            // Any failure to create the file or start the camera ends in the error toast below.
            startActivityForResult(captureIntent, REQUEST_IMAGE_CAPTURE);
        } catch (Exception ex) {
            Log.e("puma 9", ex.getLocalizedMessage());
            Toasty.error(getBaseContext(), "No se pudo abrir la cámara", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled captures and other request codes are ignored, and the current image stays.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            try {
                @SuppressWarnings("deprecation")
                Bitmap bitmap = BitmapFactory.decodeFile(tmpPhotoFileUri.getPath());
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                double percentage = 0;
                // Not a megapixel count: it equals 768 times 100, so dividing by width and then by
                // 100 below leaves a factor of 768/width.
                int megapixels = 76800;

                // Floating-point division keeps the ratio. A 3072x2304 photo gives 76800/3072 = 25,
                // so 0.25. A 4000x3000 photo gives 19.2, so 0.192.
                percentage = (double) megapixels / width;
                percentage = percentage / 100;

                int lastWidth = 0;
                int lastHeight = 0;

                // Width is fixed at 768 whatever the orientation; the height factor keeps the
                // aspect ratio, truncated by the int cast.
                lastWidth = 768;

                // 2304 * 0.25 gives 576, so the first example becomes 768x576, and 3000 * 0.192
                // gives 576 for the second.
                lastHeight = (int) (height * percentage);

                try {
                    bitmap = Bitmap.createScaledBitmap(bitmap, lastWidth, lastHeight, false);
                    ByteArrayOutputStream blob = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument has no effect. The result replaces
                    // mLastByteArray and its Base64 text, which SavePoi later stores.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100 /* ignored for PNG */, blob);
                    mLastByteArray = blob.toByteArray();
                    mLastImageEncoded = Base64.encodeToString(mLastByteArray, Base64.DEFAULT);

                    mImageView.setImageBitmap(bitmap);
                    mImageView.setVisibility(View.VISIBLE);

                } catch (Exception ex) {
                    Log.e("puma 1", ex.getLocalizedMessage());
                }
            } catch (Exception ex) {
                Log.e("puma 1", ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Validates title, comment and coordinate in that order and stops at the first failure with a
     * toast or a field error. It then confirms in a dialog before writing. Both the save action
     * and TryToSavePoi end up here.
     */
    private void SavePoi() {
        // Parámetros de entrada para grabado
        mTitulo.setError(null);
        mImageDescription.setError(null);
        mLblLatitudPoi.setError(null);


        // Validar Título
        if (MiscUtilities.isNullOrWhitespace(mTitulo.getText().toString())) {
            Toast.makeText(getBaseContext(), getString(R.string.lbl_por_favor_ingrese_titulo), Toast.LENGTH_SHORT).show();
            mTitulo.setError(getString(R.string.error_field_required));
            return;
        }

        // Validar Descripción
        if (MiscUtilities.isNullOrWhitespace(mImageDescription.getText().toString())) {
            Toast.makeText(getBaseContext(), "Por favor, ingrese un comentario", Toast.LENGTH_SHORT).show();
            mImageDescription.setError(getString(R.string.error_field_required));
            return;
        }

        // Validar Coordenadas válidas
        if (mCoordenadaPOI != null && mCoordenadaPOI.getLatitud() != 0 && mCoordenadaPOI.getLongitud() != 0) {
            mPuntoInteres.setCoordenada(mCoordenadaPOI);
            mPuntoInteres.setLatitud(String.valueOf(mCoordenadaPOI.getLatitud()));
            mPuntoInteres.setLongitud(String.valueOf(mCoordenadaPOI.getLongitud()));
        }
        else if (mCoordenadaActual != null && mCoordenadaActual.getLatitud() != 0 && mCoordenadaActual.getLongitud() != 0) {
            mPuntoInteres.setCoordenada(mCoordenadaActual);
            mPuntoInteres.setLatitud(String.valueOf(mCoordenadaActual.getLatitud()));
            mPuntoInteres.setLongitud(String.valueOf(mCoordenadaActual.getLongitud()));
        }
        else {
            // The error is set on the live-latitude label and nothing is saved.
            mLatitudActual.setError(getString(R.string.lbl_coordenadas_no_validas));
            return;
        }

        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_menu_save)
                .setTitle(getString(R.string.menu_nuevo_monitoreo_rapido))
                .setMessage(R.string.lbl_guardar_monitoreo_rapido_mensaje)
                .setPositiveButton(R.string.btn_grabar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Fields are copied only when the user confirms, so cancelling leaves
                        // mPuntoInteres with only the coordinate set above.
                        mPuntoInteres.setImageBytes(mLastByteArray);
                        mPuntoInteres.setBase64Image(mLastImageEncoded);
                        mPuntoInteres.setTitulo(mTitulo.getText().toString());
                        mPuntoInteres.setDescripcion(mImageDescription.getText().toString());
                        mPuntoInteres.setProductorId(mProductor.getId());
                        mPuntoInteres.setCampoId(mCampo.getId());
                        mPuntoInteres.setLoteId(mLote.getId());
                        mPuntoInteres.setCampaniaId(layerCampaniaId);
                        // The same state string is written for every save, new or edited.
                        mPuntoInteres.setEstado("UPDATE_EN_DISPOSITIVO");

                        // fecAlta is set on every save, including edits, formatted in the device
                        // default locale.
                        SimpleDateFormat sdfOneDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date now = new Date();
                        mPuntoInteres.setFecAlta(sdfOneDate.format(now));
                        // Both creator and modifier get the static userId.
                        mPuntoInteres.setUserId(userId);
                        mPuntoInteres.setUserIdModif(userId);

                        // Grabado a la base de datos
                        PumaTransactionHelper transaction = new PumaTransactionHelper(getBaseContext());
                        try {
                            transaction.beginTransaction();

                            // actualizarPoi reports success as a boolean. False rolls back and
                            // keeps the screen open, the same as an exception does.
                            if(transaction.actualizarPoi(mPuntoInteres)){
                                transaction.commit();
                                setResult(RESULT_OK);
                                Toasty.success(getBaseContext(), POIActivity.this.getString(R.string.lbl_monitoreo_rapido_guardado), Toast.LENGTH_LONG).show();
                                finish();
                            } else{
                                transaction.rollback();
                                Toasty.error(getBaseContext(), POIActivity.this.getString(R.string.lbl_monitoreo_rapido_error), Toast.LENGTH_LONG).show();
                                return;
                            }

                        } catch(Exception ex) {
                            Log.e(TAG, ex.toString());
                            ex.printStackTrace();
                            transaction.rollback();
                            Toasty.error(getBaseContext(), POIActivity.this.getString(R.string.lbl_monitoreo_rapido_error), Toast.LENGTH_LONG).show();
                            return;
                        } finally {
                            // Closed after commit or rollback on every path.
                            transaction.close();
                        }

                        // The activity finishes after the dialog only when the save succeeded.
                        dialog.dismiss();
                        finish();
                    }
                }).setNegativeButton("Cancelar", null).show();

    }

    /**
     * Detaches mapLoader's tile provider whenever the screen leaves the foreground; onResume loads
     * the layer again through cargarLayer.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mapLoader.pumaTileProvider != null)
            mapLoader.pumaTileProvider.detach();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new timer on every start, because onStop cancels and drops the old one.
        // java.util.Timer runs its tasks on its own thread, which is why the work is posted to the
        // main handler.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        Log.d("IDLT_GPS", "TimerTask (POIActivity) corriendo");
                        CheckNewLocation();
                    }
                });
            }
        };
        // Scheduling the timer instance, will execute every second, starts in one second
        timer.schedule(timerTask, 1000, 1000);

        map = (MapView) this.findViewById(R.id.mapLayerProfile);
        // mapLoader is rebuilt on every start with the layer loaded in onCreate.
        mapLoader = new MapLoader(this, map, mLayer);

    }

    @Override
    protected void onResume()
    {

        // Runs before super.onResume, in this order: layer, polygon overlay, own-location overlay,
        // then zoom to the layer's bounding box.
        mapLoader.cargarLayer();
        mapLoader.addPolygonOverlay(mLayer, map);
        mapLoader.enableMapLocation(map);
        MapLoader.zoomToBounds(MapLoader.getLayerBBox(mLayer), map);

        // Cursors stay hidden until a field gains focus.
        mTitulo.setCursorVisible(false);
        mImageDescription.setCursorVisible(false);

        // Gaining focus switches the window to resize for the keyboard and shows the cursor;
        // losing focus hides both. Each resume replaces the listener set by the previous one.
        mImageDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    POIActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    mImageDescription.setCursorVisible(true);
                } else {
                    POIActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    mImageDescription.setCursorVisible(false);
                }
            }
        });

        mTitulo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    POIActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    mTitulo.setCursorVisible(true);
                } else {
                    POIActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    mTitulo.setCursorVisible(false);
                }
            }
        });

        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cancelling the timer ends location polling. Updates are also stopped so GPS does not
        // keep running while the screen is hidden; CheckNewLocation starts them again after the
        // next onStart.
        if (timer != null) {
            timer.cancel();
        }

        timer = null;

        if (timerTask != null)
            timerTask.cancel();
        timerTask = null;

        if (PumaGlobalLocationManager.getInstance().IsStarted()) {
            PumaGlobalLocationManager.getInstance().stopUpdatingLocation();
        }
    }

    @Override
    protected void onDestroy() {
        // mapLoader exists only after onStart has run.
        if (mapLoader.pumaTileProvider != null)
            mapLoader.pumaTileProvider.detach();

        super.onDestroy();
    }

    /**
     * Does nothing; used as the cancel button so the dialog simply closes, since AlertDialog
     * buttons dismiss on click.
     */
    private static class MyOnClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }

    }


    /**
     * Does not call super; the screen closes through finish() directly.
     */
    @Override
    public void onBackPressed() {

        // Without pending changes the screen closes at once; otherwise the user can save or leave
        // without saving.
        if (activityHasPendingChanges)
        {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.lbl_guardar_monitoreo_rapido))
                    .setMessage(R.string.lbl_guardar_monitoreo_rapido_msg)
                    .setPositiveButton(R.string.btn_grabar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            TryToSavePoi();
                        }
                    })
                    .setNegativeButton(R.string.lbl_salir, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setCancelable(true)
                    .show();
        }
        else
            finish();
    }

    /**
     * Checks only the live GPS fix, not the stored coordinate. With a valid fix it goes straight
     * to SavePoi. With 0,0 it first asks whether to save anyway, and SavePoi can then still use an
     * existing point's stored coordinate or reject the save.
     */
    private void TryToSavePoi() {
        if (mCoordenadaActual != null && mCoordenadaActual.getLongitud() != 0 && mCoordenadaActual.getLatitud() != 0)
        {
            SavePoi();
        }
        else
        {
            // Solicitar para grabar aun con coordenadas en 0,0
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.lbl_guardar_monitoreo_rapido))
                    .setMessage(getString(R.string.lbl_tomar_imagen_sin_coordenadas) + "\n" + getString(R.string.lbl_tomar_imagen_coordenadas_cero) + "\n " + getString(R.string.lbl_continuar_mensaje))
                    .setPositiveButton(R.string.btn_grabar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            SavePoi();
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, new POIActivity.MyOnClickListener())
                    .show();
        }
    }

    /**
     * Inner rather than static, so onPostExecute can update the activity's image fields. The
     * ImageView is held weakly so a finished screen does not keep it alive.
     */
    class PoiImageDownloaderTask extends AsyncTask<PuntoInteres, Void, PuntoInteres> {
        private String url;
        private final WeakReference<ImageView> iconAsyncReference;

        PoiImageDownloaderTask(ImageView imageView) {
            iconAsyncReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected PuntoInteres doInBackground(PuntoInteres... params) {
            // Only the first argument is used; the same object is returned, so onPostExecute sees
            // the changes.
            PuntoInteres p = params[0];
            PumaTransactionHelper transaction = new PumaTransactionHelper(getBaseContext());

            try {
                // Runs on the background thread with its own helper, which is closed in finally.
                byte[] img = transaction.buscarPoiImageInChunks(p.getUuid());
                // An empty or missing result keeps the bytes already on the point, which on
                // onCreate's path are the placeholder.
                if (img != null && img.length > 0)
                    p.setImageBytes(img);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("POI Image", "Exception getting POI image async task" + ex.getLocalizedMessage());
            } finally {
                transaction.close();
            }

            return p;
        }

        @Override
        protected void onPostExecute(PuntoInteres p) {

            // A cancelled task skips every update.
            if (isCancelled()) {
                p = null;
            }

            // The view may already have been collected; then nothing is updated.
            if (iconAsyncReference != null) {
                ImageView icon = iconAsyncReference.get();
                if (icon != null) {
                    if (p != null) {
                        try {
                            if (p.getImageBytes() != null && p.getImageBytes().length > 0) {
                                icon.setImageBitmap(BitmapFactory.decodeByteArray(p.getImageBytes(), 0, p.getImageBytes().length));
                                // The stored photo replaces the placeholder for saving too, so an
                                // edit without a new photo keeps it.
                                mLastByteArray = p.getImageBytes();
                                mLastImageEncoded = Base64.encodeToString(mLastByteArray, Base64.DEFAULT);
                            } else {
                                // Reached only when the point has no bytes at all.
                                icon.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.no_image));
                            }
                        } catch (Exception ex) {
                            Log.e("puma 8", ex.getLocalizedMessage());
                        }
                    }
                }
            }
        }
    }

}
