/*
 * Shows one lot's directed monitoring points in a single-tab list and marks as checked those whose
 * ids are already in an incoming filter list. onCreate reads the ids from the saved state or the
 * launching intent into static fields, loads the points from the database and sets each item's
 * checked flag. It then hands the points to a pager adapter. The adapter builds one
 * LaunchpadSectionFragment, whose list adapter reads some values from its arguments and the rest
 * from the outer static fields, so onCreate must set those fields before the fragment view is
 * created. SaveFilters ends the screen with RESULT_OK and a list of ids under the key onCreate
 * reads.
 */
package com.selnorio.android.puma.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selnorio.android.R;
import com.selnorio.android.puma.activity.adapters.POMListSelectionAdapterV2;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.MonitoreosV2;
import com.selnorio.android.ubicacion.PumaGlobalLocationManager;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class PomTabListSelectionActivityDirigidosNuevo extends AppCompatActivity {


    /**
     * The {@link PagerAdapter} that will provide fragments for each of the
     * primary sections of the activity.
     */
    private AppSectionsPagerAdapter mAppSectionsPagerAdapter;


    /**
     * These are static, so every instance of this activity and the nested fragment share one copy.
     * The last onCreate or onRestoreInstanceState to run decides what the fragment reads.
     */
    private static int layerImageCampaniaId;
    private static String layerTipo = "";
    private static int layerTipoId;
    private static int userId;


    private static int layerCampoId;
    private static int layerLoteId;
    private static int layerCampaniaId;
    private static int layerProductorId;
    private static String mLayerUuid;
    /**
     * Ids of points to pre-check, stored as text. onCreate replaces this list with the extras
     * list, which is null when that key is absent.
     */
    private ArrayList<String> mselectedPoints = new ArrayList<>();
    /**
     * Passed both to the database query and to the list adapter. It is 0 when the extra is absent.
     */
    private int mIndiceVerdeSelectedCount;

    private static final String TAG = "puma";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poms_tab_layout);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.drawable.icon24);

        }

        Bundle extras;
        // use the saved state if there is one, otherwise the intent extras
        if (savedInstanceState != null) {
            extras = savedInstanceState;
        } else {
            extras = getIntent().getExtras();
        }
        // When the bundle is empty, the static fields keep whatever an earlier instance left in
        // them, and the query below uses those values.
        if (!extras.isEmpty()) {

            mIndiceVerdeSelectedCount = extras.getInt("INDICE_VERDE_COUNT");
            mselectedPoints = extras.getStringArrayList("FILTROS_MONITOREOS_NUEVOS");

            layerCampoId = extras.getInt("LAYER_CAMPO_ID");
            layerLoteId = extras.getInt("LAYER_LOTE_ID");
            layerTipo = extras.getString("LAYER_TIPO");
            layerTipoId = extras.getInt("LAYER_TIPO_ID", 0);
            layerCampaniaId = extras.getInt("LAYER_CAMPANIA_ID");
            // Zero or negative campaign ids collapse to 0 for the image id: 12 gives 12, and -1
            // gives 0.
            layerImageCampaniaId = layerCampaniaId > 0 ? layerCampaniaId : 0;
            userId = extras.getInt("CURRENT_USER_ID");
            layerProductorId = extras.getInt("LAYER_PRODUCTOR_ID");
            mLayerUuid = extras.getString("LAYER_UUID");
        }

        // The helper is closed in finally, so it is released on a normal result, on an empty
        // result and on an exception.
        PumaDBHelper dbh = new PumaDBHelper(this);
        try {

           // The query is filtered by producer, field, lot and campaign, and also takes the
           // selected count.
           ArrayList<MonitoreosV2> mPuntosDeMonitoreo = dbh.buscarMonitoreosDirigidoV2(layerProductorId,
                                layerCampoId,
                                layerLoteId,
                                layerCampaniaId,
                                mIndiceVerdeSelectedCount);

            ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
            // A null or empty result closes the screen with a toast instead of showing an empty
            // tab.
            if (mPuntosDeMonitoreo != null && mPuntosDeMonitoreo.size() != 0) {
                // Every item gets an explicit checked value in both branches. With no filter list,
                // all items start unchecked.
                if (mselectedPoints != null && mselectedPoints.size() > 0 && mPuntosDeMonitoreo != null) {
                    for (MonitoreosV2 itemMonitoreo : mPuntosDeMonitoreo) {
                        // The match key is the id of the first point of the first list entry, as
                        // text. An id of 57 matches "57". An item with an empty list throws here,
                        // and the catch below logs it and closes the screen.
                        if (mselectedPoints.contains(""+itemMonitoreo.getListData().get(0).getListPoints().get(0).getId())) {
                            itemMonitoreo.setChecked(true);
                        }else{
                            itemMonitoreo.setChecked(false);
                        }
                    }
                }else {
                    for (MonitoreosV2 itemMonitoreo : mPuntosDeMonitoreo) {
                            itemMonitoreo.setChecked(false);
                    }
                }


                // The adapter carries the point list and three ids. The fragment takes type,
                // campaign, uuid, lot and field from the static fields instead.
                mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager(), userId, layerTipoId, layerImageCampaniaId, mPuntosDeMonitoreo, mIndiceVerdeSelectedCount, getApplicationContext());
                mViewPager.setAdapter(mAppSectionsPagerAdapter);
                TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
                // Passing true makes the tabs rebuild when the adapter's data changes. With one
                // page, this yields a single tab titled by getPageTitle.
                tabLayout.setupWithViewPager(mViewPager, true);
            }else{
                Toasty.info(this,"No hay puntos de monitoreo cargados para este lote", Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getLocalizedMessage()), e);
            Toasty.info(this,"No hay puntos de monitoreo cargados para este lote", Toast.LENGTH_SHORT).show();
            finish();
        } finally {
            dbh.close();
        }
    }

    /**
     * Ends the activity with RESULT_OK and puts the list under the same key onCreate reads it
     * from. A caller can pass it back on the next launch so those points start checked.
     */
    public void SaveFilters(ArrayList<String> filtered) {
        Intent data = new Intent();
        Bundle mExtras= new Bundle();
        mExtras.putStringArrayList("FILTROS_MONITOREOS_NUEVOS",filtered);
        data.putExtras(mExtras);
        setResult(Activity.RESULT_OK, data);
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Because active is static, it reflects whichever instance last passed onStart or onStop.
        active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Location updates are stopped each time the screen stops, but only when the global
        // manager reports them as started.
        if (PumaGlobalLocationManager.getInstance().IsStarted())
            PumaGlobalLocationManager.getInstance().stopUpdatingLocation();

        active = false;
    }


    /**
     * The keys match the intent extras, so onCreate reads either source with the same calls.
     * onCreate recomputes the image id from LAYER_CAMPANIA_ID and ignores LAYER_IMAGE_CAMPANIA_ID,
     * which only onRestoreInstanceState reads.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // save instance state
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
     * This runs after onStart and writes the same static fields onCreate already set from this
     * bundle. A failure here is only logged and leaves the earlier values in place.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // restore instance state
        try {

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
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }

    }

    /**
     * Only mUserId, mLayerTipoId, mLayerImageCampaniaId, indiceVerdeSelectedCount and mPuntosDeMonitoreo
     * are set by getItem. That leaves mLayer null. All other values come from the outer
     * static fields.
     */
    public static class LaunchpadSectionFragment extends Fragment {
        /**
         * The final true argument is what sets this list apart from the one built by
         * PomTabListSelectionActivityNuevo, which passes false.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The last two arguments ensure LayoutParams are inflated properly.

            View rootView = inflater.inflate(R.layout.pom_dirigidos_tab_fragment, container, false);

            ListView list;

            list = (ListView) rootView.findViewById(R.id.lstPuntosDirigidos);

            int CurrentUserId = getArguments().getInt("mUserId");
            Layer mLayer = (Layer) getArguments().get("mLayer");
            int mLayerTipoId = getArguments().getInt("mLayerTipoId");
            int mLayerImageCampaniaId = getArguments().getInt("mLayerImageCampaniaId");
            int mIndiceVerdeSelectedCount = getArguments().getInt("indiceVerdeSelectedCount");
            // This is an unchecked cast of the list that getItem stored under this key.
            ArrayList<MonitoreosV2> puntos = (ArrayList<MonitoreosV2>) getArguments().getSerializable("mPuntosDeMonitoreo");

            list.setAdapter(new POMListSelectionAdapterV2(getActivity(), puntos, layerTipo, mLayerTipoId, layerCampaniaId, mLayerImageCampaniaId, CurrentUserId, mLayerUuid, mIndiceVerdeSelectedCount, layerLoteId, layerCampoId,true));

            return rootView;
        }
    }

    /**
     * Serves a single page. The ids are held per instance, while the point list lives in a static
     * field.
     */
    static class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        private final int mUserId;
        private final int mLayerTipoId;
        private final int mLayerImageCampaniaId;
        private final Context mContext;
        /**
         * Because this field is static, constructing any adapter replaces the list for all
         * existing adapters. getItem reads it when the fragment is built.
         */
        private static ArrayList<MonitoreosV2> puntos;
        private final int mIndiceVerdeSelectedCount;

        /**
         * AppSectionsPagerAdapter constructor.
         *
         * @param fm The fragment manager.
         */
        AppSectionsPagerAdapter(FragmentManager fm, int userId, int mLayerTipoId,
                                int mLayerImageCampaniaId, ArrayList<MonitoreosV2> puntosDeMonitoreo, int indiceVerdeSelectedCount, Context c) {
            super(fm);
            mUserId = userId;
            this.mLayerTipoId = mLayerTipoId;
            this.mLayerImageCampaniaId = mLayerImageCampaniaId;
            puntos = puntosDeMonitoreo;
            mContext = c;
            mIndiceVerdeSelectedCount = indiceVerdeSelectedCount;
        }

        /**
         * Delegates to PagerAdapter, which returns POSITION_UNCHANGED, so existing pages are kept
         * on notifyDataSetChanged.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return super.getItemPosition(object);
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {
            Bundle bundle = new Bundle();

            // getCount is 1, so only position 0 is requested. Both branches set the same five
            // arguments.
            if (i!=0) {
                bundle.putSerializable("mPuntosDeMonitoreo", puntos);
                bundle.putInt("mLayerTipoId", mLayerTipoId);
                bundle.putInt("mUserId", mUserId);
                bundle.putInt("mLayerImageCampaniaId", mLayerImageCampaniaId);
                bundle.putInt("indiceVerdeSelectedCount", mIndiceVerdeSelectedCount);
                Fragment fragment = new LaunchpadSectionFragment();
                fragment.setArguments(bundle);
                return fragment;
            } else {
                bundle.putSerializable("mPuntosDeMonitoreo", puntos);
                bundle.putInt("mLayerTipoId", mLayerTipoId);
                bundle.putInt("mUserId", mUserId);
                bundle.putInt("mLayerImageCampaniaId", mLayerImageCampaniaId);
                bundle.putInt("indiceVerdeSelectedCount", mIndiceVerdeSelectedCount);
                Fragment fragment = new LaunchpadSectionFragment();
                fragment.setArguments(bundle);
                return fragment;
            }
        }

        @Override
        public int getCount() {
            // A single page gives a single tab in the strip.
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String tabName;
            tabName = "Monitoreos";
            return tabName;
        }
    }

    /*  Current Instance Members  */
    public static boolean active;

}
