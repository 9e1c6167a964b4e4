/*
 * Groups monitoring points by the first ten characters of their registration date and shows them
 * as an expandable list with one header per day. The constructor builds two parallel
 * insertion-ordered maps, one with each day's points and one with each day's count, and every
 * position lookup reads its keys from the count map. A Timer fires every two seconds and posts a
 * location check to a Handler. That check refreshes the distance label on each visible point row
 * from the global location manager's last fix. Tapping a point row validates the green-index
 * selection and then opens one of two edit wizards for a result.
 */
package com.selnorio.android.puma.activity.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selnorio.android.R;
import com.selnorio.android.puma.PumaApp;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.activity.ListPOMsGroupedMainActivity;
import com.selnorio.android.puma.activity.POMEditWizardActivity;
import com.selnorio.android.puma.activity.POMEditWizardActivityV2;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.model.DataMonitoreo;
import com.selnorio.android.puma.model.POMInfoReq;
import com.selnorio.android.puma.model.PuntoMonitoreoExtended;
import com.selnorio.android.ubicacion.PumaGlobalLocationManager;
import com.selnorio.android.utils.ImageUtilities;
import com.selnorio.android.utils.PumaAlertDialog;

import es.dmoral.toasty.Toasty;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

/**
 * Adapter que agrupa los puntos de monitoreo por fecha de alta.
 */
public class PomsByDateExpandableListAdapter extends BaseExpandableListAdapter {

    
    /**
     * Created once from the constructor's context and used to inflate both the header and the row
     * layouts.
     */
    private final LayoutInflater _inflater;

    /**
     * Maps a day key (first ten characters of the registration date) to that day's points, in
     * first-seen order. It is the source for group and child data.
     */
    private final Map<String, ArrayList<PuntoMonitoreoExtended>> _fechasActividad;
    /**
     * Holds the same keys in the same insertion order as the points map, with a count per key.
     * Group positions are resolved through this map's key order, so both maps must always receive
     * keys together.
     */
    private final Map<String, Integer> _fechasActividadAcum;
    /**
     * The list view that holds the point rows, captured on the first child view request. The
     * periodic distance refresh walks its children; until then it stays null and the refresh does
     * nothing.
     */
    private ViewGroup parent;

    /**
     * Layer values passed unchanged from the constructor into the edit wizard bundles.
     */
    String mLayerTipoActualEnConsulta;
    private int mLayerTipoId=0;
    private int mLayerImageCampaniaId;
    int mCurrentUserid;
    /**
     * Number of green indexes selected on the map. A value above one blocks editing yield
     * estimations, and zero only triggers a warning.
     */
    private final int mIndiceVerdeSelectedCount;
    /**
     * Any required-information field whose title contains this text in any case is left out of
     * both the captured and the total counts.
     */
    String campoInvisible;
    {
        campoInvisible="Campo invisible";
    }

    /**
     * Constructor de la clase del adaptador
     */
    public PomsByDateExpandableListAdapter(Context _context, ArrayList<PuntoMonitoreoExtended> puntos, String fechaDesde, int userId, String layerTipo, int layerTipoId, int layerImageCampaniaId, String tituloAgrupacion, ArrayList<String> fechasActividadSeleccionadas, int iCantidadIndicesSelected) {

        // Only the context's own type decides later behaviour: the click handler casts it to
        // Activity to start the wizard, and the location check stops the timer once that Activity
        // is destroyed.
        this._context = _context;
        this._inflater  = LayoutInflater.from(_context);
        this._fechasActividad =new LinkedHashMap<String, ArrayList<PuntoMonitoreoExtended>>();
        this._fechasActividadAcum =new LinkedHashMap<String, Integer>();
        mLayerTipoActualEnConsulta=layerTipo;
        mCurrentUserid = userId;
        mLayerImageCampaniaId=layerImageCampaniaId;
        mLayerTipoId=layerTipoId;
        mIndiceVerdeSelectedCount = iCantidadIndicesSelected;
        // A null list leaves both maps empty, so the list shows no groups, but the timer is still
        // scheduled.
        if (puntos!=null) {
            for (PuntoMonitoreoExtended pm : puntos) {

                // With a grouping title, only points whose getTitulo() equals it exactly are kept.
                // Without one, every point passes this filter.
                if (tituloAgrupacion != null){
                    if (pm.getTitulo().equals(tituloAgrupacion)) {
                        // no position for the data in hashmap, create one
                        //esto añade fecha-actividad
                        if (StringUtils.isNotEmpty(fechaDesde)) {
                            // Plain string comparison on the full registration date, so it orders
                            // by date only when both strings share the same zero-padded format.
                            // Points that compare equal or later are kept.
                            if (pm.getFecAlta().compareTo(fechaDesde) >= 0) {
                                // Each kept point is appended to its day's list and its day
                                // counter is increased in the same step, which keeps both maps
                                // aligned. getFecAlta() must hold at least ten characters or
                                // substring throws.
                                if (!_fechasActividad.containsKey(pm.getFecAlta().substring(0,10))) {
                                    ArrayList<PuntoMonitoreoExtended> listaPuntosMonitoreo = new ArrayList<PuntoMonitoreoExtended>();
                                    listaPuntosMonitoreo.add(pm);
                                    //Ahora extraer la fecha del campo fecAlta para que se muestre la tabla por fecha.
                                    _fechasActividad.put(pm.getFecAlta().substring(0,10), listaPuntosMonitoreo);
                                } else {
                                    _fechasActividad.get(pm.getFecAlta().substring(0,10)).add(pm);
                                }
                                if (!_fechasActividadAcum.containsKey(pm.getFecAlta().substring(0,10))) {
                                    _fechasActividadAcum.put(pm.getFecAlta().substring(0,10), 1);
                                } else {
                                    _fechasActividadAcum.put(pm.getFecAlta().substring(0,10), _fechasActividadAcum.get(pm.getFecAlta().substring(0,10)) + 1);
                                }
                            }
                        }
                        else {
                            // Same grouping as above, with no lower date limit applied.
                            if (!_fechasActividad.containsKey(pm.getFecAlta().substring(0,10))) {
                                ArrayList<PuntoMonitoreoExtended> listaPuntosMonitoreo = new ArrayList<PuntoMonitoreoExtended>();
                                listaPuntosMonitoreo.add(pm);
                                //Ahora extraer la fecha del campo fecAlta para que se muestre la tabla por fecha.
                                _fechasActividad.put(pm.getFecAlta().substring(0,10), listaPuntosMonitoreo);
                            } else {
                                _fechasActividad.get(pm.getFecAlta().substring(0,10)).add(pm);
                            }
                            if (!_fechasActividadAcum.containsKey(pm.getFecAlta().substring(0,10))) {
                                _fechasActividadAcum.put(pm.getFecAlta().substring(0,10), 1);
                            } else {
                                _fechasActividadAcum.put(pm.getFecAlta().substring(0,10), _fechasActividadAcum.get(pm.getFecAlta().substring(0,10)) + 1);
                            }
                        }
                    }
                }
                else {
                    // Without a grouping title the same date filter and grouping are applied to
                    // every point.
                    if (StringUtils.isNotEmpty(fechaDesde)) {
                        if (pm.getFecAlta().compareTo(fechaDesde) >= 0) {
                            if (!_fechasActividad.containsKey(pm.getFecAlta().substring(0,10))) {
                                ArrayList<PuntoMonitoreoExtended> listaPuntosMonitoreo = new ArrayList<PuntoMonitoreoExtended>();
                                listaPuntosMonitoreo.add(pm);
                                //Ahora extraer la fecha del campo fecAlta para que se muestre la tabla por fecha.
                                _fechasActividad.put(pm.getFecAlta().substring(0,10), listaPuntosMonitoreo);
                            } else {
                                _fechasActividad.get(pm.getFecAlta().substring(0,10)).add(pm);
                            }
                            if (!_fechasActividadAcum.containsKey(pm.getFecAlta().substring(0,10))) {
                                _fechasActividadAcum.put(pm.getFecAlta().substring(0,10), 1);
                            } else {
                                _fechasActividadAcum.put(pm.getFecAlta().substring(0,10), _fechasActividadAcum.get(pm.getFecAlta().substring(0,10)) + 1);
                            }
                        }
                    }
                    else {
                        if (!_fechasActividad.containsKey(pm.getFecAlta().substring(0,10))) {
                            ArrayList<PuntoMonitoreoExtended> listaPuntosMonitoreo = new ArrayList<PuntoMonitoreoExtended>();
                            listaPuntosMonitoreo.add(pm);
                            //Ahora extraer la fecha del campo fecAlta para que se muestre la tabla por fecha.
                            _fechasActividad.put(pm.getFecAlta().substring(0,10), listaPuntosMonitoreo);
                        } else {
                            _fechasActividad.get(pm.getFecAlta().substring(0,10)).add(pm);
                        }
                        if (!_fechasActividadAcum.containsKey(pm.getFecAlta().substring(0,10))) {
                            _fechasActividadAcum.put(pm.getFecAlta().substring(0,10), 1);
                        } else {
                            _fechasActividadAcum.put(pm.getFecAlta().substring(0,10), _fechasActividadAcum.get(pm.getFecAlta().substring(0,10)) + 1);
                        }
                    }
                }
            }
        }


        // The timer runs on its own thread, so its task only posts to the Handler. The handler
        // field is initialized before this constructor body runs, so it exists before the first
        // tick.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // post a runnable to the handler
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the thread whose Looper the Handler was bound to at
                        // construction, which lets the check touch row views.
                        CheckNewLocation();
                    }
                });
            }
        };

        // First run after 2000 ms, then every 2000 ms until one of the cancels in CheckNewLocation
        // stops it.
        timer.schedule(timerTask, 2000, 2000);

    }

    /**
     * Runs on each timer tick. It stops the timer when the owning Activity is gone, or when
     * location updates are off and the grouped-list activity is not active. Otherwise it passes
     * the last known fix to MakeUseOfNewLocation.
     */
    private void CheckNewLocation( ) {
        try {
            // Once cancelled, a Timer cannot be restarted, so a destroyed Activity ends refreshes
            // for the rest of this adapter's life.
            if (_context instanceof Activity && ((Activity) _context).isDestroyed()) {
                timer.cancel();
                return;
            }
            if (!PumaGlobalLocationManager.getInstance().IsStarted()) {
                // If location updates are not running, they are restarted only while the
                // grouped-list activity is active. Otherwise the task and the Timer thread are
                // cancelled.
                if (ListPOMsGroupedMainActivity.active) {
                    PumaGlobalLocationManager.getInstance().startUpdatingLocation();
                }
                else {
                    timerTask.cancel();
                    timer.cancel();
                }
            }
            // Checked again because the branch above may have just started updates. A fix can
            // still be null right after starting, and then this tick skips the refresh.
            if (PumaGlobalLocationManager.getInstance().IsStarted()) {
                mLocation = PumaGlobalLocationManager.getInstance().getLastLocation();
                if (mLocation != null) {
                    MakeUseOfNewLocation(mLocation);
                }
            }

        } catch (Exception ex) {
            // Any failure in this tick is logged and also shown to the user as an alert built on
            // the adapter's context.
            Log.e("puma", ex.getLocalizedMessage());
            PumaAlertDialog.createSimpleAlertDialog(_context, "Error GPS: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Recomputes the distance label of every point row now attached to the captured list view. It
     * uses the coordinates that getChildView stored in the row's hidden fields, so only rows bound
     * at least once show a distance.
     */
    public void MakeUseOfNewLocation(Location location_) {
        try {

            // Only attached children are visited, so recycled rows that are off screen keep their
            // old text until they are bound and refreshed again.
            if (parent != null) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View row = parent.getChildAt(i);
                    // Header rows carry a ViewHolderHeader tag and are skipped. A null location
                    // skips every row.
                    if (row.getTag() instanceof ViewHolder && location_ != null) {
                        mLocation = location_;
                        String sLatitudOriginal = ((ViewHolder) row.getTag()).hdnLatitudOriginal.getText().toString();
                        String sLongitudOriginal = ((ViewHolder) row.getTag()).hdnLongitudOriginal.getText().toString();
                        // US symbols force a dot as the decimal separator. "#.00" always prints
                        // two decimals and omits a leading zero, so 0.5 becomes ".50".
                        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
                        String pattern = "#.00";

                        DecimalFormat myFormatter = new DecimalFormat(pattern, otherSymbols);
                        float[] results = new float[1];
                        // Double.valueOf on the hidden coordinate text throws on empty or
                        // non-numeric text. The catch below then logs the error and stops the
                        // loop, leaving the remaining rows unrefreshed.
                        Location.distanceBetween(mLocation.getLatitude(), mLocation.getLongitude(), Double.valueOf(sLatitudOriginal), Double.valueOf(sLongitudOriginal), results);
                        float fDistance = results[0];
                        String unidad = " m";
                        // Example: 1500 m becomes "1.50 km". Exactly 1000 m stays in metres as
                        // "1000.00 m".
                        if (fDistance > 1000) {
                            fDistance = fDistance / 1000;
                            unidad = " km";
                        }
                        ((ViewHolder) row.getTag()).lblDistancia.setText(myFormatter.format(fDistance) + unidad);
                    }
                }
            }

        } catch (Exception ex) {
            Log.e("puma 4", ex.getLocalizedMessage());

        }

    }

    @Override
    public int getGroupCount() {
        // The number of distinct day keys kept after filtering.
        return _fechasActividad.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Converts the count map's keys to an array on every call and indexes it by group
        // position. An out-of-range position throws ArrayIndexOutOfBoundsException.
        Object[] o = _fechasActividadAcum.keySet().toArray();
        String sKey = (String) o[groupPosition];
        int total = _fechasActividadAcum.get(sKey);
        return total;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the whole list of points for the day at this position.
        Object[] o = _fechasActividadAcum.keySet().toArray();
        String sKey = (String) o[groupPosition];
        return _fechasActividad.get(sKey);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child position indexes straight into that day's list, in the order the points were
        // added.
        Object[] o = _fechasActividadAcum.keySet().toArray();
        String sKey = (String) o[groupPosition];
        return _fechasActividad.get(sKey).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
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

    /**
     * Caches the two header labels so recycled header views skip findViewById.
     */
    static class ViewHolderHeader {
        TextView lblDescripcionHeader1;
        TextView lblDescripcionHeader2;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderHeader viewHolder;
        if (convertView == null) {
            // Inflating with a null root means layout params from the layout's root element are
            // not applied.
            convertView = _inflater.inflate(R.layout.pom_lista_agrupada_header, null);

            viewHolder = new ViewHolderHeader();
            viewHolder.lblDescripcionHeader1 = (TextView) convertView.findViewById(R.id.lblDescripcionHeader);
            viewHolder.lblDescripcionHeader2 = (TextView) convertView.findViewById(R.id.lblDescripcionHeader2);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderHeader) convertView.getTag();
        }

        // The header shows the day key and the size of that day's list. For example, three points
        // on one day give the monitoring label followed by 3.
        Object[] o = _fechasActividadAcum.keySet().toArray();
        String sKey = (String) o[groupPosition];
        viewHolder.lblDescripcionHeader1.setText(_context.getString(R.string.lbl_fecha_actividad) + " " + sKey);
        viewHolder.lblDescripcionHeader2.setText(_context.getString(R.string.lbl_monitoreos) + " " + _fechasActividad.get(sKey).size());

        // A new listener is attached on every bind. It does nothing, so toggling has no effect on
        // the list.
        ToggleButton cb = (ToggleButton) convertView.findViewById(R.id.chkVerPomsAgrupados);
        cb.setOnCheckedChangeListener(new MyOnCheckedChangeListener());

        return convertView;
    }

    private final static class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    }

    /**
     * Bound to the Looper of the thread that builds the adapter. The timer task posts location
     * checks here.
     */
    final Handler handler = new Handler();
    final Timer timer;
    final TimerTask timerTask;

    /**
     * The last fix read by CheckNewLocation and used for distances.
     */
    private Location mLocation;

    /**
     * Caches a point row's views. The hidden latitude and longitude fields hold the point's
     * coordinates as text, and the distance refresh reads them back.
     */
    static class ViewHolder {
        TextView textTop;
        TextView lblProductor;
        TextView hdnLatitudOriginal;
        TextView hdnLongitudOriginal;
        TextView lblFecha;
        ImageView icon;
        TextView lblCampoLote;
        TextView lblDistancia;
    }

    /**
     * Binds one point: its title line, a data-capture summary, hidden coordinates, a background
     * that marks unsynced edits, and a click handler that routes to an edit wizard.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // ViewHolder pattern.
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.pom_lista_custom, null);

            viewHolder = new ViewHolder();
            viewHolder.textTop = (TextView) convertView.findViewById(R.id.txtlistatop);
            viewHolder.lblProductor = (TextView) convertView.findViewById(R.id.lblProductor);
            viewHolder.lblCampoLote = (TextView) convertView.findViewById(R.id.lblCampoLote);
            viewHolder.lblFecha = (TextView) convertView.findViewById(R.id.lblFecha);
            // Lookups that find no view return null rather than throwing, so a missing id shows up
            // later as a NullPointerException when its text is set.
            try {
                viewHolder.lblDistancia = (TextView) convertView.findViewById(R.id.distancia);
                viewHolder.hdnLatitudOriginal = (TextView) convertView.findViewById(R.id.hdnLatitudOriginal);
                viewHolder.hdnLongitudOriginal = (TextView) convertView.findViewById(R.id.hdnLongitudOriginal);
            } catch (Exception ex) {
                Log.e("puma 5", ex.getLocalizedMessage());
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only the first parent seen is kept. Later calls with another parent do not replace it.
        if (this.parent == null) this.parent = parent;

        Object[] o = _fechasActividadAcum.keySet().toArray();
        String sKey = (String) o[groupPosition];

        final PuntoMonitoreoExtended punto = _fechasActividad.get(sKey).get(childPosition);

        // Example: grouping title "Norte" and point title "7" give "Norte - Punto 7". A blank
        // grouping title gives "Punto 7", and a blank point title gives "Punto ".
        String sSubtitulo="";
        if (punto.getTituloAgrupacion() != null && punto.getTituloAgrupacion().trim().length() > 0) {
            sSubtitulo = punto.getTituloAgrupacion() + " - ";
        }

        sSubtitulo = sSubtitulo + "Punto " + (punto.getTitulo() != null && punto.getTitulo().trim().length() > 0 ? punto.getTitulo() : "");

        viewHolder.textTop.setText(sSubtitulo);

        // The producer label is hidden on every bind.
        viewHolder.lblProductor.setVisibility(View.GONE);
        int iTotalInformacion = 0;
        int iTotalInformacionCapturada = 0;
        int inTotalCapturas = 0;

        // Counts visible fields and those with a value, and adds up stored image captures.
        // Example: one hidden field with a value, one with text and one with empty text and zero
        // number give 1 de 2.
        if (punto.getInformacion_Requerida() != null)
        {
            // A helper is opened for each bound row and closed in the finally block, even if a
            // lookup throws.
            PumaDBHelper pumaDBHelper = new PumaDBHelper(parent.getContext());
            try {
                for (POMInfoReq req : punto.getInformacion_Requerida()) {
                    String titulo = req.getTitle() == null ? "" : req.getTitle();
                    //Si el campo tiene un valor cargado.
                    if ((StringUtils.isNotEmpty(req.getValorTexto()) || req.getValorNumerico()!=0) && titulo.toLowerCase().indexOf(campoInvisible.toLowerCase()) == -1) {
                        iTotalInformacionCapturada++;
                    }
                    // Fields whose title contains "campo invisible" (any case) are left out of the
                    // total. They are left out of the captured count too.
                    if (titulo.toLowerCase().indexOf(campoInvisible.toLowerCase()) == -1) {
                        iTotalInformacion++;
                    }

                    // Captures are added for every field, hidden ones included, so the capture
                    // total can include fields left out of both counts.
                    inTotalCapturas += pumaDBHelper.getPomInfoReqCapturedImagesSize(req.getUuid());
                }
            }
            finally {
                pumaDBHelper.close();
            }
        }

        // No visible fields, including a null information list, shows the no-information string
        // instead of counts.
        if (iTotalInformacion==0) {
            viewHolder.lblCampoLote.setText(R.string.lbl_sin_informacion_relevada);
        }
        else
        {
            // Example: 2 of 5 loaded and 4 images give "2 de 5 datos cargados" and then "4
            // CAPTURAS" on a second line.
            String informacionRelevada = String.valueOf(iTotalInformacionCapturada) + " de " + String.valueOf(iTotalInformacion) + " datos cargados\n";
            informacionRelevada += String.valueOf(inTotalCapturas) + " CAPTURAS";

            viewHolder.lblCampoLote.setText(informacionRelevada);
        }


        // Stored here so the periodic distance refresh can compute distance without the point
        // object.
        viewHolder.hdnLatitudOriginal.setText(String.valueOf(punto.getCoordenada().getLatitud()));
        viewHolder.hdnLongitudOriginal.setText(String.valueOf(punto.getCoordenada().getLongitud()));


        // The background is set on every bind because recycled rows would otherwise keep the
        // previous point's colour.
        if ("UPDATE_EN_DISPOSITIVO".equals(punto.getEstado())) {
            convertView.setBackgroundColor(ImageUtilities.COLOR_ELEMENTO_MODIFICADO_A_SINCRONIZAR);
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        //Consultar la campaña activa del productor.
        String sIdProductorCampaña = PumaPreferences.getInstance().getCampaniaDefaultPorProductor(_context, punto.getProductorId());
        // The stored value is split on '|'. Field 2 is read, so fewer than three fields throws,
        // and field 2 must parse as an int.
        final int iCampaniaActiva = Integer.parseInt(sIdProductorCampaña.split("\\|")[2]);

        // The checks run in order. More than one selected index blocks editing; a campaign
        // mismatch blocks it; no selected index only warns and still opens the wizard. All three
        // apply only to yield-estimation points.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each warning toast gets a cancel posted 8000 ms after it is shown.
                if(punto.isEstimacionDeRendimiento() && mIndiceVerdeSelectedCount > 1){
                    Toast toast = Toasty.warning(_context, "No es posible editar estimaciones de rendimiento para más de un índice verde, seleccione en el mapa sólo el índice verde sobre el cual quiere estimar", Toast.LENGTH_SHORT);
                    toast.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast.cancel();
                        }
                    }, 8000);
                }
                else {
                    // A zero image campaign id skips the campaign comparison, so the active
                    // campaign is checked only when a campaign was given.
                    if (punto.isEstimacionDeRendimiento() && mLayerImageCampaniaId != 0 && mLayerImageCampaniaId != iCampaniaActiva) {
                        Toast toast = Toasty.warning(_context, "No es posible hacer estimaciones de rendimiento usando índices verdes de campañas anteriores, seleccione en el mapa un índice verde de la campaña activa", Toast.LENGTH_SHORT);
                        toast.show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toast.cancel();
                            }
                        }, 8000);
                    } else {
                        if (punto.isEstimacionDeRendimiento() && mIndiceVerdeSelectedCount == 0) {
                            Toast toast = Toasty.warning(_context, "Recuerde que para hacer estimaciones de rendimiento, debe seleccionar un índice verde en el mapa sobre el cual quiere estimar", Toast.LENGTH_SHORT);
                            toast.show();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    toast.cancel();
                                }
                            }, 8000);
                        }


                        // "nuevaData" points read extra monitoring data from the database and open
                        // the second wizard. Every other type opens the first wizard with a
                        // smaller bundle.
                        if (punto.getTipo().toString().equals("nuevaData")){
                            PumaDBHelper pmDBHelper = new PumaDBHelper(PumaApp.getContext());
                            try {
                                // The lookup result and its first point are used without checks. A
                                // missing record or an empty point list throws, and the finally
                                // block still closes the helper.
                                DataMonitoreo data = pmDBHelper.buscarDataMonitoreoV2(punto.getUuid());
                                int pointId = data.getListPoints().get(0).getId();
                                int idCategory = data.getIdCategory();
                                String idData = data.getIdMonitoring_data();
                                int idMonitoreo = data.getIdMonitoreo();
                                String estimacion = data.getEstimacion();
                                String formula= data.getListPoints().get(0).getFormula();

                                // A null latitude or longitude is sent as 0.
                                double iLatitud = data.getLatitud() != null ? Double.valueOf(data.getLatitud()) : 0;
                                double iLongitud = data.getLongitud() != null ? Double.valueOf(data.getLongitud()) : 0;

                                Intent intent = null;
                                Bundle bundle = new Bundle();
                                // Both wizard paths use request code 501, so the host Activity's
                                // result handler sees the same code for either wizard.
                                intent = new Intent(_context, POMEditWizardActivityV2.class);
                                bundle.putInt("LAYER_IMAGE_CAMPANIA_ID", mLayerImageCampaniaId);
                                bundle.putString("LAYER_TIPO", mLayerTipoActualEnConsulta);
                                bundle.putInt("LAYER_TIPO_ID", mLayerTipoId);
                                bundle.putInt("CURRENT_USER_ID", mCurrentUserid);

                                bundle.putBoolean("FROM_LAYER_MAP", true);
                                bundle.putInt("LAYER_PRODUCTOR_ID", punto.getProductorId());
                                bundle.putInt("LAYER_CAMPO_ID", punto.getCampoId());
                                bundle.putInt("LAYER_LOTE_ID", punto.getLoteId());
                                bundle.putInt("LAYER_CAMPANIA_ID", punto.getCampaniaId());
                                bundle.putString("POM_UUID", punto.getUuid());
                                bundle.putBoolean("UPDATING", true);
                                bundle.putString("LAYER_UUID", "");
                                bundle.putString("UU_ID", punto.getUuid());
                                bundle.putInt("POINT_ID", pointId);
                                bundle.putInt("CATEGORY_ID", idCategory);
                                bundle.putString("DATA_ID", idData);
                                bundle.putInt("MONITOREO_ID", idMonitoreo);
                                bundle.putDouble("LATITUDE", iLatitud);
                                bundle.putDouble("LONGITUDE",iLongitud );
                                bundle.putString("ESTIMACION",estimacion );
                                bundle.putString("FORMULA",formula );

                                intent.putExtras(bundle);
                                System.out.println(bundle.toString());
                                ((Activity) _context).startActivityForResult(intent, 501);
                            }
                            finally {
                                // Closed after startActivityForResult returns, or after any
                                // failure in the lookup.
                                pmDBHelper.close();
                            }
                        }else {
                            // Only ids and layer context are sent, so this wizard has to load the
                            // point itself from POM_UUID.
                            Intent intent = null;
                            Bundle bundle = new Bundle();
                            intent = new Intent(_context, POMEditWizardActivity.class);
                            bundle.putInt("LAYER_IMAGE_CAMPANIA_ID", mLayerImageCampaniaId);
                            bundle.putString("LAYER_TIPO", mLayerTipoActualEnConsulta);
                            bundle.putInt("LAYER_TIPO_ID", mLayerTipoId);
                            bundle.putInt("CURRENT_USER_ID", mCurrentUserid);

                            bundle.putBoolean("FROM_LAYER_MAP", true);
                            bundle.putInt("LAYER_PRODUCTOR_ID", punto.getProductorId());
                            bundle.putInt("LAYER_CAMPO_ID", punto.getCampoId());
                            bundle.putInt("LAYER_LOTE_ID", punto.getLoteId());
                            bundle.putInt("LAYER_CAMPANIA_ID", punto.getCampaniaId());
                            bundle.putString("POM_UUID", punto.getUuid());
                            bundle.putBoolean("UPDATING", true);

                            intent.putExtras(bundle);

                            ((Activity) _context).startActivityForResult(intent, 501);
                        }
                    }
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows handle taps through their own click listener, so the list's child selection is
        // turned off.
        return false;
    }

    private final Context _context;
}
