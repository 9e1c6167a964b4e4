/*
 * Shows the fields that belong to one producer. The producer id and user id come from the saved
 * state, or from the intent extras on first launch. The fields are then loaded from the local
 * database and shown through an adapter. If no fields are found, a toast is shown and the screen
 * closes.
 */
package com.selnorio.android.puma.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selnorio.android.R;
import com.selnorio.android.puma.activity.adapters.CampoEfficientAdapter;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.model.Campo;

import java.util.ArrayList;

public class ListCamposActivity extends AppCompatActivity {

    private static final String TAG = "puma.listCampoActivity";
    private int layerProductorId;
    private int userId;

    LayoutInflater mInflater;

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "monitoreos rápidos leyendo la base!");

        // The bundle must not be null here, so the activity needs extras when it starts; a missing
        // key is read as 0.
        if(savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            savedInstanceState = extras;
        }

        layerProductorId = savedInstanceState.getInt("LAYER_PRODUCTOR_ID");
        userId = savedInstanceState.getInt("CURRENT_USER_ID");

        this.setContentView(R.layout.list_view_activity);

        listView = (ListView) findViewById(R.id.listView);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.drawable.icon24);
        }

        // The fields are queried and the adapter is built before the finally block closes the
        // helper.
        PumaDBHelper dbHelper = new PumaDBHelper(this);
        try {
            dbHelper.buscarProductor(layerProductorId);
            ArrayList<Campo> campos = dbHelper.buscarCamposxProductor(layerProductorId);
            CargarCampos(campos);
        } finally {
            dbHelper.close();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        outState.putInt("LAYER_PRODUCTOR_ID", layerProductorId);
        outState.putInt("CURRENT_USER_ID", userId);
    }

    /**
     * A null or empty result shows a toast and finishes the screen; otherwise each row's adapter
     * also gets the producer id.
     */
    private void CargarCampos(ArrayList<Campo> campos) {

        if (campos == null || campos.size()==0){

            Toast.makeText(this, "No hay campos sincronizados", Toast.LENGTH_SHORT).show();

            finish();

        } else {
            listView.setAdapter(new CampoEfficientAdapter(this, campos, layerProductorId));
        }
    }

}
