/*
 * Backs a ListView of Track rows. getView fills reused row views through a holder stored as the
 * view's tag. Each row's click builds a Bundle from the track's ids, the layer's uuid and tipo,
 * and the Track object, then starts the preview screen from the stored context. The track list and
 * layer are held as given, and the row count follows the list's current size.
 */
package com.selnorio.android.puma.activity.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnorio.android.R;
import com.selnorio.android.puma.activity.TrackingPreviewActivity;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.Track;

import java.util.ArrayList;

/**
 * Lists saved tracks with their description, date and state. A tap opens TrackingPreviewActivity
 * with the track (and its points) over the given layer.
 */
public class TracksEfficientAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final ArrayList<Track> mTracks;
    private final Layer mLayer;
    private final Context mCtx;

    public TracksEfficientAdapter(Context context, ArrayList<Track> tracks, Layer layer) {
        mInflater = LayoutInflater.from(context);
        mCtx = context;
        mTracks = tracks;
        mLayer = layer;
    }

    public int getCount() {
        return mTracks.size();
    }

    public Object getItem(int position) {
        return mTracks.get(position);
    }

    public long getItemId(int position) {
        // Row ids are plain positions, so an id does not stay with its track when the list
        // changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent drops the root layout params of the row layout. The
            // holder is built only for a new view and is then found again through the tag.
            convertView = mInflater.inflate(R.layout.row_track, null);
            holder = new ViewHolder();
            holder.textTop = (TextView) convertView.findViewById(R.id.txtlistatop);
            holder.textBottom = (TextView) convertView.findViewById(R.id.txtlistabottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Kept final so the anonymous click listener can capture the track of this bind.
        final Track t = mTracks.get(position);

        holder.textTop.setText(t.getDescripcion());
        // String concatenation prints "null" for a missing date or state.
        holder.textBottom.setText(t.getFecAlta() + " - " + t.getEstado());

        // A new listener on every bind, so a recycled row opens its current track.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extras = new Bundle();
                // These keys are plain strings, and the receiving activity must read them under
                // the same names. CURRENT_TRACK is stored as a Serializable, so it carries the
                // Track object.
                extras.putInt("LAYER_PRODUCTOR_ID", t.getId_productor());
                extras.putInt("LAYER_CAMPO_ID", t.getId_campo());
                extras.putInt("LAYER_LOTE_ID", t.getId_lote());
                extras.putInt("LAYER_CAMPANIA_ID", t.getId_campania());
                extras.putString("LAYER_UUID", mLayer.getUuid());
                extras.putString("LAYER_TIPO", mLayer.getTipo());
                extras.putInt("CURRENT_USER_ID", t.getId_user());
                extras.putSerializable("CURRENT_TRACK", t);
                Intent previewIntent = new Intent(mCtx, TrackingPreviewActivity.class);
                previewIntent.putExtras(extras);
                // The intent names TrackingPreviewActivity directly and is started from the
                // context given to the constructor, with no extra flags.
                mCtx.startActivity(previewIntent);
            }
        });

        return convertView;
    }

    /**
     * Caches the two TextViews, so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        TextView textTop;
        TextView textBottom;
    }
}
