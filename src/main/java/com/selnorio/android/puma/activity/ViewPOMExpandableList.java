/*
 * Shows the monitoring points of one lot as an expandable list of header rows with detail rows,
 * loading the producer, field, lot, points and campaign from the local database by the ids in the
 * launch extras or restored state. onCreate copies those ids into static fields, sets the title
 * and builds the adapter. A MSG_MODIFICAR_POM message sent to the handler launches
 * POMEditWizardActivity with request code 40. When the wizard returns RESULT_OK, onActivityResult
 * reloads the lot and swaps fresh detail rows into the existing adapter.
 */
package com.selnorio.android.puma.activity;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.selnorio.android.R;
import com.selnorio.android.puma.activity.adapters.POMDetailRow;
import com.selnorio.android.puma.activity.adapters.POMExpandableListAdapter;
import com.selnorio.android.puma.activity.adapters.POMHeaderRow;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.model.Campania;
import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.Lote;
import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.utils.MiscUtilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ViewPOMExpandableList extends ExpandableListActivity {
	/**
	 * Only this message code is handled; messages with any other what value are ignored.
	 */
	public static final int MSG_MODIFICAR_POM = 1001;
	private static final String TAG = "puma";

	private static Productor mProductor;
	private static Campo mCampo;
	private static Lote mLote;
	private Campania mCampania;

	private ArrayList<POMHeaderRow> mHeaders;
	private HashMap<String, ArrayList<POMDetailRow>> mDetail;

	/**
	 * Kept static so the static MessageHandler can read them without holding the activity; each
	 * onCreate overwrites them, so they reflect the most recently created instance.
	 */
	private static int layerProductorId;
	private static int layerCampoId;
	private static int layerLoteId;
	private static int layerCampaniaId;
	private static int layerImageCampaniaId;
	private static String layerUuid;
	private static String layerTipo = "";
	private static int layerTipoId;

	private static Handler mHandler;
	private static int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle mExtras;
		// First launch reads the intent extras; after recreation the bundle from
		// onSaveInstanceState is read with the same keys, and a missing int key yields 0.
		if (savedInstanceState == null) {
			mExtras = getIntent().getExtras();
		} else {
			mExtras = savedInstanceState;
		}
		
		layerProductorId = mExtras.getInt("LAYER_PRODUCTOR_ID");
		layerCampoId = mExtras.getInt("LAYER_CAMPO_ID");
		layerLoteId = mExtras.getInt("LAYER_LOTE_ID");
		layerUuid = mExtras.getString("LAYER_UUID");
		layerTipo = mExtras.getString("LAYER_TIPO");
		layerTipoId = mExtras.getInt("LAYER_TIPO_ID");
		layerCampaniaId = mExtras.getInt("LAYER_CAMPANIA_ID");
		layerImageCampaniaId = mExtras.getInt("LAYER_IMAGE_CAMPANIA_ID");
		userId = mExtras.getInt("CURRENT_USER_ID");

		PumaDBHelper helper = new PumaDBHelper(this);
		try {
			// Obtenemos el productor
			mProductor = helper.buscarProductor(layerProductorId);
			// Obtenemos el campo
			mCampo = helper.buscarCampo(layerProductorId, layerCampoId);
			mLote = helper.buscarLote(layerProductorId, layerCampoId, layerLoteId);
			// Points are filtered by campaign as well as producer, field and lot.
			mLote.setPuntosDeMonitoreo(helper.buscarPOMsLocalesxLote2(layerProductorId, layerCampoId, layerLoteId, layerCampaniaId));
			Layer layer = helper.buscarLayer(layerUuid);
			//Seteamos la campaña que se va mostrar en las cabeceras
			mCampania = MiscUtilities.resolveCampaniaFromList(mLote.getCampanias(), layerCampaniaId);
			//Armamos el titulo de la actividad
			String titulo = MiscUtilities.resolveTitleForActivity(mProductor, mCampania, mCampo, mLote, layer);
			setTitle(titulo);
			// Must be created before SetAdapter, because the adapter receives the handler in its
			// constructor.
			mHandler = new MessageHandler(this);
			SetAdapter();
			
		} finally {
			// The helper is closed even when a lookup throws.
			helper.close();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 40 is the request code used when the handler starts the edit wizard; a cancelled result
		// leaves the list as it was.
		if (requestCode == 40) {
			if (resultCode == RESULT_OK) {
				PumaDBHelper helper = new PumaDBHelper(this);
				try {
					mLote = helper.buscarLote(mProductor.getId(), mCampo.getId(), mLote.getId());
					mLote.setPuntosDeMonitoreo(helper.buscarPOMsLocalesxLote2(layerProductorId, layerCampoId, layerLoteId, layerCampaniaId));
					mCampania = MiscUtilities.resolveCampaniaFromList(mLote.getCampanias(), layerCampaniaId);
					// Headers are rebuilt to derive the details, but only the detail map is passed
					// to the adapter below.
					mHeaders = POMHeaderRow.createListFromArray(mCampania, mProductor, mCampo, mLote);
					mDetail = POMDetailRow.createListFromArrayHeaders(mHeaders, mLote);
					mAdapter.SwapDetailsItems(mDetail); 
				} finally {
					helper.close();
				}
				
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys mirror the ones read in onCreate so a recreated activity reloads the same lot and
		// campaign.
		outState.putInt("LAYER_PRODUCTOR_ID", layerProductorId);
		outState.putInt("LAYER_CAMPO_ID", layerCampoId);
		outState.putInt("LAYER_LOTE_ID", layerLoteId);
		outState.putString("LAYER_UUID", layerUuid);
		outState.putString("LAYER_TIPO", layerTipo);
		outState.putInt("LAYER_TIPO_ID", layerTipoId);
		outState.putInt("CURRENT_USER_ID", userId);
		outState.putInt("LAYER_CAMPANIA_ID", layerCampaniaId);
		outState.putInt("LAYER_IMAGE_CAMPANIA_ID", layerImageCampaniaId);
	}

	private POMExpandableListAdapter mAdapter;

	private void SetAdapter() {
		
		// Only a null points list closes the screen with a toast; an empty list still builds an
		// adapter.
		if (mLote.getPuntosDeMonitoreo()==null) {
			Toast.makeText(ViewPOMExpandableList.this, getString(R.string.lbl_no_hay_poms_para_este_lote), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
			
		mHeaders = POMHeaderRow.createListFromArray(mCampania, mProductor, mCampo, mLote);
		mDetail = POMDetailRow.createListFromArrayHeaders(mHeaders, mLote);
		mAdapter = new POMExpandableListAdapter(mHandler, this, mHeaders, mDetail);
		setListAdapter(mAdapter);

	}

	private static class MessageHandler extends Handler {
		/**
		 * A weak reference lets the activity be collected while messages are still queued; a
		 * message that arrives after that is dropped.
		 */
		private final WeakReference<ViewPOMExpandableList> myClassWeakReference;

		MessageHandler(ViewPOMExpandableList activity) {
			myClassWeakReference = new WeakReference<ViewPOMExpandableList>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ViewPOMExpandableList h = myClassWeakReference.get();
			if (h == null)
				return;

			super.handleMessage(msg);
			// The message's own bundle is reused: the context ids are added to it, so the wizard
			// gets whatever the message carried plus these values.
			Bundle bundle = msg.getData();
			if (bundle != null) {
				switch (msg.what) {
				case MSG_MODIFICAR_POM:
					try {
						// POM_UUID is read and written back under the same key, so it reaches the
						// wizard unchanged.
						String uuid = msg.getData().getString("POM_UUID");
						bundle.putInt("LAYER_PRODUCTOR_ID", layerProductorId);
						bundle.putInt("LAYER_CAMPO_ID", layerCampoId);
						bundle.putInt("LAYER_LOTE_ID", layerLoteId);
						bundle.putInt("LAYER_CAMPANIA_ID", layerCampaniaId);
						bundle.putInt("LAYER_IMAGE_CAMPANIA_ID", layerImageCampaniaId);
						bundle.putString("LAYER_UUID", layerUuid);
						bundle.putString("LAYER_TIPO", layerTipo);
						bundle.putInt("LAYER_TIPO_ID", layerTipoId);
						bundle.putString("POM_UUID", uuid);
						bundle.putInt("CURRENT_USER_ID", userId);
						Intent editarPOMintent = new Intent(h, POMEditWizardActivity.class);
						editarPOMintent.putExtras(bundle);
						// The result comes back to onActivityResult, which refreshes the rows.
						h.startActivityForResult(editarPOMintent, 40);
					} catch (Exception e) {
						// Any failure while building or starting the intent is only logged; the
						// list stays open.
						Log.e(TAG, e.toString());
					}
					break;
				}
			}

		}
	}

}
