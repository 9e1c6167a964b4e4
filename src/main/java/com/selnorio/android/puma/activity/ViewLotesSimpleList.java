/*
 * Lists the lotes of one producer's field as two-line rows, and opens the layer profile screen
 * when a row's title is tapped. onCreate takes the producer, field, user id and field name from
 * saved state or intent extras. It then queries the lotes through PumaTransactionHelper and wraps
 * the result in MyLotesAdapter. Each row shows "field name / lote description" with the legend
 * underneath. A tap sends the lote's ids and the producer's default campaign to
 * LayerProfileActivity.
 */
package com.selnorio.android.puma.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SearchView;
import android.widget.TextView;

import com.selnorio.android.R;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.Lote;

import java.util.List;

public class ViewLotesSimpleList extends ListActivity 
{
	private final static String TAG = "puma";

	private int layerProductorId;
	private int layerCampoId;
	private int userId;
	private String campoName;
	protected Handler mHandler;
	SearchView mSearchView;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		Bundle bundle;
		bundle = savedInstanceState;
		// Saved state is preferred; the same four keys are written back in onSaveInstanceState.
		if( savedInstanceState == null )
			bundle = getIntent().getExtras();

		layerProductorId =	bundle.getInt("LAYER_PRODUCTOR_ID");
		layerCampoId 	 = bundle.getInt("LAYER_CAMPO_ID");
		userId			 =	bundle.getInt("CURRENT_USER_ID");
		campoName = bundle.getString( "LAYER_CAMPO_NAME" );
		List<Lote> lotes = getLotes();
		// When the query returns null, no adapter is set and the list stays empty.
		if(lotes!=null)
			setListAdapter(new MyLotesAdapter(this, lotes));
    }
	
	private List<Lote> getLotes()
	{											  
		PumaPreferences prefs = PumaPreferences.getInstance();
		int uid = prefs.getLastUserId(this);
		PumaTransactionHelper helper = null;
		
		try
		{
			helper = new PumaTransactionHelper( this );
            // Lotes are selected by the producer and field ids taken from the bundle.
            List<Lote> lotes = helper.buscarLotesXCampoProductor(this.layerProductorId, this.layerCampoId);

			return lotes;
		}
		finally
		{
			// The helper stays null if its constructor throws, so the close is guarded.
			if( helper != null )
				helper.close();
		}
 
	}
	
	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		outState.putInt("LAYER_PRODUCTOR_ID",	layerProductorId);
		outState.putInt("LAYER_CAMPO_ID", 		layerCampoId);
		outState.putInt("CURRENT_USER_ID", 		userId);
		outState.putString( "LAYER_CAMPO_NAME", campoName );		
	}
	
	/**
	 * Caches a row's two text views, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
        TextView title;
        TextView leyenda;
    }
	
	class MyLotesAdapter extends BaseAdapter 
	{
		private final Context context;
	    private final List<Lote> lotes;
	    
	    MyLotesAdapter(Context context, List<Lote> lotes)
	    {
	    	this.context = context;
	    	this.lotes = lotes;
	    }
	    
		@Override
		public int getCount() 
		{
			return lotes.size();
		}
		
		@Override
		public Object getItem(int position) 
		{
			return lotes.get(position);
		}
		
		@Override
		public long getItemId(int position) 
		{
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
	    {
	        LayoutInflater inflater = (LayoutInflater) context
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        ViewHolder holder;
	        
	        // A recycled view already carries its holder in its tag; only new views are inflated
	        // and tagged.
	        if(convertView == null)
	        { 
	            convertView = inflater.inflate( R.layout.simple_list_item_2_col, null );
	            holder = new ViewHolder();
	            holder.title = (TextView) convertView.findViewById( R.id.textView1 );
	            holder.leyenda = (TextView) convertView.findViewById( R.id.textView2 );
	            convertView.setTag( holder );
	        }
	        else
	        {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        
	        holder.title.setText(campoName+" / "+lotes.get( position ).getDescripcion() );
	        // Concatenating with "" turns a null legend into the text "null" instead of failing.
	        holder.leyenda.setText(""+lotes.get( position ).getLeyenda() );
	        final Lote lote = (Lote) getItem( position );
	        // The listener is replaced on every bind, so a recycled row opens the lote now at its
	        // position. Only the title responds to taps.
	        holder.title.setOnClickListener( new View.OnClickListener()
	        {
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(context, LayerProfileActivity.class);	        
			        intent.putExtra("LAYER_PRODUCTOR_ID", lote.getId_productor());
					intent.putExtra("LAYER_CAMPO_ID", 	  lote.getId_campo());
					intent.putExtra("LAYER_LOTE_ID", 	  lote.getId());
			        
			        // Layer id, type and type id are sent as 0, and the campaign is the producer's
			        // default from preferences.
			        intent.putExtra("LAYER_ID", 		  0);
			        intent.putExtra("LAYER_TIPO", 		  0);
			        intent.putExtra("LAYER_TIPO_ID", 	  0);
			        intent.putExtra("LAYER_CAMPANIA_ID",  PumaPreferences.getInstance().getCampaniaDefaultPorProductor(context, lote.getId_productor()));
			        intent.putExtra("CURRENT_USER_ID", 	  userId);
			        
			        context.startActivity( intent );
				}
	        });
	        
	        return convertView;
	    }	
	}

}
