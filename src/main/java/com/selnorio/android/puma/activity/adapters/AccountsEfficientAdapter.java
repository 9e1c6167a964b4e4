/*
 * Binds a list of accounts to list rows, keeping each row's child views in a holder stored in the
 * row's tag, so a row's views are looked up only when it is first inflated and later binds reuse
 * them.
 */
package com.selnorio.android.puma.activity.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnorio.android.R;
import com.selnorio.android.puma.model.PumaAccount;

import java.util.ArrayList;

public class AccountsEfficientAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	/**
	 * The caller's list is kept as given, and both the row count and each bound row read it
	 * directly.
	 */
	private final ArrayList<PumaAccount> mCuentas;
	
	
	public AccountsEfficientAdapter(Context context, ArrayList<PumaAccount> accounts) {
		mInflater = LayoutInflater.from(context);
		mCuentas = accounts;
	}

	@Override
	public int getCount() {
		return mCuentas.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the row layout's root layout parameters are not
			// resolved against the list at this point.
			convertView = mInflater.inflate(R.layout.puma_lista_custom_2, null);
			holder = new ViewHolder();
			holder.textTop = (TextView) convertView.findViewById(R.id.txtlistatop);
			holder.textBottom = (TextView) convertView.findViewById(R.id.txtlistabottom);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			// The tag carries the holder, so the else branch reads the cached views back from a
			// recycled row instead of searching it again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PumaAccount item = mCuentas.get(position);

		holder.textTop.setText(item.getName());
		// Every row gets an empty second line and the same accounts icon; only the top text
		// changes with the account.
		holder.textBottom.setText("");
		holder.icon.setImageResource(R.drawable.mnu_cuentas);
		holder.name = item.getName();
		holder.extraData = item.getExtraData();

		return convertView;
	}

	static class ViewHolder {
		TextView textTop;
		TextView textBottom;
		ImageView icon;
		String name;
		String extraData;
		
	}

}
