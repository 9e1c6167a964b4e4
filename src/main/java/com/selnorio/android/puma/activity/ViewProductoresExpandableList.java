/*
 * Lists the producers and fields stored on the device for the last logged-in user as an expandable
 * list of producer headers with field rows. getProductors reads them through PumaDBHelper;
 * onCreate builds the adapter or shows an alert when nothing can be shown.
 */
package com.selnorio.android.puma.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import com.selnorio.android.R;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.activity.adapters.ProductorCampoRow;
import com.selnorio.android.puma.activity.adapters.ProductorHeaderRow;
import com.selnorio.android.puma.activity.adapters.ProductoresExpandableListAdapter;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.utils.PumaAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewProductoresExpandableList extends AppCompatActivity {
	private static final String TAG = "puma";
	private ExpandableListView expListView;
	private Handler mHandler;
	private ProductoresExpandableListAdapter mAdapter;
	private ArrayList<ProductorHeaderRow> mHeaders;
	private HashMap<String, ArrayList<ProductorCampoRow>> mChilds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expandable_list_view_activity);
		// Kept in a field so onRestart can attach an adapter later.
		expListView = (ExpandableListView) findViewById(R.id.expListView);
		// The action bar can be absent depending on the theme, hence the guard.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setIcon(R.drawable.icon24);
		}
		ArrayList<Productor> productores = getProductors();
		// A null result skips setup silently, while an empty list reaches SetAdapter and shows an
		// alert.
		if (productores != null) {
			SetAdapter(productores);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added; returning true only lets the menu be displayed.
		return true;
	}

	@Override
	protected void onRestart() {
		// This reloads on return so changes made in other screens show up. It reuses the adapter
		// built in onCreate and swaps only the child rows, or builds the adapter if none exists yet.
		super.onRestart();
		ArrayList<Productor> productores = getProductors();
		if (productores != null) {
			// Unlike onCreate, no alert is shown here when the data is empty.
			mHeaders = ProductorHeaderRow.createListFromArrayProductores(productores);
			mChilds = ProductorCampoRow.createListFromArrayHeaders(mHeaders);
			if (mAdapter != null) {
				// Only the child map is passed; the new header list is not given to an existing
				// adapter.
				mAdapter.SwapLayersItems(mChilds);
			} else if (mHeaders != null && mHeaders.size() > 0) {
				mAdapter = new ProductoresExpandableListAdapter(mHandler, this, mHeaders, mChilds);
				expListView.setAdapter(mAdapter);
			}
		}

	}

	private ArrayList<Productor> getProductors() {
		// This empty list is replaced by the helper's result; if the query throws, the helper is
		// still closed and the exception propagates.
		ArrayList<Productor> productores = new ArrayList<Productor>();
		PumaDBHelper helper = new PumaDBHelper(this);
		try {
			// The user id comes from the stored preferences, not from the intent.
			productores = helper.buscaSoloProductoresyCamposxUserId(PumaPreferences.getInstance().getLastUserId(ViewProductoresExpandableList.this));
		} finally {
			helper.close();
		}
		return productores;
	}

	private void SetAdapter(ArrayList<Productor> productores) {
		// Two different alerts: one for no producers at all, one for producers that yield no
		// header rows.
		if (productores == null || productores.size() == 0) {
			PumaAlertDialog.createSimpleAlertDialog(this, "No hay productores, campos, lotes ni monitoreos registrados en el dispositivo. Ejecute la sincronizacion para poder ver los datos de la plataforma");
		} else {
			mHeaders = ProductorHeaderRow.createListFromArrayProductores(productores);
			// Header creation can return no rows even for a non-empty producer list, and that case
			// gets the second alert.
			if (mHeaders != null && mHeaders.size() > 0) {
				mChilds = ProductorCampoRow.createListFromArrayHeaders(mHeaders);
				mAdapter = new ProductoresExpandableListAdapter(mHandler, this, mHeaders, mChilds);
				expListView.setAdapter(mAdapter);
			} else {
				PumaAlertDialog.createSimpleAlertDialog(this, "No se encontro información disponible para trabajar desde el dispositivo. Verifique en la plataforma Web que los lotes esten asociados a una campaña.");
				
			}
		}
	}

}
