/*
 * Builds a two-tab screen where the user picks monitoring-point groupings for a lot. onCreate
 * reads the lot, field, campaign, producer and user ids from the launching intent or the saved
 * state into static fields. It then turns each required-information group of the producer into a
 * platform monitoring point and splits those points into a directed list and a general list, by
 * origin, state, template id and whether a matching point is already stored on the device. Each
 * list is collapsed into one row per grouping title and handed to a pager whose two fragments show
 * the rows through POMListSelectionAdapter; the fragments read the static layer type, campaign id
 * and uuid, so onCreate must set them first. SaveFilters returns the chosen grouping titles to the
 * caller as the activity result.
 */
package com.selnorio.android.puma.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selnorio.android.R;
import com.selnorio.android.puma.activity.adapters.POMListSelectionAdapter;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.model.Coordenada;
import com.selnorio.android.puma.model.GrupoInformacionRequerida;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.PointSelectionRow;
import com.selnorio.android.puma.model.PuntoMonitoreo;
import com.selnorio.android.puma.model.PuntoMonitoreoExtended;
import com.selnorio.android.ubicacion.PumaGlobalLocationManager;

import es.dmoral.toasty.Toasty;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PomTabListSelectionActivity extends AppCompatActivity {

    /**
     * Set true in onStart and false in onStop, so it is true only while this screen is started.
     */
    public static boolean active = false;
    private static final String TAG = "puma";
    private ArrayList<PuntoMonitoreoExtended> mPomsExistentes;
    /**
     * Points built from the producer's groups in onCreate; both tab lists are filtered from these
     * same objects, and onSaveInstanceState stores this list.
     */
    private ArrayList<PuntoMonitoreoExtended> mPomsFromGrupo;
    /**
     * Grouping titles chosen earlier by the caller; createListFromArray checks every row whose
     * title appears here.
     */
    private ArrayList<String> mselectedPoints = new ArrayList<>();
    private int mClientWidth = 0;
    private int mClientHeight = 0;
    /**
     * The layer context lives in static fields so the static LaunchpadSectionFragment can read
     * layerTipo, layerCampaniaId and mLayerUuid without an activity reference; each onCreate that
     * finds a non-empty bundle overwrites them.
     */
    private static int layerImageCampaniaId = 0;
    private static String layerTipo = "";
    private static int layerTipoId = 0;
    private static int userId;
    private static int layerCampoId = 0;
    private static int layerLoteId;
    private static int layerCampaniaId;
    private static int layerProductorId;
    private static String mLayerUuid;
    private int mIndiceVerdeSelectedCount;
    public static Location mLocation;

    private AppSectionsPagerAdapter mAppSectionsPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.poms_tab_layout);

        // The action bar is null when the theme has none, so the icon is only set when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.drawable.icon24);
        }

        Bundle extras;
        // On recreation the saved state wins over the intent, so the values written by
        // onSaveInstanceState are read back under the same keys.
        if (savedInstanceState != null) {
            extras = savedInstanceState;
        } else {
            extras = getIntent().getExtras();
        }

        // With an empty bundle the ids are not read at all and the static fields keep whatever an
        // earlier instance stored.
        if (!extras.isEmpty()) {
            mPomsExistentes = (ArrayList<PuntoMonitoreoExtended>) extras.getSerializable("PUNTOS_MONITOREO_EXTENDED");
            mselectedPoints = extras.getStringArrayList("FILTROS_MONITOREOS");
            mIndiceVerdeSelectedCount = extras.getInt("INDICE_VERDE_COUNT");
            layerCampoId = extras.getInt("LAYER_CAMPO_ID");
            layerLoteId = extras.getInt("LAYER_LOTE_ID");
            layerTipo = extras.getString("LAYER_TIPO");
            layerTipoId = extras.getInt("LAYER_TIPO_ID", 0);
            // The image campaign id copies the campaign id but is forced to 0 when that is not
            // positive: a campaign id of -1 leaves layerCampaniaId at -1 and layerImageCampaniaId
            // at 0.
            layerImageCampaniaId = layerCampaniaId = extras.getInt("LAYER_CAMPANIA_ID");
            if (layerCampaniaId <= 0) {
                layerImageCampaniaId = 0;
            }
            userId = extras.getInt("CURRENT_USER_ID");
            layerProductorId = extras.getInt("LAYER_PRODUCTOR_ID");
            mLayerUuid = extras.getString("LAYER_UUID");
        }

        // Read even when the bundle is empty; getInt yields 0 for a missing key.
        mClientWidth = extras.getInt("CLIENT_WIDTH");
        mClientHeight = extras.getInt("CLIENT_HEIGHT");

        // One helper serves the group lookup and the general-list filter, and the finally block
        // closes it on success and on failure.
        PumaDBHelper dbHelper = new PumaDBHelper(this);

        try {

            ArrayList<GrupoInformacionRequerida> gruposInfoRequerida = dbHelper
                    .buscarGrupoInformacionRequeridaByProducer(layerProductorId);

            if (gruposInfoRequerida != null && gruposInfoRequerida.size() > 0) {
                mPomsFromGrupo = new ArrayList<>();

                for (GrupoInformacionRequerida pomsFromGrupoInformacionRequerida : gruposInfoRequerida) {

                    // Each group becomes one platform point with the fixed title "1", so two
                    // generated points differ only by grouping title, description and template id.
                    PuntoMonitoreo punto = new PuntoMonitoreo();
                    punto.setIdGrupoTemplate(pomsFromGrupoInformacionRequerida.getId());
                    punto.setDescripcion(pomsFromGrupoInformacionRequerida.getDescripcion());
                    punto.setTitulo("1");
                    punto.setTituloAgrupacion(pomsFromGrupoInformacionRequerida.getDescripcion());
                    punto.setUserId(userId);
                    punto.setCampaniaId(layerCampaniaId);
                    punto.setProductorId(layerProductorId);
                    punto.setCampoId(layerCampoId);
                    punto.setLoteId(layerLoteId);
                    punto.setInd_Tipo("M");
                    punto.setOrigenPunto("PLATAFORMA"); //es de plataforma
                    punto.setEstado("ORIGINAL_PLATAFORMA");
                    // The creation timestamp uses the device's local time and default locale.
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date dt = new Date();
                    punto.setFecAlta(df.format(dt));

                    // A group that carries a yield-estimation id marks its point as a yield
                    // estimate.
                    if (pomsFromGrupoInformacionRequerida.getIdEstimationYield() != null) {
                        punto.setIsEstimacionDeRendimiento(true);
                    }

                    // The last fix held by LayerProfileActivity becomes the modification
                    // coordinates while the original latitude and longitude are "0.0"; without a
                    // fix these fields stay unset.
                    if (LayerProfileActivity.mLocation != null) {
                        punto.setLatitud("0.0");
                        punto.setLongitud("0.0");
                        punto.setLatModificacion(String.valueOf(LayerProfileActivity.mLocation.getLatitude()));
                        punto.setLongModificacion(String.valueOf(LayerProfileActivity.mLocation.getLongitude()));
                        punto.setCoordenada(new Coordenada(LayerProfileActivity.mLocation.getLatitude(), LayerProfileActivity.mLocation.getLongitude()));
                    }

                    PuntoMonitoreoExtended puntoMonitoreoExtended = new PuntoMonitoreoExtended(punto);
                    puntoMonitoreoExtended.setIdGrupoTemplate(pomsFromGrupoInformacionRequerida.getId());

                    // Yield-estimate points are kept only when at least one green-index item is
                    // selected; a count of 0 drops them.
                    if (!puntoMonitoreoExtended.isEstimacionDeRendimiento()) {
                        mPomsFromGrupo.add(puntoMonitoreoExtended);
                    } else if (puntoMonitoreoExtended.isEstimacionDeRendimiento() && mIndiceVerdeSelectedCount != 0) {
                        mPomsFromGrupo.add(puntoMonitoreoExtended);
                    }

                }
            }

            ViewPager viewPager = (ViewPager) findViewById(R.id.pager);

            // With no points there is nothing to show, so a toast explains it and the activity
            // finishes without building the pager.
            if (mPomsFromGrupo == null || mPomsFromGrupo.size() == 0) {
                Toasty.info(this, "No hay puntos de monitoreo cargados para este lote", Toast.LENGTH_SHORT).show();
                this.finish();
            } else {

                ArrayList<PuntoMonitoreoExtended> puntos = createFilteredPomList(mPomsFromGrupo, dbHelper);

                ArrayList<PuntoMonitoreoExtended> pomsFiltradosDirigidos = createFilteredDirigidosPomList(mPomsFromGrupo);

                // Page 0 shows the directed rows and page 1 the general rows, in the order getItem
                // hands them out.
                mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager(),
                        userId,
                        layerTipoId,
                        layerImageCampaniaId,
                        createListFromArray(puntos),
                        createListFromArray(pomsFiltradosDirigidos),
                        mIndiceVerdeSelectedCount,
                        getApplicationContext());

                viewPager.setAdapter(mAppSectionsPagerAdapter);

                TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
                tabLayout.setupWithViewPager(viewPager, true);

                TabLayout.Tab firstTab = tabLayout.getTabAt(0);

                // When there are no directed points the first tab's view is hidden, the general
                // tab is selected, and swiping is blocked so the hidden page can't be reached by
                // dragging.
                if (pomsFiltradosDirigidos.size() == 0 && firstTab != null) {
                    ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
                    vg.getChildAt(0).setVisibility(View.GONE);
                    tabLayout.getTabAt(1).select();

                    // sin dirigidos se bloquea el deslizamiento entre pestañas
                    viewPager.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent touchevent) {
                            // Returning true consumes every touch, so the ViewPager never receives
                            // a swipe; the tab shown is the one selected in code just before.
                            return true;
                        }
                    });
                }
            }
        } catch (Exception ex) {

            // Any failure while loading is logged and the screen closes; the finally block still
            // closes the helper.
            Log.e(TAG, "Error al cargar los puntos de monitoreo", ex);
            this.finish();

        } finally {
            dbHelper.close();
        }
    }

    /**
     * Builds the general tab's list. A point is kept when it has origin PLATAFORMA with a template
     * id above 0, or template id 0 and a state other than ELIMINADO_PLATAFORMA. Every point built
     * in onCreate has origin PLATAFORMA and state ORIGINAL_PLATAFORMA, so a group id of 7 or 0 is
     * kept and a negative one is dropped.
     */
    private ArrayList<PuntoMonitoreoExtended> createFilteredPomList(ArrayList<PuntoMonitoreoExtended> pomsFromGrupoInformacionRequeridas, PumaDBHelper dbHelper) {
        ArrayList<PuntoMonitoreoExtended> puntos = new ArrayList<>();

        for (PuntoMonitoreoExtended pgir : pomsFromGrupoInformacionRequeridas) {

            boolean incluir = false;
            pgir.setRelevadoEnDevice(false);

            // One query per point fetches the points already recorded for its producer, field, lot
            // and campaign.
            ArrayList<PuntoMonitoreoExtended> poms = dbHelper.buscarPOMsRelevadosxLote(pgir.getProductorId(),
                    pgir.getCampoId(), pgir.getLoteId(), pgir.getCampaniaId());
            //Si tiene origen PLATAFORMA y el id_grupo_template > 0 se incluye
            boolean esDePlataforma = pgir.getOrigenPunto().equals("PLATAFORMA") && pgir.getIdGrupoTemplate() > 0;
            if (!pgir.getOrigenPunto().equals("DIRIGIDO_PLATAFORMA") || pgir.getIdGrupoTemplate() <= 0
                    || pgir.getEstado().equals("ELIMINADO_PLATAFORMA")) {
                incluir = esDePlataforma;
            }

            //ahora veo si esta agrupacion ya existe en el movil
            if (poms != null) {
                for (PuntoMonitoreoExtended p : poms) {

                    // A stored point counts as the same grouping only when grouping title, title
                    // and description all match; the match sets relevadoEnDevice but does not
                    // change inclusion here.
                    if (p.getTituloAgrupacion().equals(pgir.getTituloAgrupacion()) &&
                            p.getTitulo().equals(pgir.getTitulo()) &&
                            p.getDescripcion().equals(pgir.getDescripcion())) {
                        pgir.setRelevadoEnDevice(true);
                        break;
                    }
                }
            }

            // Template id 0 includes the point regardless of origin, unless the platform marked it
            // deleted.
            if (pgir.getIdGrupoTemplate() == 0 && !pgir.getEstado().equals("ELIMINADO_PLATAFORMA")) {
                incluir = true;
            }

            if (incluir) {
                puntos.add(pgir);
            }

        }
        return puntos;
    }

    /**
     * Collapses points into selection rows, one per run of equal grouping titles. Only the
     * previous title is compared, so titles A, A, B, A give rows A, B, A, and each A row collects
     * all three A points because the inner loop scans the whole list.
     */
    private ArrayList<PointSelectionRow> createListFromArray(ArrayList<PuntoMonitoreoExtended> puntosParaMostrar) {

        ArrayList<PointSelectionRow> puntosComoRows = new ArrayList<>();

        String ultimaAgrupacion = "";

        if (puntosParaMostrar != null) {
            for (PuntoMonitoreo p : puntosParaMostrar) {
                if (!p.getTituloAgrupacion().equals(ultimaAgrupacion)) {
                    ultimaAgrupacion = p.getTituloAgrupacion();
                    PointSelectionRow row = new PointSelectionRow();
                    row.setTituloAgrupacion(p.getTituloAgrupacion());

                    // A null filter list leaves every row unchecked.
                    if (mselectedPoints != null && mselectedPoints.contains(p.getTituloAgrupacion())) {
                        row.setChecked(true);
                    } else {
                        row.setChecked(false);
                    }

                    // The directed flag comes from the first point of each run.
                    if(p.getOrigenPunto().equals("DIRIGIDO_PLATAFORMA")){
                        row.setEsDirigido(true);
                    }

                    //buscar todos los puntos de esta agrupacion y agregarlos ala agrupacion
                    for (PuntoMonitoreoExtended xP : puntosParaMostrar) {
                        if (xP.getTituloAgrupacion().equals(p.getTituloAgrupacion())) {
                            row.getPomsAsociados().add(xP);
                        }
                    }
                    // fin todos los puntos de esta agrupacion y agregarlos ala agrupacion

                    puntosComoRows.add(row);
                }
            }
        }
        return puntosComoRows;
    }

    /**
     * Builds the directed tab's list from mPomsFromGrupo. A point is kept when it is a non-deleted
     * DIRIGIDO_PLATAFORMA point with a template id above 0, when a matching point is already
     * stored on the device, or when its template id is 0 and it isn't deleted. A generated group
     * with id 7 and no stored match goes only to the general tab; once the device holds a point
     * with the same grouping, title "1" and description, it shows in both.
     */
    private ArrayList<PuntoMonitoreoExtended> createFilteredDirigidosPomList(ArrayList<PuntoMonitoreoExtended> pomsFromGrupoInformacionRequeridas) {
        ArrayList<PuntoMonitoreoExtended> puntosDirigidos = new ArrayList<>();

        for (PuntoMonitoreoExtended pgir : mPomsFromGrupo) {

            // The flag is reset and recomputed on the same objects the general filter already
            // marked; both passes use the same query and match, so the final value agrees with the
            // first pass.
            pgir.setRelevadoEnDevice(false);
            boolean esDirigido = false;

            // Each point opens and closes its own helper on the application context, independent
            // of the helper onCreate closes in its finally block.
            PumaDBHelper dbHelper = new PumaDBHelper(getApplicationContext());
            ArrayList<PuntoMonitoreoExtended> poms = dbHelper.buscarPOMsRelevadosxLote(pgir.getProductorId(),
                    pgir.getCampoId(), pgir.getLoteId(), pgir.getCampaniaId());
            dbHelper.close();
            if (pgir.getOrigenPunto().equals("PLATAFORMA") && pgir.getIdGrupoTemplate() > 0) {

            }

            if (pgir.getOrigenPunto().equals("DIRIGIDO_PLATAFORMA") &&
                    pgir.getIdGrupoTemplate() > 0 && !pgir.getEstado().equals("ELIMINADO_PLATAFORMA")) {
                esDirigido = true;
            }

            //ahora veo si esta agrupacion ya existe en el movil
            if (poms != null) {
                for (PuntoMonitoreoExtended pm : poms) {

                    if (pm.getTituloAgrupacion().equals(pgir.getTituloAgrupacion()) &&
                            pm.getTitulo().equals(pgir.getTitulo()) &&
                            pm.getDescripcion().equals(pgir.getDescripcion())) {
                        pgir.setRelevadoEnDevice(true);
                        esDirigido = true;
                        break;
                    }
                }
            }

            if (pgir.getIdGrupoTemplate() == 0 && !pgir.getEstado().equals("ELIMINADO_PLATAFORMA")) {
                esDirigido = true;
            }

            if (esDirigido) {
                puntosDirigidos.add(pgir);
            }

        }
        return puntosDirigidos;
    }

    /**
     * Serves the two fixed pages. The row lists sit in static fields, so each new adapter replaces
     * the lists that every instance hands to its fragments.
     */
    static class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        private final Context mContext;
        private final int mUserId;
        private final int mLayerTipoId;
        private final int mLayerImageCampaniaId;
        private final int mIndiceVerdeSelectedCount;
        private static ArrayList<PointSelectionRow> puntos;
        private static ArrayList<PointSelectionRow> puntosDirigidos;

        AppSectionsPagerAdapter(FragmentManager fm, int userId, int layerTipoId,
                                int layerTipoIndiceVerdeId,
                                ArrayList<PointSelectionRow> puntosMonitoreo,
                                ArrayList<PointSelectionRow> puntosDirigidos,
                                int indiceVerdeSelectedCount,
                                Context ctx) {
            super(fm);
            mUserId = userId;
            mLayerTipoId = layerTipoId;
            // onCreate passes layerImageCampaniaId here, so fragments receive the image campaign
            // id under the image campaign key.
            mLayerImageCampaniaId = layerTipoIndiceVerdeId;
            puntos = puntosMonitoreo;
            AppSectionsPagerAdapter.puntosDirigidos = puntosDirigidos;
            mContext = ctx;
            mIndiceVerdeSelectedCount = indiceVerdeSelectedCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // Defers to FragmentPagerAdapter, which reports existing pages as unchanged, so
            // notifyDataSetChanged does not rebuild them.
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int i) {

            LaunchpadSectionFragment launchpadSectionFragment;

            Bundle args = new Bundle();

            switch (i) {
                case 0:

                    args.putSerializable("mPuntosDeMonitoreo", puntosDirigidos);

                    args.putInt("mUserId", mUserId);
                    args.putInt("mLayerTipoId", mLayerTipoId);
                    args.putInt("mLayerImageCampaniaId", mLayerImageCampaniaId);
                    args.putInt("indiceVerdeSelectedCount", mIndiceVerdeSelectedCount);
                    launchpadSectionFragment = new LaunchpadSectionFragment();
                    launchpadSectionFragment.setArguments(args);
                    return launchpadSectionFragment;
                default:
                    args = new Bundle();

                    args.putSerializable("mPuntosDeMonitoreo", puntos);

                    args.putInt("mUserId", mUserId);
                    args.putInt("mLayerTipoId", mLayerTipoId);
                    args.putInt("mLayerImageCampaniaId", mLayerImageCampaniaId);
                    args.putInt("indiceVerdeSelectedCount", mIndiceVerdeSelectedCount);
                    launchpadSectionFragment = new LaunchpadSectionFragment();
                    launchpadSectionFragment.setArguments(args);
                    return launchpadSectionFragment;
            }
        }

        @Override
        public int getCount() {
            // Must stay at 2: onCreate selects tab index 1 when it hides the directed tab.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Monitoreos Dirigidos";
                default:
                    return "Monitoreos";
            }
        }
    }

    /**
     * The framework recreates fragments through this public no-argument constructor, which is why
     * the data arrives through arguments and static fields.
     */
    public static class LaunchpadSectionFragment extends Fragment {

        public LaunchpadSectionFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.pom_dirigidos_tab_fragment, container, false);
            // Both pages use the same layout and list view; only the rows in the arguments differ.
            ListView lst = (ListView) rootView.findViewById(R.id.lstPuntosDirigidos);

            int userId = getArguments().getInt("mUserId");

            Layer mLayer = (Layer) getArguments().get("mLayer");
            int mLayerTipoId = getArguments().getInt("mLayerTipoId");
            int mLayerImageCampaniaId = getArguments().getInt("mLayerImageCampaniaId");
            int indiceVerdeSelectedCount = getArguments().getInt("indiceVerdeSelectedCount");

            ArrayList<PointSelectionRow> puntos = (ArrayList<PointSelectionRow>) getArguments().getSerializable("mPuntosDeMonitoreo");

            // The adapter mixes per-page arguments with the outer class's static layerTipo,
            // layerCampaniaId and mLayerUuid, which onCreate set before the pager was attached.
            POMListSelectionAdapter mAdapterD = new POMListSelectionAdapter(getActivity(), puntos,
                    layerTipo, mLayerTipoId, layerCampaniaId,
                    mLayerImageCampaniaId,
                    userId, mLayerUuid,
                    indiceVerdeSelectedCount);

            lst.setAdapter(mAdapterD);

            return rootView;
        }
    }


    /**
     * Returns the chosen grouping titles as RESULT_OK under FILTROS_MONITOREOS, the same key
     * onCreate reads its preselected titles from, then closes the screen.
     */
    public void SaveFilters(ArrayList<String> filters) {

        Intent returnIntent = new Intent();

        Bundle extras = new Bundle();
        extras.putStringArrayList("FILTROS_MONITOREOS", filters);

        returnIntent.putExtras(extras);
        setResult(Activity.RESULT_OK,
                returnIntent);

        finish();
    }

    @Override
    protected void onResume() {
        PumaDBHelper dbHelper = new PumaDBHelper(this);

        dbHelper.close();

        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground stops the shared location updates, but only when the global
        // manager reports it has started.
        if (PumaGlobalLocationManager.getInstance().IsStarted()) {
            PumaGlobalLocationManager.getInstance().stopUpdatingLocation();
        }
        active = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys mirror those onCreate reads from a saved bundle; the generated points go under
        // PUNTOS_MONITOREO_EXTENDED, while onCreate still rebuilds the groups from the database.
        outState.putSerializable("PUNTOS_MONITOREO_EXTENDED", mPomsFromGrupo);
        outState.putSerializable("FILTROS_MONITOREOS", mselectedPoints);
        outState.putInt("CLIENT_WIDTH", mClientWidth);
        outState.putInt("CLIENT_HEIGHT", mClientHeight);
        // Stored, but onCreate derives the image campaign id from LAYER_CAMPANIA_ID again.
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
     * Runs after onStart, so it overwrites fields that onCreate already set from the same bundle;
     * the pager already exists, so these values affect later saves and calls, not the rows shown.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        try {
            mPomsFromGrupo = (ArrayList<PuntoMonitoreoExtended>) savedInstanceState.getSerializable("PUNTOS_MONITOREO_EXTENDED");
            mselectedPoints = (ArrayList<String>) savedInstanceState.getSerializable("FILTROS_MONITOREOS");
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
            // A failed restore is only logged; the values read before the failure stay in place.
            Log.e(TAG, ex.getLocalizedMessage());
        }
    }
}
