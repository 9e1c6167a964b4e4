/*
 * Shows a list of points of interest and lets the user open one in POIActivity. getCount, getItem
 * and getView all read mFiltered, which begins as the same list object as mItems and is replaced
 * whenever the Filter from getFilter publishes a result. getView recycles row views through a
 * ViewHolder kept in the view tag. It fills the texts and thumbnail, tints rows with pending
 * device changes, and attaches a click handler that carries this adapter's layer values plus the
 * row's IDs. Filtering compares descriptions case-insensitively against the typed text.
 */
package com.selnorio.android.puma.activity.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnorio.android.R;
import com.selnorio.android.puma.activity.ListPOIActivity;
import com.selnorio.android.puma.activity.POIActivity;
import com.selnorio.android.puma.model.PuntoInteres;
import com.selnorio.android.puma.model.PuntoInteresExtended;
import com.selnorio.android.utils.ImageUtilities;

import java.util.ArrayList;
import java.util.List;

public class POIEfficientAdapter extends BaseAdapter implements Filterable {
    private final LayoutInflater mInflater;
    private final ArrayList<PuntoInteresExtended> mItems;
    private final int mCurrentUserid;
	private final String mLayerUuid;
	private final String mLayerTipoActualEnConsulta;
	private final int mLayerTipoId;
	private final int mLayerImageCampaniaId;
	/**
	 * Must be a ListPOIActivity, because the row click handler casts it to launch the detail
	 * screen for a result.
	 */
	private final Context mCtx;
	/**
	 * Visible subset of the points. It may be the same object as mItems or a new list built by the
	 * filter, so code must not treat it as a separate copy.
	 */
	private ArrayList<PuntoInteresExtended> mFiltered;
    
    public POIEfficientAdapter(Context context, int currentUserId, ArrayList<PuntoInteresExtended> items, 
    		String layerUuid, String layerTipoActualEnConsulta, int layerImageCampaniaId,
    		int layerTipoId) {
        mInflater = LayoutInflater.from(context);
        mCtx = context;
        mItems = items;
        mFiltered = items;
        mLayerUuid = layerUuid;
        mLayerTipoActualEnConsulta = layerTipoActualEnConsulta;
        mCurrentUserid = currentUserId;
        mLayerImageCampaniaId = layerImageCampaniaId;
        mLayerTipoId = layerTipoId;
    }

    public int getCount() {
        return mFiltered.size();
    }

    public Object getItem(int position) {
        return mFiltered.get(position);
    }

    public long getItemId(int position) {
        // Ids are just positions in the current filtered list, so the same item gets a different
        // id after the filter changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle. A new row is inflated and its child
        // views are cached in a ViewHolder tag so later binds skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.poi_lista_custom, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.textTop = (TextView) convertView.findViewById(R.id.txtlistatop);
            
            holder.lblProductor = (TextView) convertView.findViewById(R.id.lblProductor);
            holder.lblCampoLote = (TextView) convertView.findViewById(R.id.lblCampoLote);
            
            convertView.setTag(holder);
        } else {
        	// We have this view in cache
            holder = (ViewHolder) convertView.getTag();
        }

        // Position indexes mFiltered, the same list getCount sizes, so it stays in range after
        // filtering.
        final PuntoInteresExtended p = mFiltered.get(position);
        
        
        // Falls back to the description only when titulo is null; an empty title is shown as it
        // is.
        holder.textTop.setText(p.getTitulo() != null ? p.getTitulo(): p.getDescripcion());
        holder.lblProductor.setText(p.getDescripcionProductor());
        // Uses string concatenation, so a missing campo or lote value prints as "null", e.g. "null
        // / Lote 3".
        holder.lblCampoLote.setText(p.getDescripcionCampo() + " / " + p.getDescripcionLote());
        
        // Bytes are decoded on every bind. If they cannot be decoded, BitmapFactory returns null
        // and the icon is cleared rather than showing the placeholder.
        if(p.getImageBytes() != null && p.getImageBytes().length > 0) {
        	holder.icon.setImageBitmap(BitmapFactory.decodeByteArray(p.getImageBytes(), 0, p.getImageBytes().length)); 
        } else {
        	Drawable d = mCtx.getResources().getDrawable(R.drawable.no_image);
        	holder.icon.setImageDrawable(d);
        } 
        
        // Both branches set the color because a recycled row keeps the background of the item it
        // last showed.
        if ("UPDATE_EN_DISPOSITIVO".equals(p.getEstado())) {
            convertView.setBackgroundColor(ImageUtilities.COLOR_ELEMENTO_MODIFICADO_A_SINCRONIZAR);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}

        // The listener is replaced on every bind so a recycled row opens its current item p, not
        // the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle primitiveKeysForPoiActivity = new Bundle();
                primitiveKeysForPoiActivity.putInt("LAYER_PRODUCTOR_ID", p.getProductorId());
                primitiveKeysForPoiActivity.putInt("LAYER_CAMPO_ID", p.getCampoId());
                primitiveKeysForPoiActivity.putInt("LAYER_LOTE_ID", p.getLoteId());
                primitiveKeysForPoiActivity.putInt("LAYER_CAMPANIA_ID", p.getCampaniaId());
                primitiveKeysForPoiActivity.putInt("LAYER_IMAGE_CAMPANIA_ID", mLayerImageCampaniaId);
                primitiveKeysForPoiActivity.putString("LAYER_UUID", mLayerUuid);
                primitiveKeysForPoiActivity.putString("LAYER_TIPO", mLayerTipoActualEnConsulta);
                primitiveKeysForPoiActivity.putInt("LAYER_TIPO_ID", mLayerTipoId);
                primitiveKeysForPoiActivity.putInt("CURRENT_USER_ID", mCurrentUserid);
                primitiveKeysForPoiActivity.putString("POI_UUID", p.getUuid());
                // The detail activity receives only primitive keys and the POI uuid. Its result
                // comes back to the list activity's onActivityResult under request code 35.
                Intent detailPoiActivityIntent = new Intent(mCtx, POIActivity.class);
                detailPoiActivityIntent.putExtras(primitiveKeysForPoiActivity);
                ((ListPOIActivity)mCtx).startActivityForResult(detailPoiActivityIntent, 35);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView textTop;
        ImageView icon;
        
        TextView lblProductor;
        TextView lblCampoLote;
    }
    
    @Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				Log.d("puma", "**** PUBLISHING RESULTS for: "+ constraint);
				// Runs on the UI thread after performFiltering finishes on a worker thread.
				// Swapping mFiltered here and then calling notifyDataSetChanged keeps getCount and
				// getView in step.
				mFiltered = (ArrayList<PuntoInteresExtended>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults result = new FilterResults();
				// In case if we do not have constraint return full list
				if (constraint == null || constraint.length() == 0) {
					result.values = mItems;
					result.count = mItems.size();
					return result;
				}
				// If we have constraint create a new array of filtered
				// points
				List<PuntoInteres> filtered = new ArrayList<PuntoInteres>(); 
				for (PuntoInteres s: mItems) {
					// Case-insensitive substring match: typing "norte" keeps an item described
					// "Lote Norte". Every item needs a non-null description here.
					if (s.getDescripcion().toUpperCase().contains(constraint.toString().toUpperCase()))
						filtered.add(s);
					}
				result.values = filtered;
				result.count = filtered.size();

				return result;
			}
		};
	}

}
