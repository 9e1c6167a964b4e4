package com.selnorio.android.ubicacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PumaGlobalLocationManagerTest {

	@Test
	public void reportsTheLocationTheGpsDelivers() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		PumaGlobalLocationManager manager = PumaGlobalLocationManager.getInstance();
		manager.startUpdatingLocation();
		assertTrue(manager.IsStarted());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-31.4201);
		fix.setLongitude(-64.1888);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(LocationManager.GPS_PROVIDER, fix);
		shadowOf(Looper.getMainLooper()).idle();

		Location last = manager.getLastLocation();
		assertEquals(-31.4201, last.getLatitude(), 1e-9);
		assertEquals(-64.1888, last.getLongitude(), 1e-9);

		manager.stopUpdatingLocation();
		assertFalse(manager.IsStarted());
	}
}
