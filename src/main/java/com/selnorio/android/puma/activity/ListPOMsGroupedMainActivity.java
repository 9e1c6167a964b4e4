/*
 * Shows the monitoring points of one producer, field, lot and campaign in four tabs: the full
 * list, the last month, the last seven days, and a pending list. onCreate reads the lot keys from
 * saved state or the launching intent and loads the surveyed points from the database. It adds one
 * entry for each point of every newer monitoring record, then builds a pending list of
 * platform-origin local points that have no survey history. Both lists go to
 * AppSectionsPagerAdapter, whose getItem packs them with a date cutoff into the arguments of each
 * LaunchpadSectionFragment, and that fragment feeds an expandable list adapter. The activity and
 * the adapter keep the lists in static fields, and onActivityResult refills the adapter's pending
 * list in place and then calls notifyDataSetChanged so the tabs are redrawn.
 */
package com.selnorio.android.puma.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selnorio.android.R;
import com.selnorio.android.puma.activity.adapters.PomsByDateExpandableListAdapter;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.model.Coordenada;
import com.selnorio.android.puma.model.DataMonitoreo;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.PointsMonitoreo;
import com.selnorio.android.puma.model.PuntoMonitoreo;
import com.selnorio.android.puma.model.PuntoMonitoreoExtended;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ListPOMsGroupedMainActivity extends AppCompatActivity {

    /**
     * Set true in onStart and false in onStop, so code holding only the class can tell whether an
     * instance is started; being static, it is shared by every instance and the last transition
     * wins.
     */
    public static boolean active = false;
    private AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Lot keys read in onCreate and written back in onSaveInstanceState under the same bundle
     * keys; productor, campo, lote and campaña ids together select what every database query below
     * returns.
     */
    private int mLayerProductorId;
    private int mLayerCampoId;
    private int mLayerLoteId;
    private int mLayerId;
    private String mLayerTipo;
    private int mLayerTipoId;
    private int mLayerCampaniaId;
    private int mLayerImageCampaniaId;
    private int mUserId;
    private String mLayerUuid;
    /**
     * Passed unchanged, together with the selected dates, to every tab's list adapter.
     */
    private String mFilterByPoint;
    /**
     * Static; after onCreate it is the same list object the adapter's static field holds,
     * containing the surveyed points plus one entry per point of each newer monitoring record.
     */
    private static ArrayList<PuntoMonitoreoExtended> mPuntosDeMonitoreo;
    /**
     * Pending list of platform-origin local points with no survey history; the fragment can
     * replace this field, and onActivityResult re-points it at the adapter's list before refilling
     * it.
     */
    private static ArrayList<PuntoMonitoreoExtended> mPuntosSinMonitoreo;
    private ArrayList<String> mSelectedFechasActividad;
    /**
     * Read from the extras (0 when the key is missing, as Bundle.getInt does) and handed unchanged
     * to each tab's list adapter.
     */
    private int mIndiceVerdeSelectedCount = 0;


    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pom_lista_agrupada_main_activity);

        // Saved state wins over the intent extras so a recreated activity reloads the same lot;
        // onSaveInstanceState writes every key read below, and one of the two bundles must be
        // non-null.
        Bundle args = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();

        Layer mLayer;
        mLayerProductorId = args.getInt("LAYER_PRODUCTOR_ID");
        mLayerCampoId = args.getInt("LAYER_CAMPO_ID");
        mLayerLoteId = args.getInt("LAYER_LOTE_ID");
        mLayerId = args.getInt("LAYER_ID");
        mLayerTipo = args.getString("LAYER_TIPO");
        mLayerTipoId = args.getInt("LAYER_TIPO_ID");
        mLayerCampaniaId = args.getInt("LAYER_CAMPANIA_ID");
        mLayerImageCampaniaId = args.getInt("LAYER_IMAGE_CAMPANIA_ID");
        mUserId = args.getInt("CURRENT_USER_ID");
        mLayerUuid = args.getString("LAYER_UUID");
        mIndiceVerdeSelectedCount = args.getInt("INDICE_VERDE_COUNT");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.drawable.icon24);
        }

        // One helper serves every query below; the finally block closes it on every path,
        // including the finish branch and the early return when there is no action bar.
        PumaDBHelper db = new PumaDBHelper(this);
        try {
            mLayer = db.buscarLayer(mLayerUuid);
            mPuntosDeMonitoreo = db.buscarPOMsRelevadosxLote(mLayerProductorId, mLayerCampoId, mLayerLoteId, mLayerCampaniaId);
            mPuntosSinMonitoreo = new ArrayList<>();
            // A null result is replaced by an empty list so the merge below can add to it.
            if (mPuntosDeMonitoreo == null) {
                mPuntosDeMonitoreo = new ArrayList<>();
            }
            // Each monitoring record can carry several points, and every point becomes its own
            // entry; all entries from one record share that record's id as uuid, so a record with
            // three points adds three entries with the same uuid.
            List<DataMonitoreo> nuevosPuntos = db.buscarMonitoreosV2Lista(
                    mLayerProductorId, mLayerCampoId, mLayerLoteId, mLayerCampaniaId);
            for (DataMonitoreo nuevoPunto : nuevosPuntos) {
                for (PointsMonitoreo point : nuevoPunto.getListPoints()) {
                    String uuid = nuevoPunto.getIdMonitoring_data();
                    PuntoMonitoreo punto = new PuntoMonitoreo(uuid);
                    punto.setProductorId(point.getIdProductor());
                    punto.setCampoId(point.getIdCampo());
                    punto.setLoteId(point.getIdLote());
                    punto.setCampaniaId(point.getIdCampania());
                    punto.setUserId(nuevoPunto.getIduser());
                    punto.setDescripcion(point.getNameCultivo());
                    punto.setLatitud(point.getLatitud());
                    punto.setLongitud(point.getLongitud());
                    punto.setInd_Tipo("M");
                    // The record's own latitude and longitude are kept as the modification
                    // position, separate from the point's coordinates set above.
                    punto.setLatModificacion(nuevoPunto.getLatitud());
                    punto.setLongModificacion(nuevoPunto.getLongitud());
                    punto.setOrigenPunto(point.getOrigen());
                    punto.setFecAlta(point.getFecha());
                    punto.setTipo("nuevaData");
                    // Platform points take their grouping title from the point's title unless its
                    // text is the literal "null", falling back to its description, and keep the
                    // record's state; points of any other origin group by description and get
                    // state NUEVO_DISPOSITIVO.
                    if (point.getOrigen().toString().equals("PLATAFORMA")) {
                        String tituloAgrupacion = point.getTitulo().toString().equals("null") ? point.getDescription() : point.getTitulo();
                        punto.setTituloAgrupacion(tituloAgrupacion);
                        punto.setTitulo(nuevoPunto.getTitle());
                        punto.setEstado(nuevoPunto.getEstado());
                    } else {
                        punto.setTituloAgrupacion(point.getDescription());
                        punto.setTitulo(nuevoPunto.getTitle());
                        punto.setEstado("NUEVO_DISPOSITIVO");
                    }
                    // Latitude and longitude arrive as strings; a value that does not parse as a
                    // double puts the point at 0.0, 0.0 instead of dropping it.
                    try {
                        punto.setCoordenada(new Coordenada(
                                Double.parseDouble(point.getLatitud()),
                                Double.parseDouble(point.getLongitud())));
                    } catch (NumberFormatException nfe) {
                        punto.setCoordenada(new Coordenada(0.0, 0.0));
                    }
                    PuntoMonitoreoExtended poExtended = new PuntoMonitoreoExtended(punto);
                    mPuntosDeMonitoreo.add(poExtended);
                }
            }
            // This block has its own catch, so a failure while building the pending list is only
            // logged and the main list still opens, with an empty or partial pending tab.
            try {
                List<PuntoMonitoreoExtended> puntosSinMonitoreos = db.buscarPOMsLocalesxLote(mLayerProductorId, mLayerCampoId, mLayerLoteId, mLayerCampaniaId);
                List<PuntoMonitoreoExtended> puntosFiltrados = new ArrayList<>();
                // quedarse solo con los poms de origen PLATAFORMA
                for (PuntoMonitoreoExtended p : puntosSinMonitoreos) {
                    // Points of any other origin never enter the pending list.
                    if (p.getOrigenPunto().equals("PLATAFORMA")) {
                        puntosFiltrados.add(p);
                    }
                }

                if (puntosFiltrados.size() > 0) {
                    for (PuntoMonitoreoExtended pom : puntosFiltrados) {
                        ArrayList<PuntoMonitoreoExtended> lista = db.buscarHistorialRelevadosxPOM(pom.getProductorId(), pom.getCampoId(), pom.getLoteId(), pom.getCampaniaId(), pom.getUuid());
                        // A point is pending when its survey history query returns null or an
                        // empty list; a single surveyed entry keeps it out.
                        if (lista == null || (lista != null && lista.size() == 0)) {
                            mPuntosSinMonitoreo.add(pom);
                        }
                    }
                }
            }catch (Exception e){
                // Logs an empty message when the exception carries none.
                Log.e("puma 2",e.getLocalizedMessage() == null ? "": e.getLocalizedMessage());
            }
            mSelectedFechasActividad = args.getStringArrayList("FILTRO_FECHAS_AGRUPACION_POMS");
            mFilterByPoint = args.getString("FILTER_BY_POINT");
            // The pending list alone does not keep the screen open: with no surveyed or
            // record-derived points it shows a toast and finishes.
            if (mPuntosDeMonitoreo == null || mPuntosDeMonitoreo.size() == 0) {
                Toasty.info(this,
                        getString(R.string.lbl_no_hay_poms_para_este_lote),
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Required info is attached to every point before the adapter is built;
                // onActivityResult repeats this loop so changes made in a launched screen show up.
                for (PuntoMonitoreoExtended pomAux : mPuntosDeMonitoreo) {
                    pomAux.setInformacion_Requerida(db.buscarPomInfoReqByUuidParentLightWeight(pomAux.getUuid()));
                }
                // The adapter receives the same list objects stored in the static fields, which
                // onActivityResult relies on when it refills the pending list.
                mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager(),
                        mUserId,
                        mLayer,
                        mLayerTipoId,
                        mLayerImageCampaniaId,
                        mSelectedFechasActividad,
                        mFilterByPoint,
                        mPuntosDeMonitoreo,
                        mPuntosSinMonitoreo,
                        mIndiceVerdeSelectedCount,
                        this);
                final ActionBar actionBar = getSupportActionBar();
                // Without an action bar the method returns here, before the pager and tabs are set
                // up.
                if (actionBar == null) return;
                actionBar.setHomeButtonEnabled(false);

                // Set up the ViewPager with the sections adapter and link it to the tabs.
                mViewPager = (ViewPager) findViewById(R.id.poms_agrupados_pager);
                mViewPager.setAdapter(mAppSectionsPagerAdapter);
                TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
                // setupWithViewPager takes one tab per page of getCount, titled by getPageTitle.
                tabLayout.setupWithViewPager(mViewPager);
            }
        } finally {
            // It's IMPORTANT to close the database in this block:
            db.close();
        }
    }

    private static class MySimpleOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private final ActionBar actionBar;

        MySimpleOnPageChangeListener(ActionBar actionBar) {
            this.actionBar = actionBar;
        }

        @Override
        public void onPageSelected(int position) {
            // When swiping between different sections, select the corresponding tab.
            actionBar.setSelectedNavigationItem(position);
        }
    }


    /**
     * Builds the expandable list for a single tab using only its arguments, so the pager can
     * recreate it from the Bundle alone.
     */
    public static class LaunchpadSectionFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.pom_lista_agrupada_fragment_section_launchpad, container, false);
            ExpandableListView mListView = (ExpandableListView) rootView.findViewById(R.id.pom_lista_agrupada_expandable_list);
            // Keys must match the ones put in AppSectionsPagerAdapter.getItem; a missing int reads
            // as 0 and a missing string as null.
            int userId = getArguments().getInt("mUserId");
            Layer mLayer = (Layer) getArguments().get("mLayer");
            int mLayerTipoId = getArguments().getInt("mLayerTipoId");
            int mLayerImageCampaniaId = getArguments().getInt("mLayerImageCampaniaId");
            String filterByPoint = getArguments().getString("mFilterByPoint");
            ArrayList<String> mSelectedFechasActividad = (ArrayList<String>) getArguments().get("mSelectedFechasActividad");
            ArrayList<PuntoMonitoreoExtended> mPuntosDeMonitoreo = (ArrayList<PuntoMonitoreoExtended>) getArguments().getSerializable("mPuntosDeMonitoreo");
            // Only the pending tab sets this flag; the default false leaves the list as passed.
            boolean listadoPuntosSinMonitoreo = getArguments().getBoolean("listadoPuntosSinMonitoreos",false);
            // For the pending tab the list is checked again against survey history each time the
            // view is created, so a point surveyed since the arguments were built drops out.
            if (listadoPuntosSinMonitoreo == true){
                PumaDBHelper db = new PumaDBHelper(this.getContext());
                try{
                    // This assigns the enclosing activity's static field, not a local, giving it a
                    // new list object; onActivityResult later re-points that field at the
                    // adapter's list.
                    mPuntosSinMonitoreo = new ArrayList<>();
                    for (PuntoMonitoreoExtended pom : mPuntosDeMonitoreo){
                        ArrayList<PuntoMonitoreoExtended> lista = db.buscarHistorialRelevadosxPOM(pom.getProductorId(), pom.getCampoId(), pom.getLoteId(), pom.getCampaniaId(), pom.getUuid());
                        if (lista == null || (lista != null && lista.size() == 0)) {
                            mPuntosSinMonitoreo.add(pom);
                        }
                    }
                    // Contents are swapped in place on the list read from the arguments, so the
                    // adapter below gets only the filtered entries.
                    mPuntosDeMonitoreo.clear();
                    mPuntosDeMonitoreo.addAll(mPuntosSinMonitoreo);
                }finally {
                    db.close();
                }
            }
            // Empty for the full and pending tabs, a "yyyy-MM-dd HH:mm:ss" timestamp for the two
            // dated tabs; the list adapter applies it.
            String fechaFiltro = getArguments().getString("fechaFiltro");
            int mIndiceVerdeSelectedCount = getArguments().getInt("indiceVerdeSelectedCount");

            // The layer type comes from the deserialized layer, while the type id comes from its
            // own argument.
            PomsByDateExpandableListAdapter mAdapter = new PomsByDateExpandableListAdapter(
                    getActivity(),
                    mPuntosDeMonitoreo,
                    fechaFiltro,
                    userId,
                    mLayer.getTipo(),
                    mLayerTipoId,
                    mLayerImageCampaniaId,
                    filterByPoint,
                    mSelectedFechasActividad,
                    mIndiceVerdeSelectedCount);
            mListView.setAdapter(mAdapter);

            return rootView;
        }
    }

    /**
     * Each getItem call creates a new fragment with fresh arguments for one tab position.
     */
    static class AppSectionsPagerAdapter extends FragmentPagerAdapter {
        private final int mUserId;
        private final Layer mLayer;
        private final int mLayerTipoId;
        private final int mLayerImageCampaniaId;
        private final ArrayList<String> mSelectedFechasActividad;
        private final String mFilterByPoint;
        /**
         * Static, so onActivityResult can reach the pending list through the class name; each
         * constructor call overwrites both with the lists it receives.
         */
        private static ArrayList<PuntoMonitoreoExtended> mPuntosDeMonitoreo;
        private static ArrayList<PuntoMonitoreoExtended> mPuntosSinMonitoreo;
        private final Context mContext;
        private final int mIndiceVerdeSelectedCount;

        AppSectionsPagerAdapter(FragmentManager fm,
                                int userId,
                                Layer layer,
                                int layerTipoId,
                                int layerImageCampaniaId,
                                ArrayList<String> selectedFechasActividad,
                                String filterByPoint,
                                ArrayList<PuntoMonitoreoExtended> pmsDeMonitoreo,
                                ArrayList<PuntoMonitoreoExtended> listaPOMSinMonitoreo,
                                int indiceVerdeSelectedCount,
                                Context context) {
            super(fm);
            this.mUserId = userId;
            this.mLayer = layer;
            this.mLayerTipoId = layerTipoId;
            this.mLayerImageCampaniaId = layerImageCampaniaId;
            this.mSelectedFechasActividad = selectedFechasActividad;
            this.mFilterByPoint = filterByPoint;
            mPuntosDeMonitoreo = pmsDeMonitoreo;
            mPuntosSinMonitoreo =listaPOMSinMonitoreo;
            this.mContext = context;
            this.mIndiceVerdeSelectedCount = indiceVerdeSelectedCount;
        }

        @Override
        public Fragment getItem(int i) {
            // Pager positions 0 to 3 become cases 1 to 4.
            int catNum = i + 1;
            // The month tab filters from now minus one calendar month (the seven-day tab from now
            // minus seven days), as "yyyy-MM-dd HH:mm:ss".
            // For example, the 15th at 10:00 gives the 15th of the previous month at 10:00:00.
            // Calendar clamps day overflow, so the 31st minus one month in a 30-day month gives
            // the 30th.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH,-1); // resta un mes al calendario
            Date dateCalendar = c.getTime();
            String dateString = sdf.format(dateCalendar);
            Bundle args = new Bundle();
            switch (catNum) {
                // Every tab puts mLayerTipoId, so the fragment's getInt returns the real type.
                case 1: // Todos
                    args.putInt("mUserId", mUserId);
                    args.putSerializable("mLayer", mLayer);
                    args.putInt("mLayerTipoId", mLayerTipoId);
                    args.putInt("mLayerImageCampaniaId", mLayerImageCampaniaId);
                    args.putStringArrayList("mSelectedFechasActividad", mSelectedFechasActividad);
                    args.putString("mFilterByPoint", mFilterByPoint);
                    args.putSerializable("mPuntosDeMonitoreo", mPuntosDeMonitoreo);
                    args.putString("fechaFiltro","");
                    args.putInt("indiceVerdeSelectedCount", mIndiceVerdeSelectedCount);
                    Fragment LaunchFragmentTodos = new LaunchpadSectionFragment();
                    LaunchFragmentTodos.setArguments(args);
                    return LaunchFragmentTodos;

                case 2: // En el Ultimo Mes
                    args.putInt("mUserId", mUserId);
                    args.putSerializable("mLayer", mLayer);
                    args.putInt("mLayerTipoId", mLayerTipoId);
                    args.putInt("mLayerImageCampaniaId", mLayerImageCampaniaId);
                    args.putStringArrayList("mSelectedFechasActividad",mSelectedFechasActividad);
                    args.putString("mFilterByPoint", mFilterByPoint);
                    args.putSerializable("mPuntosDeMonitoreo", mPuntosDeMonitoreo);
                    // The month cutoff computed above is used only by this tab.
                    args.putString("fechaFiltro", dateString);
                    args.putInt("indiceVerdeSelectedCount", mIndiceVerdeSelectedCount);
                    // Prints the arguments to standard output each time this tab is built.
                    System.out.println("args "+ args.toString());
                    Fragment LaunchFragmentUltimoMes = new LaunchpadSectionFragment();
                    LaunchFragmentUltimoMes.setArguments(args);
                    return LaunchFragmentUltimoMes;

                case 3: // Ultimos siete dias

                    args.putInt("mUserId", mUserId);
                    args.putSerializable("mLayer", mLayer);
                    args.putInt("mLayerTipoId", mLayerTipoId);
                    args.putInt("mLayerImageCampaniaId", mLayerImageCampaniaId);
                    args.putStringArrayList("mSelectedFechasActividad",mSelectedFechasActividad);
                    args.putString("mFilterByPoint", mFilterByPoint);
                    args.putSerializable("mPuntosDeMonitoreo", mPuntosDeMonitoreo);
                    // The seven-day cutoff uses its own Calendar, so the month subtraction above
                    // does not affect it; for example, the 10th at 08:30 gives the 3rd at
                    // 08:30:00.
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE,-7);
                    args.putString("fechaFiltro", sdf.format(cal.getTime()));
                    args.putInt("indiceVerdeSelectedCount", mIndiceVerdeSelectedCount);
                    Fragment LaunchFragmentSinActividad = new LaunchpadSectionFragment();
                    LaunchFragmentSinActividad.setArguments(args);
                    return LaunchFragmentSinActividad;

                case 4: // Pendientes

                    args.putInt("mUserId", mUserId);
                    args.putSerializable("mLayer", mLayer);
                    args.putInt("mLayerTipoId", mLayerTipoId);
                    args.putInt("mLayerImageCampaniaId",mLayerImageCampaniaId);
                    args.putStringArrayList("mSelectedFechasActividad",mSelectedFechasActividad);
                    args.putString("mFilterByPoint", mFilterByPoint);
                    // The pending tab gets the pending list and the flag that makes the fragment
                    // re-check survey history.
                    args.putSerializable("mPuntosDeMonitoreo",mPuntosSinMonitoreo);
                    args.putBoolean("listadoPuntosSinMonitoreos",true);
                    args.putString("fechaFiltro","");
                    args.putInt("indiceVerdeSelectedCount",mIndiceVerdeSelectedCount);
                    Fragment LaunchFragmentPendientes;
                    LaunchFragmentPendientes = new LaunchpadSectionFragment();
                    LaunchFragmentPendientes.setArguments(args);
                    return LaunchFragmentPendientes;

                default:
                    args.putInt("mUserId", mUserId);
                    args.putSerializable("mLayer", mLayer);
                    args.putInt("mLayerImageCampaniaId",mLayerImageCampaniaId);
                    args.putStringArrayList("mSelectedFechasActividad",mSelectedFechasActividad);
                    args.putString("mFilterByPoint", mFilterByPoint);
                    args.putSerializable("mPuntosDeMonitoreo",mPuntosDeMonitoreo);
                    args.putString("fechaFiltro","");
                    args.putInt("indiceVerdeSelectedCount",mIndiceVerdeSelectedCount);
                    Fragment LaunchFragmentDefault;
                    LaunchFragmentDefault = new LaunchpadSectionFragment();
                    LaunchFragmentDefault.setArguments(args);
                    return LaunchFragmentDefault;
            }
        }

        @Override
        public int getCount() {
            // Four tabs; getItem and getPageTitle map positions 0 to 3.
            return 4;
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged in onActivityResult rebuild the tabs' views, so
         * the pending tab shows the rebuilt pending list.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return mContext.getString(R.string.lbl_lista_completa);

                case 1:
                    return mContext.getString(R.string.lbl_ultimo_mes);

                case 2:
                    return mContext.getString(R.string.lbl_ultimos_siete_dias);

                // Position 3, and any position above it, is titled as pending.
                default:
                    return mContext.getString(R.string.lbl_pendientes);
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes back every key onCreate reads, under the same names, so recreation reloads from
        // the database; the point lists themselves are not saved.
        super.onSaveInstanceState(outState);
        outState.putInt("LAYER_PRODUCTOR_ID", mLayerProductorId);
        outState.putInt("LAYER_CAMPO_ID", mLayerCampoId);
        outState.putInt("LAYER_LOTE_ID", mLayerLoteId);
        outState.putInt("LAYER_ID", mLayerId);
        outState.putString("LAYER_TIPO", mLayerTipo);
        outState.putInt("LAYER_TIPO_ID", mLayerTipoId);
        outState.putInt("LAYER_CAMPANIA_ID", mLayerCampaniaId);
        outState.putInt("LAYER_IMAGE_CAMPANIA_ID", mLayerImageCampaniaId);
        outState.putInt("CURRENT_USER_ID", mUserId);
        outState.putString("FILTER_BY_POINT", mFilterByPoint);
        outState.putStringArrayList("FILTRO_FECHAS_AGRUPACION_POMS", mSelectedFechasActividad);
        outState.putString("LAYER_UUID", mLayerUuid);
        outState.putInt("INDICE_VERDE_COUNT",mIndiceVerdeSelectedCount);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Runs the same way for every result, whatever the request or result code.
        PumaDBHelper db = new PumaDBHelper(this);
        try {
            // Refreshes required info on the main list first, the same lookup onCreate does.
            for (PuntoMonitoreoExtended pomAux : mPuntosDeMonitoreo) {
                pomAux.setInformacion_Requerida(db.buscarPomInfoReqByUuidParentLightWeight(pomAux.getUuid()));
            }


                // Takes the adapter's static list so the refill below changes the list object the
                // adapter hands to the pending tab; because it is cleared first, a failure below
                // leaves the pending list empty rather than stale.
                mPuntosSinMonitoreo = AppSectionsPagerAdapter.mPuntosSinMonitoreo;
                mPuntosSinMonitoreo.clear();
                try {
                    // Same filter as onCreate: platform origin and no survey history.
                    List<PuntoMonitoreoExtended> puntosSinMonitoreos = db.buscarPOMsLocalesxLote(mLayerProductorId, mLayerCampoId, mLayerLoteId, mLayerCampaniaId);
                    List<PuntoMonitoreoExtended> puntosFiltrados = new ArrayList<>();
                    // quedarse solo con los poms de origen PLATAFORMA
                    for (PuntoMonitoreoExtended p : puntosSinMonitoreos) {
                        if (p.getOrigenPunto().equals("PLATAFORMA")) {
                            puntosFiltrados.add(p);
                        }
                    }
                    for (PuntoMonitoreoExtended pom : puntosFiltrados) {
                        ArrayList<PuntoMonitoreoExtended> lista = db.buscarHistorialRelevadosxPOM(pom.getProductorId(), pom.getCampoId(), pom.getLoteId(), pom.getCampaniaId(), pom.getUuid());
                        if (lista == null || (lista != null && lista.size() == 0)) {
                            mPuntosSinMonitoreo.add(pom);
                        }
                    }
                }catch (Exception e){
                    // The tag differs from onCreate's, so the two failure points can be told apart
                    // in the log.
                    Log.e("puma 3",e.getLocalizedMessage() == null ? "": e.getLocalizedMessage());
                }

        } finally {
            // It's IMPORTANT to close the database in this block:
            db.close();
        }
        // With getItemPosition returning POSITION_NONE the tab views are rebuilt, so the pending
        // fragment runs onCreateView again and re-reads its list.
        mAppSectionsPagerAdapter.notifyDataSetChanged();
        super.onActivityResult(requestCode, resultCode, data);
    }

}
