/*
 * Sets up an osmdroid MapView with Bing aerial tiles and places a layer on it. The constructor
 * configures osmdroid storage, the user agent and the Bing tile provider. cargarLayer then clears
 * all overlays and centers the map on the layer's extent, so overlays from addPolygonOverlay or
 * enableMapLocation must be added after it. Location fixes from the LocationListener callback go
 * to the overlay made by enableMapLocation, so that method must run first. getLayerBBox,
 * zoomToBounds and adjustOpacity are static helpers for these steps.
 */
package com.selnorio.android.utils.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewTreeObserver;

import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.utils.CustomGpsMyLocationProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.osmdroid.config.Configuration;
import org.osmdroid.config.IConfigurationProvider;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.tileprovider.tilesource.bing.BingMapTileSource;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;

public class MapLoader implements LocationListener {
    private static final String TAG = "puma.mapLoader";
    private final Context context;

    /** OSMDroid **/
    private final MapView map;
    /**
     * Created by enableMapLocation and null until then; disableMapLocation and incoming fixes both
     * read it.
     */
    private CustomLocationOverlay mLocationOverlay;
    private LocationManager locationManager;
    private final Layer mLayer;
    public MapTileProviderBasic pumaTileProvider;

    IMyLocationProvider locationProvider;

    public MapLoader(final Context _context, MapView _map, Layer _layer) {
        this.context = _context;
        this.map = _map;
        this.mLayer=_layer;

        locationProvider = new CustomGpsMyLocationProvider(_context);

        // Declaring OSMDroid
        final IConfigurationProvider osmConf = Configuration.getInstance();

        // osmdroid files live under the app's external files dir, with <dir>/osmdroid as the base
        // path and <dir>/osmdroid/tile as the tile cache.
        final File basePath = new File(_context.getExternalFilesDir(null).getAbsolutePath(), "osmdroid");
        osmConf.setOsmdroidBasePath(basePath);
        final File tileCache = new File(osmConf.getOsmdroidBasePath().getAbsolutePath(), "tile");
        osmConf.setOsmdroidTileCache(tileCache);

        OpenStreetMapTileProviderConstants.setUserAgentValue ("com.selnorio.android");

        Configuration.getInstance().setOsmdroidTileCache(tileCache);
        Configuration.getInstance().setUserAgentValue("com.selnorio.android");
        Configuration.getInstance().setOsmdroidBasePath(basePath);

        //Setting up Bing
        BingMapTileSource.retrieveBingKey(_context);
        BingMapTileSource bingMapTileSource = new BingMapTileSource(Locale.getDefault().getDisplayName());
        bingMapTileSource.setStyle(BingMapTileSource.IMAGERYSET_AERIAL);

        pumaTileProvider = new MapTileProviderBasic((context), bingMapTileSource);
        final TilesOverlay pumaTilesOverlay = new TilesOverlay(pumaTileProvider, context);
        pumaTilesOverlay.setLoadingBackgroundColor(Color.WHITE);
        pumaTilesOverlay.setLoadingLineColor(Color.WHITE);
        _map.setBuiltInZoomControls(true);
        _map.setMultiTouchControls(true);
        _map.setUseDataConnection(true);
    }

    public void cargarLayer() {
        try {

            // Removes every overlay from the manager, including any polygon or location overlay
            // added earlier, before the layer view is rebuilt.
            map.getOverlayManager().clear();

            BoundingBox _layerBBox = getLayerBBox(mLayer);
            final double latitude =_layerBBox.getCenter().getLatitude();
            final double longitude =_layerBBox.getCenter().getLongitude();

            map.setMaxZoomLevel(21);
            map.setMinZoomLevel(11);

            map.getOverlayManager().getTilesOverlay().setLoadingBackgroundColor(Color.WHITE);
            map.getOverlayManager().getTilesOverlay().setLoadingLineColor(Color.WHITE);
            map.setTileSource(pumaTileProvider.getTileSource());
            // Centers on the middle of the layer extent without changing zoom; use zoomToBounds to
            // fit the whole extent.
            map.getController().setCenter(new GeoPoint(latitude, longitude));

        } catch (Exception ex) {
            // Any failure, such as a layer with no extent, is logged, and the map is left with its
            // overlays already cleared.
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    public void disableMapLocation(final MapView map){
        // Stops GPS updates from the provider first, then turns off the overlay if
        // enableMapLocation ever created one.
        if(locationProvider != null){
            locationProvider.stopLocationProvider();
        }
        if(mLocationOverlay!= null){
            mLocationOverlay.disableMyLocation();
        }
    }

    public void enableMapLocation(final MapView map){
        // Each call builds and adds a new overlay; the field keeps only the latest one, and that
        // is the one disableMapLocation turns off.
        mLocationOverlay = new CustomLocationOverlay(locationProvider, map);
        map.getOverlays().add(mLocationOverlay);
        mLocationOverlay.enableMyLocation();
    }

    public void addPolygonOverlay(Layer mLayer, MapView map) {
        BoundingBox bbox = getLayerBBox(mLayer);

        final ArrayList<GeoPoint> points = new ArrayList<>();
        // Five points trace SE, NE, NW, SW and back to SE, closing the ring around the layer
        // extent.
        points.add(new GeoPoint(bbox.getLatSouth(), bbox.getLonEast()));
        points.add(new GeoPoint(bbox.getLatNorth(), bbox.getLonEast()));
        points.add(new GeoPoint(bbox.getLatNorth(), bbox.getLonWest()));
        points.add(new GeoPoint(bbox.getLatSouth(), bbox.getLonWest()));
        points.add(new GeoPoint(bbox.getLatSouth(), bbox.getLonEast()));

        // The polygon receives the overlay count from before it is added, which equals its list
        // position after the add below.
        final BitmapPolygon overlay = new BitmapPolygon(context, map.getOverlays().size());
        overlay.setPoints(points);

        overlay.setFillColor(Color.BLUE);
        overlay.setStrokeColor(Color.TRANSPARENT);
        overlay.setStrokeWidth(0);

        // The image path is <external files>/.syncZip/<last user id>_images/<layer uuid>.png.
        final String imageName = PumaPreferences.getInstance().getLastUserId(context) + "_images/" + mLayer.getUuid() +".png";
        final File image = new File(context.getExternalFilesDir(null) + "/.syncZip/" + imageName);

        // Any exception, including a null decode result reaching adjustOpacity, is swallowed, and
        // the polygon is still added with the plain blue fill.
        try {
            if (image.exists()) {
                final Bitmap patternFill = BitmapFactory.decodeFile(image.getAbsolutePath());

                overlay.setPatternBitmap(adjustOpacity(patternFill, mLayer.getLayerOpacity()));

            }
        } catch (Exception ex) {

        }

        map.getOverlays().add(overlay);

    }

        private static Bitmap adjustOpacity(Bitmap bitmap, int opacity)
        {
            // Canvas drawing needs a mutable bitmap, so an immutable one is copied as ARGB_8888.
            Bitmap mutableBitmap = bitmap.isMutable()
                    ? bitmap
                    : bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(mutableBitmap);
            // Only the low 8 bits of opacity count: 128 gives colour 0x80000000, and DST_IN
            // multiplies each pixel's alpha by 128/255, about half; 256 wraps to 0, which is fully
            // transparent.
            int colour = (opacity & 0xFF) << 24;
            canvas.drawColor(colour, PorterDuff.Mode.DST_IN);
            return mutableBitmap;
        }

    /**
     * return the Bounding Box of a layer from the extent
     * (north, east, south, west)
     * @param mLayer layer
     * @return bounding box of the layer
     */
    public static BoundingBox getLayerBBox(Layer mLayer) {
        // The extent corners map to north, east, south and west as upper-left latitude,
        // lower-right longitude, lower-right latitude and upper-left longitude.
        return new BoundingBox(
                mLayer.getExtent().getPuntoSuperiorIzquierdo().getLatitud(),
                mLayer.getExtent().getPuntoInferiorDerecho().getLongitud(),
                mLayer.getExtent().getPuntoInferiorDerecho().getLatitud(),
                mLayer.getExtent().getPuntoSuperiorIzquierdo().getLongitud()
        );
    }

    public static void zoomToBounds(BoundingBox bbox, MapView map) {
        // Zooming needs a measured view, so with height 0 the fit waits for the next layout pass.
        if (map.getHeight()>0) {
            map.zoomToBoundingBox(bbox, true);
        }
        else {
            final ViewTreeObserver vto = map.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new MyOnGlobalLayoutListener(map, bbox));
        }

    }

    private static class MyOnGlobalLayoutListener implements
            ViewTreeObserver.OnGlobalLayoutListener {

        private final MapView map;
        private final BoundingBox box;

        public MyOnGlobalLayoutListener(final MapView map, final BoundingBox box) {
            super();
            this.map = map;
            this.box = box;
        }

        @Override
        public void onGlobalLayout() {
            final ViewTreeObserver vto = map.getViewTreeObserver();
            // Zooms once the view has a size, then unregisters so later layouts do not zoom again;
            // the pre-Jelly Bean method is the older name for the same removal.
            map.zoomToBoundingBox(box, true);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                vto.removeGlobalOnLayoutListener(this);
            }else {
                vto.removeOnGlobalLayoutListener(this);
            }
        }
    }

    private void makeUseOfNewLocation(Location newLocation) {
        // setLocation is protected but reachable here because both classes share a package; this
        // throws NullPointerException if enableMapLocation has not run.
        mLocationOverlay.setLocation(newLocation);
    }


    @Override
    public void onLocationChanged(Location location) {
        makeUseOfNewLocation(location);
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
