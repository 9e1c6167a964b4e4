/*
 * Shows the sheets of one campaign of a lot as a tappable list and opens a detail screen for the
 * tapped sheet. onCreate copies the ids into static fields, taking them from the saved state or,
 * on first start, from the launching intent's extras. init then reads those fields to load
 * producer, field, lot and layer from the local database. It resolves the campaign from the lot's
 * campaigns and the producer's default campaign stored in preferences, and fills the adapter with
 * that campaign's sheets. The database helper is closed before the adapter is built, so the list
 * uses only data already loaded.
 */
package com.selnorio.android.puma.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnorio.android.R;
import com.selnorio.android.puma.PumaApp;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.activity.adapters.CategoriasAdapter;
import com.selnorio.android.puma.activity.adapters.RecyclerViewOnItemClickListener;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.model.Campania;
import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.Lote;
import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.puma.model.Sheets;
import com.selnorio.android.utils.MiscUtilities;

import java.util.ArrayList;

public class CategoriasDatos extends AppCompatActivity {
	private static final String TAG = "puma";

	/**
	 * Static, so every instance of this activity shares these ids; onCreate rewrites them each
	 * time before init reads them.
	 */
	private static int layerProductorId;
	private static int layerCampoId;
	private static int layerLoteId;
	private static String layerTipo = "";
	private static int userId;
	private static int layerTipoId;
	private static String layerUuid;
	private static int layerCampaniaId;
	private static int layerImageCampaniaId;
	private static int layerCampaniaIdPreferencias;//se completa con la campaña default del productor guardada en preferencias

	/**
	 * Sheets of the resolved campaign; the click handler looks up the tapped sheet here by adapter
	 * position.
	 */
	private ArrayList<Sheets> mItemsSheets;
	private Campania mCampania;
	private RecyclerView listaCategorias;
	private static Productor mProductor;
	private static Campo mCampo;
	private static Lote mLote;
	private CategoriasAdapter categoriasAdapter;
	private static Layer mLayer;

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
		// A saved state takes priority over the intent, so a recreated activity reloads the same
		// lot; on first start the launching intent must carry extras, otherwise b is null and the
		// reads below throw.
		Bundle b = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;

		layerProductorId = b.getInt("LAYER_PRODUCTOR_ID");
		layerCampoId = b.getInt("LAYER_CAMPO_ID");
		layerLoteId = b.getInt("LAYER_LOTE_ID");
		layerTipo = b.getString("LAYER_TIPO");
		layerTipoId = b.getInt("LAYER_TIPO_ID");
		layerCampaniaId = b.getInt("LAYER_CAMPANIA_ID");
		layerImageCampaniaId = b.getInt("LAYER_IMAGE_CAMPANIA_ID");
		userId = b.getInt("CURRENT_USER_ID");
		layerUuid = b.getString("LAYER_UUID");
		init();
	}


	private void init(){
		mItemsSheets =  new ArrayList<Sheets>();
		listaCategorias = (RecyclerView) findViewById(R.id.listaCategorias);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PumaApp.getContext());
		listaCategorias.setLayoutManager(linearLayoutManager);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
				listaCategorias.getContext(),
				linearLayoutManager.getOrientation()
		);
		listaCategorias.addItemDecoration(dividerItemDecoration);

		PumaDBHelper pumaDBHelper = new PumaDBHelper(CategoriasDatos.this);

		// cargo productor, campo, lote, layer y campaña
		try {
			mProductor = pumaDBHelper.buscarProductor(layerProductorId);
			mCampo = pumaDBHelper.buscarCampo(layerProductorId, layerCampoId);
			mLote = pumaDBHelper.buscarLote(layerProductorId, layerCampoId, layerLoteId);

			// The stored default is a '|' separated string whose third field is the campaign id,
			// e.g. "a|b|12" gives 12; with fewer than three fields this throws
			// ArrayIndexOutOfBoundsException, and a non-numeric field throws
			// NumberFormatException.
			layerCampaniaIdPreferencias = Integer.parseInt(PumaPreferences.getInstance().getCampaniaDefaultPorProductor(getApplicationContext(), layerProductorId).split("\\|")[2]);
			System.out.println("layerCampaniaIdPreferencias "+layerCampaniaIdPreferencias);

			mLayer = pumaDBHelper.buscarLayer(layerUuid);

			// The campaign is picked with the preference id, not with LAYER_CAMPANIA_ID from the
			// extras; that extra is only forwarded on tap.
			mCampania = MiscUtilities.resolveCampaniaFromList(mLote.getCampanias(), layerCampaniaIdPreferencias);

			mItemsSheets.addAll(mCampania.getSheets());


		} finally {
			if (pumaDBHelper != null) {
				pumaDBHelper.close();
			}
		}

		categoriasAdapter = new CategoriasAdapter(this,mItemsSheets, new RecyclerViewOnItemClickListener() {
			@Override
			public void onClick(View v, int position) {

				Bundle extras = new Bundle();

				extras.putInt("LAYER_PRODUCTOR_ID", layerProductorId);
				extras.putInt("LAYER_CAMPO_ID", layerCampoId);
				extras.putInt("LAYER_LOTE_ID", layerLoteId);
				extras.putString("LAYER_TIPO", layerTipo);
				extras.putInt("LAYER_TIPO_ID", layerTipoId);
				extras.putInt("CURRENT_USER_ID", userId);
				extras.putString("LAYER_UUID", mLayer.getUuid());
				extras.putInt("LAYER_TIPO_ID_DESDE_SLIDE_WINDOWS", 0);
				// Zero or negative campaign ids are sent as 0, e.g. -3 becomes 0 while 7 stays 7.
				if(layerCampaniaId>0){
					extras.putInt("LAYER_IMAGE_CAMPANIA_ID", layerCampaniaId);
				}else{
					extras.putInt("LAYER_IMAGE_CAMPANIA_ID", 0);
				}

				extras.putInt("LAYER_CAMPANIA_ID", layerCampaniaId);
				extras.putInt("LAYER_CAMPANIA_ID", layerCampaniaId);

				// The tapped sheet is passed to DatosExpandableListActivity only by its id, under
				// IDSHEETS.
				extras.putInt("IDSHEETS", mItemsSheets.get(position).getIdSheets());

				Intent intent = new Intent(CategoriasDatos.this, DatosExpandableListActivity.class);
				intent.putExtras(extras);

				CategoriasDatos.this.startActivityForResult(intent, 501);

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
		// Saves under the same keys onCreate reads, so a recreated activity takes its ids from
		// this bundle rather than the intent; onCreate does not read the preference campaign id
		// back, and init recomputes it from preferences.
		super.onSaveInstanceState(outState);

		// save our local variables
		outState.putInt("LAYER_PRODUCTOR_ID", this.layerProductorId);
		outState.putInt("LAYER_CAMPO_ID", this.layerCampoId);
		outState.putInt("LAYER_LOTE_ID", this.layerLoteId);
		outState.putString("LAYER_TIPO", this.layerTipo);
		outState.putInt("CURRENT_USER_ID", this.userId);
		outState.putInt("LAYER_CAMPANIA_ID", this.layerCampaniaId);
		outState.putInt("LAYER_IMAGE_CAMPANIA_ID", this.layerImageCampaniaId);
		outState.putInt("LAYER_TIPO_ID", this.layerTipoId);
		outState.putString("LAYER_UUID", this.layerUuid);
		outState.putInt("LAYER_CAMPANIA_ID_PREFERENCIAS", this.layerCampaniaIdPreferencias);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate on recreation, so it rewrites the static fields with values init has
		// already used; the list is not reloaded here.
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
		this.layerUuid = savedInstanceState.getString("LAYER_UUID");
		this.layerCampaniaIdPreferencias = savedInstanceState.getInt("LAYER_CAMPANIA_ID_PREFERENCIAS");
	}



}
