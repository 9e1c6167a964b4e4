/*
 * Drives the V2 monitoring screens end to end under Robolectric, checking what the wizard stores
 * and what the sync pushes. Three tests reach POMEditWizardActivityV2 through abrirWizard, which
 * goes via the categories list, a monitoring row and a template point; the directed-point test
 * goes through the map's "Monitoreos dirigidos" list instead. Each test fills variable rows page
 * by page, finishes with finalizar, then reads the unsynced records through pendientes or the
 * requests the rule's backend received. Helpers from MonitoringPointsJobTest do the opening,
 * choosing, typing and paging, while the static helpers here find rows inside RecyclerViews and
 * are reused by other tests.
 */
package com.selnorio.android.puma.activity;

import static com.selnorio.android.puma.activity.MonitoringPointsJobTest.abrir;
import static com.selnorio.android.puma.activity.MonitoringPointsJobTest.abrirMapa;
import static com.selnorio.android.puma.activity.MonitoringPointsJobTest.elegir;
import static com.selnorio.android.puma.activity.MonitoringPointsJobTest.escribir;
import static com.selnorio.android.puma.activity.MonitoringPointsJobTest.esperarGps;
import static com.selnorio.android.puma.activity.MonitoringPointsJobTest.fijarGps;
import static com.selnorio.android.puma.activity.MonitoringPointsJobTest.idle;
import static com.selnorio.android.puma.activity.MonitoringPointsJobTest.listaPorFecha;
import static com.selnorio.android.puma.activity.MonitoringPointsJobTest.siguiente;
import static com.selnorio.android.puma.activity.MonitoringPointsJobTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.selnorio.android.R;
import com.selnorio.android.StandIn;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.DataMonitoreo;
import com.selnorio.android.puma.model.MonitoreosV2;
import com.selnorio.android.puma.model.PointsMonitoreo;
import com.selnorio.android.puma.model.TemplateCatDeMonitoreo;
import com.selnorio.android.puma.model.ValueMonitoreo;
import com.selnorio.android.puma.model.VariablesMonitoreo;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.TreeMap;

/** V2 monitoring (categories, variables, options and values) on lote 5001. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AttributeSheetsJobTest.SinBotonesDeZoom.class)
public class MonitoringV2JobTest {

    /**
     * Rule supplying the login, sync and backend every test relies on: standIn.sync() runs a sync,
     * and standIn.backend.getReceived(name) lists the requests received under that name, each as a
     * map from parameter name to value.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Used as the parent context when a list adapter is asked to build a row outside any screen.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void recordRowsWithAWorkOrderEditThemAndPushThem() throws Exception {
        LayerProfileActivity mapa = abrirMapa(standIn);
        POMEditWizardActivityV2 wizard = abrirWizard(mapa, "Malezas");
        // Page 0, row 0 is the first variable; its label already shows the lot's 45.5 hectares
        // before anything is typed.
        View densidad = fila(wizard, 0, 0);
        assertEquals("(Ha del lote: 45.5)", texto(densidad, R.id.txHaMostrar));
        // Ticking "Aplicar" fills the numeric field with the lot's hectares, so 45.5 appears
        // without typing.
        densidad.findViewById(R.id.checkBoxAplicar).performClick();
        assertEquals("45.5", texto(densidad, R.id.txtValorNumero));
        // The row's lsLotes list offers other lots; ticking "Lote 2" is what adds the 5002 copy
        // checked further down.
        View otroLote = hijo(densidad.findViewById(R.id.lsLotes), 0);
        assertEquals("Lote 2", texto(otroLote, R.id.itemValue));
        otroLote.findViewById(R.id.checkBox).performClick();
        siguiente(wizard, 1);
        elegirOpcion(fila(wizard, 1, 0), "Rama negra");
        // The multiple-value button adds a second row on the same page, which is then filled as
        // row 1.
        pagina(wizard, 1).findViewById(R.id.btnAgregarInfoRequeridaMultipleValue).performClick();
        elegirOpcion(fila(wizard, 1, 1), "Yuyo colorado");
        finalizar(wizard).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        // the work-order copy for lote 2 takes its hectares for the category 1 variables
        assertEquals("{5001=[9101=45.5, 9102=Rama negra, 9102=Yuyo colorado], 5002=[9101=38, 9102=38, 9102=38]}", pendientes().toString());

        // A new fix is set before the record is reopened, because finalizar on the edit wizard
        // waits for the wizard to read a fix.
        fijarGps(-33.052, -60.553);
        POMEditWizardActivityV2 editar = abrirRegistro(mapa);
        assertEquals("45.5", texto(fila(editar, 0, 0), R.id.txtValorNumero));
        // Only lote 5001's first value changes, 45.5 to 50; the 5002 copy keeps its 38s, as the
        // next assertion shows.
        escribir(fila(editar, 0, 0), R.id.txtValorNumero, "50");
        finalizar(editar).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("{5001=[9101=50, 9102=Rama negra, 9102=Yuyo colorado], 5002=[9101=38, 9102=38, 9102=38]}", pendientes().toString());

        standIn.sync();
        String enviado = standIn.backend.getReceived("pushpomsmd").get(0).get("array_monitoring_data");
        // The pushed array has two entries, matching the two lots in pendientes.
        assertEquals(2, new JSONArray(enviado).length());
        assertTrue(enviado.contains("\"id_lote\":5002") && enviado.contains("\"value\":\"50\"") && enviado.contains("\"value\":\"Yuyo colorado\""));

        // the backend keeps it: after this sync's download and the next one's the record still has the user's 50
        standIn.sync();
        assertEquals("50", texto(fila(abrirRegistro(mapa), 0, 0), R.id.txtValorNumero));
    }

    /** The lot's records by date, the newest one tapped: its wizard. */
    private POMEditWizardActivityV2 abrirRegistro(LayerProfileActivity mapa) {
        ListPOMsGroupedMainActivity lista = abrir(mapa, R.id.action_lista_poms, ListPOMsGroupedMainActivity.class);
        // Group 0, child 0 of the by-date list is the newest record; app serves as the parent the
        // adapter builds the row in.
        View registro = listaPorFecha(lista).getChildView(0, 0, true, null, new ExpandableListView(app));
        // The title ends in a yyyy-MM-dd date, so the regex checks the shape rather than a fixed
        // day.
        assertTrue(texto(registro, R.id.txtlistatop).matches("Malezas en soja - Punto \\(\\d{4}-\\d{2}-\\d{2}\\)"));
        registro.performClick();
        // The tap only records the started intent; building the activity from it is what shows the
        // wizard.
        POMEditWizardActivityV2 editar = Robolectric.buildActivity(POMEditWizardActivityV2.class,
                shadowOf(lista).getNextStartedActivity()).setup().get();
        idle();
        return editar;
    }

    /** Options of a related variable, an option's own field, the formula, the range and the all-or-nothing rows. */
    @Test
    public void optionsFollowTheirParentTheFormulaUsesTheValuesAndTheFormIsChecked() throws Exception {
        POMEditWizardActivityV2 wizard = abrirWizard(abrirMapa(standIn), "Rinde");
        // "Rinde" has five variable pages, indexes 0 to 4, used below.
        assertEquals(5, wizard.getPages().size());
        View estado = fila(wizard, 0, 0);
        // Choosing "Malo" adds that option's own field into contOpcionesVariable: child 0 is its
        // label, child 1 the text box.
        elegirOpcion(estado, "Malo");
        ViewGroup campos = hijo(estado.findViewById(R.id.lstInfoSelect), 0).findViewById(R.id.contOpcionesVariable);
        assertEquals("Causa", ((TextView) campos.getChildAt(0)).getText().toString());
        ((EditText) campos.getChildAt(1)).setText("Granizo");
        // Page 1's options follow page 0's choice: after "Malo" only "Severo" is offered besides
        // the placeholder.
        hijo(fila(wizard, 1, 0).findViewById(R.id.lstInfoSelect), 0).findViewById(R.id.ddlSelOptions).performClick();
        assertEquals("[- Seleccionar -, Severo]", opcionesDelDialogo().toString());
        elegir("Severo");

        // Two steps from page 0 land on page 2.
        siguiente(wizard, 2);
        escribir(fila(wizard, 2, 0), R.id.txtValorNumero, "50");
        siguiente(wizard, 1);
        escribir(fila(wizard, 3, 0), R.id.txtValorNumero, "30");
        // With 50 on page 2 and 30 on page 3 the label shows 150.0; after 50 becomes 20 it shows
        // 60.0, so the label is recomputed on each edit.
        assertEquals("Rinde (kg/ha): 150.0", texto(wizard, R.id.lblFormulasCalculadas));
        siguiente(wizard, 1);
        elegirOpcion(fila(wizard, 4, 0), "Yuyo colorado");

        ViewPager pager = wizard.findViewById(R.id.pager);
        AlertDialog aviso = finalizar(wizard);
        // 50 lies outside the 5 to 40 range of "Plantas por metro", so finishing is blocked.
        assertEquals("Solo puedes ingresar valores con un rango de 5 a 40 del formulario Plantas por metro", shadowOf(aviso).getMessage());
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the warning the pager returns to page 2, the page holding the out-of-range value.
        assertEquals(2, pager.getCurrentItem());
        escribir(fila(wizard, 2, 0), R.id.txtValorNumero, "20");
        assertEquals("Rinde (kg/ha): 60.0", texto(wizard, R.id.lblFormulasCalculadas));

        aviso = finalizar(wizard);
        // Page 4's row has an option but no number; its fields must be all filled or all empty, so
        // finishing is blocked again and the pager goes to page 4.
        assertEquals("Debes ingresar todos los campos del formulario Cobertura de malezas", shadowOf(aviso).getMessage());
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(4, pager.getCurrentItem());
        escribir(fila(wizard, 4, 0), R.id.txtValorNumero, "15");
        finalizar(wizard).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // 9201 holds both the option and its own field's "Granizo"; 9204 holds the corrected 20,
        // not 50.
        assertEquals("{5001=[9201=Malo, 9201=Granizo, 9202=Severo, 9204=20, 9205=30, 9206=Yuyo colorado, 9206=15]}", pendientes().toString());
    }

    /** Layer profile "Monitoreos dirigidos": a toggled point comes back checked; "Registrar" records it and the sync pushes it. */
    @Test
    public void directedPointComesBackCheckedIsRecordedAndPushed() throws Exception {
        LayerProfileActivity mapa = abrirMapa(standIn);
        PomTabListSelectionActivityDirigidosNuevo dirigidos = abrir(mapa, R.id.action_monitoreos_dirigidos, PomTabListSelectionActivityDirigidosNuevo.class);
        ListView filas = dirigidos.findViewById(R.id.lstPuntosDirigidos);
        // The lot has exactly one directed point.
        assertEquals(1, filas.getAdapter().getCount());
        View fila = filas.getAdapter().getView(0, null, filas);
        assertEquals("Zona baja", texto(fila, R.id.textViewTitle));
        fila.findViewById(R.id.toggleGroupSelected).performClick();
        // Returns the directed list's result to the map as if it had just closed; the toggle
        // survives the reopening below through this hand-back.
        shadowOf(mapa).receiveResult(shadowOf(mapa).getNextStartedActivityForResult().intent, shadowOf(dirigidos).getResultCode(), shadowOf(dirigidos).getResultIntent());

        dirigidos = abrir(mapa, R.id.action_monitoreos_dirigidos, PomTabListSelectionActivityDirigidosNuevo.class);
        filas = dirigidos.findViewById(R.id.lstPuntosDirigidos);
        fila = filas.getAdapter().getView(0, null, filas);
        assertTrue(((ToggleButton) fila.findViewById(R.id.toggleGroupSelected)).isChecked());
        // "Registrar" opens a dialog of points; "createNew" on its first row starts the wizard.
        fila.findViewById(R.id.btnRegistrarPOM).performClick();
        ListView puntos = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView1);
        puntos.getAdapter().getView(0, null, puntos).findViewById(R.id.createNew).performClick();
        POMEditWizardActivityV2 wizard = Robolectric.buildActivity(POMEditWizardActivityV2.class,
                shadowOf(dirigidos).getNextStartedActivity()).setup().get();
        idle();
        escribir(fila(wizard, 0, 0), R.id.txtValorNumero, "20");
        finalizar(wizard).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("{5001=[9101=20]}", pendientes().toString());

        standIn.sync();
        String enviado = standIn.backend.getReceived("pushpomsmd").get(0).get("array_monitoring_data");
        // The push carries the monitoring-data id 4402 together with the typed value.
        assertTrue(enviado.contains("\"idMonitoring_data\":4402") && enviado.contains("\"value\":\"20\""));
    }

    /** The wizard rebuilt from its saved state, as after the system took it down in the background: each page shows its own variable. */
    @Test
    public void theWizardRebuiltFromItsSavedStateShowsEachPage() throws Exception {
        POMEditWizardActivityV2 wizard = abrirWizard(abrirMapa(standIn), "Malezas");
        Bundle estado = new Bundle();
        // Saves the wizard's state as the system does before taking it down.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(wizard, estado);
        // Rebuilds the wizard from the same intent, handing the saved bundle to onCreate.
        POMEditWizardActivityV2 vuelta = Robolectric.buildActivity(POMEditWizardActivityV2.class, wizard.getIntent()).setup(estado).get();
        idle();
        ArrayList<View> paginas = new ArrayList<>();
        // Collects the first row of each page, taking the fragments in the order the manager holds
        // them.
        for (Fragment pagina : vuelta.getSupportFragmentManager().getFragments()) {
            paginas.add(hijo(pagina.getView().findViewById(R.id.lstInfoReqMultiple), 0));
        }
        assertEquals("(Ha del lote: 45.5)", texto(paginas.get(0), R.id.txHaMostrar));
        elegirOpcion(paginas.get(1), "Rama negra");
        // The pick made on the rebuilt page lands in the static valorItemNivelUno at index 1, the
        // second page.
        assertEquals("Rama negra", POMEditWizardActivityV2.valorItemNivelUno.get(1).item.get(0).item.get(0).getValor());
    }

    static ArrayList<Object> opcionesDelDialogo() {
        // Child 1 of the latest dialog's view is its ListView; the items come back in adapter
        // order, placeholder included.
        ListView lista = (ListView) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(1);
        ArrayList<Object> items = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            items.add(lista.getAdapter().getItem(i));
        }
        return items;
    }

    /** Category row, monitoring row's "Registrar", "Nuevo" on the template point. */
    static POMEditWizardActivityV2 abrirWizard(LayerProfileActivity mapa, String categoria) {
        // Clicks the first category whose name equals categoria; with no match nothing is clicked
        // and the next started activity is missing.
        CategoriasMonitoreos categorias = abrir(mapa, R.id.action_categorias_monitoreos, CategoriasMonitoreos.class);
        RecyclerView lista = categorias.findViewById(R.id.listaCategorias);
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            if (texto(hijo(lista, i), R.id.txtNombreCategoria).equals(categoria)) {
                hijo(lista, i).performClick();
                break;
            }
        }
        PomTabListSelectionActivityNuevo monitoreos = Robolectric.buildActivity(PomTabListSelectionActivityNuevo.class,
                shadowOf(categorias).getNextStartedActivity()).setup().get();
        idle();
        ListView filas = monitoreos.findViewById(R.id.lstPuntosDirigidos);
        // The first monitoring row's "Registrar", then "createNew" on the first point in the
        // dialog it opens.
        filas.getAdapter().getView(0, null, filas).findViewById(R.id.btnRegistrarPOM).performClick();
        ListView puntos = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView1);
        puntos.getAdapter().getView(0, null, puntos).findViewById(R.id.createNew).performClick();
        POMEditWizardActivityV2 wizard = Robolectric.buildActivity(POMEditWizardActivityV2.class,
                shadowOf(monitoreos).getNextStartedActivity()).setup().get();
        idle();
        return wizard;
    }

    static View hijo(View recycler, int posicion) {
        // Idles first so pending adapter changes are laid out before the holder is looked up.
        idle();
        RecyclerView lista = (RecyclerView) recycler;
        if (lista.findViewHolderForAdapterPosition(posicion) == null) {
            // rows below the small test screen: a layout pass with room for all of them
            lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            lista.layout(lista.getLeft(), lista.getTop(), lista.getLeft() + 480, lista.getTop() + lista.getMeasuredHeight());
        }
        // If the row still has no holder after the extra layout, this throws NullPointerException.
        return lista.findViewHolderForAdapterPosition(posicion).itemView;
    }

    static View pagina(POMEditWizardActivityV2 wizard, int i) {
        // i is the page index, so page 0 is the first variable.
        return wizard.getPages().get(i).getFragment().getView();
    }

    /** Row of fields of a variable's page. */
    static View fila(POMEditWizardActivityV2 wizard, int pagina, int fila) {
        return hijo(pagina(wizard, pagina).findViewById(R.id.lstInfoReqMultiple), fila);
    }

    /** Opens the row's (first) option field and picks an option. */
    static void elegirOpcion(View fila, String opcion) {
        hijo(fila.findViewById(R.id.lstInfoSelect), 0).findViewById(R.id.ddlSelOptions).performClick();
        elegir(opcion);
    }

    /** To the review step, then "Finalizar" once the wizard has read the GPS fix: the dialog it opens. */
    static AlertDialog finalizar(POMEditWizardActivityV2 wizard) throws InterruptedException {
        ViewPager pager = wizard.findViewById(R.id.pager);
        // Steps from the current page to the review step: with 5 pages at page 2, 5 - 2 = 3 steps
        // reach index 5, one past the last variable page.
        siguiente(wizard, wizard.getPages().size() - pager.getCurrentItem());
        esperarGps(wizard);
        siguiente(wizard, 1);
        // The latest dialog is either the confirmation or a validation warning, as the tests show.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Records waiting for the sync: lote -> the values of its variables. */
    static TreeMap<String, String> pendientes() {
        // A TreeMap sorts the lots as strings, so "5001" prints before "5002".
        TreeMap<String, String> registros = new TreeMap<>();
        for (TemplateCatDeMonitoreo categoria : new PumaTransactionHelper(RuntimeEnvironment.getApplication()).buscarMonitoreosSinSincronizar()) {
            ArrayList<MonitoreosV2> monitoreos = new ArrayList<>(categoria.getListMonitoreos());
            // Estimation records are added to the monitoring ones so both kinds are counted.
            monitoreos.addAll(categoria.getListEstimacion());
            for (MonitoreosV2 monitoreo : monitoreos) {
                for (DataMonitoreo data : monitoreo.getListData()) {
                    ArrayList<String> valores = new ArrayList<>();
                    for (PointsMonitoreo punto : data.getListPoints()) {
                        for (VariablesMonitoreo variable : punto.getListVariables()) {
                            // Variables without a value list are skipped.
                            if (variable.getListValueMonitoreo() != null) {
                                for (ValueMonitoreo valor : variable.getListValueMonitoreo()) {
                                    valores.add(variable.getId() + "=" + valor.getValue());
                                }
                            }
                        }
                    }
                    // One entry per lot: a later data item for the same lot replaces the earlier
                    // one.
                    registros.put(String.valueOf(data.getIdLote()), valores.toString());
                }
            }
        }
        return registros;
    }
}
