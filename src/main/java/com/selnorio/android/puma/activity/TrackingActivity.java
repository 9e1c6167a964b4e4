/*
 * Records a walked track over a lot's layer on a map and keeps its points in the database.
 * onCreate reads ids from the saved state or the launching intent, looks up the producer, field,
 * lot, campaign, layer and any existing track, and wires the start and stop buttons. With no
 * active track, a Timer polls PumaGlobalLocationManager every second to show the current
 * coordinates. Start stops that polling, binds TrackingService and runs a second timer that
 * filters the service's best fix, draws every point as a marker and shows the enclosed area. Stop
 * or destruction unbinds and saves the service's points into the track.
 */
package com.selnorio.android.puma.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.selnorio.android.R;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.activity.services.TrackingService;
import com.selnorio.android.puma.activity.services.TrackingService.LocalBinder;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.Campania;
import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.Coordenada;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.Lote;
import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.puma.model.Track;
import com.selnorio.android.puma.model.TrackPoint;
import com.selnorio.android.ubicacion.PumaGlobalLocationManager;
import com.selnorio.android.utils.MiscUtilities;
import com.selnorio.android.utils.maps.MapLoader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

public class TrackingActivity extends AppCompatActivity {
	private static final String TAG = "puma.trackingActivity";
	private TextView mLatitud;
	private TextView mLongitud;
	private TextView mDescripcion;
	private Button mBtnIniciar;
	private Button mBtnDetener;
	/**
	 * Last fix accepted by the tracking timer, used to reject fixes that have not moved far
	 * enough; null until the first accepted fix.
	 */
	private Location mLastLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tracking_main);
		Log.d(TAG, "onCreate");

		mLatitud = (TextView) findViewById(R.id.txtLatitud);
		mLongitud = (TextView) findViewById(R.id.txtLongitud);

		TextView lblTipoCapa1 = (TextView) findViewById(R.id.lblTipoCapa1);
		TextView lblDescripcionCapa1 = (TextView) findViewById(R.id.lblDescripcionCapa1);
		TextView lblDescripcionHeader = (TextView) findViewById(R.id.lblDescripcionHeader);
		mDescripcion = (TextView) findViewById(R.id.txtDescripcion);
		mBtnIniciar = (Button) findViewById(R.id.btnIniciarTracking);
		mBtnDetener = (Button) findViewById(R.id.btnDetenerTracking);

		manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setIcon(R.drawable.icon24);
		}
		
		// Both bundles are read with the same keys, so a caller starting this screen must supply
		// the keys that onSaveInstanceState writes.
		if (savedInstanceState == null) {
			savedInstanceState = getIntent().getExtras();
		}

		layerProductorId = savedInstanceState.getInt("LAYER_PRODUCTOR_ID");
		layerCampoId = savedInstanceState.getInt("LAYER_CAMPO_ID");
		layerLoteId = savedInstanceState.getInt("LAYER_LOTE_ID");
		layerCampaniaId = savedInstanceState.getInt("LAYER_CAMPANIA_ID");
		layerImageCampaniaId = savedInstanceState
				.getInt("LAYER_IMAGE_CAMPANIA_ID");
		layerTipo = savedInstanceState.getString("LAYER_TIPO");
		layerTipoId = savedInstanceState.getInt("LAYER_TIPO_ID");
		userId = savedInstanceState.getInt("CURRENT_USER_ID");
		// A null or empty uuid means no track exists yet; it is stored in a static field so a
		// started track survives recreation through the saved bundle.
		currentTrackUuid = savedInstanceState.getString("CURRENT_TRACK_UUID");
		layerUuid = savedInstanceState.getString("LAYER_UUID");
		layerTipoIdDesdeSlideWindows = savedInstanceState
				.getInt("LAYER_TIPO_ID_DESDE_SLIDE_WINDOWS");

		// No se tapen los campos de texto
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Productor productor;
		Campo campo;
		Lote lote;
		Campania campania;

		// Every lookup runs before the helper is closed in the finally block; the results are used
		// after it closes.
		PumaTransactionHelper transactionHelper = new PumaTransactionHelper(this);
		try {
			productor = transactionHelper.buscarProductor(layerProductorId);
			campo = transactionHelper.buscarCampo(layerProductorId,
					layerCampoId);
			lote = transactionHelper.buscarLote(layerProductorId, layerCampoId,
					layerLoteId);

			if (StringUtils.isNotEmpty(layerTipo)) {
				if (layerTipo.startsWith("RASTER_")) {

				}
			}

			mLayer = transactionHelper.buscarLayer(layerUuid);

			// Toma siempre la campaña default del productor
			String puma_shared_preference_default = PumaPreferences.getInstance().getCampaniaDefaultPorProductor(getApplicationContext(), layerProductorId);
			// The producer's default campaign is a '|'-separated string whose third field is
			// parsed as the campaign id, replacing the id from the bundle; for "a|b|7" the id
			// becomes 7, and a string with fewer than three fields throws
			// ArrayIndexOutOfBoundsException.
			layerCampaniaId = Integer.parseInt(puma_shared_preference_default.split("\\|")[2]);

			// Buscar la campaña seleccionada...
			campania = MiscUtilities.resolveCampaniaFromList(lote.getCampanias(), layerCampaniaId);

			// With no uuid, mCurrentTrack stays null, which enables the start button and disables
			// stop below.
			if (currentTrackUuid != null && currentTrackUuid.length() > 0) {
				mCurrentTrack = transactionHelper
						.buscarTrack(currentTrackUuid);
			}

			lblTipoCapa1.setText(MiscUtilities.resolveLayerName(this, mLayer));

		} finally {
			transactionHelper.close();
		}

		mDescripcion.setText(mLayer.getDescripcion());
		lblDescripcionHeader.setText(productor.getRazonSocial() + " / "
				+ campo.getDescripcion() + " / " + lote.getDescripcion()
				+ " (" + campania.getNombre() + ")");

		mBtnIniciar.setEnabled(mCurrentTrack == null);

		mBtnIniciar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// When the GPS provider is off, only the prompt is shown and tracking does not
				// start; the user must tap start again after enabling it. A null manager skips the
				// check.
				if (manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					buildAlertMessageNoGps();
				} else {
					if (mCurrentTrack == null) {
						// A fresh track takes its uuid from Track; copying it to the static field
						// lets onSaveInstanceState keep it across rotation.
						mCurrentTrack = new Track();
						TrackingActivity.currentTrackUuid = mCurrentTrack
								.getUuid();
						mCurrentTrack.setId_user(userId);
						SimpleDateFormat df = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						// The creation timestamp uses the device's default locale and clock in
						// "yyyy-MM-dd HH:mm:ss" form.
						mCurrentTrack.setFecAlta(df.format(new Date()));
						mCurrentTrack.setId_productor(layerProductorId);
						mCurrentTrack.setId_campo(layerCampoId);
						mCurrentTrack.setId_lote(layerLoteId);
						mCurrentTrack.setId_campania(layerCampaniaId);
						mCurrentTrack.setDescripcion(mDescripcion.getText()
								.toString());
					} else {
						// An existing track is handed to the service unchanged, so tracking
						// resumes on the same Track object.
						Toast.makeText(
								getBaseContext(),
								getString(R.string.lbl_reanudando_track),
								Toast.LENGTH_LONG).show();
					}

					// Idle polling is stopped first so that only the tracking timer updates the
					// coordinate fields while tracking.
					disablePumaGlobalLocationService();

					BindToServiceAndTrack(mCurrentTrack);

					mBtnIniciar.setEnabled(false);
					mBtnDetener.setEnabled(true);

				}

			}

		});

		mBtnDetener.setEnabled(mCurrentTrack != null);

		mBtnDetener.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Saves the service's points and cancels the timers, then restarts idle polling.
				// mCurrentTrack is kept, so the next start resumes the same track, which is why
				// the button is relabelled.
				UnBindAndStopTrack();

				enablePumaGlobalLocationService();

				mBtnDetener.setEnabled(false);
				mBtnIniciar.setEnabled(true);
				mBtnIniciar.setText(R.string.lbl_reanudar_track);

			}

		});

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	public void onBackPressed() {
		// Leaving only asks for confirmation while a track exists; finish leads to onDestroy,
		// which saves the track's points.
		if (mCurrentTrack != null) {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(R.string.ui_dialog_warning))
					.setMessage(getString(R.string.lbl_si_sale_del_tracking))
					.setPositiveButton(getString(R.string.lbl_si),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									finish();

								}

							})
					.setNegativeButton(getString(R.string.btn_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							}).setCancelable(true).show();

		} else {
			finish();
		}
	}

	/**
	 * guarda rotacion de pantalla
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys mirror the reads in onCreate and onRestoreInstanceState; a key added here
		// must also be read there.
		super.onSaveInstanceState(outState);

		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		outState.putInt("LAYER_PRODUCTOR_ID", layerProductorId);
		outState.putInt("LAYER_CAMPO_ID", layerCampoId);
		outState.putInt("LAYER_LOTE_ID", layerLoteId);
		outState.putInt("LAYER_CAMPANIA_ID", layerCampaniaId);
		outState.putInt("LAYER_IMAGE_CAMPANIA_ID", layerImageCampaniaId);
		outState.putString("LAYER_TIPO", layerTipo);
		outState.putInt("LAYER_TIPO_ID", layerTipoId);
		outState.putInt("CURRENT_USER_ID", userId);
		outState.putString("CURRENT_TRACK_UUID", currentTrackUuid);
		outState.putInt("LAYER_TIPO_ID_DESDE_SLIDE_WINDOWS",
				layerTipoIdDesdeSlideWindows);
		outState.putString("LAYER_UUID", layerUuid);

	}

	/**
	 * restaura rotacion de pantalla
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate and onStart have already used these values, so it only refreshes the
		// static fields for later calls.
		super.onRestoreInstanceState(savedInstanceState);

		// Restore UI state from the savedInstanceState.
		// This bundle has also been passed to onCreate.
		layerProductorId = savedInstanceState.getInt("LAYER_PRODUCTOR_ID");
		layerCampoId = savedInstanceState.getInt("LAYER_CAMPO_ID");
		layerLoteId = savedInstanceState.getInt("LAYER_LOTE_ID");
		layerCampaniaId = savedInstanceState.getInt("LAYER_CAMPANIA_ID");
		layerImageCampaniaId = savedInstanceState
				.getInt("LAYER_IMAGE_CAMPANIA_ID");
		layerTipo = savedInstanceState.getString("LAYER_TIPO");
		layerTipoId = savedInstanceState.getInt("LAYER_TIPO_ID");
		userId = savedInstanceState.getInt("CURRENT_USER_ID");
		currentTrackUuid = savedInstanceState.getString("CURRENT_TRACK_UUID");
		layerTipoIdDesdeSlideWindows = savedInstanceState
				.getInt("LAYER_TIPO_ID_DESDE_SLIDE_WINDOWS");
		layerUuid = savedInstanceState.getString("LAYER_UUID");
	}

	/**
	 * These static fields are shared by every instance of the activity and outlive it; onCreate
	 * rewrites them from the bundle each time.
	 */
	private static String layerTipo = "";
	private static int layerTipoId;
	private static int layerTipoIdDesdeSlideWindows;
	private static String layerUuid;
	private static int layerProductorId;
	private static int layerCampoId;
	private static int layerLoteId;
	private static int layerCampaniaId;
	private static Layer mLayer;
	private static int layerImageCampaniaId;

	private static int userId;
	private static String currentTrackUuid;
	/**
	 * Null until start is pressed or a saved uuid is loaded; the buttons, onStart and onResume all
	 * branch on it.
	 */
	private Track mCurrentTrack;
	private MapLoader mapLoader;
	private LocationManager manager;
	private AlertDialog alert;
	private MapView map;

	/**
	 * Draws the track as markers. It keeps the first two map overlays and removes the rest, then
	 * adds one marker per point: red for the first point, green for the others.
	 */
	private void RefreshBitmap(ArrayList<TrackPoint> alWayPoints,
			Location realTimeLocation) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("TrackPoints", alWayPoints);

		if (realTimeLocation != null) {
			bundle.putSerializable("Coordenada", new Coordenada(realTimeLocation.getLatitude(), realTimeLocation.getLongitude()));
		} else {
			bundle.putSerializable("Coordenada", new Coordenada(0.0, 0.0));
		}

		bundle.putSerializable("Layer", mLayer);

		// A 15x15 bitmap with a circle of radius 7 centred at (7,7) fills pixels 0 to 14 exactly.
		Bitmap bitmap = Bitmap.createBitmap(15, 15, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(3);
		canvas.drawCircle(7, 7, 7, paint);
		BitmapDrawable bitmapDrawable1 = new BitmapDrawable(getResources(),
				bitmap);

		bitmap = Bitmap.createBitmap(15, 15, Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(3);
		canvas.drawCircle(7, 7, 7, paint);
		BitmapDrawable bitmapDrawable2 = new BitmapDrawable(getResources(),
				bitmap);

		boolean primera = true;

		int cantidad = map.getOverlays().size();
		// Removal runs from the last index down, so the indices still to remove do not shift; with
		// 5 overlays, indices 4, 3 and 2 are removed and 0 and 1 stay.
		for (int i = cantidad - 1; i > 1; i--) {
			map.getOverlayManager().remove(i);
		}

		for (TrackPoint item : alWayPoints) {

			GeoPoint latLon = new GeoPoint(item.getLatitud(),
					item.getLongitud());

			// agrega el punto del track sobre el mapa

			Marker caminoMarker = new Marker(map);
			caminoMarker.setPosition(latLon);

			// Only the first point in the list gets the red icon, marking where the track begins.
			if (primera) {
				caminoMarker.setIcon(bitmapDrawable2);
				primera = false;
			} else
				caminoMarker.setIcon(bitmapDrawable1);

			map.getOverlays().add(caminoMarker);

		}

		map.invalidate();

	}

	/**
	 * timerTask is the idle polling task; timer is reused by both idle polling and tracking and is
	 * replaced each time either is scheduled.
	 */
	private TimerTask timerTask;
	private Timer timer;
	/**
	 * Created during construction on the main thread, so the runnables posted by the timer tasks
	 * run on the UI thread, where views may be changed.
	 */
	private final Handler handler = new Handler();

	protected void onStart() {
		super.onStart();

		map = (MapView) findViewById(R.id.mapTracking);

		// The idle location timer and the map layer are set up only when no track is loaded.
		if (mCurrentTrack == null) {
			// Start the task to repeat every second
			scheduleLocationChecks(1000);

			// The map layer is built from the static mLayer. A failing polygon overlay is reported
			// in a toast, and the zoom to the layer's bounds still runs.
			mapLoader = new MapLoader(this, map, mLayer);
			mapLoader.cargarLayer();

			if (mLayer != null && map != null) {
				try {
					mapLoader.addPolygonOverlay(mLayer, map);
				} catch (Exception e) {
					Log.e(TAG, e.getLocalizedMessage());
					Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				}
				MapLoader.zoomToBounds(MapLoader.getLayerBBox(mLayer), map);
			}
		}
	}

	/**
	 * Starts global location updates if they are off, then shows the last known fix. Any exception
	 * stops the updates, so the next tick starts them again.
	 */
	private void CheckNewLocation() {

		try {
			
    		if (!PumaGlobalLocationManager.getInstance().IsStarted()) {
    			Log.d("IDLT_GPS", "TrackingActivity (CheckNewLocation) start updating location");
    			PumaGlobalLocationManager.getInstance().startUpdatingLocation();
    	    }

    		if (PumaGlobalLocationManager.getInstance().IsStarted()) {
				Location location = PumaGlobalLocationManager.getInstance().getLastLocation();
				
				if (location != null) {
					makeUseOfNewLocation(location);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
			
			try {
	    		Log.d("IDLT_GPS", "TrackingActivity stop updating location");
				PumaGlobalLocationManager.getInstance().stopUpdatingLocation();
			} catch (Exception e2) {
				Log.e(TAG, e2.getLocalizedMessage());
			}
		}

	}

	private void makeUseOfNewLocation(Location currentLocation) {

		// Six decimals with an English locale always use '.', so -34.603722 prints the same on any
		// device locale.
		mLatitud.setText(String.format(Locale.ENGLISH, "%.6f", currentLocation.getLatitude()));
		mLongitud.setText(String.format(Locale.ENGLISH, "%.6f", currentLocation.getLongitude()));

		if (map != null && mapLoader != null) {
			mapLoader.onLocationChanged(currentLocation);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Persists the tracked points and cancels both timers before the map and the location
		// updates are torn down.
		UnBindAndStopTrack();

		if (mapLoader != null && mapLoader.pumaTileProvider != null)
			mapLoader.pumaTileProvider.detach();

		if (PumaGlobalLocationManager.getInstance().IsStarted()) {
			Log.d("IDLT_GPS", "TrackingActivity (onDestroy) stop updating location");
			PumaGlobalLocationManager.getInstance().stopUpdatingLocation();
		}
		if (mapLoader != null)
			mapLoader.disableMapLocation(map);
		
		// Dismissing the GPS prompt here keeps the dialog from outliving its window.
		if (alert != null) {
			alert.dismiss();
		}
		
		
	}

	protected void onResume() {
		super.onResume();
		// Idle polling restarts only without a track; with a track, the tracking timer is the one
		// updating the screen.
		if (mCurrentTrack == null)
			enablePumaGlobalLocationService();
		
		// No se tapen los campos de texto
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	protected void onStop() {
		super.onStop();
		// Both onPause and onStop call this. A repeat call is harmless because it checks IsStarted
		// and cancelling a task twice has no effect.
		disablePumaGlobalLocationService();
	}

    protected void onPause() {
        super.onPause();
        disablePumaGlobalLocationService();
    }
    
    /**
     * Cancels only the idle task, not the tracking task, so tracking updates keep running while
     * the activity is paused or stopped.
     */
    private void disablePumaGlobalLocationService() {
    	Log.d("IDLT_GPS", "disablePumaGlobalLocationService");
        if (PumaGlobalLocationManager.getInstance().IsStarted())
            PumaGlobalLocationManager.getInstance().stopUpdatingLocation();

        if (timerTask != null)
            timerTask.cancel();
        if (mapLoader != null)
            mapLoader.disableMapLocation(map);
    }
    
    /**
     * A new Timer whose task posts a location check after the delay and then every second.
     */
    private void scheduleLocationChecks(long delay) {
        // Replaces both timer and timerTask. The Timer thread only posts to the handler, so
        // CheckNewLocation runs on the main thread.
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {

                handler.post(new Runnable() {
                    public void run() {
                        Log.d("IDLT_GPS", "TimerTask (TrackingActivity) corriendo");
                        CheckNewLocation();
                    }
                });
            }
        };
        timer.schedule(timerTask, delay, 1000);
    }

    private void enablePumaGlobalLocationService() {
    	Log.d("IDLT_GPS", "enablePumaGlobalLocationService");
        if (!PumaGlobalLocationManager.getInstance().IsStarted())
            PumaGlobalLocationManager.getInstance().startUpdatingLocation();

        // A cancelled TimerTask cannot be scheduled again, so a new task is scheduled on a new
        // Timer. It posts one location check right away and then repeats every second.
        if (timer != null) {
            timer.cancel();
        }
        scheduleLocationChecks(0);
        // mapLoader is null until onStart, so on a resume before then only polling is restarted.
        if (mapLoader != null)
            mapLoader.enableMapLocation(map);
    }

	// ////////////////
	//
	//
	// gps

	private void buildAlertMessageNoGps() {

		// Not cancelable by back. "Yes" opens the system location settings, and the dialog is kept
		// in alert so onDestroy can dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage( getString(R.string.lbl_su_gps_esta_apagado) )
		        .setCancelable(false)
		        .setPositiveButton( getString(R.string.lbl_si),
		                new DialogInterface.OnClickListener() {
		                    public void onClick(final DialogInterface dialog, final int id) {
		                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		                    }
		                })
		        .setNegativeButton( getString(R.string.lbl_no),
		                new DialogInterface.OnClickListener() {
		                    public void onClick(final DialogInterface dialog, final int id) {
		                        dialog.cancel();
		                    }
		                });
		alert = builder.create();
		alert.show();
	}

	

	/**
	 * True only between onServiceConnected and an unbind or disconnect; the tracking timer skips
	 * every tick until then.
	 */
	private boolean mBoundToTrackingService = false;
	private TrackingService mTrackingService;

	/** Defines callbacks for service binding, passed to bindService() */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// We've bound to TrackingService, cast the IBinder and get
			// TrackingService instance
			LocalBinder binder = (TrackingService.LocalBinder) service;
			mTrackingService = binder.getService();
			mBoundToTrackingService = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mBoundToTrackingService = false;
		}
	};
	private TimerTask trackingTimerTask;

	private void BindToServiceAndTrack(Track track) {

		// A null track does nothing: no binding and no timer.
		if (track == null ) {
			return;
		}
		
		Intent intent = new Intent(TrackingActivity.this, TrackingService.class);
		// The service receives the Track itself as an intent extra, including any points it
		// already holds.
		intent.putExtra("Track", track);
		
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		
		// Actualizamos el mapa localizando las waypoints...
			
		timer = new Timer();
		trackingTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                    	Location location;
                    	if (mBoundToTrackingService) {
                    		location = mTrackingService.getLastBestLocation();
                    		// A fix is considered only when it is non-null and either there is no
                    		// previous fix or both latitude and longitude differ from the last
                    		// accepted one.
                    		if (location != null && (mLastLocation == null || (mLastLocation != null && location.getLatitude() != mLastLocation.getLatitude() && location.getLongitude() != mLastLocation.getLongitude()))) {
                    			// Fixes with an accuracy radius over 75 m are dropped without
                    			// touching mLastLocation.
                    			if (location.getAccuracy() > 75.0) {
                    				return;
                    			} else
	                    			if (location != null && mLastLocation != null) {
	                    				float distance[] = new float[1];
	                    				Location.distanceBetween(mLastLocation.getLatitude(), mLastLocation.getLongitude(), location.getLatitude(), location.getLongitude(), distance);
	                    				float distanceBetweenLocations = distance[0];
	                    				
	                    				// The minimum move is 1.2 times the accuracy when accuracy
	                    				// exceeds 10 m, otherwise 10 m: accuracy 8 gives 10 m and
	                    				// accuracy 40 gives 48 m.
	                    				float expectedMetters = location.getAccuracy() > 10 ? location.getAccuracy() * 1.2f : 10.0f;
	                    				if (expectedMetters > 100) {
	                    					expectedMetters = 50.0f;
	                    				}
	                    				
	                    				// A move shorter than the threshold ends the tick with no
	                    				// UI change. The very first fix skips this test because
	                    				// mLastLocation is null.
	                    				if (distanceBetweenLocations >= expectedMetters) {
	                    					mLastLocation = location;
	                    				} else {
	                    					return;
	                    				}
	                    			}
                    			
                    			mLastLocation = location;
                    			
                    			
	                    			
	                    		mLatitud.setText(String.format(Locale.ENGLISH, "%.6f", location.getLatitude()));
	                    		mLongitud.setText(String.format(Locale.ENGLISH, "%.6f", location.getLongitude()));
	                    		
	                    		mCurrentTrack.setDescripcion(mDescripcion.getText().toString());
	                    		
	                    		// The track's saved points come first and the service's unsaved
	                    		// points follow, so the first marker drawn is the start of the
	                    		// whole track.
	                    		ArrayList<TrackPoint> pointsArchivedTracking = mCurrentTrack.getPoints();
	                			ArrayList<TrackPoint> pointsInProgressTracking = mTrackingService.getCurrentPoints();
	                			
	                			ArrayList<TrackPoint> wayPointsMap = new ArrayList<TrackPoint>();
	                			if (pointsArchivedTracking != null) {
	                				wayPointsMap.addAll(pointsArchivedTracking);
	                			}
	                			if (pointsInProgressTracking != null) {
	                				wayPointsMap.addAll(pointsInProgressTracking);
	                			}
	                			
	                			location = mTrackingService.getLastBestLocation();
	                			
	                			if (getSupportActionBar() != null) {
		                			try	{
		                				List<LatLng> list = new ArrayList<LatLng>();
			                			for (TrackPoint point : wayPointsMap) {
			                				list.add(new LatLng(point.getLatitud(), point.getLongitud()));
			                			}
			                			
			                			// SphericalUtil.computeArea returns square metres for the
			                			// closed polygon through the points; dividing by 10000
			                			// gives hectares, so 5000 m² shows as ".50" with the
			                			// "#.00" pattern and '.' separator.
			                			double area = SphericalUtil.computeArea(list);

			                			DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
			                			DecimalFormat formatter = new DecimalFormat("#.00", otherSymbols);
			                			
			                			getSupportActionBar().setTitle(getString(R.string.lbl_tracking_area_calculada) + formatter.format(area / 10000) + " has");
		                			} catch (Exception e) {
		                				Log.e(TAG, e.getLocalizedMessage());
		                			}
	                			}
	                			
	                			RefreshBitmap(wayPointsMap, location);
                    		}
                    			
                    		
                    	}
                    }
                });
            }
        };
            
        // Start the trackingTimerTask to repeat every second
        timer.schedule(trackingTimerTask, 1000, 1000);
		
	}

	/**
	 * Points are saved only while bound. The service reference is still used after unbindService
	 * to read its in-progress points, which are written with the track in one transaction and
	 * rolled back on any exception.
	 */
	private void UnBindAndStopTrack() {
		
		// Unbind from the service
		if (mBoundToTrackingService) {
			unbindService(mConnection);
			mBoundToTrackingService = false;

    		// save current points
			if (mCurrentTrack != null ) {
				ArrayList<TrackPoint> currentTrackPoints = mTrackingService.getCurrentPoints();
				if (currentTrackPoints != null && currentTrackPoints.size() > 0) {
					
					PumaTransactionHelper transactionHelper = null;
					try {
						transactionHelper = new PumaTransactionHelper(getApplicationContext());
						transactionHelper.beginTransaction();
		    			
						mCurrentTrack.setDescripcion(mDescripcion.getText().toString());
						
						transactionHelper
								.actualizarTrack(mCurrentTrack, currentTrackPoints);
						
						transactionHelper.commit();
					} catch (Exception ex) {
						ex.printStackTrace();
						Log.e(TAG, ex.toString());
						
						if (transactionHelper != null)
							transactionHelper.rollback();
					}
		    		
					if (transactionHelper != null) {
						transactionHelper.close();
					}
					
				}
			}
			
		}
		
        // Runs whether or not a service was bound, so this also stops whichever Timer the field
        // holds, idle or tracking. Nulling both forces the next scheduling to create new ones.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
		
        if (trackingTimerTask != null) {
        	trackingTimerTask.cancel();
        }
        trackingTimerTask = null;
		
	}

	// /////
	// menu

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// The menu holds the add action handled below.
		getMenuInflater().inflate(R.menu.actions_lista_poi, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		switch (id) {

		case R.id.action_add: {

			// The POI screen gets the same keys as the saved state except CURRENT_TRACK_UUID, and
			// is started with request code 30.
			Intent intent = new Intent(this, POIActivity.class);
			Bundle savedInstanceState = new Bundle();
			savedInstanceState.putInt("LAYER_PRODUCTOR_ID", layerProductorId);
			savedInstanceState.putInt("LAYER_CAMPO_ID", layerCampoId);
			savedInstanceState.putInt("LAYER_LOTE_ID", layerLoteId);
			savedInstanceState.putInt("LAYER_CAMPANIA_ID", layerCampaniaId);
			savedInstanceState.putInt("LAYER_IMAGE_CAMPANIA_ID",
					layerImageCampaniaId);
			savedInstanceState.putString("LAYER_TIPO", layerTipo);
			savedInstanceState.putInt("LAYER_TIPO_ID", layerTipoId);
			savedInstanceState.putInt("CURRENT_USER_ID", userId);
			savedInstanceState.putInt("LAYER_TIPO_ID_DESDE_SLIDE_WINDOWS",
					layerTipoIdDesdeSlideWindows);
			savedInstanceState.putString("LAYER_UUID", layerUuid);
			intent.putExtras(savedInstanceState);
			startActivityForResult(intent, 30);
			return true;
		}
		default: {
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}

}
