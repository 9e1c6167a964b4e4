/*
 * Lists the monitoring points of a lot in two tabs, one for directed points and one general, as
 * selection rows grouped by grouping title and checked from an earlier choice. onCreate reads the
 * points and layer values from the launching intent or from saved state. It then drops or marks
 * points that share a group template, splits the result with two filters, and turns each filtered
 * list into grouped rows. Both row lists go to a two-page pager adapter, and each page is a
 * LaunchpadSectionFragment that binds its rows to POMListSelectionAdapter. SaveFilters returns the
 * chosen grouping titles to the caller as the activity result.
 */
package com.selnorio.android.puma.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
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
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.PointSelectionRow;
import com.selnorio.android.puma.model.PuntoMonitoreo;
import com.selnorio.android.puma.model.PuntoMonitoreoExtended;
import com.selnorio.android.ubicacion.PumaGlobalLocationManager;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PomTabListSelectionDirigidosActivity extends AppCompatActivity {

    private static final String TAG = "puma";
    private ArrayList<PuntoMonitoreoExtended> mPomsExistentes;
    private ArrayList<PuntoMonitoreoExtended> mPomsFromGrupo;
    /**
     * Grouping titles already chosen; a row whose title is here starts checked.
     * Bundle.getStringArrayList returns null when the key is missing, so this can become null, and
     * createListFromArray checks for that.
     */
    private ArrayList<String> mselectedPoints = new ArrayList<>();
    private int mClientWidth = 0;
    private int mClientHeight = 0;
    /**
     * These layer values are static and outlive this instance. LaunchpadSectionFragment reads
     * layerTipo, layerCampaniaId and mLayerUuid from here. When onCreate gets an empty bundle they
     * keep whatever an earlier instance stored.
     */
    private static int layerImageCampaniaId;
    private static int layerTipoId;
    private static int userId;
    private static int layerCampoId;
    private static int layerLoteId;
    private static String layerTipo = "";
    private static int layerCampaniaId;
    private static int layerProductorId;
    private static String mLayerUuid;
    private int mIndiceVerdeSelectedCount;

    public static Location mLocation;

    /**
     * Set true in onStart and false in onStop; being static, it is shared by all instances.
     */
    public static boolean active = false;

    private AppSectionsPagerAdapter mAppSectionsPagerAdapter;

    private Timer timer;
    private TimerTask timerTask;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poms_tab_layout);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.drawable.icon24);
        }

        Bundle extras;
        // On recreation the saved state replaces the intent extras. It carries the same keys,
        // written by onSaveInstanceState, with the point list already grouped.
        if (savedInstanceState != null) {
            extras = savedInstanceState;
        } else {
            extras = getIntent().getExtras();
        }

        if (!extras.isEmpty()) {
            mPomsExistentes = (ArrayList<PuntoMonitoreoExtended>) extras.getSerializable("PUNTOS_MONITOREO_EXTENDED");
            mselectedPoints = extras.getStringArrayList("FILTROS_MONITOREOS");
            mIndiceVerdeSelectedCount = extras.getInt("INDICE_VERDE_COUNT");
            layerCampoId =  extras.getInt("LAYER_CAMPO_ID");
            layerLoteId =  extras.getInt("LAYER_LOTE_ID");

            layerTipo = extras.getString("LAYER_TIPO");
            layerTipoId = extras.getInt("LAYER_TIPO_ID", 0);
            layerCampaniaId = extras.getInt("LAYER_CAMPANIA_ID");
            // Non-positive campaign ids collapse to 0, so -1 gives 0 while 12 stays 12.
            layerImageCampaniaId = layerCampaniaId <= 0 ? 0 : layerCampaniaId;
            userId = extras.getInt("CURRENT_USER_ID");
            layerProductorId = extras.getInt("LAYER_PRODUCTOR_ID");
            mLayerUuid = extras.getString("LAYER_UUID");
        }

        // These are read outside the isEmpty check; getInt returns 0 for a missing key.
        mClientWidth = extras.getInt("CLIENT_WIDTH");
        mClientHeight = extras.getInt("CLIENT_HEIGHT");

        PumaDBHelper helper = new PumaDBHelper(this);
        ArrayList<PuntoMonitoreoExtended> mPomsExtendedFiltrados;

        try {

            mPomsFromGrupo = new ArrayList<>();
            ArrayList<PuntoMonitoreoExtended> mPomsExtended = mPomsExistentes;
            //chequeo si hay que "eliminar" algun punto que tenga padre
            if(mPomsExtended != null) {
                // Keeps every point with template 0 and every DIRIGIDO_PLATAFORMA point. Any other
                // templated point is kept, marked ELIMINADO_PLATAFORMA, only when no point kept so
                // far shares its template id; otherwise it is dropped. Order matters: for template
                // 7 listed as [PLATAFORMA, DIRIGIDO_PLATAFORMA], the platform point stays as
                // eliminated. Reversed, it is dropped, and a second PLATAFORMA point with template
                // 7 is always dropped.
                for (PuntoMonitoreoExtended pom : mPomsExtended) {
                    if (pom.getIdGrupoTemplate() == 0) {
                        mPomsFromGrupo.add(pom);

                    } else {
                        if (pom.getOrigenPunto().equals("DIRIGIDO_PLATAFORMA")) {
                            mPomsFromGrupo.add(pom);

                        } else {
                            boolean pomHijoExiste = false;
                            for (PuntoMonitoreoExtended pomPadre : mPomsFromGrupo) {
                                if (pom.getIdGrupoTemplate() == pomPadre.getIdGrupoTemplate()) {
                                    pomHijoExiste = true;
                                }
                            }

                            if (!pomHijoExiste) {
                                pom.setEstado("ELIMINADO_PLATAFORMA");
                                mPomsFromGrupo.add(pom);
                            }
                        }
                    }
                }
            }

            ViewPager mViewPager = findViewById(R.id.pager);

            // Both filters read this same grouped list, so a point can land in both tabs, for
            // example a template-0 point not marked eliminated.
            if (mPomsFromGrupo != null && mPomsFromGrupo.size() != 0) {
                mPomsExtendedFiltrados = createFilteredPomList(mPomsFromGrupo, helper);
                ArrayList<PuntoMonitoreoExtended> puntosDirigidosFiltrados = createFilteredDirigidosPomList(mPomsFromGrupo);

                // Tab 0 shows the directed rows and tab 1 the general rows, following getItem.
                mAppSectionsPagerAdapter =
                        new AppSectionsPagerAdapter(getSupportFragmentManager(), userId, layerTipoId, layerImageCampaniaId, createListFromArray(mPomsExtendedFiltrados), createListFromArray(puntosDirigidosFiltrados), mIndiceVerdeSelectedCount, getApplicationContext());

                mViewPager.setAdapter(mAppSectionsPagerAdapter);

                TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
                tabLayout.setupWithViewPager(mViewPager, true);
                TabLayout.Tab tab = tabLayout.getTabAt(0);

                // With no directed rows, the first tab's view is hidden inside TabLayout's own
                // strip (child 0 of child 0) and the second tab is selected. The pager then
                // consumes every touch, so swiping cannot bring the hidden page back.
                if(puntosDirigidosFiltrados.size() == 0 && tab != null) {
                    ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
                    View vgTab = vg.getChildAt(0);
                    vgTab.setVisibility(View.GONE);
                    tabLayout.getTabAt(1).select();
                    mViewPager.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }

                    });
                }

            } else {
                // An empty grouped list, including one from missing points, ends the screen at
                // once with a notice.
                Toasty.info(this, "No hay puntos de monitoreo dirigidos cargados para este lote", Toast.LENGTH_SHORT).show();
                finish();
            }

        } catch (Exception ex) {
            // Any failure while building the lists finishes the activity, and the finally closes
            // the helper in every case.
            Log.e(TAG, "Error al cargar los puntos de monitoreo", ex);
            finish();
        } finally {
            helper.close();
        }

    }

    /**
     * Builds the general tab's list. It keeps PLATAFORMA points with a template above 0,
     * eliminated or not, plus template-0 points not marked ELIMINADO_PLATAFORMA; templated
     * DIRIGIDO_PLATAFORMA points are left out. It also resets each point's relevadoEnDevice flag
     * and sets it from the database, though that flag does not affect inclusion here. The query
     * runs once per point.
     */
    private ArrayList<PuntoMonitoreoExtended> createFilteredPomList(ArrayList<PuntoMonitoreoExtended> mPomsExtended, PumaDBHelper dbHelper) {

        ArrayList<PuntoMonitoreoExtended> lstFiltro = new ArrayList<>();

        for (PuntoMonitoreoExtended pom : mPomsExtended) {
            boolean esPOMHijo = false;

            pom.setRelevadoEnDevice(false);

            ArrayList<PuntoMonitoreoExtended> pomsRelevadosEnDevice = dbHelper.buscarPOMsRelevadosxLote(pom.getProductorId(), pom.getCampoId(), pom.getLoteId(), pom.getCampaniaId());


            if (pom.getOrigenPunto().equals("PLATAFORMA") && pom.getIdGrupoTemplate() > 0) {
                esPOMHijo = true;
            }

            if (pom.getOrigenPunto().equals("DIRIGIDO_PLATAFORMA") && pom.getIdGrupoTemplate() > 0 && !pom.getEstado().equals("ELIMINADO_PLATAFORMA")) {
                esPOMHijo = false;
            }

            if (pomsRelevadosEnDevice != null) {

                for (PuntoMonitoreoExtended pomRelev : pomsRelevadosEnDevice) {

                    // The query already fixes productor, campo, lote and campaign, so a match also
                    // needs equal grouping title, title and description.
                    if(pomRelev.getTituloAgrupacion().equals(pom.getTituloAgrupacion()) && pomRelev.getTitulo().equals(pom.getTitulo()) && pomRelev.getDescripcion().equals(pom.getDescripcion())){
                        pom.setRelevadoEnDevice(true);
                        break;
                    }
                }

            }

            // This check runs last and can only switch inclusion on.
            if(pom.getIdGrupoTemplate() == 0 && !pom.getEstado().equals("ELIMINADO_PLATAFORMA")){
                esPOMHijo = true;
            }

            if (esPOMHijo ) {
                lstFiltro.add(pom);
            }
        }

        return lstFiltro;
    }

    /**
     * Turns points into one selection row per grouping title. A row starts each time a point's
     * title differs from the previous point's, then gathers every point with that title from the
     * whole list; titles A, A, B give row A with 2 points and row B with 1. A row is marked
     * directed when the first point of its title is DIRIGIDO_PLATAFORMA. A null list gives an
     * empty result.
     */
    private ArrayList<PointSelectionRow> createListFromArray(ArrayList<PuntoMonitoreoExtended> points) {

        ArrayList<PointSelectionRow> mSelectedPoints = new ArrayList<>();
        String tituloGrupo = "";
        if(points != null) {
            for (PuntoMonitoreo puntoS : points) {
                if (!puntoS.getTituloAgrupacion().equals(tituloGrupo)) {
                    tituloGrupo = puntoS.getTituloAgrupacion();
                    PointSelectionRow row = new PointSelectionRow();
                    row.setTituloAgrupacion(puntoS.getTituloAgrupacion());
                    if (mselectedPoints != null &&
                            mselectedPoints.contains(puntoS.getTituloAgrupacion())) {
                        row.setChecked(true);
                    } else {
                        row.setChecked(false);
                    }
                    if (puntoS.getOrigenPunto().equals("DIRIGIDO_PLATAFORMA")) {
                        row.setEsDirigido(true);
                    }

                    for (PuntoMonitoreoExtended pom : points) {
                        if (pom.getTituloAgrupacion().equals(puntoS.getTituloAgrupacion())) {
                            row.getPomsAsociados().add(pom);
                        }
                    }

                    mSelectedPoints.add(row);
                }

            }
        }
        return mSelectedPoints;
    }

    /**
     * Builds the directed tab's list by walking mPomsFromGrupo with its own helper, which is
     * closed at the end. A point is kept if it is a templated, non-eliminated DIRIGIDO_PLATAFORMA
     * point, if it matches a surveyed point in the database, or if it has template 0 and is not
     * eliminated. So a PLATAFORMA point with template 5 shows here only once it has been surveyed
     * on this device.
     */
    private ArrayList<PuntoMonitoreoExtended> createFilteredDirigidosPomList(ArrayList<PuntoMonitoreoExtended> mPomsExtended) {

        ArrayList<PuntoMonitoreoExtended> lstFiltro = new ArrayList<>();
        PumaDBHelper dbHelper = new PumaDBHelper(getApplicationContext());

        for (PuntoMonitoreoExtended pom : mPomsFromGrupo) {
            boolean esPOMvalido = false;

            pom.setRelevadoEnDevice(false);

            ArrayList<PuntoMonitoreoExtended> pomsRelevadosEnDevice = dbHelper.buscarPOMsRelevadosxLote(pom.getProductorId(), pom.getCampoId(), pom.getLoteId(), pom.getCampaniaId());

            if (pom.getOrigenPunto().equals("PLATAFORMA") && pom.getIdGrupoTemplate() > 0) {
                esPOMvalido = false;
            }

            if (pom.getOrigenPunto().equals("DIRIGIDO_PLATAFORMA") && pom.getIdGrupoTemplate() > 0 && !pom.getEstado().equals("ELIMINADO_PLATAFORMA") ) {
                esPOMvalido = true;
            }

            if (pomsRelevadosEnDevice != null) {

                for (PuntoMonitoreoExtended pomRelev : pomsRelevadosEnDevice) {

                    // Unlike in createFilteredPomList, a surveyed match here also makes the point
                    // valid. Both filters set relevadoEnDevice on the same objects with the same
                    // test, so the flag ends up identical either way.
                    if(pomRelev.getTituloAgrupacion().equals(pom.getTituloAgrupacion()) && pomRelev.getTitulo().equals(pom.getTitulo()) && pomRelev.getDescripcion().equals(pom.getDescripcion())){
                        pom.setRelevadoEnDevice(true);
                        esPOMvalido = true;

                        break;
                    }
                }

            }

            if(pom.getIdGrupoTemplate() == 0 && !pom.getEstado().equals("ELIMINADO_PLATAFORMA")){
                esPOMvalido = true;
            }

            if (esPOMvalido ) {
                lstFiltro.add(pom);
            }
        }

        dbHelper.close();

        return lstFiltro;
    }

    /**
     * Returns the chosen titles with RESULT_OK under FILTROS_MONITOREOS, the key onCreate reads
     * the earlier choice from, and closes the screen.
     */
    public void SaveFilters(ArrayList<String> selectedPoints) {
        Intent returnIntent = new Intent();

        Bundle extras = new Bundle();

        extras.putStringArrayList("FILTROS_MONITOREOS", selectedPoints);

        returnIntent.putExtras(extras);
        setResult(Activity.RESULT_OK, returnIntent);

        finish();
    }

    @Override
    protected void onResume() {

        new PumaDBHelper(this).close();

        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    protected void onStop() {
        // Leaving the screen clears active and stops the global location manager's updates when
        // that manager reports it has started.
        super.onStop();

        if (PumaGlobalLocationManager.getInstance().IsStarted()) {
            PumaGlobalLocationManager.getInstance().stopUpdatingLocation();
        }

        active = false;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the grouped list rather than the received one under the intent's key. On
        // recreation onCreate therefore runs the grouping again over points that may already be
        // marked ELIMINADO_PLATAFORMA.
        outState.putSerializable("PUNTOS_MONITOREO_EXTENDED", mPomsFromGrupo);
        outState.putSerializable("FILTROS_MONITOREOS", mselectedPoints);
        outState.putInt ("CLIENT_WIDTH", mClientWidth);
        outState.putInt ("CLIENT_HEIGHT", mClientHeight);
        // onCreate derives this again from LAYER_CAMPANIA_ID; only onRestoreInstanceState reads it
        // back.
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

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate has already built the pager from the same bundle, so these
        // assignments only overwrite fields and do not rebuild any rows.
        super.onRestoreInstanceState(savedInstanceState);

        try{
            mPomsFromGrupo =(ArrayList<PuntoMonitoreoExtended>) savedInstanceState.getSerializable("PUNTOS_MONITOREO_EXTENDED");
            mselectedPoints = (ArrayList<String>) savedInstanceState.getSerializable("FILTROS_MONITOREOS");
             mClientWidth=savedInstanceState.getInt("CLIENT_WIDTH");
             mClientHeight=savedInstanceState.getInt("CLIENT_HEIGHT");
             mClientWidth=savedInstanceState.getInt("CLIENT_WIDTH");
            layerImageCampaniaId = savedInstanceState.getInt("LAYER_IMAGE_CAMPANIA_ID");
            layerTipo = savedInstanceState.getString("LAYER_TIPO");
            layerTipoId = savedInstanceState.getInt("LAYER_TIPO_ID");
            userId = savedInstanceState.getInt("CURRENT_USER_ID");
            layerCampoId = savedInstanceState.getInt("LAYER_CAMPO_ID");
            layerLoteId = savedInstanceState.getInt("LAYER_LOTE_ID");
            layerCampaniaId= savedInstanceState.getInt("LAYER_CAMPANIA_ID");
            layerProductorId= savedInstanceState.getInt("LAYER_PRODUCTOR_ID");
            mLayerUuid = savedInstanceState.getString("LAYER_UUID");
            mIndiceVerdeSelectedCount =  savedInstanceState.getInt("INDICE_VERDE_COUNT");


        }
        catch(Exception ex){
            // A failed read is only logged; fields already set keep their values.
            Log.e(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Inflates one list page and binds its rows to POMListSelectionAdapter. The rows and several
     * ids come from the arguments set in getItem. layerTipo, layerCampaniaId and mLayerUuid come
     * from the activity's static fields, so they hold whatever onCreate last stored.
     */
    public static class LaunchpadSectionFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.pom_dirigidos_tab_fragment, container, false);
            ListView lstPuntosDirigidos = (ListView) rootView.findViewById(R.id.lstPuntosDirigidos);

            int mUserId = getArguments().getInt("mUserId");
            Layer mLayer = (Layer)getArguments().get("mLayer");
            int mLayerTipoId = getArguments().getInt("mLayerTipoId");
            int mLayerImageCampaniaId=getArguments().getInt("mLayerImageCampaniaId");
            int mindiceVerdecount=getArguments().getInt("indiceVerdeSelectedCount");
            ArrayList<PointSelectionRow> mPoints = (ArrayList<PointSelectionRow>) getArguments().getSerializable("mPuntosDeMonitoreo");

            POMListSelectionAdapter adapter = new POMListSelectionAdapter(getActivity(), mPoints, layerTipo, mLayerTipoId, layerCampaniaId,  mLayerImageCampaniaId, mUserId, mLayerUuid, mindiceVerdecount);
            lstPuntosDirigidos.setAdapter(adapter);

            return rootView;
        }
    }

    /**
     * The two row lists are static, so building a new adapter replaces the lists that every
     * instance hands out. Position 0 gets puntosDirigidos and every other position gets puntos;
     * both pages share one title.
     */
    static class AppSectionsPagerAdapter extends FragmentPagerAdapter {
        private final Context mContext;
        private final int mUserId;
        private final int mLayerTipoId;
        private final int mLayerImageCampaniaId;
        private final int mIndiceVerdeSelectedCount;
        private static ArrayList<PointSelectionRow> puntos;
        private static ArrayList<PointSelectionRow> puntosDirigidos;

        AppSectionsPagerAdapter(FragmentManager fm, int mUserId, int mLayerTipoId, int mLayerImageCampaniaId, ArrayList<PointSelectionRow> points, ArrayList<PointSelectionRow> dirigidos,int indiceVerdeSelectedCount, Context context){
            super(fm);
            this.mUserId = mUserId;
            this.mLayerTipoId = mLayerTipoId;
            this.mLayerImageCampaniaId = mLayerImageCampaniaId;
            puntos = points;
            puntosDirigidos = dirigidos;
            mContext = context;
            mIndiceVerdeSelectedCount = indiceVerdeSelectedCount;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int i) {

            // Each call puts the current static list into a new fragment's arguments; both pages
            // receive the same ints.
            if (i == 0) {
                Bundle args = new Bundle();
                args.putSerializable("mPuntosDeMonitoreo", puntosDirigidos);
                args.putInt("mUserId", mUserId);
                args.putInt("mLayerTipoId", mLayerTipoId);
                args.putInt("mLayerImageCampaniaId", mLayerImageCampaniaId);
                args.putInt("indiceVerdeSelectedCount", mIndiceVerdeSelectedCount);
                PomTabListSelectionDirigidosActivity.LaunchpadSectionFragment fragment = new PomTabListSelectionDirigidosActivity.LaunchpadSectionFragment();
                fragment.setArguments(args);
                return fragment;
            }
            else {
                Bundle args2 = new Bundle();
                args2.putSerializable("mPuntosDeMonitoreo", puntos);
                args2.putInt("mUserId", mUserId);
                args2.putInt("mLayerTipoId", mLayerTipoId);
                args2.putInt("mLayerImageCampaniaId", mLayerImageCampaniaId);
                args2.putInt("indiceVerdeSelectedCount", mIndiceVerdeSelectedCount);
                PomTabListSelectionDirigidosActivity.LaunchpadSectionFragment fragment = new PomTabListSelectionDirigidosActivity.LaunchpadSectionFragment();
                fragment.setArguments(args2);
                return fragment;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Monitoreos";
        }
    }
}
