/*
 * Lists points of interest from the local database as an expandable list, each with two fixed
 * comment rows as children. mDate holds the date passed to the query: onCreate sets it to today's
 * midnight, menu items change it, and onPostResume reloads from it, so the choice survives
 * returning to the screen. A null date requests all points. The search box filters the current
 * adapter as the text changes. The adapter reports taps through a static Handler that opens the
 * detail screen for the tapped point.
 */
package com.selnorio.android.puma.activity;

import android.app.ExpandableListActivity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;
import android.widget.Toast;

import com.selnorio.android.R;
import com.selnorio.android.puma.activity.adapters.POIExpandableListAdapter;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.model.POIComment;
import com.selnorio.android.puma.model.PuntoInteres;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.UUID;

public class ViewPOIExpandableList extends ExpandableListActivity
{
	private final static String TAG = "puma";
	/**
	 * Static, so each onCreate replaces it; the handler holds the activity only weakly.
	 */
	private static Handler mHandler;
	private POIExpandableListAdapter mAdapter;
	private Date mDate;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try
		{
			// Formatting to yyyy-MM-dd and parsing back drops the time: at 15:30 this gives today
			// at 00:00 local time.
			mDate = dateFormat.parse( dateFormat.format( new Date() ) );
		}
		catch( ParseException e )
		{
			e.printStackTrace();
		}

		mHandler = new MessageHandler(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.actions_lista_menus, menu);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) searchItem.getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				Log.e(TAG,newText);
				// Filters the adapter built by the most recent cargarLista call.
				mAdapter.getFilter().filter(newText);
				return true;
			}
		});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try
		{
			// Every selected item first resets mDate to today's midnight, before the switch picks
			// the range.
			mDate = dateFormat.parse( dateFormat.format( new Date() ) );
		}
		catch( ParseException e )
		{
			e.printStackTrace();
		}
		Calendar calendar = GregorianCalendar.getInstance();

		switch( item.getItemId() )
		{
			case R.id.action_show_today:
			{
				cargarLista(mDate);
			}break;

			case R.id.action_show_week:
			{
				// The calendar starts at the current time, so at 15:30 this gives seven days ago
				// at 15:30, not midnight.
				calendar.add(Calendar.DAY_OF_YEAR, -7);
				mDate = calendar.getTime();
				cargarLista(mDate);
			}break;

			case R.id.action_show_month:
			{
				calendar.add(Calendar.MONTH, -1);
				cargarLista( mDate = calendar.getTime() );
			}break;

			case R.id.action_show_all:
			{
				// Passes null for all points. mDate is set to null too, so a later
				// onPostResume reloads all points.
				cargarLista( mDate = null );
			}break;

			default: return super.onOptionsItemSelected( item );
		}

		return true;
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		// Reloads with the last chosen date, so the list is rebuilt each time the activity
		// resumes.
		cargarLista(mDate);
	}

	private void cargarLista(Date date)
	{
		PumaDBHelper helper = new PumaDBHelper(this);

		try
		{
			ArrayList<PuntoInteres> arrPois = helper.buscarTodosPOIs(date);

			// On a null or empty result a toast is shown and an empty list is used, so the adapter
			// is still replaced and old rows disappear.
			if(arrPois==null || arrPois.size()==0)
			{
				Toast.makeText(this, getText(R.string.puma_lbl_no_pois_found), Toast.LENGTH_SHORT).show();
				arrPois = new ArrayList<PuntoInteres>();
			}

			// --------------datos de prueba
			HashMap<String, ArrayList<POIComment>> hashData = new HashMap<String, ArrayList<POIComment>>();
			// Children are keyed by the point's uuid, and each comment gets a new random UUID on
			// every load.
			for(PuntoInteres poi: arrPois)
			{
				ArrayList<POIComment> arrPoiComment = new ArrayList<POIComment>();

				POIComment  pc = new POIComment();
				pc.setUuid(UUID.randomUUID().toString());
				pc.setDescripcion("Comentario fijo TEST 1");

				POIComment  poiComment = new POIComment();
				poiComment.setUuid(UUID.randomUUID().toString());
				poiComment.setDescripcion("Comentario fijo TEST 2");

				arrPoiComment.add(pc);
				arrPoiComment.add(poiComment);
				hashData.put(poi.getUuid(), arrPoiComment);

			}
			//------------------------------------


			mAdapter = new POIExpandableListAdapter(mHandler, this, arrPois, hashData);
			// A new adapter is created and set on every load.
			setListAdapter(mAdapter);
		}
		catch (Exception e)
		{
			// Any failure is only printed, and the previous adapter stays set.
			e.printStackTrace();
		}
		finally
		{
			// The helper is closed on both success and failure.
			helper.close();
		}
	}



	private static class MessageHandler extends Handler
	{
		/**
		 * A weak reference, so a pending message does not keep a finished activity alive; messages
		 * that arrive after the activity is collected are dropped.
		 */
		private final WeakReference<ViewPOIExpandableList> myClassWeakReference;

		MessageHandler(ViewPOIExpandableList myClassInstance) {
			myClassWeakReference = new WeakReference<>(myClassInstance);
		}

		@Override
		public void handleMessage(Message msg)
		{
			ViewPOIExpandableList activity = myClassWeakReference.get();
			if(activity != null)
			{
				super.handleMessage(msg);
				Bundle data = msg.getData();

				if( data != null )
				{
					switch(msg.what)
					{
						// A message with what 0 carries a serialized point under "poi"; its uuid
						// is forwarded as uuid_poi to ListPOIActivity.
						case 0:
						{
							PuntoInteres poi = (PuntoInteres) data.getSerializable("poi");
							if(poi!=null)
							{
								Bundle bundle = new Bundle();
								bundle.putString("uuid_poi", poi.getUuid());
								Intent intent = new Intent(activity, ListPOIActivity.class);
								intent.putExtras(bundle);
								activity.startActivity(intent);
							}

						}break;

						default: break;
					}
				}
			}

		}
	}
}
