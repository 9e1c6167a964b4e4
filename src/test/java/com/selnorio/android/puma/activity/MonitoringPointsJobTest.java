/*
 * Robolectric tests of monitoring points on lote 5001's NDVI layer. Each test opens the layer map
 * through abrirMapa, which logs in, syncs, sets the default campaign, grants location and sets a
 * position near the lot. It then reaches the selection, wizard and list screens through abrir and
 * registrar, fills wizard pages found by pagina, and saves through guardar. guardar goes to the
 * review step, waits until the wizard shows the last location, and confirms the dialog. Results
 * are checked in the database, in the list adapters, and in the pushpoms request after a sync.
 * Most helpers end by idling the main looper, so posted work has run before the next step.
 */
package com.selnorio.android.puma.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selnorio.android.R;
import com.selnorio.android.StandIn;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.POMInfoReq;
import com.selnorio.android.puma.model.PuntoMonitoreo;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/** Monitoring points with required-info templates (V1 wizard) on lote 5001. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AttributeSheetsJobTest.SinBotonesDeZoom.class)
public class MonitoringPointsJobTest {

    /**
     * Uuid of the NDVI layer row, used to read the layer and sent as LAYER_UUID.
     */
    static final String CAPA_NDVI = "1a000000-0000-4000-8000-00000000a001";

    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registerAPointOfAGroupListItAndPushIt() throws Exception {
        LayerProfileActivity mapa = abrirMapa(standIn);
        POMEditWizardActivity wizard = registrarRinde(mapa);
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());

        // Only user 7's points not yet pushed are returned; here that is the one just saved.
        ArrayList<PuntoMonitoreo> nuevos = new PumaTransactionHelper(app).buscarPomsSinSincronizar(7);
        assertEquals(1, nuevos.size());
        PuntoMonitoreo pom = nuevos.get(0);
        assertEquals("NUEVO_DISPOSITIVO", pom.getEstado());
        assertEquals("Estimacion de rinde", pom.getTituloAgrupacion());
        // The stored estimate is the 720.00 the wizard's formula showed, saved without decimals.
        assertEquals("720", pom.getEstimacionValor());
        // The latitude is the -33.051 abrirMapa set, read by the wizard before saving.
        assertEquals("-33.051", pom.getLatModificacion());
        ArrayList<String> valores = new ArrayList<>();
        for (POMInfoReq info : pom.getInformacion_Requerida()) {
            assertEquals("NUEVO_DISPOSITIVO", info.getEstado());
            valores.add(info.getTitle() + "=" + info.getValorTexto() + info.getValorNumerico());
        }
        // Each entry is the title, then the text and number values run together: a selection item
        // keeps 0.0 as its number, numeric items an empty text, and the photo item, with no photo
        // taken, holds 0.0.
        assertEquals("[Estado del cultivo=Bueno0.0, Plantas por metro=30.0, Vainas por planta=12.0, Fotos del lote=0.0]", valores.toString());

        ListPOMsGroupedMainActivity lista = abrir(mapa, R.id.action_lista_poms, ListPOMsGroupedMainActivity.class);
        ExpandableListAdapter porFecha = listaPorFecha(lista);
        // The day header ends with the date part, the first 10 characters, of the point's creation
        // time.
        assertTrue(texto(porFecha.getGroupView(0, true, null, null), R.id.lblDescripcionHeader).endsWith(pom.getFecAlta().substring(0, 10)));
        View fila = porFecha.getChildView(0, 0, true, null, new ExpandableListView(app));
        assertEquals("Estimacion de rinde - Punto 1", texto(fila, R.id.txtlistatop));
        // Three of the four items have values; the photo item is empty and no captures were taken.
        assertEquals("3 de 4 datos cargados\n0 CAPTURAS", texto(fila, R.id.lblCampoLote));

        // ViewPOMExpandableList (no screen opens it yet) takes the same extras: the lot's points by group
        ExpandableListAdapter porGrupo = Robolectric.buildActivity(ViewPOMExpandableList.class,
                new Intent(lista.getIntent()).setClass(app, ViewPOMExpandableList.class)).setup().get().getExpandableListAdapter();
        assertEquals("Estimacion de rinde", texto(porGrupo.getGroupView(0, true, null, null), R.id.lblTituloAgrupacion));
        assertEquals(pom.getFecAlta(), texto(porGrupo.getChildView(0, 0, true, null, null), R.id.lblFecha));

        standIn.sync();
        // The first pushpoms request carries the points as a JSON string in array_poms.
        JSONObject enviado = new JSONObject(standIn.backend.getReceived("pushpoms").get(0).get("array_poms"))
                .getJSONArray("poms_list").getJSONObject(0);
        assertEquals(pom.getUuid(), enviado.getString("Uuid"));
        assertEquals("720", enviado.getString("EstimacionValor"));
        // InformacionRequerida keeps the wizard's item order, so index 1 is "Plantas por metro"
        // with its 30.
        assertEquals(30, enviado.getJSONArray("InformacionRequerida").getJSONObject(1).getInt("ValorNumero"));
        // After the push no unsynced points are left, and the lookup gives null rather than an
        // empty list.
        assertEquals(null, new PumaTransactionHelper(app).buscarPomsSinSincronizar(7));
    }

    /** Saving a new point leaves the group's point as it was; saving an edited one rewrites that same row. */
    @Test
    public void editingASavedPointUpdatesItInsteadOfAddingAnother() throws Exception {
        LayerProfileActivity mapa = abrirMapa(standIn);
        POMEditWizardActivity nuevo = registrarRinde(mapa);
        // POM_UUID is the uuid of the group's template point the wizard was opened on.
        String plantilla = nuevo.getIntent().getStringExtra("POM_UUID");
        PuntoMonitoreo guardado = new PumaTransactionHelper(app).buscarPomsSinSincronizar(7).get(0);
        // Saving stored a new row under a new uuid and left the template in its platform state.
        assertFalse(guardado.getUuid().equals(plantilla));
        assertEquals("ORIGINAL_PLATAFORMA", new PumaTransactionHelper(app).buscarPom(plantilla).getEstado());

        // A new position before editing, so the saved row must show -33.052 instead of -33.051.
        fijarGps(-33.052, -60.553);
        ListPOMsGroupedMainActivity lista = abrir(mapa, R.id.action_lista_poms, ListPOMsGroupedMainActivity.class);
        listaPorFecha(lista).getChildView(0, 0, true, null, new ExpandableListView(app)).performClick();
        POMEditWizardActivity editar = Robolectric.buildActivity(POMEditWizardActivity.class,
                shadowOf(lista).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("30.0", texto(pagina(editar, 1), R.id.txtValorNumero));
        escribir(pagina(editar, 1), R.id.txtValorNumero, "25");
        // Only plants per metre changes, from 30 to 25, and the computed yield goes from 720 to
        // 600, that is 720 × 25 / 30.
        assertEquals("Rinde (kg/ha): 600.00", texto(editar, R.id.lblFormulasCalculadas));
        guardar(editar);

        ArrayList<PuntoMonitoreo> puntos = new PumaTransactionHelper(app).buscarPomsSinSincronizar(7);
        assertEquals(1, puntos.size());
        // Same uuid and still one row: the edit rewrote the saved point instead of adding a second
        // one.
        assertEquals(guardado.getUuid(), puntos.get(0).getUuid());
        assertEquals("600", puntos.get(0).getEstimacionValor());
        assertEquals("-33.052", puntos.get(0).getLatModificacion());
        assertEquals(25.0, puntos.get(0).getInformacion_Requerida().get(1).getValorNumerico(), 0);

        // the one-item editor (no screen opens it yet), given that item's page data as the wizard would
        POMInfoReqActivity item = Robolectric.buildActivity(POMInfoReqActivity.class, new Intent(app, POMInfoReqActivity.class)
                .putExtras(editar.getPages().get(1).getData()).putExtra("CURRENT_USER_ID", 7)).setup().get();
        assertEquals("25.0", texto(item, R.id.txtValorNumero));
        ((TextView) item.findViewById(R.id.txtValorNumero)).setText("28");
        shadowOf(item).clickMenuItem(R.id.action_back);
        assertEquals(Activity.RESULT_OK, shadowOf(item).getResultCode());
        // The back menu answers RESULT_OK with the edited number and a flag saying it changed.
        assertEquals(28.0, shadowOf(item).getResultIntent().getDoubleExtra("VALOR_NUMERICO", 0), 0);
        assertTrue(shadowOf(item).getResultIntent().getBooleanExtra("POM_INFO_REQ_MODIFICATION_OCCUR_FLAG", false));
    }

    /** Photos through the camera and the photo screen: after deleting the first, the next one takes a free slot. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDeletedPhotoLeavesTheOthersAndItsSlotToTheNextOne() throws Exception {
        POMListSelectionActivity seleccion = abrir(abrirMapa(standIn), R.id.action_filtro_monitoreos, POMListSelectionActivity.class);
        POMEditWizardActivity wizard = Robolectric.buildActivity(POMEditWizardActivity.class,
                registrar(seleccion, "Estimacion de rinde")).setup().get();
        // Registering an activity for ACTION_IMAGE_CAPTURE lets the wizard's camera intent
        // resolve, so the take-photo menu starts it.
        ResolveInfo camara = new ResolveInfo();
        camara.activityInfo = new ActivityInfo();
        camara.activityInfo.packageName = "com.example.camara";
        camara.activityInfo.name = "Camara";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camara);
        // Three steps forward reach page 3, the photo item.
        siguiente(wizard, 3);
        Bundle fotos = wizard.getPages().get(3).getData();
        fotografiar(wizard, Color.RED);
        fotografiar(wizard, Color.GREEN);
        // After two photos, slot 2 holds the green one's bytes.
        byte[] segunda = fotos.getByteArray("VALOR_IMAGE2");

        // The view with id 1 inside the image container is clicked; it opens the photo screen for
        // a result.
        pagina(wizard, 3).findViewById(R.id.imageContainer).findViewById(1).performClick();
        Intent ver = shadowOf(wizard).getNextStartedActivityForResult().intent;
        POMInfoReqPhotoActivity foto = Robolectric.buildActivity(POMInfoReqPhotoActivity.class, ver).setup().get();
        foto.findViewById(R.id.btnEliminar).performClick();
        // The photo screen's delete answer goes back to the wizard for the intent that opened it.
        shadowOf(wizard).receiveResult(ver, shadowOf(foto).getResultCode(), shadowOf(foto).getResultIntent());
        fotografiar(wizard, Color.BLUE);

        // The deleted slot 1 now holds the former slot 2. The blue photo took slot 2, and slot 3
        // stays empty.
        assertArrayEquals(segunda, fotos.getByteArray("VALOR_IMAGE1"));
        assertFalse(Arrays.equals(segunda, fotos.getByteArray("VALOR_IMAGE2")));
        assertNull(fotos.getByteArray("VALOR_IMAGE3"));
        guardar(wizard);
        POMInfoReq guardada = new PumaTransactionHelper(app).buscarPomsSinSincronizar(7).get(0).getInformacion_Requerida().get(3);
        // Only the two photos still present were stored for the photo item.
        assertEquals(2, new PumaDBHelper(app).getPomInfoReqCapturedImagesSize(guardada.getUuid()));
    }

    /** A group's point left unrecorded waits in "Pendientes"; recorded from there, it leaves the tab once the list gets the result. */
    @Test
    public void aPendingPointRecordedFromTheListLeavesThePendingTab() throws Exception {
        LayerProfileActivity mapa = abrirMapa(standIn);
        registrar(abrir(mapa, R.id.action_filtro_monitoreos, POMListSelectionActivity.class), "Estimacion de rinde");
        ListPOMsGroupedMainActivity lista = abrir(mapa, R.id.action_lista_poms, ListPOMsGroupedMainActivity.class);
        ((TabLayout) lista.findViewById(R.id.tabs)).getTabAt(3).select();
        idle();
        ExpandableListAdapter pendientes = pestania(lista, 3);
        // The group's point was never recorded, so it waits here as one group.
        assertEquals(1, pendientes.getGroupCount());
        View fila = pendientes.getChildView(0, 0, true, null, new ExpandableListView(app));
        assertEquals("Estimacion de rinde - Punto 1", texto(fila, R.id.txtlistatop));

        fila.performClick();
        Intent abierto = shadowOf(lista).getNextStartedActivityForResult().intent;
        POMEditWizardActivity wizard = Robolectric.buildActivity(POMEditWizardActivity.class, abierto).setup().get();
        idle();
        guardar(wizard);
        // The wizard's result is handed to the list for the intent it started, so the list reloads
        // without the recorded point.
        shadowOf(lista).receiveResult(abierto, shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());
        idle();
        assertEquals(0, pestania(lista, 3).getGroupCount());
    }

    /** The list of a tab of the grouped list (3: "Pendientes"). */
    static ExpandableListAdapter pestania(ListPOMsGroupedMainActivity lista, int i) {
        // The tag has the form "android:switcher:<pager id>:<position>", the one a
        // FragmentPagerAdapter uses. getView is null if that page was never created.
        View pagina = lista.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.poms_agrupados_pager + ":" + i).getView();
        return ((ExpandableListView) pagina.findViewById(R.id.pom_lista_agrupada_expandable_list)).getExpandableListAdapter();
    }

    /** The camera menu of the wizard: the camera writes a photo of one color where it is asked to. */
    static void fotografiar(Activity wizard, int color) throws Exception {
        shadowOf(wizard).clickMenuItem(R.id.action_take_photo);
        Intent camara = shadowOf(wizard).getNextStartedActivityForResult().intent;
        Bitmap foto = Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888);
        foto.eraseColor(color);
        // The photo is written to the path of the EXTRA_OUTPUT Uri the wizard put in its camera
        // intent, where the wizard reads it back.
        try (FileOutputStream archivo = new FileOutputStream(((Uri) camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            foto.compress(Bitmap.CompressFormat.PNG, 100, archivo);
        }
        // RESULT_OK with no data intent, since the image was already written to the given file.
        shadowOf(wizard).receiveResult(camara, Activity.RESULT_OK, null);
        idle();
    }

    /** New point of group "Estimacion de rinde" (Bueno, 30 plants, 12 pods) with its GPS fix, saved from the review step. */
    static POMEditWizardActivity registrarRinde(LayerProfileActivity mapa) throws Exception {
        POMListSelectionActivity seleccion = abrir(mapa, R.id.action_filtro_monitoreos, POMListSelectionActivity.class);
        POMEditWizardActivity wizard = Robolectric.buildActivity(POMEditWizardActivity.class,
                registrar(seleccion, "Estimacion de rinde")).setup().get();
        idle();
        // The click opens the options dialog, where elegir picks the value.
        pagina(wizard, 0).findViewById(R.id.ddlSelOptions).performClick();
        elegir("Bueno");
        // Page 1's view already exists while page 0 shows, because ViewPager keeps one page on
        // each side by default; page 2 is only written after two steps forward.
        escribir(pagina(wizard, 1), R.id.txtValorNumero, "30");
        siguiente(wizard, 2);
        escribir(pagina(wizard, 2), R.id.txtValorNumero, "12");
        assertEquals("Rinde (kg/ha): 720.00", texto(wizard, R.id.lblFormulasCalculadas));
        guardar(wizard);
        return wizard;
    }

    /** To the review step, then "Finalizar" and its confirmation once the wizard has read the GPS fix. */
    static void guardar(POMEditWizardActivity wizard) throws InterruptedException {
        // The number of steps is the page count minus the current page. For example, 5 pages at
        // page 2 takes 3 steps to reach the review step.
        siguiente(wizard, wizard.getPages().size() - ((ViewPager) wizard.findViewById(R.id.pager)).getCurrentItem());
        esperarGps(wizard);
        // One more "next" on the review step is "Finalizar", which opens the confirmation dialog
        // whose positive button saves.
        siguiente(wizard, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The "Todos" tab: points grouped by day. */
    static ExpandableListAdapter listaPorFecha(ListPOMsGroupedMainActivity lista) {
        // The first view with this id in the activity is the first tab's list, the one grouped by
        // day.
        ExpandableListView vista = lista.findViewById(R.id.pom_lista_agrupada_expandable_list);
        return vista.getExpandableListAdapter();
    }

    /**
     * After a sync, with Soja 2023/24 chosen as the producer's default campaign in the settings and
     * a GPS fix near the lot: the layer map of lote 5001's NDVI layer, as the lot list opens it.
     */
    static LayerProfileActivity abrirMapa(StandIn standIn) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        standIn.login("demo", "demo123");
        standIn.sync();
        // Campaign 31 becomes productor 239's default before the map opens, as if chosen in the
        // settings.
        PumaPreferences.setCampaniaDefaultPorProductor(app, 239, 31, "ca000031-0000-4000-8000-000000005001");
        // Location permission is granted before the position is set, so the screens that listen
        // get the reading.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        fijarGps(-33.051, -60.552);
        // The layer row gives every extra the lot list would pass; the helper is closed before the
        // map opens.
        PumaDBHelper db = new PumaDBHelper(app);
        Layer capa = db.buscarLayer(CAPA_NDVI);
        db.close();
        Intent intent = new Intent(app, LayerProfileActivity.class)
                .putExtra("LAYER_PRODUCTOR_ID", capa.getId_productor()).putExtra("LAYER_CAMPO_ID", capa.getId_campo())
                .putExtra("LAYER_LOTE_ID", capa.getId_lote()).putExtra("LAYER_TIPO", capa.getTipo())
                .putExtra("LAYER_UUID", CAPA_NDVI).putExtra("LAYER_TIPO_ID", capa.getId_tipo_capa())
                .putExtra("LAYER_INDICE_TIPO_ID", capa.getId_tipo_indice_capa())
                .putExtra("LAYER_CAMPANIA_ID", capa.getId_campania()).putExtra("CURRENT_USER_ID", 7);
        LayerProfileActivity mapa = Robolectric.buildActivity(LayerProfileActivity.class, intent).setup().get();
        ((MapView) mapa.findViewById(R.id.mapLayerProfile)).setUseDataConnection(false);
        return mapa;
    }

    /** A screen of the layer map's menu. */
    static <T extends Activity> T abrir(LayerProfileActivity mapa, int opcion, Class<T> pantalla) {
        // The menu item's started intent builds the screen, and idling lets it finish loading.
        shadowOf(mapa).clickMenuItem(opcion);
        T activity = Robolectric.buildActivity(pantalla, shadowOf(mapa).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    static void fijarGps(double latitud, double longitud) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitud);
        fix.setLongitude(longitud);
        fix.setTime(System.currentTimeMillis());
        // past the listener's minimum time between updates
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Elapsed time is taken after the 2 s advance, so the reading is newer than the previous
        // one.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The simulated location also becomes the provider's last known location, which esperarGps
        // reads.
        shadowOf(lm).simulateLocation(LocationManager.GPS_PROVIDER, fix);
        idle();
    }

    /** "Registrar" on the group's row, then "Nuevo" on its point: the wizard's intent. */
    static Intent registrar(POMListSelectionActivity seleccion, String grupo) {
        // Finds the group's row by title. Clicking "Registrar" opens a dialog that lists its
        // points, and the first row's createNew starts the wizard. A missing group fails with its
        // name.
        ListView grupos = seleccion.findViewById(R.id.lstPuntos);
        for (int i = 0; i < grupos.getAdapter().getCount(); i++) {
            View fila = grupos.getAdapter().getView(i, null, grupos);
            if (grupo.equals(((TextView) fila.findViewById(R.id.textViewTitle)).getText().toString())) {
                fila.findViewById(R.id.btnRegistrarPOM).performClick();
                ListView puntos = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView1);
                puntos.getAdapter().getView(0, null, puntos).findViewById(R.id.createNew).performClick();
                return shadowOf(seleccion).getNextStartedActivity();
            }
        }
        throw new AssertionError(grupo);
    }

    static View pagina(POMEditWizardActivity wizard, int i) {
        // The page fragment's view is null until the pager has created that page.
        return wizard.getPages().get(i).getFragment().getView();
    }

    static void escribir(View pagina, int id, String valor) {
        ((TextView) pagina.findViewById(id)).setText(valor);
    }

    static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    static void siguiente(Activity wizard, int veces) {
        for (int i = 0; i < veces; i++) {
            wizard.findViewById(R.id.next_button).performClick();
            idle();
        }
    }

    /** Picks an item of the open SpinnerDialog. */
    static void elegir(String item) {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        // The options list is taken as the second child of the dialog's view.
        ListView lista = (ListView) ((ViewGroup) shadowOf(dialogo).getView()).getChildAt(1);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (item.equals(lista.getAdapter().getItem(i))) {
                // The item is clicked with a null view, selecting it by position and id.
                lista.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(item);
    }

    /** The wizards read the app's location manager once a second: waits for a reading of the last fix. */
    static void esperarGps(Activity wizard) throws InterruptedException {
        LocationManager lm = (LocationManager) wizard.getSystemService(Context.LOCATION_SERVICE);
        // Six decimals in Locale.US, with a dot separator: -33.051 becomes "-33.051000".
        String fijada = String.format(Locale.US, "%.6f", lm.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLatitude());
        TextView latitud = wizard.findViewById(R.id.txtLatitudActual);
        latitud.setText(""); // the screen first shows the point's own position there
        // Waits until the wizard's periodic reading writes that same text back into the cleared
        // field.
        BrowseJobTest.esperar(() -> fijada.equals(latitud.getText().toString()));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
