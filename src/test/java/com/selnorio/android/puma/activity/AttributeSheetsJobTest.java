package com.selnorio.android.puma.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import androidx.recyclerview.widget.RecyclerView;

import com.selnorio.android.R;
import com.selnorio.android.StandIn;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.activity.adapters.DataDetailRow;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.Atributo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowZoomButtonsController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A lot's data sheet from the layer map, one attribute edited, pushed by the next sync. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AttributeSheetsJobTest.SinBotonesDeZoom.class)
public class AttributeSheetsJobTest {

    /**
     * Robolectric's ZoomButtonsController builds no buttons, which osmdroid's map touches when
     * MapLoader turns its built-in zoom controls on: those calls are no-ops here.
     */
    @Implements(ZoomButtonsController.class)
    public static class SinBotonesDeZoom extends ShadowZoomButtonsController {
        @Implementation
        protected void setZoomInEnabled(boolean enabled) {
        }

        @Implementation
        protected void setZoomOutEnabled(boolean enabled) {
        }

        @Implementation
        protected void setVisible(boolean visible) {
        }
    }

    /**
     * As a JUnit rule it is applied around each test, and it provides login, sync and the backend
     * whose received requests the tests read.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Only used to open the database helper in guardado.
     */
    private final Application app = RuntimeEnvironment.getApplication();


    @Test
    public void aSheetNumberIsSavedItsFormulaRecomputedAndPushed() throws Exception {
        DatosExpandableListActivity hoja = abrirHoja().get();
        assertEquals("320000", valor(hoja, 201));

        AtributoActivity editor = editar(hoja, 201);
        ((EditText) editor.findViewById(R.id.txtValorNumero)).setText("300000");
        // Saving goes through grabar, so the sheet has received the editor's result before its
        // labels are read.
        grabar(hoja, editor);

        assertEquals("300000", valor(hoja, 201));
        // Attribute 203 is computed from 201 on save: 300000 in 201 shows as 300 here.
        assertEquals("300", valor(hoja, 203));
        Atributo densidad = guardado(hoja, 201);
        Atributo miles = guardado(hoja, 203);
        // The typed value and the recomputed one are both marked as changed on the device, so the
        // next sync sends both.
        assertEquals("UPDATE_EN_DISPOSITIVO", densidad.getEstado());
        assertEquals("UPDATE_EN_DISPOSITIVO", miles.getEstado());

        standIn.sync();
        // The form field array_sheets carries the sheets as a JSON string; sheet 901 is the same
        // sheet guardado looks up.
        JSONArray hojas = new JSONArray(standIn.backend.getReceived("pushattributessd").get(0).get("array_sheets"));
        assertEquals(1, hojas.length());
        assertEquals(901, hojas.getJSONObject(0).getInt("idSheets"));
        // Attributes are found by Uuid, so the test does not depend on their order inside
        // Atributos.
        assertEquals(300000, enviado(hojas, densidad.getUuid()).getDouble("ValorNumero"), 0);
        assertEquals(300, enviado(hojas, miles.getUuid()).getDouble("ValorNumero"), 0);

        // the backend keeps what it took: this sync's download and the next one's give the user's values back
        assertEquals(300000, guardado(201, densidad.getId_tipo_ambiente()).getValorNumero(), 0);
        // A second sync checks the values again after another round of upload and download.
        standIn.sync();
        assertEquals(300000, guardado(201, densidad.getId_tipo_ambiente()).getValorNumero(), 0);
        assertEquals(300, guardado(203, miles.getId_tipo_ambiente()).getValorNumero(), 0);
    }

    @Test
    public void aListOptionFiltersItsDependentListPicksTheFormulaAndResetsTheChild() throws Exception {
        ActivityController<DatosExpandableListActivity> pantalla = abrirHoja();
        DatosExpandableListActivity hoja = pantalla.get();

        // nothing chosen: the error shows on the selector, the editor stays open
        AtributoActivity sistema = editar(hoja, 204);
        // Saving with no option chosen must not close the editor.
        sistema.findViewById(R.id.btnGrabar).performClick();
        assertFalse(sistema.isFinishing());
        assertEquals("Selecione una opción", ((TextView) sistema.findViewById(R.id.seleccionaOptions)).getError().toString());
        elegir(sistema, "Directa");
        grabar(hoja, sistema);
        // With "Directa", 201's 320000 gives 320 in 203; "Convencional" later gives 3200 from the
        // same number, so the option of 204 decides the formula.
        assertEquals("320", valor(hoja, 203));
        // copied to the lot's other ambientes, each with its dependent list
        assertEquals("Directa", guardado(204, "Alto").getValorTexto());
        // Attribute 205 depends on 204 and has not been picked yet, so its text is still null in
        // that ambiente.
        assertNull(guardado(205, "Alto").getValorTexto());

        AtributoActivity sembradora = editar(hoja, 205);
        // Under "Directa" the dependent list offers only the placeholder and "Neumatica".
        assertEquals(Arrays.asList("- Seleccionar -", "Neumatica"), elegir(sembradora, "Neumatica"));
        grabar(hoja, sembradora);
        assertEquals("Neumatica", valor(hoja, 205));

        // the other option: its own formula applies and the dependent list is emptied
        sistema = editar(hoja, 204);
        elegir(sistema, "Convencional");
        grabar(hoja, sistema);
        assertEquals("3200", valor(hoja, 203));
        // Changing 204's option empties 205, both on screen and in the stored row.
        assertEquals("", valor(hoja, 205));
        assertNull(guardado(hoja, 205).getValorTexto());
        // Passing null only reads the offered options: under "Convencional" the dependent list
        // offers "De grano grueso" instead.
        assertEquals(Arrays.asList("- Seleccionar -", "De grano grueso"), elegir(editar(hoja, 205), null));

        // deleting the number clears it and the formula that uses it, both to be re-sent
        AtributoActivity densidad = editar(hoja, 201);
        // Deleting also finishes the editor with RESULT_OK, so volver is used without pressing
        // save.
        densidad.findViewById(R.id.btnEliminar).performClick();
        volver(hoja, densidad);
        // A cleared number shows as "0", and the formula built on it shows "0" too.
        assertEquals("0", valor(hoja, 201));
        assertEquals("0", valor(hoja, 203));
        for (int id : new int[] {201, 203}) {
            // Cleared rows carry estado_datos "limpiar" and are still marked for the next push.
            assertEquals("limpiar", guardado(hoja, id).getEstado_datos());
            assertEquals("UPDATE_EN_DISPOSITIVO", guardado(hoja, id).getEstado());
        }

        // turned round, the screen still shows the sheet
        pantalla.recreate();
        // recreate replaces the activity, so the new instance is fetched again from the
        // controller.
        assertEquals("0", valor(pantalla.get(), 203));
    }

    /** After login and sync: layer map of lote 5001, menu "datos", the sheet "Siembra". */
    private ActivityController<DatosExpandableListActivity> abrirHoja() throws Exception {
        standIn.login("demo", "demo123");
        standIn.sync();
        // The default campaign is set after the sync and before any screen is opened.
        campaniaSoja();
        LayerProfileActivity mapa = Robolectric.buildActivity(LayerProfileActivity.class, capa()).setup().get();
        ((MapView) mapa.findViewById(R.id.mapLayerProfile)).setUseDataConnection(false);
        // The click only records the intent it starts; the next screen is then built from that
        // intent.
        shadowOf(mapa).clickMenuItem(R.id.action_categorias_datos);
        CategoriasDatos categorias = Robolectric.buildActivity(CategoriasDatos.class,
                shadowOf(mapa).getNextStartedActivity()).setup().get();

        RecyclerView lista = categorias.findViewById(R.id.listaCategorias);
        // A RecyclerView creates no view holders until it is measured and laid out, so without
        // this findViewHolderForAdapterPosition would find nothing.
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 480, 800);
        assertEquals(1, lista.getAdapter().getItemCount());
        RecyclerView.ViewHolder siembra = lista.findViewHolderForAdapterPosition(0);
        assertEquals("Siembra", ((TextView) siembra.itemView.findViewById(R.id.txtNombreCategoria)).getText().toString());
        siembra.itemView.performClick();
        // Returns the controller rather than the activity so a test can recreate the sheet.
        return Robolectric.buildActivity(DatosExpandableListActivity.class,
                shadowOf(categorias).getNextStartedActivity()).setup();
    }

    /** Soja 2023/24 chosen as productor 239's campaign in the settings (the value their list stores). */
    static void campaniaSoja() {
        // Productor 239 and campaign 31 are the same ids used in capa() and in guardado's lookup.
        PumaPreferences.setCampaniaDefaultPorProductor(RuntimeEnvironment.getApplication(), 239, 31, "ca000031-0000-4000-8000-000000005001");
    }

    /**
     * Extras for LayerProfileActivity: productor 239, campo 1201, lote 5001, campaign 31 and user
     * 7, matching the ids guardado queries.
     */
    static Intent capa() {
        Bundle b = new Bundle();
        b.putInt("LAYER_PRODUCTOR_ID", 239);
        b.putInt("LAYER_CAMPO_ID", 1201);
        b.putInt("LAYER_LOTE_ID", 5001);
        b.putString("LAYER_TIPO", "RASTER_NDVI");
        b.putString("LAYER_UUID", "1a000000-0000-4000-8000-00000000a001");
        b.putInt("LAYER_TIPO_ID", 1);
        b.putInt("LAYER_INDICE_TIPO_ID", 1);
        b.putInt("LAYER_CAMPANIA_ID", 31);
        b.putInt("CURRENT_USER_ID", 7);
        return new Intent(RuntimeEnvironment.getApplication(), LayerProfileActivity.class).putExtras(b);
    }

    /**
     * Looks only in group 0 and returns the child position; a missing attribute fails the test
     * with its id instead of returning a sentinel.
     */
    private static int fila(DatosExpandableListActivity hoja, int idAtributo) {
        ExpandableListAdapter adapter = hoja.getExpandableListAdapter();
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            if (((DataDetailRow) adapter.getChild(0, i)).getAtributo().getId_atributo() == idAtributo) {
                return i;
            }
        }
        throw new AssertionError("no row for attribute " + idAtributo);
    }

    /**
     * Builds a fresh row from the adapter with no view to reuse, so it works without measuring or
     * laying out the list.
     */
    private static View vista(DatosExpandableListActivity hoja, int idAtributo) {
        return hoja.getExpandableListAdapter().getChildView(0, fila(hoja, idAtributo), false, null, hoja.getExpandableListView());
    }

    private static String valor(DatosExpandableListActivity hoja, int idAtributo) {
        return ((TextView) vista(hoja, idAtributo).findViewById(R.id.lblValorAtributo)).getText().toString();
    }

    /**
     * Clicking the row must start AtributoActivity for a result with request code 1003; the editor
     * is then built from that same intent.
     */
    private static AtributoActivity editar(DatosExpandableListActivity hoja, int idAtributo) {
        vista(hoja, idAtributo).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(hoja).getNextStartedActivityForResult();
        assertEquals(1003, pedido.requestCode);
        return Robolectric.buildActivity(AtributoActivity.class, pedido.intent).setup().get();
    }

    private static void grabar(DatosExpandableListActivity hoja, AtributoActivity editor) {
        editor.findViewById(R.id.btnGrabar).performClick();
        volver(hoja, editor);
    }

    /** The editor's result reaches the sheet, which reads its rows again. */
    private static void volver(DatosExpandableListActivity hoja, AtributoActivity editor) {
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The result carries no data intent, so what the sheet shows next comes from its own
        // reload, not from the result.
        shadowOf(hoja).receiveResult(new Intent(hoja, AtributoActivity.class), Activity.RESULT_OK, null);
        // Runs whatever handling of the result was queued on the main looper before the test reads
        // rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the option list, returns what it offers and taps the given option (if any). */
    private static List<String> elegir(AtributoActivity editor, String opcion) {
        editor.findViewById(R.id.ddlSelOptions).performClick();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        // The option list is taken as the second child of the dialog's view.
        ListView opciones = (ListView) ((ViewGroup) shadowOf(dialogo).getView()).getChildAt(1);
        List<String> ofrecidas = new ArrayList<>();
        for (int i = 0; i < opciones.getAdapter().getCount(); i++) {
            ofrecidas.add((String) opciones.getAdapter().getItem(i));
        }
        if (opcion != null) {
            // Taps by position in the list the dialog offered.
            opciones.performItemClick(null, ofrecidas.indexOf(opcion), 0);
        }
        return ofrecidas;
    }

    /** The stored row of an attribute of the sheet, in the ambiente the list shows. */
    private Atributo guardado(DatosExpandableListActivity hoja, int idAtributo) {
        // The ambiente comes from the row the sheet currently shows in group 0.
        return guardado(idAtributo, ((DataDetailRow) hoja.getExpandableListAdapter().getChild(0, fila(hoja, idAtributo))).getAtributo().getId_tipo_ambiente());
    }

    /**
     * Opens a helper for each lookup and closes it in finally, so a failed assertNotNull still
     * closes the database; 239, 31, 1201, 901 and 5001 are the productor, campaign, campo, sheet
     * and lote of capa().
     */
    private Atributo guardado(int idAtributo, String ambiente) {
        PumaTransactionHelper db = new PumaTransactionHelper(app);
        try {
            Atributo atributo = db.buscarAtributoSheet(239, 31, 1201, idAtributo, ambiente, 901, 5001);
            assertNotNull("no row for " + idAtributo + " in " + ambiente, atributo);
            return atributo;
        } finally {
            db.close();
        }
    }

    /**
     * Searches only the first pushed sheet, the only one the first test expects.
     */
    private static JSONObject enviado(JSONArray hojas, String uuid) throws Exception {
        JSONArray atributos = hojas.getJSONObject(0).getJSONArray("Atributos");
        for (int i = 0; i < atributos.length(); i++) {
            if (uuid.equals(atributos.getJSONObject(i).getString("Uuid"))) {
                return atributos.getJSONObject(i);
            }
        }
        throw new AssertionError("not pushed: " + uuid);
    }
}
