/*
 * Feeds a grid with one title and one counter text per cell; cell i takes its title from
 * gridViewTitle and its counter from counters at the same index. The number of cells is the size
 * of the title list, so counters needs at least that many entries or getView throws
 * IndexOutOfBoundsException.
 */
package com.selnorio.android.puma.activity.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnorio.android.R;

import java.util.ArrayList;
import java.util.List;

public class SyncGridAdapter extends BaseAdapter {

    private final ArrayList gridViewTitle;
    private final List<String> gridViewCounter;
    private final Context mContext;

    public SyncGridAdapter(Context context, ArrayList gridViewTitle, List<String> counters) {
        this.mContext = context;
        this.gridViewTitle = gridViewTitle;
        this.gridViewCounter = counters;
    }
    @Override
    public int getCount() {
        return gridViewTitle.size();
    }

    @Override
    public Object getItem(int i) {
        return gridViewTitle.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so ids do not tell cells apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        View gridView = view;
        LayoutInflater inflater= (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        // A layout is inflated only when no view is offered for reuse; otherwise the offered view
        // is refilled.
        if(view==null){

            gridView=new View(mContext);
            gridView=inflater.inflate(R.layout.puma_sync_zip_gridview_layout, null);
        }
        // a recycled view must show the texts of the current position
        TextView txtTitle = (TextView) gridView.findViewById(R.id.android_gridview_title);
        TextView txtCounter = (TextView) gridView.findViewById(R.id.android_gridview_counter);

        // The title list is raw-typed, so each element is shown through toString; a null element
        // throws NullPointerException.
        txtTitle.setText(gridViewTitle.get(i).toString());
        txtCounter.setText(gridViewCounter.get(i));


        return gridView;
    }
}
