/*
 * Shows monitoring points grouped by their agrupacion title in an expandable list. Groups come
 * from _listDataHeaderFiltered. Each group's children are found in _listDataChild under the
 * header's composite id, the key built by POMDetailRow.createListFromArrayHeaders. Tapping a child
 * sends MSG_MODIFICAR_POM with the point's uuid to the parent's Handler. The Filter narrows only
 * the header list by title, while SwapDetailsItems replaces the child map without touching the
 * headers.
 */
package com.selnorio.android.puma.activity.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.selnorio.android.R;
import com.selnorio.android.puma.activity.ViewPOMExpandableList;
import com.selnorio.android.puma.model.PuntoMonitoreo;
import com.selnorio.android.utils.ImageUtilities;
import com.selnorio.android.utils.MiscUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class POMExpandableListAdapter extends BaseExpandableListAdapter implements Filterable {

    private final ArrayList<POMHeaderRow> _listDataHeader;
    private ArrayList<POMHeaderRow> _listDataHeaderFiltered;

    /**
     * Not final because SwapDetailsItems replaces it. Every visible header's composite id must be
     * a key here, or the child lookups get null.
     */
    private HashMap<String, ArrayList<POMDetailRow>> _listDataChild;
    private final LayoutInflater _inflater;
    
	/**
	 * Receives row clicks; the adapter itself never edits a point.
	 */
	private final Handler _handlerOfParentActivity;

    public POMExpandableListAdapter(Handler handlerOfParentActivity, Context context, ArrayList<POMHeaderRow> listDataHeader, HashMap<String, ArrayList<POMDetailRow>> listChildData) {
        this._listDataHeader = listDataHeader;
        this._listDataHeaderFiltered = listDataHeader;
        this._listDataChild = listChildData;
        
        _inflater = LayoutInflater.from(context);
        _handlerOfParentActivity = handlerOfParentActivity;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The header is resolved from the filtered list, and its composite id then selects the
        // child list.
        return this._listDataChild.get(this._listDataHeaderFiltered.get(groupPosition).getCompositeId()).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderDetail holder;

        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.pom_detail_data_row, null);

            holder = new ViewHolderDetail();
            holder.lblTitulo = (TextView) convertView.findViewById(R.id.lblTitulo);
            holder.lblDescripcion = (TextView) convertView.findViewById(R.id.lblDescripcion);
            holder.lblFecha = (TextView) convertView.findViewById(R.id.lblFecha);
            
            convertView.setTag(holder);
        } else {
            // Suggest.This works better when you have a large list because it won't have to create a totally new
            // view and all child view elements. Instead, if the view is being reused, it uses the cache.
            holder = (ViewHolderDetail) convertView.getTag();
        }

        final Object childObjectAtPosition = getChild(groupPosition, childPosition);
        final POMDetailRow childAtPosition = (POMDetailRow) childObjectAtPosition;
        final PuntoMonitoreo pom = childAtPosition.getPuntoMonitoreo();
        
        holder.lblTitulo.setText(pom.getTitulo());
        // The title reads "Punto " plus titulo, e.g. titulo "4" shows "Punto 4"; with a null
        // titulo the description is shown instead.
        holder.lblTitulo.setText(pom.getTitulo() != null ? "Punto " + pom.getTitulo(): pom.getDescripcion());
        
        // Hides the description line when it is null or empty. The VISIBLE branch is needed so a
        // recycled row that was hidden shows text again.
        if (pom.getDescripcion() == null || TextUtils.isEmpty(pom.getDescripcion())) {
        	holder.lblDescripcion.setVisibility(View.GONE);
        } else {
        	holder.lblDescripcion.setVisibility(View.VISIBLE);
        }
        
        holder.lblDescripcion.setText(pom.getDescripcion());
        holder.lblFecha.setText(pom.getFecAlta());
        
        // Rows created on the device and not yet synchronized get the highlight color. Other rows
        // are reset, because recycled rows keep their old color.
        if ("NUEVO_DISPOSITIVO".equals(childAtPosition.getPuntoMonitoreo().getEstado())) {
            convertView.setBackgroundColor(ImageUtilities.COLOR_ELEMENTO_MODIFICADO_A_SINCRONIZAR);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}

        // Set again on each bind so a recycled row reports its current point.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dispatchMessage calls the handler immediately on this UI thread rather than
                // queueing the message, so the parent reacts before onClick returns.
                Message msg = new Message();
                msg.what = ViewPOMExpandableList.MSG_MODIFICAR_POM;

                final Bundle data = new Bundle();
                data.putString("POM_UUID", pom.getUuid());
                
                msg.setData(data);
                
        		_handlerOfParentActivity.dispatchMessage(msg);        		
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Size of the child list under the visible header's composite id.
        return this._listDataChild.get(this._listDataHeaderFiltered.get(groupPosition).getCompositeId()).size();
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
        // Uses positions as ids, and these shift when the filter changes the header list; hence
        // hasStableIds is false.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderHeader holder;

        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.pom_header_data_row, null);
            holder = new ViewHolderHeader();
            holder.lblTituloAgrupacion = (TextView) convertView.findViewById(R.id.lblTituloAgrupacion);
                        
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderHeader) convertView.getTag();
        }
        
        final POMHeaderRow pomHeaderRow = (POMHeaderRow) getGroup(groupPosition);

        // The header text is the agrupacion title passed through
        // MiscUtilities.resolveStringAmbiente.
        holder.lblTituloAgrupacion.setText(MiscUtilities.resolveStringAmbiente(pomHeaderRow.getTituloAgrupacion()));

        return convertView;
    }

    static class ViewHolderHeader {
        TextView lblTituloAgrupacion;
    }

    static class ViewHolderDetail {
        TextView lblTitulo;
        TextView lblDescripcion;
        TextView lblFecha;
    }

    @Override
    public boolean hasStableIds() {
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
				// Runs on the UI thread after performFiltering. The child map needs no change
				// because it is keyed by composite id, not by position.
				_listDataHeaderFiltered = (ArrayList<POMHeaderRow>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults result = new FilterResults();
				// In case if we do not have constraint return full list
				if (constraint == null || constraint.length() == 0) {
					// Null or empty text returns the original header list object.
					result.values = _listDataHeader;
					result.count = _listDataHeader.size();
					return result;
				}
				// If we have constraint create a new array of filtered
				// headers
				List<POMHeaderRow> filtered = new ArrayList<POMHeaderRow>(); 
				for (POMHeaderRow s: _listDataHeader) {
					// Matches agrupacion titles case-insensitively as a substring. Each header
					// needs a non-null title.
					if (s.getTituloAgrupacion().toUpperCase().contains(constraint.toString().toUpperCase()))
						filtered.add(s);
					}
				result.values = filtered;
				result.count = filtered.size();

				return result;
			}
		};
	}
	
	/**
	 * The new map must use the same composite ids as the current headers. notifyDataSetChanged
	 * then redraws open groups with the new children.
	 */
	public void SwapDetailsItems(
			HashMap<String, ArrayList<POMDetailRow>> listDataChild) {

		_listDataChild = listDataChild;
		notifyDataSetChanged();
	}	

}
