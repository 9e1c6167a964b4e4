/*
 * Tests the point-of-interest screens end to end and the by-date grouping adapter on its own. The
 * first test logs in and syncs, enables GPS, creates a POI from the layer map with a fix and a
 * camera photo, then finds it in the by-date tabs, edits it, sees it in the flat list and the POI
 * browser, checks it is pushed by the next sync and deletes it. Its steps share state through the
 * local database, read back by poisDelLote, and through started intents reused later, such as
 * nuevo, lista and editar. The second test feeds the grouping adapter four dates with and without
 * a minimum date.
 */
package com.selnorio.android.puma.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.selnorio.android.R;
import com.selnorio.android.StandIn;
import com.selnorio.android.puma.activity.adapters.PoisByDateExpandableListAdapter;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.PuntoInteres;
import com.selnorio.android.puma.model.PuntoInteresExtended;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** A point of interest made on the layer map, listed by date, edited, pushed and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AttributeSheetsJobTest.SinBotonesDeZoom.class)
public class PoiJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void poiFromTheLayerMapIsListedByDateEditedPushedAndDeleted() throws Exception {
        // Login and sync load the account's data, including one POI already on the lot, which is
        // why the counts below start at 1.
        standIn.login("demo", "demo123");
        standIn.sync();
        // Permission and an enabled GPS provider let the POI screen ask for fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LayerProfileActivity mapa = LayerMapJobTest.abrirCapa("NDVI 28/02/2024");

        shadowOf(mapa).clickMenuItem(R.id.action_nuevo_poi);
        // nuevo is kept so the map can later receive this screen's result.
        Intent nuevo = shadowOf(mapa).getNextStartedActivity();
        POIActivity poi = Robolectric.buildActivity(POIActivity.class, nuevo).setup().get();
        ((TextView) poi.findViewById(R.id.txtTitulo)).setText("Alambre cortado");
        ((TextView) poi.findViewById(R.id.txtImageDescription)).setText("Falta un poste");
        // a fix at 0,0 is no position: the save is refused
        fijar(poi, gps, 0, 0);
        shadowOf(poi).clickMenuItem(R.id.action_save);
        // At 0,0 the save is refused with an error on the latitude field, and no POI is stored.
        assertEquals("Coordenadas no válidas", ((TextView) poi.findViewById(R.id.txtLatitudActual)).getError().toString());
        assertEquals(1, poisDelLote().size());

        fijar(poi, gps, -33.050, -60.545);
        shadowOf(poi).clickMenuItem(R.id.action_take_photo);
        // The camera is never run: the test writes a JPEG to the EXTRA_OUTPUT path itself and
        // reports RESULT_OK.
        Intent camara = shadowOf(poi).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
        Bitmap foto = Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888);
        foto.eraseColor(0xFF3366CC);
        try (FileOutputStream archivo = new FileOutputStream(((Uri) camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            foto.compress(Bitmap.CompressFormat.JPEG, 90, archivo);
        }
        shadowOf(poi).receiveResult(camara, Activity.RESULT_OK, null);
        guardar(poi);
        assertEquals(Activity.RESULT_OK, shadowOf(poi).getResultCode());
        PuntoInteres guardado = buscar("Alambre cortado");
        assertEquals("-33.05 -60.545 Falta un poste", guardado.getLatitud() + " " + guardado.getLongitud() + " " + guardado.getDescripcion());
        // The 1024x768 photo is stored as 768x576, the same 4:3 ratio at a smaller size.
        assertEquals("768x576", foto(guardado.getUuid()));

        // by date: today and the sample POI's day; the last month only today
        shadowOf(mapa).receiveResult(nuevo, Activity.RESULT_OK, null);
        shadowOf(mapa).clickMenuItem(R.id.action_lista_pois);
        Intent lista = shadowOf(mapa).getNextStartedActivity();
        ListPOIsGroupedMainActivity porFecha = Robolectric.buildActivity(ListPOIsGroupedMainActivity.class, lista).setup().get();
        List<ExpandableListView> pestanias = new ArrayList<>();
        // One fragment per tab, each holding its own expandable list.
        for (androidx.fragment.app.Fragment pestania : porFecha.getSupportFragmentManager().getFragments()) {
            pestanias.add(pestania.getView().findViewById(R.id.poi_lista_agrupada_expandable_list));
        }
        assertEquals(2, pestanias.get(0).getExpandableListAdapter().getGroupCount());
        assertEquals(1, pestanias.get(1).getExpandableListAdapter().getGroupCount());
        ExpandableListView dias = pestanias.get(0);
        // The group is expanded and the looper idled so its child rows exist before the row is
        // looked up.
        dias.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();

        // edited from the list: the comment changes, the photo stays
        BrowseJobTest.fila(dias, "Alambre cortado").performClick();
        // editar is kept and reused below to reopen the POI for deletion.
        Intent editar = shadowOf(porFecha).getNextStartedActivity();
        POIActivity edicion = Robolectric.buildActivity(POIActivity.class, editar).setup().get();
        BrowseJobTest.esperar(() -> true);
        ((TextView) edicion.findViewById(R.id.txtImageDescription)).setText("Falta un poste y alambre");
        guardar(edicion);
        assertEquals("Falta un poste y alambre", buscar("Alambre cortado").getDescripcion());
        assertEquals("768x576", foto(guardado.getUuid()));

        // the flat list shows it and its add action opens the new-POI screen on the layer; the POI browser shows it
        ListPOIActivity plana = Robolectric.buildActivity(ListPOIActivity.class, new Intent(lista).setClass(app, ListPOIActivity.class)).setup().get();
        BrowseJobTest.fila(plana.getListView(), "Alambre cortado");
        shadowOf(plana).clickMenuItem(R.id.action_add);
        // Only checks that the add action's intent starts a POI screen that builds without error.
        Robolectric.buildActivity(POIActivity.class, shadowOf(plana).getNextStartedActivity()).setup();
        ViewPOIExpandableList todos = Robolectric.buildActivity(ViewPOIExpandableList.class).setup().get();
        BrowseJobTest.fila(todos.getExpandableListView(), "Falta un poste y alambre");

        // pushed by the next sync, then deleted on its screen
        standIn.sync();
        // Concatenates every pushpois request, so the check does not depend on which batch carries
        // the POI.
        String enviados = "";
        for (Map<String, String> envio : standIn.backend.getReceived("pushpois")) {
            enviados += envio.get("array_pois");
        }
        // The pushed text is the failure message, so a mismatch shows what was sent.
        assertTrue(enviados, enviados.contains(guardado.getUuid()) && enviados.contains("Falta un poste y alambre"));

        // A fresh screen from the same edit intent, after the sync.
        edicion = Robolectric.buildActivity(POIActivity.class, editar).setup().get();
        shadowOf(edicion).clickMenuItem(R.id.action_delete);
        confirmar();
        // Back to the sample POI alone.
        assertEquals(1, poisDelLote().size());
    }

    @Test
    public void poisGroupByDayFromTheMinimumDateOn() {
        ArrayList<PuntoInteresExtended> pois = new ArrayList<>();
        // Two POIs on 2024-03-05, one at midnight on 2024-03-01 and one a second earlier on
        // 2024-02-29.
        for (String fecha : new String[]{"2024-03-05 18:40:00", "2024-03-05 07:15:00", "2024-03-01 00:00:00", "2024-02-29 23:59:59"}) {
            PuntoInteresExtended poi = new PuntoInteresExtended(new PuntoInteres());
            poi.setFecAlta(fecha);
            pois.add(poi);
        }
        PoisByDateExpandableListAdapter todos = new PoisByDateExpandableListAdapter(app, pois, "", 7, "RASTER_NDVI", 1, 31, "capa", null);
        // Three days; group 0 holds both 2024-03-05 POIs, so the newest day comes first.
        assertEquals(3, todos.getGroupCount());
        assertEquals(2, todos.getChildrenCount(0));

        // With the minimum 2024-03-01 00:00:00, the 2024-02-29 POI is dropped and the one exactly
        // at midnight is kept, so the bound is inclusive.
        PoisByDateExpandableListAdapter desde = new PoisByDateExpandableListAdapter(app, pois, "2024-03-01 00:00:00", 7, "RASTER_NDVI", 1, 31, "capa", null);
        assertEquals(2, desde.getGroupCount());
        assertEquals(1, desde.getChildrenCount(1));
        View cabecera = desde.getGroupView(1, false, null, null);
        assertEquals("Fecha de actividad: 2024-03-01", ((TextView) cabecera.findViewById(R.id.lblDescripcionHeader)).getText().toString());
    }

    /**
     * A second later (the GPS updates are asked for once a second) the location service reports a
     * fix; waits until the POI screen's once-a-second check shows it.
     */
    private static void fijar(POIActivity poi, LocationManager gps, double lat, double lon) throws InterruptedException {
        // Lets one second of main-looper time pass before the fix is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        // Wall time and elapsed time are both set to now so the fix counts as current.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps).simulateLocation(fix);
        TextView latitud = poi.findViewById(R.id.txtLatitudActual);
        // The shown latitude has six decimals in English format: -33.050 is awaited as
        // "-33.050000" and 0 as "0.000000".
        String esperada = String.format(Locale.ENGLISH, "%.6f", lat);
        BrowseJobTest.esperar(() -> esperada.equals(latitud.getText().toString()));
    }

    private static void guardar(POIActivity poi) {
        // Saves, confirms the dialog, and requires the screen to be finishing.
        shadowOf(poi).clickMenuItem(R.id.action_save);
        confirmar();
        assertTrue(poi.isFinishing());
    }

    private static void confirmar() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the click runs before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ArrayList<PuntoInteresExtended> poisDelLote() {
        // The lot's locally stored POIs, read with the fixed arguments these tests use.
        return new PumaDBHelper(app).buscarPoiLocalesxLoteLightweight(239, 1201, 5001, 31);
    }

    private PuntoInteres buscar(String titulo) {
        for (PuntoInteres poi : poisDelLote()) {
            if (titulo.equals(poi.getTitulo())) {
                return poi;
            }
        }
        // A title with no match fails the test, naming the title.
        throw new AssertionError(titulo);
    }

    /** Size of the stored photo of a POI. */
    private String foto(String uuid) {
        // Reads the stored image in chunks and decodes it only to measure it.
        byte[] imagen = new PumaTransactionHelper(app).buscarPoiImageInChunks(uuid);
        Bitmap bitmap = BitmapFactory.decodeByteArray(imagen, 0, imagen.length);
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }
}
