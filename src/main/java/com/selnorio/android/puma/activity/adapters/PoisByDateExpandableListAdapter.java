/*
 * Groups a list of points of interest by the day of their creation timestamp and feeds them to an
 * expandable list, with one group per day and one child per point. The constructor does all the
 * grouping once. It fills two insertion-ordered maps that share the same keys, so every method
 * turns a group position into a day by indexing the key set of the count map. Group rows show the
 * day and its count, and can hand that day back to the hosting activity as a filter result. Child
 * rows show the point's texts and its stored image, and open the point's detail screen on tap. The
 * context must be a ListPOIsGroupedMainActivity, because both click handlers cast it to that type.
 */
package com.selnorio.android.puma.activity.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnorio.android.R;
import com.selnorio.android.puma.activity.ListPOIsGroupedMainActivity;
import com.selnorio.android.puma.activity.POIActivity;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.PuntoInteresExtended;
import com.selnorio.android.utils.ImageUtilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Adapter que muestra los puntos de interes agrupados por dia de su fecha de alta.
 */
public class PoisByDateExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context _context;
    /**
     * Points per day, keyed by the first 10 characters of fecAlta, in the order each day first
     * appears in the input list.
     */
    private final Map<String, ArrayList<PuntoInteresExtended>> _fechasActividad;
    /**
     * Count of points per day, with the same keys in the same order as _fechasActividad; both maps
     * are updated together, so each value equals that day's list size.
     */
    private final Map<String, Integer> _fechasActividadAcum;
    private final LayoutInflater _inflater;
    private final int mLayerImageCampaniaId;
    private final int mCurrentUserid;
    private final String mLayerUuid;
    private int mLayerTipoId = 0;
    private final String mLayerTipoActualEnConsulta;

    /**
     * Builds the groups in a single pass over pois, and a null list gives zero groups. Example:
     * three points, two on one day and one on another, with no minimum date, give two groups with
     * counts 2 and 1, ordered as first seen.
     */
    public PoisByDateExpandableListAdapter(Context context, ArrayList<PuntoInteresExtended> pois,
                                           String mFechaActualizacionMinima, int currentUserId, String mLayerTipoActualEnConsulta,
                                           int tipoId, int mLayerImageCampaniaId, String mLayerUuid,
                                           ArrayList<String> mListaTypoPoisDeshabilitados) {

        super();

        this._context = context;
        this._inflater = LayoutInflater.from(context);
        this._fechasActividad = new LinkedHashMap<String, ArrayList<PuntoInteresExtended>>();
        this._fechasActividadAcum = new LinkedHashMap<String, Integer>();

        this.mLayerTipoActualEnConsulta = mLayerTipoActualEnConsulta;
        this.mCurrentUserid = currentUserId;
        this.mLayerImageCampaniaId = mLayerImageCampaniaId;
        this.mLayerTipoId = tipoId;
        this.mLayerUuid = mLayerUuid;

        if (pois != null) {

            Boolean procesar = true;

            for (PuntoInteresExtended puntoInteres : pois) {

                // Reset for each point, so a point rejected by the date filter does not affect the
                // next one.
                procesar = true;

                /**
                 * Si hay una fecha minima establecida, los puntos de interes con fecha de alta
                 * inferior a ella no se agregan a la lista.
                 */
                if ( StringUtils.isNotEmpty(mFechaActualizacionMinima) && puntoInteres.getFecAlta().compareTo(mFechaActualizacionMinima) < 0){
                    // The comparison is on strings, which matches time order only because both
                    // values share the zero-padded year-month-day layout. A point whose fecAlta
                    // equals the minimum is kept, and a null or empty minimum turns the filter
                    // off.
                    procesar = false;
                }

                // Each accepted point must have a non-null fecAlta with at least 10 characters,
                // otherwise substring throws and the adapter is never built.
                if (procesar){
                    /**
                     * Agrupamos por fecha. Dado que las fechas estan como aaaa-mm-dd HH24:mi:ss.mmm
                     * tomaremos solo los primeros 10 caracteres para que el dia quede como la agrupacion
                     */
                    if (!_fechasActividad.containsKey(puntoInteres.getFecAlta().substring(0, 10))) {
                        // The first point of a new day creates its list; later points of that day
                        // are appended in the else branch.
                        ArrayList<PuntoInteresExtended> fechaPois = new ArrayList<PuntoInteresExtended>();
                        fechaPois.add(puntoInteres);
                        this._fechasActividad.put(puntoInteres.getFecAlta().substring(0, 10), fechaPois);
                    } else {
                        this._fechasActividad.get(puntoInteres.getFecAlta().substring(0, 10)).add(puntoInteres);
                    }

                    /**
                     * Lo mismo con la cuenta: el acumulador lleva la cantidad de puntos de interes
                     * por fecha. Mediante su keySet() tengo las fechas en donde hubo actividad.
                     */
                    if (!_fechasActividadAcum.containsKey(puntoInteres.getFecAlta().substring(0, 10))) {
                        // A new day starts at 1 and the else branch adds one, so after the loop
                        // each count equals the matching list size.
                        this._fechasActividadAcum.put(puntoInteres.getFecAlta().substring(0, 10), 1);
                    } else {
                        this._fechasActividadAcum.put(puntoInteres.getFecAlta().substring(0, 10), _fechasActividadAcum.get(puntoInteres.getFecAlta().substring(0, 10)) + 1);
                    }
                }

            }
        }
    }

    @Override
    public int getGroupCount() {
        // Counts days, not points.
        return _fechasActividad.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The key set is copied to an array on every call to map a position to a day; this relies
        // on both maps holding their keys in the same order.
        String fecha = (String) _fechasActividadAcum.keySet().toArray()[groupPosition];
        return _fechasActividadAcum.get(fecha);

    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the whole list of points for the day, not the day string.
        String fecha = (String) _fechasActividadAcum.keySet().toArray()[groupPosition];
        return _fechasActividad.get(fecha);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String fecha = (String) _fechasActividadAcum.keySet().toArray()[groupPosition];
        // childPosition must be below that day's count, otherwise ArrayList.get throws.
        return _fechasActividad.get(fecha).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as ids; with hasStableIds false the list does not rely on them across
        // data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        ViewHolderHeader viewHolder;
        // Headers are recycled: a layout is inflated only when no old view is offered, and its
        // labels are cached in the tag.
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.poi_lista_agrupada_header, null);
            viewHolder = new ViewHolderHeader();
            viewHolder.lblDescripcionHeader1 = (TextView) convertView.findViewById(R.id.lblDescripcionHeader);
            viewHolder.lblDescripcionHeader2 = (TextView) convertView.findViewById(R.id.lblDescripcionHeader2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderHeader) convertView.getTag();
        }

        // Declared final so the click listener below captures this group's day.
        final String fechaActividad = (String) _fechasActividadAcum.keySet().toArray()[groupPosition];

        viewHolder.lblDescripcionHeader1.setText(_context.getString(R.string.lbl_fecha_actividad) + fechaActividad);
        // The count shown is the list size, which equals the value in the count map.
        viewHolder.lblDescripcionHeader2.setText(_context.getString(R.string.lbl_monitoreos) + _fechasActividad.get(fechaActividad).size());

        /**
         * Boton que devuelve la fecha del grupo como filtro a la activity
         */
        viewHolder.btnVerPuntos = (Button) convertView.findViewById(R.id.btnVerPois);
        // The listener is replaced on every bind, so a recycled header never returns the day of a
        // group it showed earlier.
        viewHolder.btnVerPuntos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The day travels back under this key; setResult comes before finish so the caller
                // receives RESULT_OK along with the filter.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("FILTRO_FECHA_AGRUPACION_POIS", fechaActividad);
                intent.putExtras(bundle);
                ((ListPOIsGroupedMainActivity) _context).setResult(Activity.RESULT_OK, intent);
                ((ListPOIsGroupedMainActivity) _context).finish();

            }
        });

        ToggleButton btnVerPoisAgrupados = (ToggleButton) convertView.findViewById(R.id.chkVerPoisAgrupados);
        btnVerPoisAgrupados.setOnCheckedChangeListener(new MyOnCheckedChangeListener());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // Same recycling scheme as the header, with the child views cached in a ViewHolder.
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.poi_lista_custom, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.textTop = (TextView) convertView.findViewById(R.id.txtlistatop);
            viewHolder.lblProductor = (TextView) convertView.findViewById(R.id.lblProductor);
            viewHolder.lblCampoLote = (TextView) convertView.findViewById(R.id.lblCampoLote);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Same position-to-day lookup as getChild.
        String fecha = (String) _fechasActividadAcum.keySet().toArray()[groupPosition];
        final PuntoInteresExtended poi = _fechasActividad.get(fecha).get(childPosition);

        // Falls back to the description only when the title is null; an empty title is still
        // shown.
        viewHolder.textTop.setText(poi.getTitulo() != null ? poi.getTitulo()
                : poi.getDescripcion());

        viewHolder.lblProductor.setText(poi.getDescripcionProductor());
        // String concatenation turns a null field into the text null on either side of the slash.
        viewHolder.lblCampoLote.setText(poi.getDescripcionCampo() + " / " + poi.getDescripcionLote());

        // The image is read from the database on the thread that binds the row, once per bind,
        // with a new helper each time.
        try {
            /**
             * Busco la imagen y la cargo
             */
            PumaTransactionHelper helper = new PumaTransactionHelper(_context);
            try {
                // Null or empty bytes select the placeholder. decodeByteArray returns null for
                // bytes it cannot decode, which leaves the icon empty.
                byte[] imagenAMostrar = helper.buscarPoiImageInChunks(poi.getUuid());

                if( imagenAMostrar != null && imagenAMostrar.length > 0 ){
                    /**
                     * Traigo la imagen y la establezco usando el BitMapFactory
                     */
                    viewHolder.icon.setImageBitmap(BitmapFactory.decodeByteArray(imagenAMostrar, 0, imagenAMostrar.length));

                }else{
                    /**
                     * Seteo que no va imagen
                     */
                    viewHolder.icon.setImageDrawable(
                            _context.getResources().getDrawable(R.drawable.no_image)
                    );
                }
            } finally {
                // Closed in finally so the helper is released even when the lookup or the decoding
                // throws.
                helper.close();
            }

        }catch (Exception ex){
            // A failure is only logged, and the icon keeps whatever the recycled view showed
            // before.
            Log.e("puma 8", ex.getLocalizedMessage());
        }

        /**
         * Valido el caso en que el punto de interes tiene en estado update en dispositivo.
         */
        if ("UPDATE_EN_DISPOSITIVO".equals(poi.getEstado())) {
            // Both branches set a colour, because a recycled row would otherwise keep the
            // highlight of a point it showed earlier.
            convertView.setBackgroundColor(ImageUtilities.COLOR_ELEMENTO_MODIFICADO_A_SINCRONIZAR);
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        // Children are not selectable, so taps are handled by this listener on the row view
        // itself.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Layer settings come from the adapter's fields, and the place ids and uuid come
                // from the point. The detail screen is started for a result with request code 35,
                // which the activity receives in onActivityResult.
                Bundle dataToPass = new Bundle();
                dataToPass.putInt("LAYER_PRODUCTOR_ID", poi.getProductorId());
                dataToPass.putInt("LAYER_CAMPO_ID", poi.getCampoId());
                dataToPass.putInt("LAYER_LOTE_ID", poi.getLoteId());
                dataToPass.putInt("LAYER_CAMPANIA_ID", poi.getCampaniaId());
                dataToPass.putInt("LAYER_IMAGE_CAMPANIA_ID", mLayerImageCampaniaId);
                dataToPass.putString("LAYER_TIPO", mLayerTipoActualEnConsulta);
                dataToPass.putInt("LAYER_TIPO_ID", mLayerTipoId);
                dataToPass.putInt("CURRENT_USER_ID", mCurrentUserid);
                dataToPass.putString("POI_UUID", poi.getUuid());
                dataToPass.putSerializable("LAYER_UUID", mLayerUuid);
                Intent intent = new Intent(_context, POIActivity.class);
                intent.putExtras(dataToPass);
                ((ListPOIsGroupedMainActivity) _context).startActivityForResult(intent, 35);
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Caches child-row views in the row's tag so binding skips repeated findViewById calls.
     */
    static class ViewHolder {
        TextView textTop;
        TextView lblProductor;
        TextView lblCampoLote;
        ImageView icon;
    }

    /**
     * Header counterpart; btnVerPuntos is looked up again on every bind rather than only when the
     * header is inflated.
     */
    static class ViewHolderHeader {
        TextView lblDescripcionHeader1;
        TextView lblDescripcionHeader2;
        Button btnVerPuntos;
    }

    private static class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        }
    }

    /**
     * Loads a point's image off the UI thread: doInBackground reads from the database, and
     * onPostExecute places the result on the ImageView. The view is held weakly, so a pending task
     * does not keep a discarded row alive.
     */
    class PoiImageDownloaderTask extends AsyncTask<PuntoInteresExtended, Void, PuntoInteresExtended> {
        private final WeakReference<ImageView> iconAsyncReference;
        private String url;

        public PoiImageDownloaderTask(ImageView imageView) {
            iconAsyncReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected PuntoInteresExtended doInBackground(PuntoInteresExtended... puntoInteresExtended) {

            PuntoInteresExtended puntoBackgoundItem = puntoInteresExtended[0];

            PumaTransactionHelper helper = new PumaTransactionHelper(_context);

            try {
                // Image bytes are fetched only if the point is found in the database; otherwise
                // the item comes back without new bytes.
                com.selnorio.android.puma.model.PuntoInteres puntoInteresExtended1 = helper.buscarPoiLightWeight(puntoBackgoundItem.getUuid());

                if (puntoInteresExtended1 != null) {

                    // Stores the bytes on the passed item itself, so the caller's object is
                    // changed.
                    puntoBackgoundItem.setImageBytes(helper.buscarPoiImageInChunks(puntoBackgoundItem.getUuid()));
                }

            } finally {
                helper.close();
            }

            return puntoBackgoundItem;
        }

        @Override
        protected void onPostExecute(PuntoInteresExtended puntoInteresExtended) {
            isCancelled();

            // The view may have been collected by the time the task ends, and then nothing is set.
            if (iconAsyncReference != null) {
                ImageView imageView = iconAsyncReference.get();
                if (imageView != null && puntoInteresExtended != null) {
                    try {
                        // Same fallback as getChildView: null or empty bytes show the placeholder
                        // drawable.
                        if( puntoInteresExtended.getImageBytes() != null && puntoInteresExtended.getImageBytes().length > 0 ){
                            imageView.setImageBitmap(BitmapFactory.decodeByteArray(puntoInteresExtended.getImageBytes(), 0, puntoInteresExtended.getImageBytes().length));

                        }else{
                            imageView.setImageDrawable(
                                    _context.getResources().getDrawable(R.drawable.no_image)
                            );
                        }
                    } catch (Exception ex) {
                        Log.e("puma 9", ex.getLocalizedMessage());
                    }
                }
            }
        }
    }
}
