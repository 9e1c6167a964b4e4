/*
 * My-location overlay for osmdroid maps that draws the app's own person and direction-arrow
 * bitmaps and shows the accuracy circle. It accepts location fixes only while it is attached to a
 * map.
 */
package com.selnorio.android.utils.maps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;

import com.selnorio.android.R;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class CustomLocationOverlay extends MyLocationNewOverlay {
        
    public CustomLocationOverlay(IMyLocationProvider myLocationProvider,
            MapView mapView) {
        super(myLocationProvider, mapView);       
     
        final Bitmap arrow = BitmapFactory.decodeResource(
                mapView.getContext().getResources(),
                R.drawable.nuevo_direction_arrow_blue);
        mPersonBitmap = BitmapFactory.decodeResource(mapView.getContext()
                .getResources(), R.drawable.nuevo_person);
        mDirectionArrowBitmap = arrow;
        this.setDrawAccuracyEnabled(true);
    }

	@Override
    protected void setLocation(Location loc) {
        if (mMapView != null) {
            // A fix with a null provider is dropped, as is every fix while mMapView is null, so
            // the overlay keeps its last position.
            if (loc.getProvider() != null)
                super.setLocation(loc);
        }
    }   
    
}
