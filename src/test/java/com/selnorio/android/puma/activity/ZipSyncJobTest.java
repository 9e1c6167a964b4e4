/*
 * Runs SyncZipActivity's sync button against standIn.backend. The tests check which uuids each
 * push sent, what the downloaded zips load into the database and files, and how failures appear on
 * screen and in PumaPreferences. guardarPoiLocal writes a pending POI through
 * PumaTransactionHelper. sincronizar presses the button and pumps the main looper until a new
 * toast appears, waiting at most 60 s. recibido flattens the Uuid lists of every recorded call to
 * one endpoint so the tests can count occurrences.
 */
package com.selnorio.android.puma.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.selnorio.android.R;
import com.selnorio.android.StandIn;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.PuntoInteres;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Zip sync from SyncZipActivity's button against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ZipSyncJobTest {

    /**
     * Public so JUnit applies the rule; it supplies login, sync and the recorded backend calls.
     */
    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void syncButtonPushesLocalDataAndLoadsTheZips() throws Exception {
        standIn.login("demo", "demo123");
        // This is the only pending POI, so it should be the whole pushed uuid list.
        String poi = guardarPoiLocal();

        ActivityController<SyncZipActivity> c = Robolectric.buildActivity(SyncZipActivity.class).setup();
        sincronizar(c.get());

        assertEquals(poi, recibido("pushpois", "array_pois"));
        // Two calls to each endpoint match the two passes one press makes.
        assertEquals(2, standIn.backend.getReceived("synczip").size());
        assertEquals(2, standIn.backend.getReceived("syncdownzip").size());
        // The lookup returns null, not an empty list, when no POI of user 7 is pending.
        assertEquals(null, new PumaTransactionHelper(app).buscarPoiLocalesSinSincronizarLightWeight(7));

        PumaDBHelper db = new PumaDBHelper(app);
        // 7 is the user id the local POIs carry, used here to read what the sync loaded for that
        // user.
        assertEquals(2, db.buscaSoloProductoresyCamposxUserId(7).size());
        List<Layer> capas = new PumaTransactionHelper(app).buscarAllLayers();
        assertEquals(6, capas.size());
        // The first layer's image is expected as <uuid>.png under .syncZip/7_images in the app's
        // external files directory.
        assertTrue(new File(app.getExternalFilesDir(null), ".syncZip/7_images/" + capas.get(0).getUuid() + ".png").isFile());

        GridView grid = c.get().findViewById(R.id.grid_view_image_text);
        // Counters at cells 0 and 3 equal the productores y campos count and the layer count
        // asserted above.
        assertEquals("2", contador(grid, 0));
        assertEquals("4", contador(grid, 2));
        assertEquals("6", contador(grid, 3));
        // A full success clears the last-sync-failed flag and hides the warning text.
        assertFalse(PumaPreferences.getInstance().getLastSyncFailed(app));
        assertEquals(View.GONE, c.get().findViewById(R.id.warnSyncFailedText).getVisibility());
    }

    @Test
    public void onlyWhatTheServerTookIsMarkedSyncedAndNotSentAgain() throws Exception {
        standIn.login("demo", "demo123");
        String tomado = guardarPoiLocal();
        String rechazado = guardarPoiLocal();
        // Only rechazado is refused; tomado goes in the same first sync, and nuevo is saved
        // between the two syncs.
        standIn.backend.refuse(rechazado);
        standIn.sync();
        String nuevo = guardarPoiLocal();
        standIn.sync();

        // each sync pushes in both passes: what was taken is not sent again, what was refused is
        String enviados = "," + recibido("pushpois", "array_pois") + ",";
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences even at the string's ends. Two syncs of two passes give rechazado
        // 4 sends, while tomado and nuevo are each sent once.
        assertEquals(1, enviados.split(tomado, -1).length - 1);
        assertEquals(1, enviados.split(nuevo, -1).length - 1);
        assertEquals(4, enviados.split(rechazado, -1).length - 1);
        List<PuntoInteres> pendientes = new PumaTransactionHelper(app).buscarPoiLocalesSinSincronizarLightWeight(7);
        // Only the refused uuid is still pending after both syncs.
        assertEquals(1, pendientes.size());
        assertEquals(rechazado, pendientes.get(0).getUuid());
    }

    @Test
    public void aDamagedArchiveReportsFailureAndABrokenLoteFileSkipsOnlyThatLote() throws Exception {
        standIn.login("demo", "demo123");
        ActivityController<SyncZipActivity> c = Robolectric.buildActivity(SyncZipActivity.class).setup();

        // With null the whole download fails: the flag is set, the warning shows and
        // buscarAllLayers returns null.
        standIn.backend.damageArchives(null);
        sincronizar(c.get());
        assertTrue(PumaPreferences.getInstance().getLastSyncFailed(app));
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.warnSyncFailedText).getVisibility());
        assertEquals(null, new PumaTransactionHelper(app).buscarAllLayers());

        // pressed again on the same screen: lote 5001's file is not JSON, the other three lotes load
        standIn.backend.damageArchives("10000000-0000-4000-8000-000000005001_lote_data.json");
        sincronizar(c.get());
        // One unreadable lote file does not mark the sync failed.
        assertFalse(PumaPreferences.getInstance().getLastSyncFailed(app));
        assertEquals(3, new PumaTransactionHelper(app).buscarAllLayers().size());
        // Productores and campos still load in full, 2 as in a clean sync.
        assertEquals(2, new PumaDBHelper(app).buscaSoloProductoresyCamposxUserId(7).size());
    }

    /** The backend refuses the V2 monitoring push: the sync reports a failure. */
    @Test
    @Config(shadows = AttributeSheetsJobTest.SinBotonesDeZoom.class)
    public void aRefusedMonitoringPushReportsFailure() throws Exception {
        // Helpers from the other job tests open the map, open the V2 wizard for "Malezas", type 20
        // in the first row and confirm finishing, which saves a monitoring record to push.
        POMEditWizardActivityV2 wizard = MonitoringV2JobTest.abrirWizard(MonitoringPointsJobTest.abrirMapa(standIn), "Malezas");
        MonitoringPointsJobTest.escribir(MonitoringV2JobTest.fila(wizard, 0, 0), R.id.txtValorNumero, "20");
        MonitoringV2JobTest.finalizar(wizard).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The failure is set after saving, so only the sync's push meets it.
        standIn.backend.fail("pushpomsmd");

        ActivityController<SyncZipActivity> c = Robolectric.buildActivity(SyncZipActivity.class).setup();
        sincronizar(c.get());
        // A count of 1 shows the refused push is not sent again in the second pass.
        assertEquals(1, standIn.backend.getReceived("pushpomsmd").size());
        assertTrue(PumaPreferences.getInstance().getLastSyncFailed(app));
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.warnSyncFailedText).getVisibility());
    }

    /** A local POI as POIActivity saves it, waiting to be pushed. */
    static String guardarPoiLocal() {
        PuntoInteres poi = new PuntoInteres();
        poi.setUuid(UUID.randomUUID().toString());
        poi.setTitulo("Maleza");
        poi.setDescripcion("Rama negra");
        poi.setLatitud("-33.05");
        poi.setLongitud("-60.55");
        poi.setProductorId(239);
        poi.setCampoId(1201);
        poi.setLoteId(5001);
        // This estado and user 7 are what buscarPoiLocalesSinSincronizarLightWeight(7) finds in
        // these tests; ids 239, 1201 and 5001 match the productor, campo and lote the other tests
        // use.
        poi.setEstado("UPDATE_EN_DISPOSITIVO");
        poi.setFecAlta("2024-03-05 10:00:00");
        poi.setUserId(7);
        poi.setUserIdModif(7);
        PumaTransactionHelper th = new PumaTransactionHelper(RuntimeEnvironment.getApplication());
        th.actualizarPoi(poi);
        // Each call uses a new random uuid, so repeated calls give distinct POIs.
        th.close();
        return poi.getUuid();
    }

    /** Presses btnOrderSync and waits for the toast that ends both passes. */
    static void sincronizar(SyncZipActivity activity) throws InterruptedException {
        // The count is taken before the click, so a toast from an earlier press cannot end the
        // wait.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.btnOrderSync).performClick();
        long fin = System.currentTimeMillis() + 60000;
        // Each round idles the main looper so posted work, including the toast, can run, then
        // sleeps 20 ms. After 60 s the loop stops silently and the assertions report what is
        // missing.
        while (ShadowToast.shownToastCount() == toasts && System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The uuid list ("Uuid" of each item) of every push of a call, joined by commas. */
    String recibido(String llamada, String campo) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> p : standIn.backend.getReceived(llamada)) {
            // The field holds a JSON object whose first key maps to the item array, so any key
            // name works; with no calls the result is "".
            org.json.JSONObject o = new org.json.JSONObject(p.get(campo));
            org.json.JSONArray items = o.getJSONArray(o.keys().next());
            for (int i = 0; i < items.length(); i++) {
                sb.append(sb.length() == 0 ? "" : ",").append(items.getJSONObject(i).getString("Uuid"));
            }
        }
        return sb.toString();
    }

    private static String contador(GridView grid, int i) {
        // A null convertView makes the adapter inflate a fresh cell for position i.
        View celda = grid.getAdapter().getView(i, null, grid);
        return ((TextView) celda.findViewById(R.id.android_gridview_counter)).getText().toString();
    }
}
