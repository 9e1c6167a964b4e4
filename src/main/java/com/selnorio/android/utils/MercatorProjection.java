package com.selnorio.android.utils;

/**
 * Spherical (web) Mercator projection of latitude/longitude in degrees to metres.
 */
public class MercatorProjection {
	private static final double RADIUS = 6378137.0;
	private static final double DEG2RAD = Math.PI / 180;

	/**
	 * Returns {x, y}: x is east from longitude, y is north from latitude.
	 */
	public double[] merc(double latitud, double longitud) {
		double x = RADIUS * longitud * DEG2RAD;
		double y = RADIUS * Math.log(Math.tan(Math.PI / 4 + latitud * DEG2RAD / 2));
		return new double[] { x, y };
	}
}
