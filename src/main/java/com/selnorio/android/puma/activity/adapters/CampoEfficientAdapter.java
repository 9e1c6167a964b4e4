/*
 * Shows Campo records in a filterable Android list. getView binds each Campo to a recycled row
 * through a ViewHolder. Tapping the name opens ViewLotesExpandableList and tapping the image opens
 * Precipitaciones, and both send the campo's ids in the intent. The filter swaps mFiltered, which
 * every count and lookup reads, while mItems keeps the full list.
 */
package com.selnorio.android.puma.activity.adapters;

import android.content.Context;
import android.content.Intent;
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
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.activity.Precipitaciones;
import com.selnorio.android.puma.activity.ViewLotesExpandableList;
import com.selnorio.android.puma.model.Campo;

import java.util.ArrayList;
import java.util.List;

public class CampoEfficientAdapter extends BaseAdapter implements Filterable {

	/**
	 * Keeps the row's two views in the row's tag, so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView lblText1;
		ImageView imgPrecipitacion;
	}

	private final LayoutInflater mInflater;
	private final Context mCtx;
	private final ArrayList<Campo> mItems;
	/**
	 * Starts as the same list object as mItems; publishResults later replaces it with a filtered
	 * list, or with mItems again.
	 */
	private ArrayList<Campo> mFiltered;
	private final int currentUserId;

	public CampoEfficientAdapter(Context ctx, ArrayList<Campo> items,
			int currentUserId) {
		this.mInflater = LayoutInflater.from(ctx);
		this.mCtx = ctx;
		this.mItems = items;
		this.mFiltered = items;
		// The user id is read from PumaPreferences once, here, so a later change to the stored id
		// does not reach this adapter's click intents.
		this.currentUserId = PumaPreferences.getInstance().getLastUserId(ctx);
	}

	public int getCount() {
		return mFiltered.size();
	}

	public Object getItem(int position) {
		return mFiltered.get(position);
	}

	/**
	 * Ids are positions in the filtered list, so an item's id changes whenever the filter changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.simple_list_item_campo,
					null);

			holder = new ViewHolder();
			holder.lblText1 = (TextView) convertView.findViewById(R.id.text1);
			holder.imgPrecipitacion = (ImageView) convertView
					.findViewById(R.id.imgPrecipitacion);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both listeners are set again on every bind, so a recycled row opens the Campo now at
		// this position and not the one it showed before.
		final Campo campo = mFiltered.get(position);

		holder.lblText1.setText(campo.getDescripcion());
		holder.lblText1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b1 = new Bundle();
				b1.putInt("LAYER_PRODUCTOR_ID", campo.getId_productor());
				b1.putInt("LAYER_CAMPO_ID", campo.getId());
				b1.putInt("CURRENT_USER_ID", currentUserId);
				b1.putString("DESCRIPCION", campo.getDescripcion());

				Intent intent = new Intent(mCtx, ViewLotesExpandableList.class);
				intent.putExtras(b1);

				mCtx.startActivity(intent);
			}
		});

		holder.imgPrecipitacion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent precipitacionesMainIntent = new Intent(mCtx,
						Precipitaciones.class);

				precipitacionesMainIntent.putExtra("PRODUCTOR_ID",
						campo.getId_productor());
				precipitacionesMainIntent.putExtra("CAMPO_ID", campo.getId());
				// Lote and razon social go out as empty strings; only productor, campo and
				// descripcion come from the row.
				precipitacionesMainIntent.putExtra("LOTE_ID", "");
				precipitacionesMainIntent.putExtra("RAZON_SOCIAL", "");
				precipitacionesMainIntent.putExtra("DESCRIPCION",
						campo.getDescripcion());

				mCtx.startActivity(precipitacionesMainIntent);
			}
		});

		return convertView;
	}

	public Filter getFilter() {
		// A new Filter is built on each call. Android runs performFiltering on a worker thread and
		// publishResults on the UI thread, so only publishResults assigns mFiltered.
		return new Filter() {
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				Log.d("puma", "**** PUBLISHING RESULTS for: " + constraint);
				// The cast holds, because results.values is either mItems or the ArrayList built
				// in performFiltering.
				mFiltered = (ArrayList<Campo>) results.values; // has the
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
					// A null or empty constraint restores the full, unfiltered list.
					results.values = mItems;
					results.count = mItems.size();
				} else {
					List<Campo> filteredArrayNames = new ArrayList<Campo>();

					for (Campo s : mItems) {
						// Case-insensitive substring match on the description; for example,
						// constraint "nor" keeps "Campo Norte" because "CAMPO NORTE" contains
						// "NOR".
						if (s.getDescripcion().toUpperCase()
								.contains(constraint.toString().toUpperCase())) {
							filteredArrayNames.add(s);
						}
					}

					results.values = filteredArrayNames;
					results.count = filteredArrayNames.size();
				}

				return results;
			}
		};
	}

}
