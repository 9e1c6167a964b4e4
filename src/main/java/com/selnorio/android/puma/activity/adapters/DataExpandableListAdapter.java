/*
 * Backs an ExpandableListView whose groups are DataHeaderRow entries and whose children are the
 * DataDetailRow lists stored under each header's composite id. Group views show the ambiente, the
 * cultivo and an ambiente colour. Child views show an attribute's legend and value, and when
 * tapped they send a MSG_MODIFICAR_ATRIBUTO message with the attribute's keys to the parent
 * activity's Handler. The filter narrows only the header list, and SwapDetailsItems replaces the
 * child map; the two are joined through getCompositeId.
 */
package com.selnorio.android.puma.activity.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.selnorio.android.R;
import com.selnorio.android.puma.activity.DatosExpandableListActivity;
import com.selnorio.android.puma.model.Atributo;
import com.selnorio.android.utils.ImageUtilities;
import com.selnorio.android.utils.MiscUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ExpandableListView Adapter
 * 
 */
public class DataExpandableListAdapter extends BaseExpandableListAdapter
		implements Filterable {

	/**
	 * The full header list, which the filter always searches.
	 */
	private final ArrayList<DataHeaderRow> _listDataHeader;
	/**
	 * The headers currently shown. Every group and child lookup indexes into this list, so
	 * positions follow the filtered order.
	 */
	private ArrayList<DataHeaderRow> _listDataHeaderFiltered;
	/**
	 * Child rows keyed by DataHeaderRow.getCompositeId. Each shown header needs an entry here, or
	 * getChild and getChildrenCount call a method on a null list.
	 */
	private HashMap<String, ArrayList<DataDetailRow>> _listDataChild;
	private final LayoutInflater _inflater;
	private final Handler _handlerOfParentActivity;

	private int _IDSHEETS = 0;

	static class ViewHolderHeader {
		TextView lblTipoAmbiente;
		TextView lblCultivo;
		TextView lblColor;
	}

	static class ViewHolderDetail {
		TextView lblNombreAtributo;
		TextView lblValorAtributo;
	}

	// Constructor of the Adapter
	public DataExpandableListAdapter(final Handler mHandler, Context ctx,
			ArrayList<DataHeaderRow> listDataHeader,
			HashMap<String, ArrayList<DataDetailRow>> listDataChild, int idSheets) {
		_listDataHeader = listDataHeader;
		_listDataHeaderFiltered = listDataHeader;
		_listDataChild = listDataChild;
		_inflater = LayoutInflater.from(ctx);
		_handlerOfParentActivity = mHandler;
		_IDSHEETS = idSheets;

	}

	// This Function used to inflate parent rows view
	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, final ViewGroup parent) {

		final DataHeaderRow headerTitle = (DataHeaderRow) getGroup(groupPosition);

		ViewHolderHeader holderHeader;
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.ambiente_header_data_row,
					null);

			holderHeader = new ViewHolderHeader();
			holderHeader.lblTipoAmbiente = (TextView) convertView
					.findViewById(R.id.lblTipoAmbiente);
			holderHeader.lblCultivo = (TextView) convertView
					.findViewById(R.id.lblCultivo);
			holderHeader.lblColor = (TextView) convertView
					.findViewById(R.id.lblColor);

			convertView.setTag(holderHeader);
		} else {
			holderHeader = (ViewHolderHeader) convertView.getTag();
		}

		holderHeader.lblTipoAmbiente.setText(MiscUtilities
				.resolveStringAmbiente(headerTitle.getId_tipo_ambiente()));
		holderHeader.lblCultivo.setText(MiscUtilities
				.resolveStringCultivo(headerTitle.getId_cultivo()));
		// The colour label shows only blank text; its background colour is what marks the tipo
		// ambiente.
		holderHeader.lblColor.setText("              ");
		holderHeader.lblColor.setBackgroundColor(MiscUtilities
				.resolveColor(headerTitle.getId_tipo_ambiente()));

		return convertView;
	}

	// This Function used to inflate child rows view
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, View convertView, final ViewGroup parent) {

		final DataDetailRow detailRow = (DataDetailRow) getChild(groupPosition,
				childPosition);

		final Atributo atributo = detailRow.getAtributo();

		ViewHolderDetail holderDetail;
		if (convertView == null) {

			convertView = _inflater.inflate(R.layout.ambiente_detail_data_row,
					null);

			holderDetail = new ViewHolderDetail();
			holderDetail.lblNombreAtributo = (TextView) convertView
					.findViewById(R.id.lblNombreAtributo);
			holderDetail.lblValorAtributo = (TextView) convertView
					.findViewById(R.id.lblValorAtributo);

			convertView.setTag(holderDetail);
		} else {
			holderDetail = (ViewHolderDetail) convertView.getTag();
		}

		holderDetail.lblNombreAtributo.setText(MiscUtilities
				.resolveStringLeyendaAtributo(detailRow.getAtributo())
				.toUpperCase());
		holderDetail.lblValorAtributo.setText(MiscUtilities
				.resolveStringValorAtributo(detailRow.getAtributo()));

		// If the records is to be synchronized, set the color row
		if ("UPDATE_EN_DISPOSITIVO".equals(detailRow.getAtributo()
				.getEstado())) {
			convertView
					.setBackgroundColor(ImageUtilities.COLOR_ELEMENTO_MODIFICADO_A_SINCRONIZAR);
		} else {
			// Reset for every other row, because a recycled view may still carry the sync colour
			// from an attribute it showed earlier.
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}

		// Each bind creates a new listener that captures this row's attribute, so a recycled view
		// never edits the attribute it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// AQUI DETERMINO SI EL ATRIBUTO ES DE TIPO CALCULADO O NO
				// EDITABLE
				if (detailRow.getAtributo().getIdTipoAtributo() == 5
						|| "AMBIENTE".equals(atributo.getLeyenda()
								.toUpperCase())
						|| "SUPERF".equals(atributo.getLeyenda().toUpperCase())
						|| "SUPERFICIE".equals(atributo.getLeyenda()
								.toUpperCase())) {
					// no se edita
				} else {

					// Calculated attributes (type 5) and the legends AMBIENTE, SUPERF and
					// SUPERFICIE, in any letter case, are ignored. Every other tap builds this
					// edit message with the attribute's uuid and ids.
					Message m = new Message();
					m.what = DatosExpandableListActivity.MSG_MODIFICAR_ATRIBUTO;

					Bundle argumentos = new Bundle();
					argumentos.putString("ATRIBUTO_UUID", atributo.getUuid());
					argumentos.putInt("IdProductor", atributo.getId_productor());
					argumentos.putInt("IdCampania", atributo.getId_campania());
					argumentos.putInt("IdCampo", atributo.getId_campo());
					argumentos.putInt("IdAtributo", atributo.getId_atributo());
					argumentos.putString("IdTipoAmbiente",
							atributo.getId_tipo_ambiente());
					argumentos.putInt("idSheets", atributo.getIdSheets());
					argumentos.putInt("IdLote", atributo.getId_lote());
					argumentos.putInt("IdCultivo", atributo.getId_cultivo());
					argumentos.putInt("IdCapaAmbiente",
							atributo.getId_capa_ambiente());

					m.setData(argumentos);

					// dispatchMessage calls the Handler directly on the UI thread instead of
					// queuing the message, so the parent handles the edit before onClick returns.
					_handlerOfParentActivity.dispatchMessage(m);
				}
			}
		});

		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		DataHeaderRow header = _listDataHeaderFiltered.get(groupPosition);
		String cId = header.getCompositeId();
		// Finds the child list through the filtered header at this position, the same way
		// getChildrenCount does.
		return _listDataChild.get(cId).get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		DataHeaderRow header = _listDataHeaderFiltered.get(groupPosition);
		String cId = header.getCompositeId();
		return _listDataChild.get(cId).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return _listDataHeaderFiltered.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return _listDataHeaderFiltered.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Android runs performFiltering on a worker thread and publishResults on the UI thread; only
	 * publishResults assigns _listDataHeaderFiltered.
	 */
	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				Log.d("puma", "**** PUBLISHING RESULTS for: " + constraint);
				// The cast holds, because results.values is either _listDataHeader or the
				// ArrayList built below. The child map is not filtered; headers that are filtered
				// out are simply never looked up.
				_listDataHeaderFiltered = (ArrayList<DataHeaderRow>) results.values; // has
																						// the
																						// filtered
																						// values
				notifyDataSetChanged(); // notifies the data with new filtered
										// values
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults(); // Holds the
																// results of a
																// filtering
																// operation in
																// values

				if (constraint == null || constraint.length() == 0) {
					results.values = _listDataHeader;
					results.count = _listDataHeader.size();
				} else {
					List<DataHeaderRow> filteredArrayNames = new ArrayList<DataHeaderRow>();

					// A header is kept if the constraint appears, ignoring case, in the
					// productor's razon social, the campo or lote description, or the tipo
					// ambiente id. For example, "lote 3" matches a lote described as "Lote 3". All
					// four values must be non-null on every header.
					for (DataHeaderRow header : _listDataHeader) {
						if (header.getProductor().getRazonSocial().toUpperCase()
								.contains(constraint.toString().toUpperCase())
								|| header
										.getCampo()
										.getDescripcion()
										.toUpperCase()
										.contains(
												constraint.toString()
														.toUpperCase())
								|| header
										.getLote()
										.getDescripcion()
										.toUpperCase()
										.contains(
												constraint.toString()
														.toUpperCase())
								|| header.getId_tipo_ambiente()
										.toUpperCase()
										.contains(
												constraint.toString()
														.toUpperCase())) {
							filteredArrayNames.add(header);
						}
					}

					results.values = filteredArrayNames;
					results.count = filteredArrayNames.size();
				}

				return results;
			}
		};
	}

	/**
	 * Replaces the child map and redraws the list; the header list and any active filter stay as
	 * they are.
	 */
	public void SwapDetailsItems(
			HashMap<String, ArrayList<DataDetailRow>> listDataChild) {
		this._listDataChild = listDataChild;
		this.notifyDataSetChanged();
	}

}
