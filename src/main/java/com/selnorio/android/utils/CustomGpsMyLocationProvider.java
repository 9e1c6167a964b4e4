package com.selnorio.android.utils;

import android.content.Context;
import android.location.LocationManager;

import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;

/**
 * The my-location provider of the maps: osmdroid's provider limited to the GPS provider, the
 * same source PumaGlobalLocationManager uses.
 */
public class CustomGpsMyLocationProvider extends GpsMyLocationProvider {

	public CustomGpsMyLocationProvider(Context context) {
		super(context);
		clearLocationSources();
		addLocationSource(LocationManager.GPS_PROVIDER);
	}
}
