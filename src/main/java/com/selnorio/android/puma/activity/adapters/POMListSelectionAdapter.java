/*
 * Backs a ListView of grouped monitoring-point rows. Each row shows a title, a toggle for directed
 * groups and a register button that opens a dialog listing the group's points. Toggling keeps
 * mSelectedRows and mSelectedTitles in step, and when the host is
 * PomTabListSelectionDirigidosActivity it passes the titles to SaveFilters. The dialog is backed
 * by the inner AlertListPomsAdapter, whose timer polls PumaGlobalLocationManager every two seconds
 * on the main thread and rewrites the distance label of each visible row; dismissing the dialog
 * cancels that timer. Each dialog row can open POMEditWizardActivity (create) or
 * ListPOMsGroupedMainActivity (edit/view), and both pass the layer values held by the outer
 * adapter.
 */
package com.selnorio.android.puma.activity.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selnorio.android.R;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.activity.ListPOMsGroupedMainActivity;
import com.selnorio.android.puma.activity.POMEditWizardActivity;
import com.selnorio.android.puma.activity.POMListSelectionActivity;
import com.selnorio.android.puma.activity.PomTabListSelectionDirigidosActivity;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.POMInfoReq;
import com.selnorio.android.puma.model.PointSelectionRow;
import com.selnorio.android.puma.model.PuntoMonitoreoExtended;
import com.selnorio.android.puma.model.RequiredInfoPOITemplate;
import com.selnorio.android.ubicacion.PumaGlobalLocationManager;
import com.selnorio.android.utils.PumaAlertDialog;

import es.dmoral.toasty.Toasty;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Passes resource id 0 to ArrayAdapter because getView inflates its own row layout; the layer
 * values given to the constructor are copied unchanged into every Intent started from the dialog.
 */
public class POMListSelectionAdapter extends ArrayAdapter<PointSelectionRow> {

    private static final String TAG = "puma";

    /**
     * View holder stored in each row view's tag, so a recycled row reuses its three looked-up
     * widgets instead of calling findViewById again.
     */
    static class Holder {
        TextView textViewTitle;
        ToggleButton toggleButton;
        Button registrarButton;

        TextView getTextViewTitle() {
            return textViewTitle;
        }

        void setTextViewTitle(TextView textViewTitle) {
            this.textViewTitle = textViewTitle;
        }

        ToggleButton getToggleButton() {
            return toggleButton;
        }

        void setToggleButton(ToggleButton toggleButton) {
            this.toggleButton = toggleButton;
        }

        Button getRegistrarButton() {
            return registrarButton;
        }

        void setRegistrarButton(Button registrarButton) {
            this.registrarButton = registrarButton;
        }
    }

    private final LayoutInflater layoutInflater;
    /**
     * Selected rows, kept parallel to mSelectedTitles, which acts as the duplicate guard: a row is
     * added only when its title is not yet listed. Two distinct rows that share a title therefore
     * count once.
     */
    private final ArrayList<PointSelectionRow> mSelectedRows = new ArrayList<>();
    private final ArrayList<String> mSelectedTitles = new ArrayList<>();

    private Context mContext;
    private Location mLocation;

    /**
     * Latest dialog opened by a register button; the inner adapter's buttons dismiss it through
     * this field before launching an activity, which also fires the dismiss listener that cancels
     * the location timer.
     */
    private AlertDialog alert;

    private String layerTipo = "";
    private String layerUuid = "";
    private int layerTipoId = 0;
    /**
     * These final layer values, together with layerTipo, layerUuid and layerTipoId, are written as
     * extras into both intents built in the dialog.
     */
    private final int layerCampaniaId;
    private final int layerImageCampaniaId;
    /**
     * Number of green indexes selected on the map; the dialog uses it to block or warn about yield
     * estimates (more than one blocks, zero only warns).
     */
    private final int indiceVerdeSelectedCount;
    private final int userId;

    /**
     * Shared by both adapters and overwritten on every lookup, so it holds only the last distance
     * label touched, not one per row.
     */
    private TextView txtDistance;

    public POMListSelectionAdapter(Context context, List<PointSelectionRow> data, String pLayerTipo, int pLayerTipoId,
                                   int pLayerCampaniaId, int pLayerImageCampaniaId, int pUserId, String pLayerUuid, int indiceVerdeSelectedCount) {
        super(context, 0, data);
        this.mContext = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.layerTipo = pLayerTipo;
        this.layerTipoId = pLayerTipoId;
        this.layerCampaniaId = pLayerCampaniaId;
        this.layerImageCampaniaId = pLayerImageCampaniaId;
        this.userId = pUserId;
        this.layerUuid = pLayerUuid;
        this.indiceVerdeSelectedCount = indiceVerdeSelectedCount;
    }

    /**
     * Returns the live list, so callers see toggles made after the call.
     */
    public ArrayList<PointSelectionRow> getSelectedRows() {
        return mSelectedRows;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = layoutInflater.inflate(R.layout.points_selection_row, null);

            holder.setTextViewTitle((TextView) convertView.findViewById(R.id.textViewTitle));
            holder.setToggleButton((ToggleButton) convertView.findViewById(R.id.toggleGroupSelected));
            holder.setRegistrarButton((Button) convertView.findViewById(R.id.btnRegistrarPOM));

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The title is set on every bind because a recycled view still shows the text of the row
        // it held before.
        final PointSelectionRow currentRow = getItem(position);
        holder.getTextViewTitle().setText(currentRow.getTituloAgrupacion());
        if (currentRow.isEsDirigido()) {
            // The position goes into the toggle's tag on each bind so the click handler reads the
            // row this view currently shows.
            holder.getToggleButton().setTag(position);
            // A recycled row may come from a non-directed one, whose toggle was hidden.
            holder.getToggleButton().setVisibility(View.VISIBLE);
            holder.getToggleButton().setChecked(currentRow.getChecked());
            holder.getToggleButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // ToggleButton has already flipped its state when onClick runs, so isChecked
                    // is the new value.
                    boolean isChecked = ((ToggleButton) v).isChecked();
                    int index = (int) v.getTag();
                    PointSelectionRow clickedRow = getItem(index);
                    getItem(index).setChecked(isChecked);
                    // A row is added only if its title is absent, and its title is removed only
                    // when the row itself was found and removed, so both lists stay the same
                    // length; for example, checking two rows both titled "A" adds only the first.
                    if (isChecked && !mSelectedTitles.contains(clickedRow.getTituloAgrupacion())) {
                        mSelectedRows.add(clickedRow);
                        mSelectedTitles.add(clickedRow.getTituloAgrupacion());
                    } else if (!isChecked && mSelectedRows.remove(clickedRow)) {
                        mSelectedTitles.remove(clickedRow.getTituloAgrupacion());
                    }
                    // Filters are persisted only when this adapter's context is that activity;
                    // under any other host the selection exists only in memory.
                    if(mContext instanceof PomTabListSelectionDirigidosActivity) {
                        ((PomTabListSelectionDirigidosActivity) mContext).SaveFilters(mSelectedTitles);
                    }
                }
            });
        } else {
            // Non-directed rows have no toggle, so they can enter the selection only through the
            // checked-state block at the end of getView.
            holder.getToggleButton().setVisibility(View.GONE);
        }

        // The position tag is refreshed on each bind for the same reason as the toggle's: the view
        // may be recycled.
        holder.getRegistrarButton().setTag(position);
        holder.getRegistrarButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();

                PointSelectionRow clickedRow = getItem(index);

                // The dialog content is inflated with the list as parent but not attached (false),
                // so its layout parameters resolve while the dialog owns the view.
                AlertDialog.Builder alertadd = new AlertDialog.Builder(getContext());
                alertadd.setIcon(R.drawable.marker_red);
                alertadd.setTitle(R.string.lbl_seleccione_punto);

                final LayoutInflater factory = LayoutInflater.from(getContext());
                final View view = factory.inflate(R.layout.layer_selection_data, parent, false);

                ListView listView = view.findViewById(R.id.listView1);

                // A new inner adapter is built per click and its constructor starts the timer at
                // once, so the dismiss listener below is the only place that stops it.
                final AlertListPomsAdapter alertAdapter = new AlertListPomsAdapter(clickedRow.getPomsAsociados(), getContext());
                listView.setAdapter(alertAdapter);

                alertadd.setView(view);

                // Stored in the field so the dialog rows' buttons can dismiss this dialog.
                alert = alertadd.create();
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        alertAdapter.timer.cancel();
                    }
                });
                alert.show();
            }
        });

        // Rows whose model is already checked join the selection as they are bound, so the
        // selection grows as rows scroll into view; a checked row that has never been bound is not
        // in mSelectedRows yet.
        if (currentRow.getChecked() && !mSelectedTitles.contains(currentRow.getTituloAgrupacion())) {
            mSelectedRows.add(currentRow);
            mSelectedTitles.add(currentRow.getTituloAgrupacion());
        }

        return convertView;
    }

    /**
     * Lists the points of one group inside the dialog; getView reads mData by index, and a
     * repeating timer refreshes distances from the device's current location.
     */
    class AlertListPomsAdapter extends BaseAdapter {

        final ArrayList<PuntoMonitoreoExtended> mData;
        final Context mContext;
        final LayoutInflater inflater;
        /**
         * Created on the thread that builds the adapter (the click handler's main thread), so the
         * posted location checks touch views there, while the Timer itself runs on its own
         * background thread.
         */
        final Handler handler = new Handler();
        private Location mLocation;
        final Timer timer;
        final TimerTask timerTask;
        /**
         * The ListView captured on the first getView call; MakeUseOfNewLocation needs it to reach
         * the on-screen rows and does nothing while it is still null.
         */
        ViewGroup parent;

        AlertListPomsAdapter(ArrayList<PuntoMonitoreoExtended> data, Context context) {
            this.mData = data;
            this.mContext = context;
            this.inflater = LayoutInflater.from(context);

            timer = new Timer();

            timerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CheckNewLocation();
                        }
                    });
                }
            };

            // First run after 2000 ms, then every 2000 ms until the task or the timer is
            // cancelled.
            timer.schedule(timerTask, 2000, 2000);
        }

        /**
         * Starts location updates if they are stopped and POMListSelectionActivity.active is true;
         * otherwise cancels only the task, while the Timer thread is stopped on dismiss. Any
         * exception is logged and shown in a dialog prefixed "Error GPS: ".
         */
        private void CheckNewLocation()
        {
            try {
                if (!PumaGlobalLocationManager.getInstance().IsStarted()) {
                    if (POMListSelectionActivity.active) {
                        PumaGlobalLocationManager.getInstance().startUpdatingLocation();
                    } else {
                        timerTask.cancel();
                    }
                }

                // Checked again after a possible start; only a non-null last location reaches the
                // distance update.
                if (PumaGlobalLocationManager.getInstance().IsStarted()) {
                    Location currentLocation = PumaGlobalLocationManager.getInstance().getLastLocation();
                    mLocation = currentLocation;

                    if(mLocation != null) {
                        MakeUseOfNewLocation(mLocation);
                    }
                }
            } catch (Exception ex) {
                Log.e("puma", ex.getLocalizedMessage());
                PumaAlertDialog.createSimpleAlertDialog(mContext, "Error GPS: " + ex.getLocalizedMessage());
            }
        }

        /**
         * Child x of the ListView shows data item getFirstVisiblePosition() + x, because
         * getChildAt covers only views on screen; loop indexes past the last child return null and
         * are skipped.
         */
        void MakeUseOfNewLocation(Location location) {
            if(this.parent != null) {
                for (int x = 0; x < ((ListView) this.parent).getCount(); x++) {
                    if (location != null) {
                        mLocation = location;
                        RelativeLayout row = (RelativeLayout) this.parent.getChildAt(x);
                        if (row != null) {
                            PuntoMonitoreoExtended item = mData.get(((ListView) this.parent).getFirstVisiblePosition() + x);

                            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
                            // The "#.00" pattern with US symbols always uses a dot and two
                            // decimals whatever the device locale; values under 1 print without a
                            // leading zero, e.g. 0.5 becomes ".50".
                            DecimalFormat precision = new DecimalFormat("#.00", otherSymbols);
                            String sufijo = " m";

                            //Compute distance to the point
                            float result[] = new float[1];
                            Location.distanceBetween(mLocation.getLatitude(), mLocation.getLongitude(), item.getCoordenada().getLatitud(), item.getCoordenada().getLongitud(), result);

                            float valueResult = result[0];
                            // Only distances strictly above 1000 m switch to kilometres: 1534.2 m
                            // becomes "1.53 km", while exactly 1000 m stays "1000.00 m".
                            if (valueResult > 1000) {
                                sufijo = " km";
                                valueResult = valueResult / 1000;
                            }

                            txtDistance = (TextView) row.findViewById(R.id.distancia);
                            txtDistance.setText(precision.format(valueResult) + sufijo);
                        }
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        /**
         * getView reads mData directly, so nothing depends on these item or id values.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View newView = convertView;
            // Inflated only when there is no recycled view; every widget below is reset on each
            // bind, so a reused view shows no state from the previous item.
            if (newView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                newView = inflater.inflate(R.layout.pom_item_alert_selection,
                        null);
            }

            // Only the first parent seen is kept and used by the timer's distance updates.
            if(this.parent == null) {
                this.parent = parent;
            }

            final PuntoMonitoreoExtended item = mData.get(i);

            String PomTitle = "";

            TextView descripcion = (TextView) newView.findViewById(R.id.descripcion);
            txtDistance = (TextView) newView.findViewById(R.id.distancia);
            final Button btnCreateNew = (Button) newView.findViewById(R.id.createNew);
            final Button btnUpdateExist = (Button) newView.findViewById(R.id.updateExistant);

            // Platform-directed points get "Punto " plus title and " - description", with distance
            // and update button shown; e.g. title "7" and description "Norte" give "Punto 7 -
            // Norte". Other points show only their description and hide both.
            if(item.getOrigenPunto().equals("DIRIGIDO_PLATAFORMA")) {
                PomTitle = "Punto " + ((item.getTitulo() != null && item.getTitulo().trim().length() > 0) ? item.getTitulo() : "");
                PomTitle +=  ((item.getDescripcion() != null && item.getDescripcion().trim().length() > 0) ? " - " +item.getDescripcion() : "");
                txtDistance.setVisibility(View.VISIBLE);
                btnUpdateExist.setVisibility(View.VISIBLE);
            } else {
                PomTitle = item.getDescripcion();
                txtDistance.setVisibility(View.GONE);
                btnUpdateExist.setVisibility(View.GONE);
            }

            // Create starts disabled on every bind and is enabled only in the final branch below,
            // after the yield-estimate checks pass.
            btnCreateNew.setEnabled(false);

            // For points not deleted on the platform, the producer's default campaign preference
            // is split on '|' and its third piece parsed as an int; this expects at least three
            // pieces with a numeric third, or split/parseInt throws out of getView.
            if(!item.getEstado().equals("ELIMINADO_PLATAFORMA")) {
                String campaniaDefault = PumaPreferences.getInstance().getCampaniaDefaultPorProductor(mContext, item.getProductorId());
                String[] pieces = campaniaDefault.split("\\|");
                int campAnio= Integer.parseInt(pieces[2]);

                // Yield-estimate points stay blocked when more than one green index is selected,
                // or when layerCampaniaId is non-zero and differs from campAnio; a zero layer
                // campaign skips the second check. These warnings are shown during binding, so
                // each bind of the row shows them again.
                if(item.isEstimacionDeRendimiento() && indiceVerdeSelectedCount > 1) {
                    Toast toast = Toasty.warning(mContext, "No es posible hacer estimaciones de rendimiento para más de un índice verde, seleccione en el mapa sólo el índice verde sobre el cual quiere estimar", Toast.LENGTH_SHORT);
                    toast.show();

                    // The warning is cancelled 8000 ms later by a main-thread handler.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast.cancel();
                        }
                    }, 8000);
                } else if(item.isEstimacionDeRendimiento() && layerCampaniaId != 0 && layerCampaniaId != campAnio) {
                    Toast toast = Toasty.warning(mContext, "No es posible hacer estimaciones de rendimiento usando índices verdes de campañas anteriores, seleccione en el mapa un índice verde de la campaña activa", Toast.LENGTH_SHORT);
                    toast.show();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast.cancel();
                        }
                    }, 8000);
                } else {
                    // With zero green indexes selected the user is only warned, and create is
                    // still enabled.
                    if(item.isEstimacionDeRendimiento() && indiceVerdeSelectedCount == 0) {
                        Toast toast = Toasty.warning(mContext, "Recuerde que para hacer estimaciones de rendimiento, debe seleccionar un índice verde en el mapa sobre el cual quiere estimar", Toast.LENGTH_SHORT);
                        toast.show();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toast.cancel();
                            }
                        }, 8000);
                    }

                    btnCreateNew.setEnabled(true);
                    btnCreateNew.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Dismissing first fires the listener that cancels the distance timer
                            // before the next screen opens.
                            alert.dismiss();

                            // Layer values from the outer adapter plus the point's producer,
                            // field, lot, campaign and UUID, the same set the edit intent carries.
                            Bundle bundle = new Bundle();
                            Intent myIntent = new Intent(getContext(), POMEditWizardActivity.class);
                            bundle.putInt("LAYER_IMAGE_CAMPANIA_ID", layerImageCampaniaId);
                            bundle.putString("LAYER_TIPO", layerTipo);
                            bundle.putString("LAYER_UUID", layerUuid);
                            bundle.putInt("LAYER_TIPO_ID", layerTipoId);
                            bundle.putInt("CURRENT_USER_ID", userId);
                            bundle.putBoolean("FROM_LAYER_MAP", true);

                            bundle.putInt("LAYER_PRODUCTOR_ID", item.getProductorId());
                            bundle.putInt("LAYER_CAMPO_ID", item.getCampoId());
                            bundle.putInt("LAYER_LOTE_ID", item.getLoteId());
                            bundle.putInt("LAYER_CAMPANIA_ID", item.getCampaniaId());
                            bundle.putString("POM_UUID", item.getUuid());
                            myIntent.putExtras(bundle);

                            // For template-group points, required-info entries are rebuilt from
                            // the group's templates and saved together with the location, but only
                            // when no POM with this UUID exists in the database yet; the
                            // required-info list is reset before that check either way.
                            if (item.isGrupoTemplate()) {
                                // Asignar a esta nueva instancia de POM RequiredInfoPOI asociados a su grupo template
                                item.setInformacion_Requerida(new ArrayList<POMInfoReq>());
                                PumaDBHelper db = new PumaDBHelper(getContext());
                                try {
                                    //VERIFICAR QUE NO HAYA YA UN POM CON ESTE UUID
                                    if (db.buscarPom(item.getUuid()) == null) {
                                        //get List<RequiredInfoPOITemplate> por grupoId
                                        ArrayList<RequiredInfoPOITemplate> items = db.buscarRequiredInfoPOITemplateByGrupo(item.getIdGrupoTemplate());
                                        if (items != null) {
                                            for (RequiredInfoPOITemplate requiredInfoPOITemplate : items) {
                                                // Each template yields one entry with a fresh random
                                                // UUID, the parent point's UUID, the template's id
                                                // and order, and state NUEVO_DISPOSITIVO.
                                                POMInfoReq requiredInfoPOI = new POMInfoReq();
                                                requiredInfoPOI.setUuid(UUID.randomUUID().toString());
                                                requiredInfoPOI.setTitle(requiredInfoPOITemplate.getDescription());
                                                requiredInfoPOI.setTipo(requiredInfoPOITemplate.getType());
                                                requiredInfoPOI.setUuidPuntoPadre(item.getUuid());
                                                requiredInfoPOI.setIdRequiredInfoTemplate(requiredInfoPOITemplate.getId());
                                                requiredInfoPOI.setOrder(requiredInfoPOITemplate.getOrder());
                                                requiredInfoPOI.setEstado("NUEVO_DISPOSITIVO");
                                                item.getInformacion_Requerida().add(requiredInfoPOI);
                                            }
                                        }

                                        // Asignar info de ubicación al POM
                                        try {
                                            // mLocation here is this inner adapter's field, also
                                            // written by the timer; if the manager still is not
                                            // started it keeps the last polled value.
                                            if (!PumaGlobalLocationManager.getInstance().IsStarted()) {
                                                Log.d("IDLT_GPS", "POMListSelectionAdapter (getView) start updating location");
                                                PumaGlobalLocationManager.getInstance().startUpdatingLocation();
                                            }

                                            if (PumaGlobalLocationManager.getInstance().IsStarted()) {

                                                Location currentLocation = PumaGlobalLocationManager.getInstance().getLastLocation();
                                                mLocation = currentLocation;
                                            }
                                        } catch (Exception ex) {
                                            Log.e("puma.POMListSelectionAd", ex.getLocalizedMessage());
                                        }

                                        // With no location at all, all four coordinate strings
                                        // become "0.0".
                                        if (mLocation != null) {
                                            item.setLatModificacion(String.valueOf(mLocation.getLatitude()));
                                            item.setLongModificacion(String.valueOf(mLocation.getLongitude()));
                                            item.setLatitud(String.valueOf(mLocation.getLatitude()));
                                            item.setLongitud(String.valueOf(mLocation.getLongitude()));

                                        } else {
                                            item.setLatModificacion("0.0");
                                            item.setLongModificacion("0.0");
                                            item.setLatitud("0.0");
                                            item.setLongitud("0.0");

                                        }

                                        //ACTUALIZO EL POM CON LO NECESARIO ANTES DE PASARLO AL ACTIVITY
                                        PumaTransactionHelper tm = new PumaTransactionHelper(getContext());
                                        // The point is saved in a transaction that commits only
                                        // when actualizarPom returns true and rolls back on false
                                        // or an exception; the transaction helper is closed first,
                                        // then the database helper in the outer finally.
                                        try {
                                            tm.beginTransaction();
                                            if (tm.actualizarPom(item)) {
                                                tm.commit();
                                            } else {
                                                tm.rollback();
                                            }
                                        } catch (Exception e) {
                                            Log.e("puma", e.toString());
                                            e.printStackTrace();
                                            tm.rollback();
                                        } finally {
                                            tm.close();
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("puma", e.getLocalizedMessage());
                                } finally {
                                    db.close();
                                }
                            }

                            // Runs on every click whatever the template branch or the save
                            // produced, since it sits outside both try blocks.
                            getContext().startActivity(myIntent);
                        }
                    });
                }
            } else {                
                // Points deleted on the platform keep create disabled and show a warning that is
                // cancelled after 2000 ms.
                Toast toast = Toasty.warning(mContext, "No es posible crear nuevos monitoreos a partir de esta plantilla, ya que fue eliminada/actualizada desde la plataforma.", Toast.LENGTH_SHORT);
                toast.show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.cancel();
                    }
                }, 2000);
            }

            // Dimmed and disabled by default; only points recorded on the device enable it,
            // labelled edit when still active and view when deleted on the platform.
            btnUpdateExist.setAlpha((float) 0.5);
            btnUpdateExist.setEnabled(false);

            if(!item.getEstado().equals("ELIMINADO_PLATAFORMA")) {
                if (item.isRelevadoEnDevice()) {
                    btnUpdateExist.setText(R.string.lbl_editar);
                    btnUpdateExist.setEnabled(true);
                    btnUpdateExist.setAlpha((float) 1);
                }
            } else {
                if(item.isRelevadoEnDevice()) {
                    btnUpdateExist.setText(R.string.btn_ver);
                    btnUpdateExist.setEnabled(true);
                    btnUpdateExist.setAlpha((float) 1);
                }
            }

            // A recycled view may keep a listener from an earlier bind, but a disabled button does
            // not deliver clicks.
            if(btnUpdateExist.isEnabled()) {
                btnUpdateExist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        alert.dismiss();

                        Bundle bundle = new Bundle();
                        Intent myIntent = new Intent(getContext(), ListPOMsGroupedMainActivity.class);
                        bundle.putInt("LAYER_IMAGE_CAMPANIA_ID", layerImageCampaniaId);
                        bundle.putString("LAYER_TIPO", layerTipo);
                        bundle.putString("LAYER_UUID", layerUuid);
                        bundle.putInt("LAYER_TIPO_ID", layerTipoId);
                        bundle.putInt("CURRENT_USER_ID", userId);
                        bundle.putBoolean("FROM_LAYER_MAP", true);

                        bundle.putInt("LAYER_PRODUCTOR_ID", item.getProductorId());
                        bundle.putInt("LAYER_CAMPO_ID", item.getCampoId());
                        bundle.putInt("LAYER_LOTE_ID", item.getLoteId());
                        bundle.putInt("LAYER_CAMPANIA_ID", item.getCampaniaId());
                        bundle.putString("POM_UUID", item.getUuid());

                        // The point's title, as FILTER_BY_POINT, is the one extra this intent
                        // carries beyond the create intent's set.
                        bundle.putString("FILTER_BY_POINT", item.getTitulo());

                        myIntent.putExtras(bundle);

                        getContext().startActivity(myIntent);
                    }
                });
            }

            descripcion.setText(PomTitle);
            // The label is reset on every bind; the timer's next tick writes the real distance for
            // rows on screen.
            txtDistance.setText(R.string.lbl_s_d);

            return newView;
        }
    }
}
