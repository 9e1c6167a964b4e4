/*
 * Shows lots as groups and their layers as children in an expandable list. Header rows come from
 * LoteHeaderRow, and child rows come from the map built by
 * LoteImageRow.createListFromArrayHeaders, looked up by each header lot's composite id. A text
 * filter narrows the visible headers without touching the full list, and every position-based
 * method reads the filtered list. Each child view starts a background ThumbnailTask that loads or
 * caches the layer thumbnail on disk, and tapping a child opens LayerProfileActivity with the
 * row's ids.
 */
package com.selnorio.android.puma.activity.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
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
import com.selnorio.android.puma.activity.LayerProfileActivity;
import com.selnorio.android.utils.MiscUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LotesExpandableListAdapter extends BaseExpandableListAdapter implements Filterable{

    private final ArrayList<LoteHeaderRow> _listDataHeader;
    /**
     * Starts as the same list object as _listDataHeader and is replaced by the filter's result;
     * group positions always index this list.
     */
    private ArrayList<LoteHeaderRow> _listDataHeaderFiltered;
    /**
     * Must hold a list for every header's composite id, because getChild and getChildrenCount use
     * the lookup result directly.
     */
    private HashMap<String, ArrayList<LoteImageRow>> _listDataChild;
    private final Context _context;
    private final LayoutInflater _inflater;
    private final int currentUserId;

    public LotesExpandableListAdapter(Handler mHandler, Context context,
                                      ArrayList<LoteHeaderRow> listDataHeader,
                                      HashMap<String, ArrayList<LoteImageRow>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataHeaderFiltered = listDataHeader;
        this._listDataChild = listChildData;
        _inflater = LayoutInflater.from(context);
        // Read once here and sent as CURRENT_USER_ID with every layer tap.
        currentUserId = PumaPreferences.getInstance().getLastUserId(context);

    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // A group position maps to a lot through the filtered headers, and then to that lot's
        // layer list through its composite id.
        String groupKey = _listDataHeaderFiltered.get(groupPosition).getLote().getCompositeId();
        return this._listDataChild.get(groupKey).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolderDetail holder;

        if (convertView == null) {

            convertView = _inflater.inflate(R.layout.lotes_lista_layers, null);

            holder = new ViewHolderDetail();

            holder.lblTipoCapa = (TextView) convertView.findViewById(R.id.lblTipoCapa1);
            holder.lblDescripcionCapa1 = (TextView) convertView.findViewById(R.id.lblDescripcionCapa1);
            holder.imageLayer = (ImageView) convertView.findViewById(R.id.imageLayer1);

            convertView.setTag(holder);

        }else{
            holder = (ViewHolderDetail)convertView.getTag();
        }

        // Position and row are set before the task starts, so a task started for an earlier
        // binding of this recycled view can tell that its row is no longer shown.
        holder.position = childPosition;

        final LoteImageRow child = (LoteImageRow) getChild(groupPosition, childPosition);
        holder.row = child;
        holder.lblTipoCapa.setText(MiscUtilities.resolveLayerName(_context,child));
        holder.lblDescripcionCapa1.setText(child.getDescripcionImagen());

        // A new listener replaces the old one on each bind, so a recycled view opens the row it
        // now shows. The extras carry the row's producer, field, lot, type, uuid, layer-type,
        // index-type and campaign ids, plus the current user.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_inflater.getContext(), LayerProfileActivity.class);
                intent.putExtra("LAYER_PRODUCTOR_ID", child.getId_productor());
                intent.putExtra("LAYER_CAMPO_ID", child.getId_campo());
                intent.putExtra("LAYER_LOTE_ID", child.getId_lote());
                intent.putExtra("LAYER_TIPO", child.getTipoImagen());
                intent.putExtra("LAYER_UUID", child.getUuid());
                intent.putExtra("LAYER_TIPO_ID", child.getId_tipo_capa());
                intent.putExtra("LAYER_INDICE_TIPO_ID", child.getIndice_tipo_capa());
                intent.putExtra("LAYER_CAMPANIA_ID", child.getId_campania());
                intent.putExtra("CURRENT_USER_ID", currentUserId);
                _inflater.getContext().startActivity(intent);
            }
        });

        // Runs on the shared thread pool, so several thumbnails load in parallel instead of
        // queuing on AsyncTask's serial executor.
        ThumbnailTask task = new ThumbnailTask(_context,childPosition, holder, child);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return convertView;
    }

    /**
     * Cached in the child view's tag, so a rebind skips findViewById.
     */
    static class ViewHolderDetail{
        TextView lblTipoCapa;
        TextView lblDescripcionCapa1;
        ImageView imageLayer;
        int position;
        LoteImageRow row;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String groupKey = _listDataHeaderFiltered.get(groupPosition).getLote().getCompositeId();
        return this._listDataChild.get(groupKey).size();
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
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        ViewHolderHeader holder;

        if (convertView == null) {

            convertView = _inflater.inflate(R.layout.lote_lista_header, null);

            holder = new ViewHolderHeader();
            holder.lblDescripcionHeader1 = (TextView) convertView.findViewById(R.id.lblDescripcionHeader);
            holder.lblDescripcionHeader2 = (TextView) convertView.findViewById(R.id.lblDescripcionHeader2);

            convertView.setTag(holder);

        }else{
            holder = (ViewHolderHeader)convertView.getTag();
        }

        LoteHeaderRow loteHeaderRow = (LoteHeaderRow) getGroup(groupPosition);

        // Joins the field and lot descriptions; for example "Norte" and "Lote 3" give "Norte /
        // Lote 3", and the producer name goes on the second line.
        String template = "%s / %s";

        holder.lblDescripcionHeader1.setText(String.format(template, loteHeaderRow.getCampo().getDescripcion(), loteHeaderRow.getLote().getDescripcion()));
        holder.lblDescripcionHeader2.setText(loteHeaderRow.getProductor().getRazonSocial());

        return convertView;
    }

    static class ViewHolderHeader{
        TextView lblDescripcionHeader1;
        TextView lblDescripcionHeader2;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift whenever the filter changes the visible headers.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * A new Filter is made on each call, and every instance writes the same
     * _listDataHeaderFiltered field.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // performFiltering puts either the full header list or a new ArrayList here, so
                // the cast holds.
                _listDataHeaderFiltered = (ArrayList<LoteHeaderRow>) filterResults.values;

                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults resultsData = new FilterResults();

                List<LoteHeaderRow> list;
                if(charSequence == null
                        || charSequence.length() == 0
                        ){
                    //filtro vacio
                    resultsData.values = _listDataHeader;
                    resultsData.count = _listDataHeader.size();
                }
                else{
                    list = new ArrayList<>();
                    // A header matches when the query appears, ignoring case, in the producer's
                    // name, the field description or the lot description; for example "nor"
                    // matches a field named "Norte".
                    for(LoteHeaderRow item : _listDataHeader) {
                        if( item.getProductor().getRazonSocial().toUpperCase().contains(charSequence.toString().toUpperCase())
                                || item.getCampo().getDescripcion().toUpperCase().contains(charSequence.toString().toUpperCase())
                                || item.getLote().getDescripcion().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                            list.add(item);
                        }
                    }
                    resultsData.values = list;
                    resultsData.count = list.size();
                }

                return resultsData;
            }
        };
    }




    /**
     * Replaces only the child map, so the new map still needs an entry for every header in
     * _listDataHeader, because clearing the filter shows them all again.
     */
    public void SwapLayersItems(HashMap<String, ArrayList<LoteImageRow>> _listChild) {
        this._listDataChild = _listChild;
        notifyDataSetChanged();

    }

    /**
     * Holds the context weakly; the holder, position and row it captures decide in onPostExecute
     * whether the bitmap is still wanted.
     */
    private static class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {

        private WeakReference<Context> context;
        private int mPosition;
        private ViewHolderDetail hd;
        private LoteImageRow lote;
        private String childUuid;
        private ThumbnailTask(Context _context,int position, ViewHolderDetail teamHolder, LoteImageRow dataLote) {
            mPosition = position;
            hd = teamHolder;
            lote = dataLote;
            this.context = new WeakReference<Context>(_context);
        }

        @Override protected Bitmap doInBackground(Void... params) {
            // The placeholder is returned when there is no image view, or when there is neither a
            // cached file nor any image bytes.
            Bitmap img = BitmapFactory.decodeResource(context.get().getResources(), R.drawable.no_image);
            if (hd.imageLayer != null) {
                // Thumbnails are cached per user under the app's external files dir, as
                // .syncZip/<userId>_images/<layer uuid>.png, so different users on one device read
                // different folders.
                String _syncZipFolder = (context.get().getExternalFilesDir(null) +"/.syncZip/");
                int currentUserId  = PumaPreferences.getInstance().getLastUserId(context.get());
                String _currentUserImagesFolder = currentUserId+"_images/";
                File folder = new File(_syncZipFolder+_currentUserImagesFolder);
                String imagenAguardar = lote.getUuid()+".png";
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File smallPngFile = new File(_syncZipFolder+_currentUserImagesFolder+imagenAguardar);
                if (smallPngFile.exists()) {
                    try {
                        // RGB_565 uses two bytes per pixel instead of four, which halves the
                        // memory used by each thumbnail.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inDither = true;

                        img = BitmapFactory.decodeFile(smallPngFile.getAbsolutePath(),options);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else{
                    //si no existe img small con ese uuid...
                    if(lote.getImageBytes()!=null && lote.getImageBytes().length>0){
                        // With no cached file, the bitmap is decoded from the row's in-memory
                        // bytes, and the bytes are written to the cache path so the next bind
                        // reads the file.
                        img = BitmapFactory.decodeByteArray(lote.getSmallImageBytes(), 0, lote.getSmallImageBytes().length);
                        FileOutputStream fos = null;
                        try {
                            fos= new FileOutputStream(smallPngFile.getAbsolutePath());
                            fos.write(lote.getImageBytes());
                            fos.close();
                        }catch(Exception e){
                            e.printStackTrace();
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (Exception ignored) {
                                }
                            }
                            // Removes a partly written file so that a later bind does not find and
                            // decode it.
                            smallPngFile.delete();
                        }
                    }
                }
            }
            return img;
        }

        @Override protected void onPostExecute(Bitmap result) {
            // The result is applied only if the holder still shows the same child row.
            if (hd.position == mPosition && hd.row == lote) {
                hd.imageLayer.setImageBitmap(result);
            }
        }
    }
}
