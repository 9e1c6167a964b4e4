/*
 * Shows the points of interest stored for one lot as an expandable list split into three tabs: the
 * full list, the last month and the last seven days. onCreate takes its identifiers from the saved
 * state, or from the launching intent on first start. It reads the default campaign for the
 * producer from preferences, loads the lot's POIs from the local database, and closes the activity
 * with a toast when there are none. Otherwise it hands one shared POI list to a pager adapter.
 * That adapter builds a LaunchpadSectionFragment per tab, which differs only in the date-filter
 * string it passes on.
 */
package com.selnorio.android.puma.activity;

import android.content.Context;
import android.os.Bundle;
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
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.activity.adapters.PoisByDateExpandableListAdapter;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.PuntoInteresExtended;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ListPOIsGroupedMainActivity extends AppCompatActivity {
    /**
     * Identifiers read in onCreate and written back in onSaveInstanceState; the bundle keys must
     * stay identical in onCreate, onSaveInstanceState and onRestoreInstanceState, or values come
     * back as 0 or null after recreation.
     */
    private int mLayerProductorId;
    private int mLayerCampoId;
    private int mLayerLoteId;
    private int mLayerId;
    private String mLayerTipo;
    private int mLayerTipoId;
    /**
     * Starts as the bundle value but is overwritten in onCreate by the campaign id taken from
     * preferences, so the saved value is the preference-derived one.
     */
    private int mLayerCampaniaId;
    private int mLayerImageCampaniaId;
    private int mUserId;
    private String mLayerUuid;
    private ArrayList<String> mSelectedFechasActividad;
    private ViewPager mViewPager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.poi_lista_agrupada_main_activity);

        // On first launch there is no saved state, so the intent extras stand in and the same
        // getInt/getString reads serve both paths; missing int keys yield 0.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        mLayerProductorId = savedInstanceState.getInt("LAYER_PRODUCTOR_ID");
        mLayerCampoId = savedInstanceState.getInt("LAYER_CAMPO_ID");
        mLayerLoteId = savedInstanceState.getInt("LAYER_LOTE_ID");
        mLayerId = savedInstanceState.getInt("LAYER_ID");
        mLayerTipo = savedInstanceState.getString("LAYER_TIPO");
        mLayerTipoId = savedInstanceState.getInt("LAYER_TIPO_ID");
        mLayerCampaniaId = savedInstanceState.getInt("LAYER_CAMPANIA_ID");
        mLayerImageCampaniaId = savedInstanceState.getInt("LAYER_IMAGE_CAMPANIA_ID");
        mUserId = savedInstanceState.getInt("CURRENT_USER_ID");
        mLayerUuid = savedInstanceState.getString("LAYER_UUID");
        mSelectedFechasActividad = savedInstanceState.getStringArrayList("FILTRO_FECHAS_AGRUPACION_POIS");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.drawable.icon24);
        }

        ArrayList<PuntoInteresExtended> puntosDeInteres;
        Layer layer;
        PumaDBHelper dbHelper = new PumaDBHelper(this);
        try {

            // The lookup is by UUID alone; mLayerId is carried in state but not used to find the
            // layer.
            layer = dbHelper.buscarLayer(mLayerUuid);

            // Cargo la lista de POIs
            String campaniaIdNombreDefault = PumaPreferences.getInstance().getCampaniaDefaultPorProductor(getApplicationContext(), mLayerProductorId);
            // The preference value is a pipe-separated string; split takes a regex, so the pipe
            // must be escaped. Field 0 goes into campaniaDefault and field 2 is parsed as the
            // campaign id, e.g. a value of "x|y|7" gives 7. A value with fewer than three fields
            // throws, and a non-numeric third field makes parseInt throw.
            String campaniaDefault = campaniaIdNombreDefault.split("\\|")[0];
            mLayerCampaniaId = Integer.parseInt(campaniaIdNombreDefault.split("\\|")[2]);

            // POIs are filtered by producer, field, lot and the preference-derived campaign, not
            // by the campaign id that arrived in the bundle.
            puntosDeInteres = dbHelper.buscarPoiLocalesxLoteLightweight(mLayerProductorId, mLayerCampoId, mLayerLoteId, mLayerCampaniaId);
        } finally {
            // Closing in finally releases the helper even when the lookup or the preference
            // parsing throws.
            dbHelper.close();
        }

        // A null and an empty result are treated alike: the user sees a short info toast and the
        // activity finishes without building the pager.
        if (puntosDeInteres == null || puntosDeInteres.size() == 0) {
            Toasty.info(this, getString(R.string.lbl_no_hay_pois_para_este_lote), Toast.LENGTH_SHORT).show();
            this.finish();
        } else {

            // One POI list and one set of ids feed all three tabs; only the date filter each
            // fragment receives differs.
            AppSectionsPagerAdapter mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(
                    getSupportFragmentManager(), mUserId, layer, mLayerTipoId, mLayerImageCampaniaId,
                    mSelectedFechasActividad, puntosDeInteres, this);

            final ActionBar actionBar = getSupportActionBar();
            // The pager and tabs are wired up only when an action bar exists; without one, the
            // layout's pager is left without an adapter.
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(false);
                mViewPager = findViewById(R.id.pois_agrupados_pager);
                mViewPager.setAdapter(mAppSectionsPagerAdapter);
                TabLayout tabLayout = findViewById(R.id.tabs);
                // setupWithViewPager takes tab labels from getPageTitle, so tab order follows the
                // adapter's position numbering.
                tabLayout.setupWithViewPager(mViewPager);
            }
        }
    }

    /**
     * Mirrors a pager page change into the action bar by passing the page index to
     * setSelectedNavigationItem.
     */
    private static class MySimpleOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private final ActionBar actionBar;

        MySimpleOnPageChangeListener(ActionBar actionBar) {
            this.actionBar = actionBar;
        }

        @Override
        public void onPageSelected(int position) {
            actionBar.setSelectedNavigationItem(position);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        // The super call runs first so the framework's own view state is saved alongside these
        // keys.
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("LAYER_PRODUCTOR_ID", mLayerProductorId);
        savedInstanceState.putInt("LAYER_CAMPO_ID", mLayerCampoId);
        savedInstanceState.putInt("LAYER_LOTE_ID", mLayerLoteId);
        savedInstanceState.putInt("LAYER_ID", mLayerId);
        savedInstanceState.putString("LAYER_TIPO", mLayerTipo);
        savedInstanceState.putInt("LAYER_TIPO_ID", mLayerTipoId);
        // Writes the campaign id as computed in onCreate, so a recreated activity holds the same
        // value, though onCreate recomputes it from preferences regardless.
        savedInstanceState.putInt("LAYER_CAMPANIA_ID", mLayerCampaniaId);
        savedInstanceState.putInt("LAYER_IMAGE_CAMPANIA_ID", mLayerImageCampaniaId);
        savedInstanceState.putStringArrayList("FILTRO_FECHAS_AGRUPACION_POIS", mSelectedFechasActividad);
        savedInstanceState.putInt("CURRENT_USER_ID", mUserId);
        savedInstanceState.putString("LAYER_UUID", mLayerUuid);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Runs after onCreate, so these reassignments refresh the fields but do not rebuild the
        // pager, which already used the values read in onCreate.
        super.onRestoreInstanceState(savedInstanceState);

        mLayerProductorId = savedInstanceState.getInt("LAYER_PRODUCTOR_ID");
        mLayerCampoId = savedInstanceState.getInt("LAYER_CAMPO_ID");
        mLayerLoteId = savedInstanceState.getInt("LAYER_LOTE_ID");
        mLayerId = savedInstanceState.getInt("LAYER_ID");
        mLayerTipo = savedInstanceState.getString("LAYER_TIPO");
        mLayerTipoId = savedInstanceState.getInt("LAYER_TIPO_ID");
        mLayerCampaniaId = savedInstanceState.getInt("LAYER_CAMPANIA_ID");
        mLayerImageCampaniaId = savedInstanceState.getInt("LAYER_IMAGE_CAMPANIA_ID");
        mSelectedFechasActividad = savedInstanceState.getStringArrayList("FILTRO_FECHAS_AGRUPACION_POIS");
        mUserId = savedInstanceState.getInt("CURRENT_USER_ID");
        mLayerUuid = savedInstanceState.getString("LAYER_UUID");

    }

    /**
     * Maps pager positions 0, 1 and 2 to fragments for the full list, the last month and the last
     * seven days; getPageTitle uses the same numbering.
     */
    static class AppSectionsPagerAdapter extends FragmentPagerAdapter {
        private final int mUserId;
        private final Layer mLayer;
        private final int mLayerTipoId;
        private final int mLayerImageCampaniaId;
        private final ArrayList<String> mSelectedFechasActividad;
        private final Context mContext;
        /**
         * Static, so it is shared by every adapter instance; each construction replaces it, and
         * all instances serialize whichever list was set last.
         */
        private static ArrayList<PuntoInteresExtended> mPuntosDeInteres;

        AppSectionsPagerAdapter(FragmentManager fm, int userId, Layer layer, int layerTipoId,
                                int layerImageCampaniaId, ArrayList<String> selectedFechasActividad,
                                ArrayList<PuntoInteresExtended> puntosDeInteres, Context context) {
            super(fm);
            mUserId = userId;
            mLayer = layer;
            mLayerTipoId = layerTipoId;
            mLayerImageCampaniaId = layerImageCampaniaId;
            mSelectedFechasActividad = selectedFechasActividad;
            mContext = context;
            mPuntosDeInteres = puntosDeInteres;
        }

        @Override
        public Fragment getItem(int i) {

            // A new formatter and calendars are made on each call, so the cut-off is computed when
            // the fragment is created, not when the activity started.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendarToday = Calendar.getInstance();

            Calendar calendarOneMonthAgo = Calendar.getInstance();
            // Calendar.add rolls back across month and year boundaries, so the last day of one
            // month minus one month clamps to a valid day of the previous month.
            calendarOneMonthAgo.add(Calendar.MONTH, -1);
            Date dateOneMonthAgo = calendarOneMonthAgo.getTime();

            Bundle bundle = new Bundle();
            switch (i) {
                case 0:

                    bundle.putInt("mUserId", mUserId);
                    bundle.putSerializable("mLayer", mLayer);
                    bundle.putInt("mLayerTipoId", mLayerTipoId);
                    bundle.putInt("mLayerImageCampaniaId", mLayerImageCampaniaId);
                    bundle.putStringArrayList("mSelectedFechasActividad", mSelectedFechasActividad);
                    bundle.putSerializable("mPuntosDeInteres", mPuntosDeInteres);
                    // An empty filter string is what the first tab passes for the unfiltered list.
                    bundle.putString("fechaFiltro", "");

                    LaunchpadSectionFragment launchpadSectionFragmentLista = new LaunchpadSectionFragment();
                    launchpadSectionFragmentLista.setArguments(bundle);
                    return launchpadSectionFragmentLista;


                case 1:

                    // Like case 0, this case puts mLayerTipoId, so the fragment's getInt
                    // returns the real type.
                    bundle.putInt("mUserId", mUserId);
                    bundle.putSerializable("mLayer", mLayer);
                    bundle.putInt("mLayerTipoId", mLayerTipoId);
                    bundle.putInt("mLayerImageCampaniaId", mLayerImageCampaniaId);
                    bundle.putStringArrayList("mSelectedFechasActividad", mSelectedFechasActividad);
                    bundle.putSerializable("mPuntosDeInteres", mPuntosDeInteres);

                    // Los POIs realizados desde hace UN MES
                    bundle.putString("fechaFiltro", sdf.format(dateOneMonthAgo));

                    LaunchpadSectionFragment launchpadSectionFragmentMes = new LaunchpadSectionFragment();
                    launchpadSectionFragmentMes.setArguments(bundle);
                    return launchpadSectionFragmentMes;

                case 2:
                    // mLayerTipoId is included here as well, so the fragment reads the real type.
                    bundle.putInt("mUserId", mUserId);
                    bundle.putInt("mLayerTipoId", mLayerTipoId);
                    bundle.putSerializable("mLayer", mLayer);
                    bundle.putInt("mLayerImageCampaniaId", mLayerImageCampaniaId);
                    bundle.putStringArrayList("mSelectedFechasActividad", mSelectedFechasActividad);
                    bundle.putSerializable("mPuntosDeInteres", mPuntosDeInteres);

                    // Los POIs realizados en los últimos 7 días
                    calendarToday.add(Calendar.DAY_OF_MONTH, -7);
                    bundle.putString("fechaFiltro", sdf.format(calendarToday.getTime()));

                    LaunchpadSectionFragment launchpadSectionFragmentSemana = new LaunchpadSectionFragment();
                    launchpadSectionFragmentSemana.setArguments(bundle);
                    return launchpadSectionFragmentSemana;

                // Unlike positions 0 to 2, this bundle has no mLayerTipoId, so the fragment's
                // getInt returns 0 for it.
                default:
                    bundle.putInt("mUserId", mUserId);
                    bundle.putSerializable("mLayer", mLayer);
                    bundle.putInt("mLayerImageCampaniaId", mLayerImageCampaniaId);
                    bundle.putStringArrayList("mSelectedFechasActividad", mSelectedFechasActividad);
                    bundle.putSerializable("mPuntosDeInteres", mPuntosDeInteres);
                    bundle.putString("fechaFiltro", "");

                    LaunchpadSectionFragment launchpadSectionFragmentDefault = new LaunchpadSectionFragment();
                    launchpadSectionFragmentDefault.setArguments(bundle);
                    return launchpadSectionFragmentDefault;
            }
        }

        @Override
        public int getCount() {
            // The fixed count of three must match the positions handled in getItem and
            // getPageTitle.
            return 3;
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

                default:
                    // Falls back to the seven-day label, the same text as position 2.
                    return mContext.getString(R.string.lbl_ultimos_siete_dias);
            }
        }
    }

    /**
     * Public and static so the framework can re-instantiate it through its no-argument
     * constructor; all of its data therefore travels in the arguments bundle, not in fields.
     */
    public static class LaunchpadSectionFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(
                    R.layout.poi_lista_agrupada_fragment_section_launchpad, container, false);

            ExpandableListView myExpandableListView = rootView.findViewById(R.id.poi_lista_agrupada_expandable_list);

            // Arguments are read back with the keys written in getItem, and missing int keys come
            // back as 0.
            int userId = getArguments().getInt("mUserId");
            // The layer is serialized into the bundle, so this is a deserialized object rather
            // than the adapter's instance; layer must be non-null, because getTipo and getUuid are
            // called on it below.
            Layer layer = (Layer) getArguments().get("mLayer");
            int layerTipoId = getArguments().getInt("mLayerTipoId");
            int layerImageCampaniaId = getArguments().getInt("mLayerImageCampaniaId");
            ArrayList<String> selectedFechasActividad = (ArrayList<String>) getArguments().get("mSelectedFechasActividad");
            // The POI list is deserialized per fragment, so each tab works on its own copy.
            ArrayList<PuntoInteresExtended> puntosDeInteres = (ArrayList<PuntoInteresExtended>) getArguments().getSerializable("mPuntosDeInteres");
            String fechaFiltro = getArguments().getString("fechaFiltro");

            // The layer's type name and UUID are taken from the deserialized layer, while the
            // numeric type id comes from its own argument, so the two can differ for the default
            // position.
            myExpandableListView.setAdapter(new PoisByDateExpandableListAdapter(getActivity(),
                    puntosDeInteres, fechaFiltro, userId, layer.getTipo(),
                    layerTipoId, layerImageCampaniaId, layer.getUuid(), selectedFechasActividad));

            return rootView;
        }
    }
}
