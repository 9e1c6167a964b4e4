package com.selnorio.android.puma.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selnorio.android.R;
import com.selnorio.android.puma.activity.adapters.POMListSelectionAdapter;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.model.Coordenada;
import com.selnorio.android.puma.model.GrupoInformacionRequerida;
import com.selnorio.android.puma.model.PointSelectionRow;
import com.selnorio.android.puma.model.PuntoMonitoreo;
import com.selnorio.android.puma.model.PuntoMonitoreoExtended;
import com.selnorio.android.ubicacion.PumaGlobalLocationManager;
import com.selnorio.android.utils.MiscUtilities;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen that lists a lot's monitoring points in two lists: a main list and a list of directed
 * points. It builds them by turning each required-information group of the productor into a
 * synthetic point, then merging in the points it was handed. Saving or going back returns the
 * titles of the rows checked in the directed list.
 */
public class POMListSelectionActivity extends AppCompatActivity {

    private POMListSelectionAdapter listSelectionAdapter;
    public static Location mLocation;
    private final static String TAG = "puma";
    private ListView listView;

    /**
     * Titles of agrupaciones that start checked. createListFromArray tests row titles against this
     * list, and it is also written into the saved state.
     */
    private ArrayList<String> mselectedPoints = new ArrayList<>();

    /**
     * Merged list of synthetic group points and existing points, filled in onCreate. Both filters
     * and onResume read it, and onSaveInstanceState stores it under the same key that onCreate
     * reads as the existing points.
     */
    private ArrayList<PuntoMonitoreoExtended> mPomsFromGrupo;
    private ArrayList<PuntoMonitoreoExtended> mPomsExistentes;

    private int mClientWidth = 0;
    private int mClientHeight = 0;
    /**
     * These layer context values are static, so they outlive one instance and are shared by every
     * instance in the process. onCreate and onRestoreInstanceState set them, the synthetic points
     * copy them, and both adapters receive them.
     */
    private static String layerTipo = "";
    private static int layerTipoId = 0;
    private static int userId = 0;
    private static int layerCampoId = 0;
    private static int layerLoteId = 0;
    private static int layerCampaniaId = 0;
    private static int layerProductorId = 0;
    private static int layerImageCampaniaId = 0;
    private static String mLayerUuid;
    private ListView listViewDirigidos;

    /**
     * Never changed here; read from the bundle and passed unchanged to each adapter.
     */
    private int mIndiceVerdeSelectedCount = 0;

    private final Handler handler = new Handler();
    private Timer timer;
    private TimerTask timerTask;
    /**
     * True from onStart until onStop, and public static so that other code can tell whether this
     * screen is visible.
     */
    public static boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A saved state wins over the intent extras. onSaveInstanceState writes under the same
        // keys, so a recreated screen reads its own saved values through this single bundle.
        Bundle extras = (savedInstanceState != null )
                ? savedInstanceState
                : getIntent().getExtras();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.points_selection_lista);

        this.listView = findViewById(R.id.lstPuntos);
        TextView mTitle = findViewById(R.id.lstPuntosTitle);

        this.listViewDirigidos =  findViewById(R.id.lstPuntosDirigidos);
        TextView mTitleDirigidos = findViewById(R.id.lstPuntosDirigidosTitle);
        // configuramos el toolbar
        if (this.getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.drawable.icon24);
        }


        // Missing int keys read as 0 and missing string keys as null. LAYER_TIPO_ID gives its 0
        // default explicitly.
        if ( !extras.isEmpty() ) {
            mPomsExistentes = (ArrayList<PuntoMonitoreoExtended>)extras.getSerializable("PUNTOS_MONITOREO_EXTENDED");
            mselectedPoints = extras.getStringArrayList("FILTROS_MONITOREOS");
            mIndiceVerdeSelectedCount = extras.getInt("INDICE_VERDE_COUNT");
            layerCampoId = extras.getInt("LAYER_CAMPO_ID");
            layerLoteId = extras.getInt("LAYER_LOTE_ID");
            layerTipo = extras.getString("LAYER_TIPO");
            layerTipoId = extras.getInt("LAYER_TIPO_ID", 0);
            layerCampaniaId = extras.getInt("LAYER_CAMPANIA_ID");
            // Copies the campania id only when it is positive, so 12 stays 12 while 0 or -3 become
            // 0.
            layerImageCampaniaId = (layerCampaniaId > 0) ? layerCampaniaId : 0;
            userId = extras.getInt("CURRENT_USER_ID");
            layerProductorId = extras.getInt("LAYER_PRODUCTOR_ID");
            mLayerUuid = extras.getString("LAYER_UUID");
        }

        // The client dimensions are read even from an empty bundle, which gives 0. They are only
        // handed back in the result built by SaveFilters.
        mClientWidth = extras.getInt("CLIENT_WIDTH");
        mClientHeight = extras.getInt("CLIENT_HEIGHT");
        ArrayList<PointSelectionRow> listaRows;
        // One helper serves the group query and both filters, and the finally block closes it
        // whether loading succeeds, fails or finishes early.
        PumaDBHelper mPumaDBHelper = new PumaDBHelper(this);

        try {
            //-- Consulamos a la base para obtener lo grupos de informacion requerida de este productor
            ArrayList<GrupoInformacionRequerida> listaGrupos
                    = mPumaDBHelper.buscarGrupoInformacionRequeridaByProducer(layerProductorId);
            // Creates one synthetic point per required-information group of the productor. It
            // takes the group id and description and carries the layer ids read above. The list
            // exists even without groups, since the existing points are merged into it below.
            mPomsFromGrupo = new ArrayList<>();
            if (listaGrupos != null && listaGrupos.size() > 0) {
                for (GrupoInformacionRequerida grupo : listaGrupos) {
                    PuntoMonitoreo pm = new PuntoMonitoreo();
                    pm.setIdGrupoTemplate(grupo.getId());
                    pm.setDescripcion(grupo.getDescripcion());
                    // Title "1" and agrupacion title set to the group description are two of the
                    // three strings the filters compare against surveyed points.
                    pm.setTitulo("1"); // TODO: Esto indica que se va a mostrar un solo cartel
                    pm.setTituloAgrupacion(grupo.getDescripcion());

                    pm.setUserId(userId);
                    pm.setCampaniaId(layerCampaniaId);
                    pm.setProductorId(layerProductorId);
                    pm.setCampoId(layerCampoId);
                    pm.setLoteId(layerLoteId);

                    // Origin PLATAFORMA with a group id above 0 is exactly what makes
                    // createFilteredPomList keep this point.
                    pm.setInd_Tipo("M");

                    pm.setOrigenPunto("PLATAFORMA");
                    pm.setEstado("ORIGINAL_PLATAFORMA");
                    // Creation time in local time, e.g. "2024-03-05 14:07:09" for that instant; a
                    // new formatter is built for each group.
                    SimpleDateFormat fechaCorta = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    pm.setFecAlta(fechaCorta.format(new Date()));
                    // The yield flag is only set when the group has an estimation id; otherwise
                    // the point keeps whatever default PuntoMonitoreo has.
                    if (grupo.getIdEstimationYield() != null) {
                        pm.setIsEstimacionDeRendimiento(true);
                    }
                    // Takes the position kept by LayerProfileActivity. Base latitude and longitude
                    // are "0.0", and the current fix goes into the modification fields and the
                    // coordenada. Without a fix none of these are set.
                    if (LayerProfileActivity.mLocation != null){
                        pm.setLatitud("0.0");
                        pm.setLongitud("0.0");
                        pm.setLatModificacion(String.valueOf(LayerProfileActivity.mLocation.getLatitude()));
                        pm.setLongModificacion(String.valueOf(LayerProfileActivity.mLocation.getLongitude()));
                        pm.setCoordenada(new Coordenada(LayerProfileActivity.mLocation.getLatitude(), LayerProfileActivity.mLocation.getLongitude()));
                    }

                    // The group id is set on the wrapper as well, because the merge and both
                    // filters read it from the extended object.
                    PuntoMonitoreoExtended pme = new PuntoMonitoreoExtended(pm);
                    pme.setIdGrupoTemplate(grupo.getId());
                    mPomsFromGrupo.add(pme);

                }
            }
            // Merge rules: group 0 is kept, DIRIGIDO_PLATAFORMA is kept, and a group still present
            // is dropped in favour of its synthetic point. Any other point is kept and marked
            // ELIMINADO_PLATAFORMA. The search covers the list as it grows. With groups 5 and 7,
            // an existing point of group 5 is dropped. A point of group 9 is added as eliminated,
            // and a second point of group 9 then matches that first one and is dropped.
            if (mPomsExistentes != null) {
                for (PuntoMonitoreoExtended pomExistente : mPomsExistentes) {
                    if (pomExistente.getIdGrupoTemplate() == 0) {
                        mPomsFromGrupo.add(pomExistente);
                        continue; // Si no tiene grupo se agrega
                    }
                    else {
                        if (pomExistente.getOrigenPunto().equals("DIRIGIDO_PLATAFORMA")){
                            mPomsFromGrupo.add(pomExistente); // Si es un DIRIGIDO_PLATAFORMA lo agregamos tambien
                            continue;
                        }
                        boolean seBorro = true;
                        for (PuntoMonitoreoExtended PmExtendedFromGrupo : mPomsFromGrupo) {
                            if (pomExistente.getIdGrupoTemplate() == PmExtendedFromGrupo.getIdGrupoTemplate()){
                                seBorro = false;
                                break;
                            }
                        }
                        if (!seBorro){
                            continue; // Si sigue en el grupo no lo agregamos
                        }
                        else {
                            pomExistente.setEstado("ELIMINADO_PLATAFORMA");
                            mPomsFromGrupo.add(pomExistente);// Si se borro se agrega como eliminado
                        }
                    }
                }
            }
            // The list is never null here, since it was created above. It is empty only when there
            // are neither groups nor existing points, and then the screen closes after a toast.
            if (mPomsFromGrupo != null && mPomsFromGrupo.size() != 0) {
                // Both filters run over the same objects and reset and recompute relevadoEnDevice
                // with identical checks, so the second pass leaves the same flags.
                ArrayList<PuntoMonitoreoExtended> pomsFiltrados = createFilteredPomList(mPomsFromGrupo, mPumaDBHelper);
                ArrayList<PuntoMonitoreoExtended> pomsdirigidosFiltrados = createFilteredDirigidosPomList(mPomsFromGrupo, mPumaDBHelper);
                if (pomsFiltrados.size() > 0){
                    listaRows = createListFromArray(pomsFiltrados);

                    listSelectionAdapter = new POMListSelectionAdapter(this, listaRows, layerTipo, layerTipoId,
                            layerCampaniaId, layerImageCampaniaId, userId, mLayerUuid, mIndiceVerdeSelectedCount);
                    listView.setAdapter(listSelectionAdapter);
                }else{
                    // With no rows the main title is hidden and the list gets no adapter here;
                    // onResume still sets one afterwards.
                    mTitle.setVisibility(View.GONE);
                }
                if (pomsdirigidosFiltrados.size() > 0){
                    listaRows = createListFromArray(pomsdirigidosFiltrados);
                    POMListSelectionAdapter dirigidosListSelectionAdapter = new POMListSelectionAdapter(this, listaRows, layerTipo, layerTipoId,
                            layerCampaniaId, layerImageCampaniaId, userId, mLayerUuid, mIndiceVerdeSelectedCount);
                    listViewDirigidos.setAdapter(dirigidosListSelectionAdapter);
                }else{
                    mTitleDirigidos.setVisibility(View.GONE);
                }

                MiscUtilities.setDynamicHeight(listView);
                MiscUtilities.setDynamicHeight(listViewDirigidos);



            } else {
                Toasty.info(this, "No hay puntos de monitoreo cargados para este lote", Toast.LENGTH_SHORT).show();
                finish();
            }

        } catch (Exception ex) {
            Log.e(TAG, "Error al cargar los puntos de monitoreo", ex);
            finish();
        } finally {
            mPumaDBHelper.close();
        }
    }

    /**
     * Keeps PLATAFORMA points that have a group, including ones marked ELIMINADO_PLATAFORMA, plus
     * device points with group 0 that are not eliminated. A point has only one origin, so
     * agregarPoint equals pomPlataforma. The surveyed check only sets the flag and does not change
     * inclusion here.
     */
    private ArrayList<PuntoMonitoreoExtended> createFilteredPomList(ArrayList<PuntoMonitoreoExtended> mPomsFromGrupo, PumaDBHelper mPumaDBHelper) {
        ArrayList<PuntoMonitoreoExtended> pomsFiltrados = new ArrayList<>();
        for (PuntoMonitoreoExtended pom : mPomsFromGrupo) {
            pom.setRelevadoEnDevice(false); // set default return
            // The surveyed points of the lot are queried once per point, using that point's own
            // ids; a null result simply leaves the flag false.
            ArrayList<PuntoMonitoreoExtended> pomsRelevados = mPumaDBHelper.buscarPOMsRelevadosxLote(pom.getProductorId(), pom.getCampoId(), pom.getLoteId(), pom.getCampaniaId());
            boolean pomPlataforma = (pom.getOrigenPunto().equals("PLATAFORMA") && pom.getIdGrupoTemplate() > 0);
            boolean pomDirigido = (pom.getOrigenPunto().equals("DIRIGIDO_PLATAFORMA") && pom.getIdGrupoTemplate() > 0 && !pom.getEstado().equals("ELIMINADO_PLATAFORMA"));
            boolean agregarPoint = (pomPlataforma && !pomDirigido);
            if (pomsRelevados != null){
                for (PuntoMonitoreoExtended pomR : pomsRelevados){
                   // A point counts as surveyed on this device when the agrupacion title, title
                   // and description all match a stored point.
                   if (pomR.getTituloAgrupacion().equals(pom.getTituloAgrupacion())
                   && pomR.getTitulo().equals(pom.getTitulo())
                   && pomR.getDescripcion().equals(pom.getDescripcion())){
                        pom.setRelevadoEnDevice(true);
                        break;
                   }
                }
            }
            // Sin grupo y no eliminado: creado en el dispositivo
            boolean pomSinGrupo = (pom.getIdGrupoTemplate() == 0 && !pom.getEstado().equals("ELIMINADO_PLATAFORMA"));
            if (agregarPoint || pomSinGrupo) {
                pomsFiltrados.add(pom);
            }
        }
        return pomsFiltrados;
    }

    /**
     * Keeps directed points that are not eliminated, any point already surveyed on the device
     * whatever its origin, and group 0 points that are not eliminated. So a surveyed PLATAFORMA
     * point, or a device point, shows in both lists.
     */
    private ArrayList<PuntoMonitoreoExtended> createFilteredDirigidosPomList(ArrayList<PuntoMonitoreoExtended> mPomsFromGrupo, PumaDBHelper mPumaDBHelper) {
        ArrayList<PuntoMonitoreoExtended> pomsdirigidosFiltrados = new ArrayList<>();
        for (PuntoMonitoreoExtended pom : mPomsFromGrupo) {
            pom.setRelevadoEnDevice(false); // set default return
            ArrayList<PuntoMonitoreoExtended> pomsRelevados = mPumaDBHelper.buscarPOMsRelevadosxLote(pom.getProductorId(), pom.getCampoId(), pom.getLoteId(), pom.getCampaniaId());
            boolean pomPlataforma = (pom.getOrigenPunto().equals("PLATAFORMA") && pom.getIdGrupoTemplate() > 0);
            boolean pomDirigido = (pom.getOrigenPunto().equals("DIRIGIDO_PLATAFORMA") && pom.getIdGrupoTemplate() > 0 && !pom.getEstado().equals("ELIMINADO_PLATAFORMA"));
            boolean agregarPoint = (false);
            if (pomDirigido){
                agregarPoint = true;
            }
            if (pomsRelevados != null){
                for (PuntoMonitoreoExtended pomR : pomsRelevados){
                    if (pomR.getTituloAgrupacion().equals(pom.getTituloAgrupacion())
                            && pomR.getTitulo().equals(pom.getTitulo())
                            && pomR.getDescripcion().equals(pom.getDescripcion())){
                        pom.setRelevadoEnDevice(true);
                        agregarPoint = true;
                        break;
                    }
                }
            }
            // Sin grupo y no eliminado: creado en el dispositivo
            boolean pomSinGrupo = (pom.getIdGrupoTemplate() == 0 && !pom.getEstado().equals("ELIMINADO_PLATAFORMA"));
            if (agregarPoint || pomSinGrupo){
                pomsdirigidosFiltrados.add(pom);
            }
        }
        return pomsdirigidosFiltrados;
    }

    /**
     * Each return to the foreground rebuilds the main list, so points surveyed meanwhile show
     * their relevado flag. This also runs right after onCreate and replaces that adapter. Only the
     * main list is rebuilt, and the directed list keeps its adapter from onCreate. If building
     * fails, the previous adapter is set again.
     */
    @Override
    protected void onResume() {
        PumaDBHelper mPumaDBHelper = new PumaDBHelper(this);
        ArrayList<PointSelectionRow> listaRows;
        try {
            ArrayList<PuntoMonitoreoExtended> pomsFiltrados = createFilteredPomList(mPomsFromGrupo, mPumaDBHelper);
            listaRows = createListFromArray(pomsFiltrados);
            listSelectionAdapter = new POMListSelectionAdapter(this, listaRows, layerTipo, layerTipoId,
                    layerCampaniaId, layerImageCampaniaId, userId, mLayerUuid, mIndiceVerdeSelectedCount);
        } catch (Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage());
        } finally {
            mPumaDBHelper.close();
        }
        listView.setAdapter(listSelectionAdapter);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        POMListSelectionActivity.active = true;
    }

    /**
     * Leaving the screen stops the shared location updates if they were running.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (PumaGlobalLocationManager.getInstance().IsStarted()) {
            PumaGlobalLocationManager.getInstance().stopUpdatingLocation();
        }
        POMListSelectionActivity.active = false;
    }

    /**
     * The merged list is stored under the key onCreate reads as existing points. On recreation,
     * points of groups that still exist are dropped in favour of fresh synthetic ones. Points of
     * removed groups are marked eliminated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("PUNTOS_MONITOREO_EXTENDED", mPomsFromGrupo);
        outState.putSerializable("FILTROS_MONITOREOS", mselectedPoints);
        outState.putInt("CLIENT_WIDTH", mClientWidth);
        outState.putInt("CLIENT_HEIGHT", mClientHeight);
        outState.putInt("LAYER_IMAGE_CAMPANIA_ID", layerImageCampaniaId);
        outState.putString("LAYER_TIPO", layerTipo);
        outState.putInt("LAYER_TIPO_ID", layerTipoId);
        outState.putInt("CURRENT_USER_ID", userId);
        outState.putInt("LAYER_CAMPO_ID", layerCampoId);
        outState.putInt("LAYER_LOTE_ID", layerLoteId);
        outState.putInt("LAYER_CAMPANIA_ID", layerCampaniaId);
        outState.putInt("LAYER_PRODUCTOR_ID", layerProductorId);
        outState.putString("LAYER_UUID", mLayerUuid);
        outState.putInt("INDICE_VERDE_COUNT", mIndiceVerdeSelectedCount);

    }

    /**
     * Runs after onStart and overwrites what onCreate read from the same bundle. In particular,
     * mPomsFromGrupo gets the stored merged list back directly. Failures are only logged.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            // Restauramos el valor de los atributos
            mPomsFromGrupo = (ArrayList<PuntoMonitoreoExtended>)savedInstanceState.getSerializable("PUNTOS_MONITOREO_EXTENDED");
            mselectedPoints = (ArrayList<String>)savedInstanceState.getSerializable("FILTROS_MONITOREOS");
            mClientWidth = savedInstanceState.getInt("CLIENT_WIDTH");
            mClientHeight = savedInstanceState.getInt("CLIENT_HEIGHT");
            mClientWidth = savedInstanceState.getInt("CLIENT_WIDTH");
            layerImageCampaniaId = savedInstanceState.getInt("LAYER_IMAGE_CAMPANIA_ID");
            layerTipo = savedInstanceState.getString("LAYER_TIPO");
            layerTipoId = savedInstanceState.getInt("LAYER_TIPO_ID");
            userId = savedInstanceState.getInt("CURRENT_USER_ID");
            layerCampoId = savedInstanceState.getInt("LAYER_CAMPO_ID");
            layerLoteId = savedInstanceState.getInt("LAYER_LOTE_ID");
            layerCampaniaId = savedInstanceState.getInt("LAYER_CAMPANIA_ID");
            layerProductorId = savedInstanceState.getInt("LAYER_PRODUCTOR_ID");
            mLayerUuid = savedInstanceState.getString("LAYER_UUID");
            mIndiceVerdeSelectedCount = savedInstanceState.getInt("INDICE_VERDE_COUNT");
        } catch (Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actions_points_selection, menu);
        return true;
    }

    /**
     * Only the save action is handled here; every other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id != R.id.action_save) {
            return super.onOptionsItemSelected(item);
        }
        TryToSaveFilters();
        return true;

    }

    /**
     * Back behaves like save, so leaving this way still returns the selected filters, or finishes
     * without a result when there is no directed adapter.
     */
    @Override
    public void onBackPressed() {
        TryToSaveFilters();
    }

    /**
     * A row starts whenever the agrupacion title differs from the previous point's title. Each row
     * collects every point in the whole list with that title. With titles A, A, B, A the result is
     * rows A (three points), B (one point) and A again (three points). The directed flag comes
     * from the first point of each run.
     */
    private ArrayList<PointSelectionRow> createListFromArray(ArrayList<PuntoMonitoreoExtended> pomList) {
        ArrayList<PointSelectionRow> pointSelectionRowList = new ArrayList<>();
        String ultimoAgregado = "";
        if(pomList != null) {
            for(PuntoMonitoreo pom : pomList) {
                if (!pom.getTituloAgrupacion().equals(ultimoAgregado)){
                    ultimoAgregado = pom.getTituloAgrupacion();
                    PointSelectionRow pointSelectionRow = new PointSelectionRow();
                    pointSelectionRow.setTituloAgrupacion(pom.getTituloAgrupacion());
                    if (mselectedPoints != null && mselectedPoints.contains(pom.getTituloAgrupacion())){
                        pointSelectionRow.setChecked(true);
                    }else {
                        pointSelectionRow.setChecked(false);
                    }
                    if (pom.getOrigenPunto().equals("DIRIGIDO_PLATAFORMA")){
                        pointSelectionRow.setEsDirigido(true);
                    }


                    for (PuntoMonitoreoExtended pomInternal : pomList){
                        if (pomInternal.getTituloAgrupacion().equals(pom.getTituloAgrupacion())){
                            pointSelectionRow.getPomsAsociados().add(pomInternal);
                        }
                    }

                    pointSelectionRowList.add(pointSelectionRow);
                }
            }
        }

        return pointSelectionRowList;
    }

    /**
     * Filters come only from the directed list's checked rows. When that list got no adapter, the
     * screen finishes without setResult, so the caller receives RESULT_CANCELED.
     */
    private void TryToSaveFilters() {
        //Buscamos los filtros seleccionados
        POMListSelectionAdapter adapter = (POMListSelectionAdapter) this.listViewDirigidos.getAdapter();
        if (adapter != null) {
            ArrayList<PointSelectionRow> rows = adapter.getSelectedRows();
            ArrayList<String> filtros = new ArrayList<>();
            for (PointSelectionRow row : rows) {
                filtros.add(row.getTituloAgrupacion());
            }
            SaveFilters(filtros);
        } else {
            finish();
        }
    }

    /**
     * Returns the selected agrupacion titles and the client dimensions with RESULT_OK, using the
     * same keys this screen reads from its own input.
     */
    private void SaveFilters(ArrayList<String> filtros) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("FILTROS_MONITOREOS", filtros);
        bundle.putInt("CLIENT_WIDTH", mClientWidth);
        bundle.putInt("CLIENT_HEIGHT", mClientHeight);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

}
