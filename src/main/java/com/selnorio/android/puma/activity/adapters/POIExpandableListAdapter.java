/*
 * Shows points of interest as expandable groups, each listing its comments as children. Group
 * calls read _listDataHeaderFiltered. Child calls take the group at that position and look up its
 * comment list in _listDataChild by the point's uuid. The Filter from getFilter replaces only the
 * group list, matching descriptions case-insensitively. The comment map is left as given, so it
 * must hold an entry for every point that can be shown. Views are recycled through ViewHolder
 * objects kept in each row's tag.
 */
package com.selnorio.android.puma.activity.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnorio.android.R;
import com.selnorio.android.puma.model.POIComment;
import com.selnorio.android.puma.model.PuntoInteres;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class POIExpandableListAdapter extends BaseExpandableListAdapter implements Filterable {

    private final ArrayList<PuntoInteres> _listDataHeader;
    /**
     * Starts as the same list object as _listDataHeader; after filtering it may be a new list.
     */
    private ArrayList<PuntoInteres> _listDataHeaderFiltered; 
    
    /**
     * Keyed by PuntoInteres uuid. A point with no entry makes the map return null, and the child
     * lookups below then fail.
     */
    private final HashMap<String, ArrayList<POIComment>> _listDataChild;
    private final LayoutInflater _inflater;

    public POIExpandableListAdapter(Handler handlerOfParentActivity, Context context, ArrayList<PuntoInteres> listDataHeader, HashMap<String, ArrayList<POIComment>> listChildData) {
        this._listDataHeader = listDataHeader;
        this._listDataHeaderFiltered = listDataHeader;
        this._listDataChild = listChildData;
        _inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Group position is resolved against the filtered list, so positions always refer to
        // groups currently on screen.
        return this._listDataChild.get(this._listDataHeaderFiltered.get(groupPosition).getUuid()).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within the group, so they are unique only together with the
        // group position.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderDetail holder;

        if (convertView == null) {
            // Inflated only when no row can be recycled; the ViewHolder saves repeated
            // findViewById calls.
            convertView = _inflater.inflate(R.layout.poi_lista_comentarios_items, null);

            holder = new ViewHolderDetail();
            holder.lblDescripcion = (TextView) convertView.findViewById(R.id.lblDescripcion);
            convertView.setTag(holder);
        } else {
            // Suggest.This works better when you have a large list because it won't have to create a totally new
            // view and all child view elements. Instead, if the view is being reused, it uses the cache.
            holder = (ViewHolderDetail) convertView.getTag();
        }

        // getChild returns Object, so the comment is cast back to POIComment; the map holds only
        // POIComment lists, so the cast holds.
        final Object childObjectAtPosition = getChild(groupPosition, childPosition);
        final POIComment childAtPosition = (POIComment) childObjectAtPosition;

        holder.lblDescripcion.setText(childAtPosition.getDescripcion());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Same uuid lookup as getChild, giving the number of comments for the visible group.
        return this._listDataChild.get(this._listDataHeaderFiltered.get(groupPosition).getUuid()).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeaderFiltered.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeaderFiltered.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderHeader holder;

        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.poi_lista_order_header, null);
            holder = new ViewHolderHeader();
            
            holder.lblDescripcion = (TextView) convertView.findViewById(R.id.lblDescripcion);
            holder.iconStatus = (ImageView) convertView.findViewById(R.id.iconStatus);
            holder.iconLote= (ImageView) convertView.findViewById(R.id.iconLote);
            holder.lblLatitud = (TextView) convertView.findViewById(R.id.lblLatitud);
            holder.lblLongitud = (TextView) convertView.findViewById(R.id.lblLongitud);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderHeader) convertView.getTag();
        }

        // Group data comes from getGroup so it matches the filtered position.
        final PuntoInteres punto = (PuntoInteres) getGroup(groupPosition);

        holder.lblDescripcion.setText(punto.getDescripcion());
        holder.lblLatitud.setText(punto.getLatitud());
        holder.lblLongitud.setText(punto.getLongitud());
        
        // Skips the thumbnail when the inflated layout has no iconLote view.
        if (holder.iconLote != null) {
	         // Stored image bytes take priority; otherwise the cliente_noimage resource is decoded
	         // on each bind.
	         if(punto.getImageBytes() != null && punto.getImageBytes().length > 0) {
	         	holder.iconLote.setImageBitmap(BitmapFactory.decodeByteArray(punto.getImageBytes(), 0, punto.getImageBytes().length)); 
	         } else {
	         	holder.iconLote.setImageBitmap(BitmapFactory.decodeResource(_inflater.getContext().getResources(),
	         			R.drawable.cliente_noimage));
	         } 
        }

        return convertView;
    }

    static class ViewHolderHeader {
        TextView lblLongitud;
        TextView lblLatitud;
        ImageView iconStatus;
        ImageView iconLote;
        TextView lblDescripcion;
    }

    static class ViewHolderDetail {
        TextView lblDescripcion;
        Button btnDetalle;
    }

    @Override
    public boolean hasStableIds() {
        // False because ids are positions, which change when the filter replaces the group list.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    @Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				Log.d("puma", "**** PUBLISHING RESULTS for: "+ constraint);
				// Runs on the UI thread after performFiltering. notifyDataSetChanged then makes
				// the list re-read counts from the new group list.
				_listDataHeaderFiltered = (ArrayList<PuntoInteres>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults result = new FilterResults();
				// In case if we do not have constraint return full list
				if (constraint == null || constraint.length() == 0) {
					result.values = _listDataHeader;
					result.count = _listDataHeader.size();
					return result;
				}
				// If we have constraint create a new array of filtered
				// points
				List<PuntoInteres> filtered = new ArrayList<PuntoInteres>(); 
				for (PuntoInteres s: _listDataHeader) {
					// Upper-casing both sides makes "rio" match "Punto Rio". Each point needs a
					// non-null description.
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
