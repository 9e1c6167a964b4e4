/*
 * Shows the current user's recorded tracks for one producer, field and lot as a list. onCreate
 * reads the IDs from saved state or, on a first launch, from the launching intent's extras. It
 * then replaces the campaign ID with the producer's default campaign from preferences, loads the
 * layer by UUID and the matching tracks from the database, and hands both to the list adapter. The
 * IDs sit in static fields that onSaveInstanceState writes under the same keys and
 * onRestoreInstanceState reads back.
 */
package com.selnorio.android.puma.activity;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.selnorio.android.R;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.activity.adapters.TracksEfficientAdapter;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.Lote;
import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.puma.model.Track;

import java.util.ArrayList;

public class TrackingListViewActivity extends AppCompatActivity {
	private static final String TAG = "puma.trackingListView";

	/**
	 * These fields are static, so every instance of this activity shares them; whichever onCreate
	 * or onRestoreInstanceState ran last decides their values.
	 */
	private static String layerUuid;

  private static int layerProductorId;
	private static int layerCampoId;
	private static int layerLoteId;
	private static int layerCampaniaId;
	private static String layerTipo = "";
	private static int layerTipoId;
	private static int userId;
	private static int layerImageCampaniaId;
	private static int layerTipoIdDesdeSlideWindows;
	static Productor mProductor;
	static Campo mCampo;
	static Lote mLote;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tracking_list_items);

    // A fresh start has no saved state, so the intent extras supply the same keys; an int key that
    // is absent reads as 0.
    if (savedInstanceState == null) {
      savedInstanceState = getIntent().getExtras();
    }

    layerProductorId = savedInstanceState.getInt("LAYER_PRODUCTOR_ID");
    layerCampoId = savedInstanceState.getInt("LAYER_CAMPO_ID");
    layerLoteId = savedInstanceState.getInt("LAYER_LOTE_ID");
    layerCampaniaId = savedInstanceState.getInt("LAYER_CAMPANIA_ID");
    layerImageCampaniaId = savedInstanceState.getInt("LAYER_IMAGE_CAMPANIA_ID");
    layerTipo = savedInstanceState.getString("LAYER_TIPO");
    layerTipoId = savedInstanceState.getInt("LAYER_TIPO_ID");
    userId = savedInstanceState.getInt("CURRENT_USER_ID");
    layerUuid = savedInstanceState.getString("LAYER_UUID");
    layerTipoIdDesdeSlideWindows = savedInstanceState.getInt("LAYER_TIPO_ID_DESDE_SLIDE_WINDOWS");

    ListView listView = (ListView) findViewById(R.id.list);

		String valorCampaniaDescripcion = PumaPreferences.getInstance().getCampaniaDefaultPorProductor(getApplicationContext(),layerProductorId);
		// valor separado por "|": descripcion en la posicion 0, id de campania en la posicion 2
		String campaniaDescripcion = valorCampaniaDescripcion.split("\\|")[0];
		// This overwrites the campaign ID read from the extras, so the track query filters by the
		// producer's default campaign; for example "Verano|x|7" gives 7. The stored value needs at
		// least three fields and a numeric third one, or split or parseInt throws.
		layerCampaniaId = Integer.parseInt(valorCampaniaDescripcion.split("\\|")[2]);

		if(getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setIcon(R.drawable.icon24);
		}
		// The helper is closed in finally so it is released even if a lookup throws; the adapter
		// only receives data that is already loaded.
		PumaDBHelper db = new PumaDBHelper(this);
		try {
			Layer layer = db.buscarLayer(layerUuid);

			ArrayList<Track> tracks = db.buscarTracks(userId, layerProductorId, layerCampoId, layerLoteId, layerCampaniaId);
			// When buscarTracks returns null no adapter is set, and the list stays empty.
			if (tracks != null) {
				listView.setAdapter(new TracksEfficientAdapter(this, tracks, layer));
			}
		} finally {
			db.close();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

    // These keys match the ones onCreate reads, so a recreated activity repeats the same query.
    outState.putInt("LAYER_PRODUCTOR_ID", layerProductorId);
    outState.putInt("LAYER_CAMPO_ID", layerCampoId);
    outState.putInt("LAYER_LOTE_ID", layerLoteId);
    outState.putInt("LAYER_CAMPANIA_ID", layerCampaniaId);
    outState.putInt("LAYER_IMAGE_CAMPANIA_ID", layerImageCampaniaId);
    outState.putString("LAYER_TIPO", layerTipo);
    outState.putInt("CURRENT_USER_ID", userId);
    outState.putInt("LAYER_TIPO_ID", layerTipoId);
    outState.putInt("LAYER_TIPO_ID_DESDE_SLIDE_WINDOWS", layerTipoIdDesdeSlideWindows);
    outState.putString("LAYER_UUID", layerUuid);
  }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

    // The framework calls this after onStart, which is after onCreate has already queried the
    // tracks, so these values only affect later saves.
    layerProductorId = savedInstanceState.getInt("LAYER_PRODUCTOR_ID");
    layerCampoId = savedInstanceState.getInt("LAYER_CAMPO_ID");
    layerLoteId = savedInstanceState.getInt("LAYER_LOTE_ID");
    layerCampaniaId = savedInstanceState.getInt("LAYER_CAMPANIA_ID");
    layerImageCampaniaId = savedInstanceState.getInt("LAYER_IMAGE_CAMPANIA_ID");
    layerTipo = savedInstanceState.getString("LAYER_TIPO");
    layerTipoId = savedInstanceState.getInt("LAYER_TIPO_ID");
    userId = savedInstanceState.getInt("CURRENT_USER_ID");
    layerTipoIdDesdeSlideWindows = savedInstanceState.getInt("LAYER_TIPO_ID_DESDE_SLIDE_WINDOWS");
    layerUuid = savedInstanceState.getString("LAYER_UUID");
  }
}
