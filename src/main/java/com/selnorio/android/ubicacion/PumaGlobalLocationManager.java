package com.selnorio.android.ubicacion;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.selnorio.android.puma.PumaApp;

/**
 * The application's single GPS location source. Screens poll it: they start updates when
 * IsStarted is false, read getLastLocation on every tick and stop updates when they leave.
 * Only the GPS provider is used.
 */
public class PumaGlobalLocationManager implements LocationListener {
	private static final long MIN_TIME_MS = 1000;
	private static final float MIN_DISTANCE_M = 0;

	private static PumaGlobalLocationManager INSTANCE;

	private LocationManager mLocationManager;
	private boolean mStarted = false;
	private Location mLastLocation;

	private PumaGlobalLocationManager() {
	}

	public static synchronized PumaGlobalLocationManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PumaGlobalLocationManager();
		}
		return INSTANCE;
	}

	public synchronized boolean IsStarted() {
		return mStarted;
	}

	/**
	 * Without location permission the request throws a SecurityException and the manager stays
	 * stopped, so the callers' next tick tries again. Updates are delivered on the main looper,
	 * whatever thread starts them. The last GPS fix the system knows is taken as the first location.
	 */
	public synchronized void startUpdatingLocation() {
		if (mStarted) {
			return;
		}
		mLocationManager = (LocationManager) PumaApp.getContext().getSystemService(Context.LOCATION_SERVICE);
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
		mStarted = true;
		Location lastKnown = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (lastKnown != null && (mLastLocation == null || lastKnown.getTime() > mLastLocation.getTime())) {
			mLastLocation = lastKnown;
		}
	}

	/**
	 * The last location is kept after stopping, so it can still be read.
	 */
	public synchronized void stopUpdatingLocation() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
		mStarted = false;
	}

	/**
	 * Null until a location has been received.
	 */
	public synchronized Location getLastLocation() {
		return mLastLocation;
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		mLastLocation = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
