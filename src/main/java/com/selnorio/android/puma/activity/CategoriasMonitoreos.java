/*
 * Lists the monitoring categories of a lot that have at least one monitoring and opens a selection
 * screen for the tapped category. onCreate copies the ids and the green index count into fields,
 * taking them from the saved state or, on first start, from the intent extras. init uses those
 * fields to load producer, field, lot and layer from the local database. It then runs one
 * monitoring query per category template of the lot. Categories whose query returns an empty list
 * are dropped before the adapter is built. When none remain, a short toast appears and the list
 * stays empty.
 */
package com.selnorio.android.puma.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnorio.android.R;
import com.selnorio.android.puma.PumaApp;
import com.selnorio.android.puma.activity.adapters.CategoriasMonitoresAdapter;
import com.selnorio.android.puma.activity.adapters.RecyclerViewOnItemClickListener;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.Lote;
import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.puma.model.TemplateCatDeMonitoreo;

import java.util.ArrayList;

public class CategoriasMonitoreos extends AppCompatActivity {
    private static final String TAG = "puma";

    /**
     * Static, so all instances share them; layerTipo, layerTipoId, layerImageCampaniaId and
     * layerCampaniaIdPreferencias are not read by onCreate and change only in
     * onRestoreInstanceState.
     */
    private static int layerProductorId;
    private static int layerCampoId;
    private static int layerLoteId;
    private static String layerTipo = "";
    private static int userId;
    private static int layerTipoId;
    private static String mLayerUuid;
    private static int layerCampaniaId;
    private static int layerImageCampaniaId;
    private static int layerCampaniaIdPreferencias;

    private ArrayList<TemplateCatDeMonitoreo> mTemplateCatDeMonitoreo;
    private RecyclerView listaCategorias;
    private static Productor mProductor;
    private static Campo mCampo;
    private static Lote mLote;
    private CategoriasMonitoresAdapter categoriasAdapter;
    private static Layer mLayer;
    /**
     * Instance field, unlike the ids; read from INDICE_VERDE_COUNT, passed to every monitoring
     * lookup and forwarded on tap, and 0 when the key is absent.
     */
    private int mIndiceVerdeSelectedCount;

    /** Called when the activity is created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.categorias_datos);
        {
            if (null != getSupportActionBar()) {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setIcon(R.drawable.icon24);
            }
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Saved state wins over the intent; the launching intent must carry extras, otherwise b is
        // null and isEmpty throws.
        Bundle b = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        // An empty bundle skips every read, leaving the static ids from a previous instance (or 0)
        // in place, and init still runs with them.
        if(!b.isEmpty()){
            mIndiceVerdeSelectedCount = b.getInt("INDICE_VERDE_COUNT");
            layerCampoId = b.getInt("LAYER_CAMPO_ID");
            layerLoteId = b.getInt("LAYER_LOTE_ID");
            userId = b.getInt("CURRENT_USER_ID");
            layerProductorId = b.getInt("LAYER_PRODUCTOR_ID");
            mLayerUuid = b.getString("LAYER_UUID");
            layerCampaniaId = b.getInt("LAYER_CAMPANIA_ID");
        }
        init();
    }


    private void init(){
        mTemplateCatDeMonitoreo  =  new ArrayList<TemplateCatDeMonitoreo>();
        mTemplateCatDeMonitoreo.clear();
        listaCategorias = (RecyclerView) findViewById(R.id.listaCategorias);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PumaApp.getContext());
        listaCategorias.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                listaCategorias.getContext(),
                linearLayoutManager.getOrientation()
        );
        listaCategorias.addItemDecoration(dividerItemDecoration);

        PumaDBHelper pumaDBHelper = new PumaDBHelper(CategoriasMonitoreos.this);

        // cargo productor, campo, lote y layer; solo quedan las categorias con monitoreos
        try {
            mProductor = pumaDBHelper.buscarProductor(layerProductorId);
            mCampo = pumaDBHelper.buscarCampo(layerProductorId, layerCampoId);
            mLote = pumaDBHelper.buscarLote(layerProductorId, layerCampoId, layerLoteId);

            mLayer = pumaDBHelper.buscarLayer(mLayerUuid);

            mTemplateCatDeMonitoreo.addAll(mLote.getTemplateCatDeMonitoreo());
            // Removals go to a copy while the loop walks the original list, since removing from
            // the list being iterated would throw ConcurrentModificationException.
            ArrayList<TemplateCatDeMonitoreo> mItemsAux =  new ArrayList<TemplateCatDeMonitoreo>();
            mItemsAux.addAll(mTemplateCatDeMonitoreo);
            for (TemplateCatDeMonitoreo tcdm : mTemplateCatDeMonitoreo){

                // One lookup per category with the lot ids, campaign and green index count; e.g.
                // with three categories where only the second has no monitorings, the first and
                // third remain in their original order.
                if(pumaDBHelper.buscarMonitoreosV2(
                        layerProductorId,
                        layerCampoId,
                        layerLoteId,
                        layerCampaniaId,
                        tcdm.getIdCategory(),
                        mIndiceVerdeSelectedCount).size()==0){
                    mItemsAux.remove(tcdm);
                }

            }
            // Copies the filtered result back into the same list object, so the adapter and the
            // click handler see only categories with monitorings.
            mTemplateCatDeMonitoreo.clear();
            mTemplateCatDeMonitoreo.addAll(mItemsAux);
            // The toast only informs; the adapter is still attached with the empty list.
            if(mTemplateCatDeMonitoreo.size()==0){
                Toast.makeText(this, "Sin Categorías", Toast.LENGTH_SHORT).show();
            }
        } finally {
            if (pumaDBHelper != null) {
                pumaDBHelper.close();
            }
        }

        categoriasAdapter = new CategoriasMonitoresAdapter(this,mTemplateCatDeMonitoreo, new RecyclerViewOnItemClickListener() {
            @Override
            public void onClick(View v, int position) {

                Bundle extras = new Bundle();

                extras.putInt("INDICE_VERDE_COUNT", mIndiceVerdeSelectedCount);
                extras.putInt("LAYER_PRODUCTOR_ID", layerProductorId);
                extras.putInt("LAYER_CAMPO_ID", layerCampoId);
                extras.putInt("LAYER_LOTE_ID", layerLoteId);
                extras.putString("LAYER_TIPO", layerTipo);
                extras.putInt("LAYER_TIPO_ID", layerTipoId);
                extras.putInt("CURRENT_USER_ID", userId);
                // Sends the uuid of the loaded layer rather than mLayerUuid, so the layer must
                // have been found in init.
                extras.putString("LAYER_UUID", mLayer.getUuid());
                extras.putInt("LAYER_TIPO_ID_DESDE_SLIDE_WINDOWS", 0);

                extras.putInt("LAYER_CAMPANIA_ID", layerCampaniaId);

                // The tapped category's id is sent as ID_CATEGORIA together with the same green
                // index count used for filtering.
                extras.putInt("ID_CATEGORIA", mTemplateCatDeMonitoreo.get(position).getIdCategory());


                Intent intent = new Intent(CategoriasMonitoreos.this, PomTabListSelectionActivityNuevo.class);
                intent.putExtras(extras);

                // Starts the selection screen for a result under request code 501.
                CategoriasMonitoreos.this.startActivityForResult(intent, 501);

            }
        });

        listaCategorias.setAdapter(categoriasAdapter);
        /** fin adaptador*/

    }


    /** Called when the activity is becoming invisible to the user. */
    @Override
    protected void onPause() {
        super.onPause();
    }


    /** Called when the activity is starting. */
    @Override
    protected void onStart() {
        super.onStart();
    }
    /** Called when the activity is resumed. */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /** Called when the activity is no longer visible to the user. */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /** Called when the activity is closed. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        // Closes this screen with finish() instead of the default back handling.
        this.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // Saves the green index count along with the ids, under the keys onCreate reads, so
        // recreation filters categories the same way.
        super.onSaveInstanceState(outState);

        // save our local variables
        outState.putInt("INDICE_VERDE_COUNT", this.mIndiceVerdeSelectedCount);
        outState.putInt("LAYER_PRODUCTOR_ID", this.layerProductorId);
        outState.putInt("LAYER_CAMPO_ID", this.layerCampoId);
        outState.putInt("LAYER_LOTE_ID", this.layerLoteId);
        outState.putString("LAYER_TIPO", this.layerTipo);
        outState.putInt("CURRENT_USER_ID", this.userId);
        outState.putInt("LAYER_CAMPANIA_ID", this.layerCampaniaId);
        outState.putInt("LAYER_IMAGE_CAMPANIA_ID", this.layerImageCampaniaId);
        outState.putInt("LAYER_TIPO_ID", this.layerTipoId);
        outState.putString("LAYER_UUID", this.mLayerUuid);
        outState.putInt("LAYER_CAMPANIA_ID_PREFERENCIAS", this.layerCampaniaIdPreferencias);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores every saved value except INDICE_VERDE_COUNT, which comes back only through
        // onCreate; onCreate has already run by this point.
        super.onRestoreInstanceState(savedInstanceState);

        // restore our local variables
        this.layerProductorId = savedInstanceState.getInt("LAYER_PRODUCTOR_ID");
        this.layerCampoId = savedInstanceState.getInt("LAYER_CAMPO_ID");
        this.layerLoteId = savedInstanceState.getInt("LAYER_LOTE_ID");
        this.layerTipo = savedInstanceState.getString("LAYER_TIPO");
        this.userId = savedInstanceState.getInt("CURRENT_USER_ID");
        this.layerCampaniaId = savedInstanceState.getInt("LAYER_CAMPANIA_ID");
        this.layerImageCampaniaId = savedInstanceState.getInt("LAYER_IMAGE_CAMPANIA_ID");
        this.layerTipoId = savedInstanceState.getInt("LAYER_TIPO_ID");
        this.mLayerUuid = savedInstanceState.getString("LAYER_UUID");
        this.layerCampaniaIdPreferencias = savedInstanceState.getInt("LAYER_CAMPANIA_ID_PREFERENCIAS");
    }



}
