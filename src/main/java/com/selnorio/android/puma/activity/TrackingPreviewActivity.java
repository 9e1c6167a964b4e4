/*
 * Shows one recorded track on an osmdroid map over its layer, together with the track's
 * description and a producer / field / lot header. onCreate takes the IDs, a serialized Track and
 * an image byte array from saved state or intent extras, then looks up the producer, field, lot
 * and layer in the database. onStart builds the MapLoader, loads the layer and its polygons, zooms
 * to the layer and draws the track. It also starts a Timer that posts CheckNewLocation to the main
 * thread every 2 seconds. onResume and onDestroy use the map and mapLoader that onStart creates,
 * so they rely on onStart running first.
 */
package com.selnorio.android.puma.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selnorio.android.R;
import com.selnorio.android.puma.activity.services.TrackingService;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.Lote;
import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.puma.model.Track;
import com.selnorio.android.puma.model.TrackPoint;
import com.selnorio.android.ubicacion.PumaGlobalLocationManager;
import com.selnorio.android.utils.MiscUtilities;
import com.selnorio.android.utils.maps.MapLoader;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;

@SuppressWarnings("MissingPermission")
public class TrackingPreviewActivity extends AppCompatActivity {

	/**
	 * Both are created again in each onStart and are cancelled and cleared in onStop.
	 */
	Timer timer;
	TimerTask timerTask;
	//we are going to use a handler to be able to run in our TimerTask
	final Handler handler = new Handler();
	/**
	 * Holds the last position that CheckNewLocation passed on; it is used to detect a change while
	 * the global manager is not started.
	 */
	public static Location mLocation = null;
	private Location mLastLocation = null;

	TextView mLatitudActual;
	TextView mLongitudActual;

	private static final String TAG = "puma.trackingPreview";

	private static Productor mProductor = null;
	private static Campo mCampo = null;
	private static Lote mLote = null;
	private static Layer mLayer = null;
	ArrayList<TrackPoint> mPoints = null;

	private static int layerProductorId;
	private static int layerCampoId;
	private static int layerLoteId;
	private static int layerCampaniaId;
	private static String layerUuid = "";
	private static String layerTipo = "";
	private static int userId;
	private static byte[] mImageTrack;
	private Track mCurrentTrack;

	private MapView map;

	private boolean mBoundToTrackingService = false;
	private MapLoader mapLoader;

	/**
	 * Only sets and clears mBoundToTrackingService as the binding to TrackingService connects and
	 * drops.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			TrackingService.LocalBinder binder = (TrackingService.LocalBinder) service;
			TrackingService trackingService = binder.getService();
			mBoundToTrackingService = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mBoundToTrackingService = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tracking_main_preview);

		Log.d(TAG, "onCreate");

		TextView layerInfo = (TextView) findViewById(R.id.lblTipoCapa1);
		TextView lblUbicacion = (TextView) findViewById(R.id.lblDescripcionHeader);
		TextView txtDescripcion = (TextView) findViewById(R.id.txtDescripcion);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setIcon(R.drawable.icon24);
		}

		if (savedInstanceState == null) {
			savedInstanceState = getIntent().getExtras();
		}

		layerProductorId = savedInstanceState.getInt("LAYER_PRODUCTOR_ID");
		layerCampoId = savedInstanceState.getInt("LAYER_CAMPO_ID");
		layerLoteId = savedInstanceState.getInt("LAYER_LOTE_ID");
		layerUuid = savedInstanceState.getString("LAYER_UUID");
		layerCampaniaId = savedInstanceState.getInt("LAYER_CAMPANIA_ID");
		layerTipo = savedInstanceState.getString("LAYER_TIPO");
		userId = savedInstanceState.getInt("CURRENT_USER_ID");
		// The track must be present, because onCreate and onStart read its description and points
		// without a null check.
		mCurrentTrack = (Track) savedInstanceState.getSerializable("CURRENT_TRACK");
		mImageTrack = savedInstanceState.getByteArray("CURRENT_TRACK_IMAGE");

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Lookup errors are only logged. On failure mProductor, mCampo and mLote are cleared and
		// the location header below is left unset.
		PumaDBHelper db = new PumaDBHelper(this);
		// The catch does not clear mLayer, so if a later lookup fails, the layer already found is
		// kept.
		try {
			mProductor = db.buscarProductor(layerProductorId);
			mCampo = db.buscarCampo(layerProductorId, layerCampoId);
			mLote = db.buscarLote(layerProductorId, layerCampoId, layerLoteId);
			mLayer = db.buscarLayer(layerUuid);

			layerInfo.setText(MiscUtilities.resolveLayerName(this, mLayer));

		} catch (Exception ex) {
			mProductor = null;
			mCampo = null;
			mLote = null;
			Log.d(TAG, ex.getMessage(), ex);
		} finally {
			db.close();
		}

		txtDescripcion.setText(mCurrentTrack.getDescripcion());
		// The header is written only when all three lookups succeeded.
		if (mProductor != null && mCampo != null && mLote != null) {
			lblUbicacion.setText(mProductor.getRazonSocial() + " / " + mCampo.getDescripcion() + " / " + mLote.getDescripcion());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("LAYER_PRODUCTOR_ID", layerProductorId);
		outState.putInt("LAYER_CAMPO_ID", layerCampoId);
		outState.putInt("LAYER_LOTE_ID", layerLoteId);
		outState.putInt("LAYER_CAMPANIA_ID", layerCampaniaId);
		outState.putString("LAYER_UUID", layerUuid);
		outState.putString("LAYER_TIPO", layerTipo);
		outState.putInt("CURRENT_USER_ID", userId);
		// Saving the track and image lets a recreated activity rebuild without the original
		// intent.
		outState.putSerializable("CURRENT_TRACK", mCurrentTrack);
		outState.putByteArray("CURRENT_TRACK_IMAGE", mImageTrack);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}



	/**
	 * Draws every point as one polyline, then marks the point with the greatest fechaHoraAlta by
	 * plain string comparison. The first point seeds the choice, and a later point replaces it
	 * only when both timestamps are non-empty and the later one sorts higher. For example "10:05"
	 * is replaced by "10:07", a tie keeps the earlier point, and a seed with an empty timestamp is
	 * never replaced.
	 */
	private void RefreshBitmap(ArrayList<TrackPoint> points, Location mylocation) {
		TrackPoint pinPoint = null;

		ArrayList<GeoPoint> polylinePoints = new ArrayList<GeoPoint>();
		for (TrackPoint p : points) {
			polylinePoints.add(new GeoPoint(p.getLatitud(), p.getLongitud()));

			if (pinPoint == null
					|| (StringUtils.isNotEmpty(pinPoint.getFechaHoraAlta())
					&& StringUtils.isNotEmpty(p.getFechaHoraAlta())
					&& pinPoint.getFechaHoraAlta().compareTo(p.getFechaHoraAlta()) < 0)) {
				pinPoint = p;
			}
		}

		//ACÁ SE DIBUJA EL RECORRIDO DE LA LÍNEA
		Polyline myPolyline = new Polyline(this);
		myPolyline.setGeodesic(true);
		myPolyline.setWidth(15);
		myPolyline.setColor(Color.MAGENTA);
		myPolyline.setPoints(polylinePoints);
		map.getOverlays().add(myPolyline);

		//GRAFICAMOS EL PUNTOO
		if (pinPoint != null) {
			// The circle at (7,7) with radius 7 fills the 15×15 bitmap; the paint uses its default
			// fill style.
			Bitmap basemap = Bitmap.createBitmap(15, 15, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(basemap);

			Paint paint = new Paint();
			paint.setColor(Color.RED);
			paint.setStrokeWidth(3);

			canvas.drawCircle(7, 7, 7, paint);
			Drawable iconBody = new BitmapDrawable(getResources(), basemap);
			Marker marker = new Marker(map);
			marker.setIcon(iconBody);
			marker.setPosition(new GeoPoint(pinPoint.getLatitud(), pinPoint.getLongitud()));
			map.getOverlays().add(marker);
		}
	}

	private void RefreshBitmap(Location mylocation) {
		RefreshBitmap(mCurrentTrack.getPoints() , mLastLocation);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// mapLoader was created in onStart, which always runs before onResume.
		mapLoader.enableMapLocation(map);

		if (!PumaGlobalLocationManager.getInstance().IsStarted()) {
			PumaGlobalLocationManager.getInstance().startUpdatingLocation();
		}

		// If the first start request has not taken effect, location updates are requested once
		// more after one second on the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!PumaGlobalLocationManager.getInstance().IsStarted()) {
					PumaGlobalLocationManager.getInstance().startUpdatingLocation();
				}
			}
		}, 1000);
	}

	@Override
	protected void onStart() {
		super.onStart();

		timer = new Timer();

		timerTask = new TimerTask() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						Log.d("IDLT_GPS", "TimerTask (LayerProfileActivity) corriendo");
						CheckNewLocation();
					}
				});
			}
		};

		// This first check runs before map is assigned below, so makeUseOfNewLocation skips the
		// map here. The timer's runs start 2 s later and repeat every 2 s.
		CheckNewLocation();

		timer.schedule(timerTask, 2000, 2000);

		//CARGAR LOS LAYERS DEL TRACKS SELECCIONADO
		map = (MapView) findViewById(R.id.mapTrackingPreview);

		mapLoader = new MapLoader(this, map, mLayer);

		mapLoader.cargarLayer();

		if (mLayer != null && map != null) {
			try {
				mapLoader.addPolygonOverlay(mLayer, map);
			} catch (Exception ex) {
				Log.e(TAG, ex.getLocalizedMessage());
				Toast.makeText(getApplicationContext(), ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
			}
		}

		MapLoader.zoomToBounds(MapLoader.getLayerBBox(mLayer), map);

		// osmdroid draws overlays in list order, so adding the track after the layer's polygons
		// places the line and marker on top.
		RefreshBitmap(mCurrentTrack.getPoints(), mLastLocation);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// A cancelled Timer cannot schedule again, so both references are cleared and onStart
		// builds new ones.
		if (timer != null) {
			timer.cancel();
		}
		timer = null;

		if (timerTask != null) {
			timerTask.cancel();
		}
		timerTask = null;

		// Location updates stop while the activity is hidden; onResume starts them again.
		if (PumaGlobalLocationManager.getInstance().IsStarted()) {
			PumaGlobalLocationManager.getInstance().stopUpdatingLocation();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The tile provider is detached only if MapLoader created one.
		if (mapLoader.pumaTileProvider != null) {
			mapLoader.pumaTileProvider.detach();
		}

		if (PumaGlobalLocationManager.getInstance().IsStarted()) {
			PumaGlobalLocationManager.getInstance().stopUpdatingLocation();
		}

		mapLoader.disableMapLocation(map);
	}

	/**
	 * When the global manager is not started, the last known location is passed on only if its
	 * latitude or longitude differs from mLocation. When it is started, the last location is
	 * passed on every tick. Any exception, including one from a null location, is only logged.
	 */
	private void CheckNewLocation() {
		try {
			if (!PumaGlobalLocationManager.getInstance().IsStarted()) {
				Log.d("tomas", "start updating locationsssss");



				Location loc = PumaGlobalLocationManager.getInstance().getLastLocation();
				Log.d("tomas", String.format(Locale.ENGLISH, " %.6f",loc.getLatitude()));
				if (mLocation == null || loc.getLatitude() != mLocation.getLatitude() || loc.getLongitude() != mLocation.getLongitude()) {
					mLocation = loc;
					if (mLocation != null) {
						makeUseOfNewLocation(loc);
					}
					Log.d("Location Service", "updating new founded location");
				}

			}

			if (PumaGlobalLocationManager.getInstance().IsStarted()) {
				makeUseOfNewLocation(PumaGlobalLocationManager.getInstance().getLastLocation());
			}
		}catch (Exception ex) {
			Log.e(TAG, ex.getLocalizedMessage());
		}
	}

	/**
	 * Does nothing until onStart has assigned map.
	 */
	private void makeUseOfNewLocation(Location location) {
		if (map != null) {
			mapLoader.onLocationChanged(location);
		}
	}
}
