/*
 * Robolectric tests of GPS tracking. Two tests start from the layer map built by mapaDeLaCapa,
 * open TrackingActivity from its menu, and feed locations through fijar. fijar advances the
 * private clock reloj by two seconds per reading, so the readings arrive spaced in time. The first
 * test walks a 100 m square and waits for the area in the title. It then stops and checks the
 * database, the list row, the preview polyline and the pushtracks payload. The second checks that
 * recreating the screen mid-track saves what was recorded. The third drives TrackingService
 * directly to check which readings it keeps.
 */
package com.selnorio.android.puma.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnorio.android.R;
import com.selnorio.android.StandIn;
import com.selnorio.android.puma.activity.services.TrackingService;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.Track;
import com.selnorio.android.puma.model.TrackPoint;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** A GPS track recorded from the layer map, saved, listed, previewed and pushed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AttributeSheetsJobTest.SinBotonesDeZoom.class)
public class GpsTrackingJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Elapsed-realtime clock for simulated readings, in nanoseconds: seeded in gpsPermitido and
     * raised 2 s by each fijar, so timestamps always increase.
     */
    private long reloj;

    @Before
    public void gpsPermitido() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // bindService reaches the real TrackingService declared in the manifest
        System.setProperty("robolectric.bindRealServices", "true");
        // Starting from the real elapsed time keeps the first simulated reading from being older
        // than the device clock.
        reloj = SystemClock.elapsedRealtimeNanos();
    }

    @After
    public void fin() {
        // Cleared so other test classes run in the same JVM get Robolectric's default service
        // binding.
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void aTrackIsRecordedSavedListedPreviewedAndPushed() throws Exception {
        LayerProfileActivity mapa = mapaDeLaCapa();

        shadowOf(mapa).clickMenuItem(R.id.action_nuevo_tracking);
        // The intent the map started is handed to buildActivity, so the tracking screen receives
        // the layer extras the menu put in it.
        TrackingActivity tracking = Robolectric.buildActivity(TrackingActivity.class, shadowOf(mapa).getNextStartedActivity()).setup().get();
        ((MapView) tracking.findViewById(R.id.mapTracking)).setUseDataConnection(false);
        ((EditText) tracking.findViewById(R.id.txtDescripcion)).setText("Recorrida norte");
        tracking.findViewById(R.id.btnIniciarTracking).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // walking round a square of 100 m a side: one hectare
        double dLat = 100 / 111195.0;
        // A degree of longitude shrinks by cos(latitude). At 33.05° that factor is about 0.838, so
        // dLon is about 0.00107°, again 100 m.
        double dLon = dLat / Math.cos(Math.toRadians(33.05));
        // The four corners in walking order, each with 5 m accuracy: 100 m × 100 m = 10,000 m²,
        // one hectare, asserted to within 0.02 ha.
        fijar(-33.05, -60.55, 5);
        fijar(-33.05 + dLat, -60.55, 5);
        fijar(-33.05 + dLat, -60.55 + dLon, 5);
        fijar(-33.05, -60.55 + dLon, 5);
        assertEquals(1.0, esperarArea(tracking), 0.02);

        tracking.findViewById(R.id.btnDetenerTracking).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up by user 7, productor 239, campo 1201, lote 5001 and campaign 31, the same ids
        // the layer extras carry in these tests.
        ArrayList<Track> tracks = new PumaDBHelper(app).buscarTracks(7, 239, 1201, 5001, 31);
        assertEquals(1, tracks.size());
        Track guardado = new PumaTransactionHelper(app).buscarTrack(tracks.get(0).getUuid());
        assertEquals("Recorrida norte", guardado.getDescripcion());
        // All four corners were kept: each is 100 m from the last with 5 m accuracy.
        assertEquals(4, guardado.getPoints().size());

        shadowOf(mapa).clickMenuItem(R.id.action_lista_tracking);
        TrackingListViewActivity lista = Robolectric.buildActivity(TrackingListViewActivity.class, shadowOf(mapa).getNextStartedActivity()).setup().get();
        ListView filas = lista.findViewById(R.id.list);
        assertEquals(1, filas.getAdapter().getCount());
        View fila = filas.getAdapter().getView(0, null, filas);
        assertEquals("Recorrida norte", ((TextView) fila.findViewById(R.id.txtlistatop)).getText().toString());
        // Clicking the row starts the preview, whose intent is taken from the list's started
        // activities.
        fila.performClick();
        Intent vistaPrevia = shadowOf(lista).getNextStartedActivity();
        TrackingPreviewActivity preview = Robolectric.buildActivity(TrackingPreviewActivity.class, vistaPrevia).setup().get();
        MapView mapaPreview = preview.findViewById(R.id.mapTrackingPreview);
        mapaPreview.setUseDataConnection(false);
        Polyline recorrido = null;
        // Keeps the last Polyline among the overlays; recorrido stays null if the preview drew
        // none.
        for (Overlay o : mapaPreview.getOverlays()) {
            recorrido = o instanceof Polyline ? (Polyline) o : recorrido;
        }
        assertNotNull(recorrido);
        assertEquals(4, recorrido.getPoints().size());

        standIn.sync();
        // The first pushtracks request carries the tracks as a JSON string in its array_tracks
        // parameter.
        JSONObject enviado = new JSONObject(standIn.backend.getReceived("pushtracks").get(0).get("array_tracks"))
                .getJSONArray("tracks_list").getJSONObject(0);
        assertEquals(guardado.getUuid(), enviado.getString("Uuid"));
        assertEquals(4, enviado.getJSONArray("Points").length());
    }

    @Test
    public void aTrackInProgressIsSavedWhenTheScreenIsRotated() throws Exception {
        LayerProfileActivity mapa = mapaDeLaCapa();
        shadowOf(mapa).clickMenuItem(R.id.action_nuevo_tracking);
        ActivityController<TrackingActivity> tracking = Robolectric.buildActivity(TrackingActivity.class, shadowOf(mapa).getNextStartedActivity()).setup();
        ((MapView) tracking.get().findViewById(R.id.mapTracking)).setUseDataConnection(false);
        tracking.get().findViewById(R.id.btnIniciarTracking).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fijar(-33.05, -60.55, 5);
        fijar(-33.05 + 100 / 111195.0, -60.55, 5);

        // recreate destroys and rebuilds the activity as a rotation would. The two points recorded
        // so far must be saved as one track.
        tracking.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<Track> tracks = new PumaDBHelper(app).buscarTracks(7, 239, 1201, 5001, 31);
        // buscarTracks may give null; the guard turns that into a count of 0, so the assertion
        // fails with a message instead of a NullPointerException.
        assertEquals(1, tracks == null ? 0 : tracks.size());
        assertEquals(2, new PumaTransactionHelper(app).buscarTrack(tracks.get(0).getUuid()).getPoints().size());
    }

    /** Logs demo in, syncs and opens the layer's map, with no tile downloads. */
    private LayerProfileActivity mapaDeLaCapa() throws Exception {
        // Login and sync load the demo data; campaniaSoja and capa come from
        // AttributeSheetsJobTest and give the campaign and the layer intent.
        standIn.login("demo", "demo123");
        standIn.sync();
        AttributeSheetsJobTest.campaniaSoja();
        LayerProfileActivity mapa = Robolectric.buildActivity(LayerProfileActivity.class, AttributeSheetsJobTest.capa()).setup().get();
        ((MapView) mapa.findViewById(R.id.mapLayerProfile)).setUseDataConnection(false);
        return mapa;
    }

    @Test
    public void theServiceKeepsOnlyAccurateFixesThatMovedEnough() throws Exception {
        Track track = new Track();
        // The new Track goes into the intent under "Track"; onBind is called by hand because the
        // service is built directly, not bound.
        Intent intent = new Intent(app, TrackingService.class).putExtra("Track", track);
        TrackingService servicio = Robolectric.buildService(TrackingService.class, intent).create().get();
        servicio.onBind(intent);

        // One metre of latitude in degrees, the inverse of the 111195 m per degree used above.
        double metro = 1 / 111195.0;
        fijar(-33.05, -60.55, 5);                       // the first fix is kept
        fijar(-33.05 + 200 * metro, -60.55, 80);        // worse than 75 m: dropped
        fijar(-33.05 + 8 * metro, -60.55, 5);           // under the 10 m floor: dropped
        fijar(-33.05 + 15 * metro, -60.55, 5);          // kept
        fijar(-33.05 + 45 * metro, -60.55, 30);         // 30 m, under 1.2 x 30: dropped
        fijar(-33.05 + 55 * metro, -60.55, 30);         // 40 m: kept
        ArrayList<TrackPoint> puntos = servicio.getCurrentPoints();
        // The three kept are the first, the 15 m and the 55 m readings. Each distance is measured
        // from the last kept point, so 45 m is only 30 m on from 15 m, and 55 m is 40 m on.
        assertEquals(3, puntos.size());
        assertEquals(-33.05 + 55 * metro, puntos.get(2).getLatitud(), 1e-9);
        // Each kept point takes the uuid of the Track passed in the service's intent as its
        // parent.
        assertEquals(track.getUuid(), puntos.get(2).getParentUuid());
        // The last best location follows the last kept reading, not the rejected ones that came
        // before it.
        assertEquals(-33.05 + 55 * metro, servicio.getLastBestLocation().getLatitude(), 1e-9);
    }

    /** A GPS fix two seconds after the previous one. */
    private void fijar(double lat, double lon, float precision) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(precision);
        reloj += 2_000_000_000L;
        l.setElapsedRealtimeNanos(reloj);
        // Wall-clock time is set as well as elapsed time, so both timestamps a listener might
        // check are filled.
        l.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
        // Idling runs the listener callbacks the simulated location posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen's one-second timer puts the area of the points so far in the title, in hectares. */
    private static double esperarArea(TrackingActivity tracking) throws InterruptedException {
        // -1 is returned if no title ending in " has" appears within 10 seconds, which fails the
        // caller's 0.02 tolerance.
        double area = -1;
        long fin = System.currentTimeMillis() + 10000;
        while (Math.abs(area - 1) > 0.02 && System.currentTimeMillis() < fin) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            CharSequence titulo = tracking.getSupportActionBar().getTitle();
            if (titulo != null && titulo.toString().endsWith(" has")) {
                // Everything but digits and dots is stripped, so a title like "… 1.00 has" parses
                // as 1.00. A minus sign would be lost too.
                area = Double.parseDouble(titulo.toString().replaceAll("[^0-9.]", ""));
            }
        }
        return area;
    }
}
