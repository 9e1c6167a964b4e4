/*
 * Drives an expandable list with producers as groups and their campos as children, and can filter
 * producers by razón social. Group positions index _listDataHeaderFiltered, while children are
 * looked up in _listDataChild by the group's producer id as a String, so every shown header needs
 * an entry in that map. Tapping a child opens ViewLotesExpandableList for that producer and campo;
 * tapping its precipitation icon opens Precipitaciones with an empty lote id. The filter replaces
 * the filtered header list, and SwapLayersItems replaces the child map; both then refresh the
 * view.
 */
package com.selnorio.android.puma.activity.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnorio.android.R;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.activity.Precipitaciones;
import com.selnorio.android.puma.activity.ViewLotesExpandableList;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductoresExpandableListAdapter extends BaseExpandableListAdapter implements Filterable {

    private final LayoutInflater _inflater;
    /**
     * Read from preferences once, at construction, and sent to the lotes screen as
     * CURRENT_USER_ID.
     */
    private final int currentUserId;
    /**
     * The full, unfiltered header list. performFiltering always searches this list, so each new
     * filter starts again from all producers.
     */
    private final ArrayList<ProductorHeaderRow> _listDataHeader; // header titles

    // child rows keyed by productor id
    private HashMap<String, ArrayList<ProductorCampoRow>> _listDataChild = new HashMap<String, ArrayList<ProductorCampoRow>>();

    // Helpers for filtering
    private ArrayList<ProductorHeaderRow> _listDataHeaderFiltered;

    /**
     * Both header fields start as the same list object, so the view shows every header until the
     * first filter runs. The Handler argument is not stored.
     */
    public ProductoresExpandableListAdapter(Handler handler, Context context, ArrayList<ProductorHeaderRow> listDataHeader, HashMap<String, ArrayList<ProductorCampoRow>> listChildData) {
        this._listDataHeader = listDataHeader;
        this._listDataHeaderFiltered = listDataHeader;

        this._listDataChild = listChildData;

        this._inflater = LayoutInflater.from(context);

        this.currentUserId = PumaPreferences.getInstance().getLastUserId(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        String productorId = String.valueOf(_listDataHeaderFiltered.get(groupPosition).getProductor().getId());
        // Throws NullPointerException if the map has no list for this producer id; lists built by
        // createListFromArrayHeaders hold an entry for each header, even when it is empty.
        return this._listDataChild.get(productorId).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ProductorCampoRow child;
        ViewHolderDetail holder;
        if (convertView == null) {
            // Views are inflated only when none is offered for reuse; a reused view gets its child
            // views back from the holder stored in its tag.
            convertView = _inflater.inflate(R.layout.productor_lista_child, null);
            holder = new ViewHolderDetail();
            holder.lblText1 = (TextView) convertView.findViewById(R.id.text1);
            holder.imgPrecipitacion = (ImageView) convertView.findViewById(R.id.imgPrecipitacion);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderDetail) convertView.getTag();
        }

        child = ((ProductorCampoRow) getChild(groupPosition, childPosition));

        holder.lblText1.setText(child.getCampo().getDescripcion());

        // Both click listeners are set again on every call, so a reused view opens the child it
        // now shows, captured in the final child.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startViewLotes = new Intent(_inflater.getContext(), ViewLotesExpandableList.class);
                startViewLotes.putExtra("LAYER_PRODUCTOR_ID", child.getProductor().getId());
                startViewLotes.putExtra("LAYER_CAMPO_ID", child.getCampo().getId());
                startViewLotes.putExtra("CURRENT_USER_ID", currentUserId);
                startViewLotes.putExtra("RAZON_SOCIAL", child.getProductor().getRazonSocial());
                startViewLotes.putExtra("DESCRIPCION", child.getCampo().getDescripcion());
                _inflater.getContext().startActivity(startViewLotes);
            }
        });

        holder.imgPrecipitacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startPrecipitacion = new Intent(_inflater.getContext(), Precipitaciones.class);
                startPrecipitacion.putExtra("PRODUCTOR_ID", child.getProductor().getId());
                startPrecipitacion.putExtra("CAMPO_ID", child.getCampo().getId());
                // An empty string is sent as LOTE_ID because no single lote is chosen from this
                // row.
                startPrecipitacion.putExtra("LOTE_ID", "");
                startPrecipitacion.putExtra("RAZON_SOCIAL", child.getProductor().getRazonSocial());
                startPrecipitacion.putExtra("DESCRIPCION", child.getCampo().getDescripcion());
                _inflater.getContext().startActivity(startPrecipitacion);
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String productorId = String.valueOf(_listDataHeaderFiltered.get(groupPosition).getProductor().getId());
        // Uses the same lookup as getChild, so a missing key throws NullPointerException instead
        // of returning 0.
        return this._listDataChild.get(productorId).size();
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
        // The group id is the position in the filtered list, so ids change whenever the filter
        // changes.
        return groupPosition;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ProductorHeaderRow headerTitle;
        ViewHolderHeader holder;

        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.productor_lista_header, null);
            holder = new ViewHolderHeader();
            holder.lblText1 = (TextView) convertView.findViewById(R.id.lblDescripcionHeader);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderHeader) convertView.getTag();
        }

        headerTitle = (ProductorHeaderRow) getGroup(groupPosition);
        holder.lblText1.setText(headerTitle.getProductor().getRazonSocial());
        return convertView;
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
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                Log.d("puma", "**** PUBLISHING RESULTS for: " + constraint);
                // The list built by performFiltering, or the full list itself when the constraint
                // is empty, becomes the source of group positions; notifyDataSetChanged makes the
                // view ask for the counts again.
                _listDataHeaderFiltered = (ArrayList<ProductorHeaderRow>) results.values;
                notifyDataSetChanged(); // Y notificamos a nuestro Padre
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty constraint restores the full list. Any other constraint keeps
                // headers whose razón social contains it, ignoring case: "ago" keeps "EL LAGO".
                if (constraint != null && constraint.length() != 0) {
                    ArrayList<ProductorHeaderRow> filterList = new ArrayList<>();
                    for (ProductorHeaderRow row : _listDataHeader) {
                        // Both sides are upper-cased with the default locale before comparing; a
                        // null razón social throws NullPointerException.
                        if (row.getProductor().getRazonSocial().toUpperCase().contains(constraint.toString().toUpperCase()))
                            filterList.add(row);
                    }

                    results.values = filterList;
                    results.count = filterList.size();
                } else {
                    results.values = _listDataHeader;
                    results.count = _listDataHeader.size();
                }
                return results;
            }
        };
    }

    // Let's refresh the vista with new info...
    public void SwapLayersItems(HashMap<String, ArrayList<ProductorCampoRow>> listChildData) {

        // Only the children are replaced; both header lists stay as they are, so the new map needs
        // a key for every shown producer.
        this._listDataChild = listChildData;

        this.notifyDataSetChanged();
    }

    /**
     * Keeps a child row's views in the view tag so that getChildView skips findViewById when a
     * view is reused.
     */
    static class ViewHolderDetail {
        TextView lblText1;
        ImageView imgPrecipitacion;
    }

    static class ViewHolderHeader {
        TextView lblText1;
    }
}
