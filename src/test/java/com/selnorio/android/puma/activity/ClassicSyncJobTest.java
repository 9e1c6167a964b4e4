/*
 * Runs the classic sync screen against the StandIn backend, with Robolectric's native graphics
 * mode. The first test uses the first-time form: it forces a full sync, pushes a local POI and
 * loads productores, lots and layer images into the database and the images folder. The second
 * test fills the normal form through the layers, campaigns and campos pickers, then checks the
 * fields sent in the first "syncscheme" request. elegir hands each picker's result back to the
 * sync screen, and sincronizar idles the main looper until the screen finishes.
 */
package com.selnorio.android.puma.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnorio.android.R;
import com.selnorio.android.StandIn;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.Layer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;
import java.util.Map;

/** Classic sync (SyncWithFragmentActivity, NewSyncronizationAsyncTask) and its pickers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassicSyncJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstTimeFormPushesAndLoadsLotesAndLayerImages() throws Exception {
        standIn.backend.setAllowTestSyncXp(false);
        standIn.login("demo", "demo123");
        // Stores an unsynced local POI and returns its uuid, which must appear in the push.
        String poi = ZipSyncJobTest.guardarPoiLocal();

        ActivityController<SyncWithFragmentActivity> c = Robolectric.buildActivity(SyncWithFragmentActivity.class).setup();
        c.recreate(); // a rotation of the first-time form
        // After the rotation the forced-sync option is still selected.
        assertTrue(((android.widget.RadioButton) c.get().findViewById(R.id.rbtnSyncForzada)).isChecked());
        sincronizar(c.get());

        assertTrue(c.get().isFinishing());
        assertEquals(poi, new org.json.JSONObject(standIn.backend.getReceived("pushpois").get(0).get("array_pois"))
                .getJSONArray("pois_list").getJSONObject(0).getString("Uuid"));
        // Returns null when user 7 has no unsynced local POIs left.
        assertEquals(null, new PumaTransactionHelper(app).buscarPoiLocalesSinSincronizarLightWeight(7));
        // Counts of requests the backend received per endpoint during this one sync: 1, 2 and 4.
        assertEquals(1, standIn.backend.getReceived("synclayertypes").size());
        assertEquals(2, standIn.backend.getReceived("syncscheme").size());
        assertEquals(4, standIn.backend.getReceived("synclotes").size());

        assertEquals(2, new PumaDBHelper(app).buscaSoloProductoresyCamposxUserId(7).size());
        PumaTransactionHelper th = new PumaTransactionHelper(app);
        List<Layer> capas = th.buscarAllLayers();
        assertEquals(6, capas.size());
        // Each layer's image is kept both in its database row and as a PNG named by its uuid under
        // .syncZip/7_images.
        assertNotNull(th.buscarLayer(capas.get(0).getUuid()).getImage());
        assertTrue(new File(app.getExternalFilesDir(null), ".syncZip/7_images/" + capas.get(0).getUuid() + ".png").isFile());
    }

    @Test
    public void normalFormSendsWhatThePickersReturn() throws Exception {
        standIn.backend.setAllowTestSyncXp(false);
        standIn.login("demo", "demo123");
        standIn.sync();
        ActivityController<SyncWithFragmentActivity> c = Robolectric.buildActivity(SyncWithFragmentActivity.class).setup();
        SyncWithFragmentActivity sync = c.get();

        // layers: the shape type "Ambientes" (id 3) preselected by the form is unticked (5 left of
        // the 13 stored layer types and 2 raster entries)
        elegir(sync, R.id.btnVerCapas, LayerSelectionActivity.class, R.id.listView1, "Ambientes");
        assertEquals("5 de 15 capas seleccionadas", ((TextView) sync.findViewById(R.id.lblcapasSeleccionadas)).getText().toString());
        // first campaign of productor 239, and campo 1201 (the first of 239)
        elegir(sync, R.id.btnVerCampanias, CampaignsSelectionActivity.class, 0, null);
        elegir(sync, R.id.btnVerCampos, CamposSelectionActivity.class, 0, null);

        sincronizar(sync);
        assertTrue(sync.isFinishing());
        Map<String, String> esquema = standIn.backend.getReceived("syncscheme").get(0);
        // The five ticked layers are shape 1, 7 and 8 plus raster 1 and 8, the 5 of 15 shown
        // above.
        assertEquals("1,7,8", esquema.get("capas_shape_seleccionadas"));
        assertEquals("1,8", esquema.get("capas_raster_seleccionadas"));
        assertEquals("31", esquema.get("campanias_seleccionadas"));
        // The uuid of campo 1201 picked in the campos picker.
        assertEquals("c0000000-0000-4000-8000-000000001201", esquema.get("campos_seleccionados"));
        // The normal form sends "false" here, unlike the forced first-time sync.
        assertEquals("false", esquema.get("is_sync_complete"));
    }

    /**
     * Opens a picker with its button, ticks or unticks one row (the row titled texto of listId, or
     * the first row of the first list), presses back and hands the result to the sync screen.
     */
    private static void elegir(SyncWithFragmentActivity sync, int boton, Class<? extends Activity> picker, int listId, String texto) {
        sync.findViewById(boton).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(sync).getNextStartedActivityForResult();
        assertEquals(picker.getName(), pedido.intent.getComponent().getClassName());
        ActivityController<? extends Activity> pc = Robolectric.buildActivity(picker, pedido.intent).setup();
        // A listId of 0 means the list is found among the children of campaingSelection instead.
        ListView lista = listId != 0 ? pc.get().findViewById(listId) : null;
        android.view.ViewGroup grupo = pc.get().findViewById(R.id.campaingSelection);
        for (int i = 0; lista == null; i++) { // the first productor's list (listView1 stays empty)
            View hijo = grupo.getChildAt(i);
            lista = hijo instanceof ListView && ((ListView) hijo).getAdapter() != null ? (ListView) hijo : null;
        }
        Adapter a = lista.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Each row is built from the adapter with no view to reuse; a null texto ticks the
            // first row.
            View fila = a.getView(i, null, lista);
            android.widget.CheckBox cb = fila.findViewById(R.id.checkBox1);
            if (texto == null || texto.equals(cb.getText().toString())) {
                cb.performClick();
                break;
            }
        }
        // Pressing back is what sets the picker's result code and intent.
        pc.get().onBackPressed();
        Intent resultado = shadowOf(pc.get()).getResultIntent();
        // The original request intent is passed so the sync screen gets the request code it used.
        shadowOf(sync).receiveResult(pedido.intent, shadowOf(pc.get()).getResultCode(), resultado);
    }

    /** Presses btnOrderSync and waits until the screen closes with the sync's result (or 60 s). */
    private static void sincronizar(SyncWithFragmentActivity activity) throws InterruptedException {
        activity.findViewById(R.id.btnOrderSync).performClick();
        long fin = System.currentTimeMillis() + 60000;
        // It does not fail on timeout; each caller asserts isFinishing afterwards.
        while (!activity.isFinishing() && System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
