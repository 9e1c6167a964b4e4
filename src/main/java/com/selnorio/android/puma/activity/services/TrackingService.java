package com.selnorio.android.puma.activity.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.selnorio.android.puma.model.Track;
import com.selnorio.android.puma.model.TrackPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Bound service that follows the GPS while TrackingActivity records the Track passed in the
 * intent extra "Track", collecting the points of this session. The points are kept after unbinding,
 * so the activity can still read and save them.
 */
@SuppressWarnings("MissingPermission")
public class TrackingService extends Service implements LocationListener {
	private final IBinder mBinder = new LocalBinder();
	private LocationManager mLocationManager;
	private Track mTrack;
	private Location mLastBestLocation;
	private Location mLastPointLocation;
	private final ArrayList<TrackPoint> mCurrentPoints = new ArrayList<TrackPoint>();

	public class LocalBinder extends Binder {
		public TrackingService getService() {
			return TrackingService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		mTrack = (Track) intent.getSerializableExtra("Track");
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mLastBestLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// GPS only, one fix a second at most, the same pace as the activity's timer.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
		return mBinder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
	}

	public Location getLastBestLocation() {
		return mLastBestLocation;
	}

	public ArrayList<TrackPoint> getCurrentPoints() {
		return mCurrentPoints;
	}

	/**
	 * Keeps a point under the rule the tracking screen applies to what it draws: fixes worse than
	 * 75 m are dropped, and a new point needs a move of 1.2 times the accuracy, at least 10 m.
	 */
	@Override
	public void onLocationChanged(Location location) {
		mLastBestLocation = location;
		if (location.getAccuracy() > 75.0f) {
			return;
		}
		if (mLastPointLocation != null
				&& location.distanceTo(mLastPointLocation) < Math.max(10.0f, location.getAccuracy() * 1.2f)) {
			return;
		}
		mLastPointLocation = location;
		// Fixed-width text, so the preview can order the points as text.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mCurrentPoints.add(new TrackPoint(mTrack, location, df.format(new Date())));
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
