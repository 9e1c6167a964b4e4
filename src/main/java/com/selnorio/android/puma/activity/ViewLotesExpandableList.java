/*
 * Shows lote data for one producer and field as an expandable list whose groups are header rows
 * and whose children are image-layer rows. onCreate restores the producer, field, user and name
 * values from saved state or the launching intent, loads producers from the local database and
 * hands them to SetAdapter. SetAdapter builds the headers, derives the children map from them,
 * sorts every child list with orderMap and installs the adapter. onRestart repeats the load and
 * sorting but only swaps the children into an adapter that already exists. The options menu opens
 * the precipitation screen for the same producer and field.
 */
package com.selnorio.android.puma.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import com.selnorio.android.R;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.activity.adapters.LoteHeaderRow;
import com.selnorio.android.puma.activity.adapters.LoteImageRow;
import com.selnorio.android.puma.activity.adapters.LotesExpandableListAdapter;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.utils.MiscUtilities;
import com.selnorio.android.utils.PumaAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ViewLotesExpandableList extends AppCompatActivity 
{
	private static final String TAG="ViewLotesExpandableList";
	/**
	 * Producer and field ids read in onCreate; they filter the database query and are forwarded to
	 * the precipitation screen.
	 */
	private int layerProductorId;
	private int layerCampoId;
	private int userId;
	/**
	 * Text values carried through saved state and forwarded unchanged to the precipitation screen.
	 */
	String DESCRIPCION;
	String RAZON_SOCIAL;
	private LotesExpandableListAdapter mAdapter;
	private Handler mHandler;

	private ExpandableListView expListView;
	private ArrayList<LoteHeaderRow> mHeaders;
	/**
	 * Child rows per group key, rebuilt on each load; each list is replaced by its sorted copy
	 * before it reaches the adapter.
	 */
	private HashMap<String, ArrayList<LoteImageRow>> mChilds;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		Bundle bundle;
		bundle = savedInstanceState;
		// Saved state takes priority, so after recreation the values come from onSaveInstanceState
		// rather than the original intent extras.
		if( savedInstanceState == null )
			bundle = getIntent().getExtras();

		layerProductorId =	bundle.getInt("LAYER_PRODUCTOR_ID");
		layerCampoId 	 = bundle.getInt("LAYER_CAMPO_ID");
		userId			 =	bundle.getInt("CURRENT_USER_ID");
		DESCRIPCION		 =   bundle.getString("DESCRIPCION");
		RAZON_SOCIAL	 =   bundle.getString("RAZON_SOCIAL");
		System.out.println("corrio lotes");
		setContentView(R.layout.expandable_list_view_activity);
		expListView = ((ExpandableListView)findViewById(R.id.expListView));
		if (getSupportActionBar() !=null)
		{
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setIcon(R.drawable.icon24);
		}

		// A null result skips the adapter entirely; an empty list still reaches SetAdapter, which
		// then shows the error dialog.
		ArrayList<Productor> productores = getProductors();
		if(productores!=null)
		{
			SetAdapter(productores);
		}
	}

	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		// These keys match the ones onCreate reads, so a recreated activity restores the same ids
		// and names.
		outState.putInt("LAYER_PRODUCTOR_ID",	layerProductorId);
		outState.putInt("LAYER_CAMPO_ID", 		layerCampoId);
		outState.putInt("CURRENT_USER_ID", 		userId);
		outState.putString("DESCRIPCION",		DESCRIPCION);
		outState.putString("RAZON_SOCIAL",		RAZON_SOCIAL);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_precipitacion, menu);

		for (int i=0; i<menu.size(); i++)
		{
			MenuItem menuItem = menu.getItem(i);
			Drawable drawable = menuItem.getIcon();
			if (drawable != null)
			{
				// mutate gives this icon its own drawable state, so the green tint does not spread
				// to other users of the same icon resource.
				drawable.mutate();
				drawable.setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.SRC_ATOP);
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch( id )
		{
			case R.id.new_activity:
			{
				Intent i = new Intent(this, Precipitaciones.class );
				i.putExtra( "PRODUCTOR_ID", layerProductorId);
				i.putExtra( "CAMPO_ID", layerCampoId);
				// LOTE_ID is sent as an empty string, while the producer and field ids go as ints.
				i.putExtra( "LOTE_ID", "" );
				i.putExtra("RAZON_SOCIAL", RAZON_SOCIAL);
				i.putExtra("DESCRIPCION", DESCRIPCION);
				startActivity( i );
			}
			// Returning true consumes the item; any other id falls through to the default
			// handling.
			return true; // no need to call parent's.
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onRestart()
	{
		super.onRestart();
		Log.d(TAG,"onRestart");
		// Returning from another activity rebuilds the rows from the database. Only the children
		// map is swapped into the existing adapter; if there is none yet, the adapter is built.
		ArrayList<Productor> productores = getProductors();
		if(productores!=null && mAdapter==null)
		{
			SetAdapter(productores);
		}
		else if(productores!=null)
		{
			mHeaders = LoteHeaderRow.createListFromArrayProductores(productores,this);
			mChilds = LoteImageRow.createListFromArrayHeaders(mHeaders, this);
			printMap(mChilds);
			// Sorting must run before the swap so that the adapter receives the ordered lists.
			orderMap(mChilds);
			mAdapter.SwapLayersItems(mChilds);
		}

	}

	/*************************************************************
	 *                                                           *
	 *              get data from local database                 *
	 *                                                           *
	 *************************************************************/
	private ArrayList<Productor> getProductors()
	{
		// The query uses the last user id stored in preferences, not the userId field read from
		// the bundle.
		PumaPreferences prefs = PumaPreferences.getInstance();
		int uid = prefs.getLastUserId( this );
		PumaDBHelper helper = new PumaDBHelper(this);

		try
		{
			ArrayList<Productor> arrProductores = helper.buscaProductorCampoxUserId( uid, layerProductorId, layerCampoId,true,true,false,false,false);
			return arrProductores;
		}
		finally
		{
			// The helper is closed whether the query returns or throws.
			helper.close();
		}
	}

	private void SetAdapter(ArrayList<Productor> productores)
	{
		// A null or empty producer list shows the generic error dialog; producers that yield no
		// headers show the warning dialog instead.
		if (productores != null && productores.size()!=0)
		{
			mHeaders = LoteHeaderRow.createListFromArrayProductores(productores,this);
			if (mHeaders != null && mHeaders.size()>0)
			{
				mChilds = LoteImageRow.createListFromArrayHeaders(mHeaders, this);

				printMap(mChilds);
				orderMap(mChilds);

				/* set adapter to listview groups */
				mAdapter = new LotesExpandableListAdapter(mHandler,this, mHeaders, mChilds);
				expListView.setAdapter(mAdapter);
			}
			else
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle( getString(R.string.ui_dialog_warning) )
						.setMessage( R.string.lbl_no_se_encontro_informacion )
						.setNeutralButton(R.string.puma_btn_back, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								// The back button ends this screen with RESULT_OK and returns to
								// the caller.
								setResult( RESULT_OK );
								finish();
							}
						}).show();

		}
		else
		{
			PumaAlertDialog.createSimpleAlertDialog( this, getString( R.string.error_dialog_view_lotes ) );
		}
	}

	public void printMap(Map mp) {

		// Only logs. Each list is sorted again through orderList just for the log output, and the
		// map itself is left unchanged here.
		for (Map.Entry entry : ( (Map<String, ArrayList<LoteImageRow>>) mp ).entrySet()) {
			Log.d(TAG,"KEY: " + entry.getKey().toString());
			Log.d(TAG,"-------------------");

			for (LoteImageRow row : orderList(((ArrayList<LoteImageRow>)entry.getValue())) ) {
				Log.d(TAG, "getDescripcionImagen: " + row.getTipoImagen());
				Log.d(TAG, "resolveLayerName: " + MiscUtilities.resolveLayerName(this.getApplicationContext(), row));
				Log.d(TAG, "getEstimationElaborationDate: " + row.getEstimationElaborationDate());
				Log.d(TAG, "*******************************");
			}

			Log.d(TAG,"-------------------");
		}
	}

	public void orderMap(Map mp) {

		// put only overwrites values of keys already present, so the key set is not structurally
		// changed while it is being iterated.
		for (Object key : mp.keySet()) {
			mp.put(key, orderList(((ArrayList<LoteImageRow>) mp.get(key))));
		}
	}

	public boolean checkOtherLayer (String str) {
		boolean resp = false;

		// The name is lowercased and the substring may appear anywhere, so a name such as
		// "Clorofila 2" counts as an index layer.
		resp = (str.toLowerCase().contains("ndvi"))? true: false;
		if (!resp)
		resp = (str.toLowerCase().contains("gndvi"))? true: false;
		if (!resp) {
			resp = (str.toLowerCase().contains("clorofila"))? true: false;
		}

		return resp;
	}

	/**
	 * Unlike checkOtherLayer, matching here is case sensitive. gndvi is tested before ndvi because
	 * every name containing gndvi also contains ndvi. Example: "gndvi" returns 1, "ndvi" returns
	 * 0, "clorofila" returns 2, and anything else returns 3.
	 */
	private int layerRank(String layerName) {
		if (layerName.contains("gndvi")) return 1;
		if (layerName.contains("ndvi")) return 0;
		if (layerName.contains("clorofila")) return 2;
		return 3;
	}

	/**
	 * Rows whose layer name is not an index layer keep their input order and come first; index
	 * layers follow, sorted newest first by estimation date.
	 */
	public ArrayList<LoteImageRow> orderList (ArrayList<LoteImageRow> arrayList) {
		ArrayList<LoteImageRow> arrOrdenada = new ArrayList<LoteImageRow>();
		ArrayList<LoteImageRow> arraySimple = new ArrayList<LoteImageRow>();
		ArrayList<LoteImageRow> arrayTypical = new ArrayList<LoteImageRow>();
		for (LoteImageRow row : arrayList) {
			String layerName = MiscUtilities.resolveLayerName(this.getApplicationContext(),row);
			if (!checkOtherLayer( layerName )) {
				arraySimple.add(row);
			} else {
				arrayTypical.add(row);
			}
		}

		// First pass: the first date is taken from o2, so a newer o2 sorts ahead of o1, giving
		// newest first. A date that is null or not in yyyy-MM-dd HH:mm:ss form prints a stack
		// trace and compares as 0.
		Collections.sort(arrayTypical, (new Comparator<LoteImageRow>() {

			@Override
			public int compare(LoteImageRow o1, LoteImageRow o2) {
				try {
					String dateStr1 = o2.getEstimationElaborationDate();
					SimpleDateFormat formatter1 = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
					Date fechaElaboracionEstimacion1 = formatter1.parse(dateStr1);

					String dateStr2 = o1.getEstimationElaborationDate();
					SimpleDateFormat formatter2 = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
					Date fechaElaboracionEstimacion2 = formatter2.parse( dateStr2 );

					if(fechaElaboracionEstimacion1.after(fechaElaboracionEstimacion2))
						return 1;
					else
						if(fechaElaboracionEstimacion1.before(fechaElaboracionEstimacion2))
							return -1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return 0;
			}
		} ));

		// This pass orders by the same date, newest first, and also breaks ties, so its order is
		// the final one. Example: a clorofila row at one time, plus ndvi and gndvi rows one hour
		// earlier, come out as clorofila, ndvi, gndvi.
		Collections.sort(arrayTypical, (new Comparator<LoteImageRow>() {

			@Override
			public int compare(LoteImageRow o1, LoteImageRow o2) {
				try {
					String dateStr1 = o2.getEstimationElaborationDate();
					SimpleDateFormat formatter1 = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
					Date fechaElaboracionEstimacion1 = formatter1.parse(dateStr1);

					String dateStr2 = o1.getEstimationElaborationDate();
					SimpleDateFormat formatter2 = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
					Date fechaElaboracionEstimacion2 = formatter2.parse( dateStr2 );


					// The second pass keeps the newest date first and separates rows with equal
					// dates, putting ndvi, then gndvi, then clorofila.
					if(fechaElaboracionEstimacion1.equals(fechaElaboracionEstimacion2)){
						String layerName1 = MiscUtilities.resolveLayerName(getApplicationContext(), o1);
						String layerName2 = MiscUtilities.resolveLayerName(getApplicationContext(), o2);

						// ndvi (0) minus gndvi (1) gives -1, so ndvi sorts first.
						return layerRank(layerName1) - layerRank(layerName2);
					}
					// date1 comes from o2, so a later o2 yields a positive value and o1 sorts
					// after it.
					return fechaElaboracionEstimacion1.compareTo(fechaElaboracionEstimacion2);

				}
				catch (Exception e) {
					e.printStackTrace();
				}

				return 0;
			}
		} ));

		// Non-index rows lead, followed by the sorted index rows.
		arrOrdenada.addAll(arraySimple);
		arrOrdenada.addAll(arrayTypical);
		return arrOrdenada;
	}
}
