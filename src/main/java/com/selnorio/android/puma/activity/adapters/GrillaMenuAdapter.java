/*
 * Feeds a grid of menu options: each MenuOpcion in the list becomes a centered TextView with its
 * icon drawn above its title, and the option itself is stored as the view's tag so a click handler
 * can read it back. Item ids are plain positions.
 */
package com.selnorio.android.puma.activity.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnorio.android.common.MenuOpcion;

import java.util.ArrayList;

public class GrillaMenuAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<MenuOpcion> mItems;

    public GrillaMenuAdapter(Context context, ArrayList<MenuOpcion> items) {
        this.mContext = context;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;

        // A recycled view is already a centered TextView built here, so only a new view needs its
        // gravity set.
        if(convertView == null) {
            textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
        }
        else {
            textView = (TextView) convertView;
        }

        if(mItems != null && mItems.size() > 0) {
            final MenuOpcion item = mItems.get(position);

            // Bound on every call because a recycled view still carries the previous option's
            // icon, text and tag.
            textView.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(item.getIcono()), null, null);
            textView.setText(item.getTitulo());
            textView.setTag(item);
        }

        return textView;
    }

}
