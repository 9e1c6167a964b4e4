/*
 * Lists the points of interest saved for one lot and campaign. The ids passed in locate the
 * producer, field, lot and layer in the local database, and the points are then loaded into a list
 * adapter. The add action opens POIActivity for result. When a child screen returns RESULT_OK, the
 * list is reloaded and the change is recorded, so that closing the screen reports result 300
 * instead of 0.
 */
package com.selnorio.android.puma.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.selnorio.android.R;
import com.selnorio.android.puma.activity.adapters.POIEfficientAdapter;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.Lote;
import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.puma.model.PuntoInteresExtended;

import java.util.ArrayList;

public class ListPOIActivity extends ListActivity {

    private static final String TAG = "puma.listPoiActivity";
    private int layerProductorId;
    private int layerCampoId;
    private int layerLoteId;
    private String layerUuid;
    private String layerTipo;
    private int layerTipoId;
    private int layerCampaniaId;
    private int layerImageCampaniaId;
    private int userId;
    private Layer mLayer;
    private Productor mProductor;
    private Campo mCampo;
    private Lote mLote;
    /**
     * Set once any child screen returns RESULT_OK, and read when choosing between result 300 and
     * 0.
     */
    private boolean mPoisNeedRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "monitoreos rápidos leyendo la base!");

        // The bundle must not be null, so the activity needs extras when it starts; a missing int
        // key is read as 0 and a missing string key as null.
        if(savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            savedInstanceState = extras;
        }

        layerProductorId = savedInstanceState.getInt("LAYER_PRODUCTOR_ID");
        layerCampoId = savedInstanceState.getInt("LAYER_CAMPO_ID");
        layerLoteId = savedInstanceState.getInt("LAYER_LOTE_ID");
        layerUuid = savedInstanceState.getString("LAYER_UUID");
        layerTipo = savedInstanceState.getString("LAYER_TIPO");
        layerTipoId = savedInstanceState.getInt("LAYER_TIPO_ID");
        layerCampaniaId = savedInstanceState.getInt("LAYER_CAMPANIA_ID");
        layerImageCampaniaId = savedInstanceState.getInt("LAYER_IMAGE_CAMPANIA_ID");
        userId = savedInstanceState.getInt("CURRENT_USER_ID");

        // These lookups have to run before CargarMarcadores, which reads ids from mProductor,
        // mCampo and mLote and the uuid and type from mLayer.
        PumaDBHelper dbHelper = new PumaDBHelper(this);
        try {
            mProductor = dbHelper.buscarProductor(layerProductorId);
            mCampo = dbHelper.buscarCampo(layerProductorId, layerCampoId);
            mLote = dbHelper.buscarLote(layerProductorId, layerCampoId, layerLoteId);
            mLayer = dbHelper.buscarLayer(layerUuid);
            CargarMarcadores();
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Only ids and strings are saved; onCreate reads the entities again from the database.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        outState.putInt("LAYER_PRODUCTOR_ID", layerProductorId);
        outState.putInt("LAYER_CAMPO_ID", layerCampoId);
        outState.putInt("LAYER_LOTE_ID", layerLoteId);
        outState.putString("LAYER_UUID", layerUuid);
        outState.putString("LAYER_TIPO", layerTipo);
        outState.putInt("LAYER_TIPO_ID", layerTipoId);
        outState.putInt("LAYER_CAMPANIA_ID", layerCampaniaId);
        outState.putInt("LAYER_IMAGE_CAMPANIA_ID", layerImageCampaniaId);
        outState.putInt("CURRENT_USER_ID", userId);

    }

    /**
     * Opens its own helper so it can run again from onActivityResult after the one from onCreate
     * has been closed; the query is narrowed by the campaign id as well.
     */
    private void CargarMarcadores() {

        PumaDBHelper dbHelper = new PumaDBHelper(this);
        ArrayList<PuntoInteresExtended> listaPois;
        try {
            listaPois = dbHelper.buscarPoiLocalesxLoteLightweight(mProductor.getId(), mCampo.getId(), mLote.getId(), layerCampaniaId);
        } finally {
            dbHelper.close();
        }

        // When the list is empty the screen closes. If this happens during a refresh,
        // onBackPressed is skipped, so result 300 is set here instead.
        if (listaPois == null || listaPois.size()==0){

            Toast.makeText(this, getString(R.string.lbl_no_hay_pois_para_este_lote), Toast.LENGTH_SHORT).show();

            if (mPoisNeedRefresh){
                setResult(300);
            }

            finish();

        } else {
            // The adapter gets the user, the layer uuid and type, the image campaign id and the
            // layer type id along with the points.
            setListAdapter(new POIEfficientAdapter(this, userId, listaPois, mLayer.getUuid(),mLayer.getTipo(), layerImageCampaniaId, layerTipoId));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent){
        // Covers request 30, started by the add action, and request 35; only RESULT_OK triggers a
        // reload.
        if(requestCode == 30 || requestCode == 35){
            //refresh
            if (responseCode == 0){

            }else if(responseCode == Activity.RESULT_OK){
                // Remembers the change so it is reported when this screen closes.
                mPoisNeedRefresh = true;
                CargarMarcadores();
            }
        }

    }

    /**
     * Reports 300 when a child screen changed the points, or 0 otherwise, before closing.
     */
    @Override
    public void onBackPressed(){

        if (mPoisNeedRefresh){
            //Hubo cambios en la lista de pois
            setResult(300);
        }else{
            setResult(0);
        }

        finish();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actions_lista_poi, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_add) {

            // The new point screen gets the same lot context and layer uuid.
            Intent intent = new Intent(this, POIActivity.class);

            Bundle bundle = new Bundle();

            bundle.putInt("LAYER_PRODUCTOR_ID", layerProductorId);
            bundle.putInt("LAYER_CAMPO_ID", layerCampoId);
            bundle.putInt("LAYER_LOTE_ID", layerLoteId);
            bundle.putInt("LAYER_CAMPANIA_ID", layerCampaniaId);
            bundle.putInt("LAYER_IMAGE_CAMPANIA_ID", layerImageCampaniaId);
            bundle.putString("LAYER_TIPO", layerTipo);
            bundle.putInt("LAYER_TIPO_ID", layerTipoId);
            bundle.putString("LAYER_UUID", layerUuid);
            bundle.putInt("CURRENT_USER_ID", userId);

            intent.putExtras(bundle);

            // Request code 30 sends the result back into the reload branch of onActivityResult.
            startActivityForResult(intent,30);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
