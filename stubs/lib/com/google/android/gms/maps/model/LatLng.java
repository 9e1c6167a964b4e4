// Stand-in for Google Play services' LatLng (com.google.android.gms.maps.model.LatLng), whose
// artifact (play-services-maps) is not served. android-maps-utils' SphericalUtil (served) reads
// the public final fields latitude and longitude, in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
