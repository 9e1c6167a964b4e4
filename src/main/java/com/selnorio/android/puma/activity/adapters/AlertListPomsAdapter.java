/*
 * Fills an alert dialog with monitoring points, one row per point, each with a description, a
 * distance to the device and two buttons that close the dialog and open a follow-up screen for
 * that point. getView checks the local database for points already surveyed in the same producer,
 * field, lot and season and for the point's template group, and uses the results to enable
 * creating a new survey or editing or viewing an existing one. A timer fires every two seconds and
 * posts CheckNewLocation to the handler; while the dialog shows, that check keeps global location
 * updates running and rewrites the distance text of laid-out rows. The list view used for those
 * updates is the parent captured on the first getView call, so distances stay at the placeholder
 * until a row has been bound.
 */
package com.selnorio.android.puma.activity.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnorio.android.R;
import com.selnorio.android.puma.activity.LayerProfileActivity;
import com.selnorio.android.puma.activity.ListPOMsGroupedMainActivity;
import com.selnorio.android.puma.activity.POMEditWizardActivity;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.model.GrupoInformacionRequerida;
import com.selnorio.android.puma.model.PuntoMonitoreoExtended;
import com.selnorio.android.ubicacion.PumaGlobalLocationManager;
import com.selnorio.android.utils.PumaAlertDialog;

import es.dmoral.toasty.Toasty;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AlertListPomsAdapter extends BaseAdapter {
    private static final String TAG = "puma";
    private final ArrayList<PuntoMonitoreoExtended> mData;
    private final Context mContext;
    /**
     * Both buttons dismiss this dialog before starting another screen, and once it is no longer
     * showing the timer is cancelled.
     */
    private final AlertDialog mAlert;

    private final int layerImageCampaniaId;
    private final String layerTipo;
    private final int layerTipoId;
    private final int userId;

    // Geolocalizacion
    private Location mLocation;
    /**
     * Created on the thread that builds the adapter and tied to that thread's looper, so location
     * checks and the view changes they make run there rather than on the Timer's own background
     * thread.
     */
    private final Handler handler = new Handler();
    private final TimerTask timerTask;
    private final Timer timer;
    /**
     * The list view the rows belong to, set on the first getView call and read by the timer to
     * reach child rows; while it is null no distance is updated.
     */
    private ViewGroup parent;

    /**
     * Scratch list shared by every getView call: it is cleared and refilled for the row being
     * bound, and the button checks below read it right after.
     */
    private final ArrayList<PuntoMonitoreoExtended> relevadosxPOMInDevice = new ArrayList<>();

    public AlertListPomsAdapter(ArrayList<PuntoMonitoreoExtended> mData, Context context, AlertDialog alert, int layerImageCampaniaId, String layerTipo, int layerTipoId, int userId) {

        this.mData = mData;
        this.mContext = context;
        this.mAlert = alert;

        this.layerImageCampaniaId = layerImageCampaniaId;
        this.layerTipo = layerTipo;
        this.layerTipoId = layerTipoId;
        this.userId = userId;

        LayoutInflater.from(context);

        this.timer = new Timer();
        // Each tick only posts a runnable to the handler; the location work runs on the handler's
        // thread.
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("IDLT_GPS","TimerTask (AlertListPomsAdapter - mapa) corriendo");
                        AlertListPomsAdapter.this.CheckNewLocation();
                    }
                });
            }
        };
        // First check after 2000 ms, then every 2000 ms until the timer or this task is cancelled
        // in CheckNewLocation.
        timer.schedule(timerTask, 2000, 2000);
    }

    /**
     * Rewrites the distance text of each laid-out row. Child index i is paired with the data item
     * at the first visible position plus i, and rows that are not laid out return null and are
     * skipped.
     */
    private void MakeUseOfNewLocation(Location location) {
        String unit;

        if (parent != null) {
            ListView listView = (ListView) parent;
            for (int i = 0; i < listView.getCount(); i++) {
                if (location != null) {
                    mLocation = location;
                    RelativeLayout rl = (RelativeLayout) parent.getChildAt(i);
                    if (rl != null) {
                        TextView distancia = rl.findViewById(R.id.distancia);
                        final PuntoMonitoreoExtended punto = mData.get(listView.getFirstVisiblePosition() + i);

                        // US symbols force a dot as decimal separator whatever the device locale;
                        // the pattern always prints two decimals and may drop the integer digit,
                        // so 0.5 m prints as .50 m.
                        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
                        DecimalFormat decimalFormat = new DecimalFormat("#.00", otherSymbols);
                        float[] results = new float[1];
                        // Straight-line distance in metres between the device and the point,
                        // written into results[0].
                        Location.distanceBetween(
                                location.getLatitude(), location.getLongitude(),
                                punto.getCoordenada().getLatitud(), punto.getCoordenada().getLongitud(),
                                results
                        );
                        float valorDistancia = results[0];
                        // Above 1000 m the value switches to kilometres: 1534.2 m becomes 1.5342
                        // and prints as 1.53 km, while exactly 1000 m stays 1000.00 m.
                        if (valorDistancia > 1000) {
                            valorDistancia = valorDistancia / 1000;
                            unit = " km";
                        } else {
                            unit = " m";
                        }
                        distancia.setText(decimalFormat.format(valorDistancia) + unit);
                    }
                }
            }
        }
    }

    private void CheckNewLocation() {
        // Once the dialog is closed the whole timer is cancelled and this tick does nothing more.
        if (!mAlert.isShowing()) {
            timer.cancel();
            return;
        }
        try {
            // Location updates are started only while the layer profile screen is active;
            // otherwise this task is cancelled so no further ticks run, though the current tick
            // still continues below.
            if (!PumaGlobalLocationManager.getInstance().IsStarted()) {
                if (LayerProfileActivity.active) {
                    Log.d("IDLT_GPS","AlertListPomsAdapter(mapa) (CheckNewLocation) start updating location");
                    PumaGlobalLocationManager.getInstance().startUpdatingLocation();
                } else {
                    Log.d("IDLT_GPS","AlertListPomsAdapter(mapa) (CheckNewLocation) se sigue llamando");
                    timerTask.cancel();
                }
            }

            // Checked again because the call above may just have started updates; if no last
            // location is known yet, rows keep their current text.
            if (PumaGlobalLocationManager.getInstance().IsStarted()) {
                mLocation = PumaGlobalLocationManager.getInstance().getLastLocation();
                if (mLocation != null) {
                    System.out.println("nueva localizacion");
                    MakeUseOfNewLocation(mLocation);
                }
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage());
            PumaAlertDialog.createSimpleAlertDialog(mContext, "Error GPS: " + ex.getLocalizedMessage());
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.pom_item_alert_selection, null);
        }
        // Only the first parent seen is kept, and the timer treats it as the list view.
        if (this.parent==null)
            this.parent = parent;

        PuntoMonitoreoExtended pom = mData.get(position);

        // Text is built only for points of origin DIRIGIDO_PLATAFORMA: title Maiz and description
        // Norte give Punto Maiz - Norte, a blank title gives Punto followed by a space, and any
        // other origin leaves the text empty.
        String sDescription = "";
        if (pom.getOrigenPunto().equals("DIRIGIDO_PLATAFORMA")) {
            String nameCultivo = "";
            if (pom.getTitulo() != null && pom.getTitulo().trim().length() > 0)
                nameCultivo = pom.getTitulo();

            sDescription += "Punto " + nameCultivo;

            if (pom.getDescripcion() != null && pom.getDescripcion().trim().length() > 0)
                sDescription += " - " + pom.getDescripcion();
        }

        TextView txtDescription = view.findViewById(R.id.descripcion);
        TextView txtDistance = view.findViewById(R.id.distancia);

        Button createNew = view.findViewById(R.id.createNew);
        Button updateExistant = view.findViewById(R.id.updateExistant);
        // A new helper for each bound row, closed in the finally block even when a query throws.
        PumaDBHelper pumaDBHelper = new PumaDBHelper(mContext);
        ArrayList<GrupoInformacionRequerida> grupoInformacionRequeridasOffline;
        try {
            //Buscar relevados de POMs según parámetros
            relevadosxPOMInDevice.clear();
            // Surveyed points on the device for the same producer, field, lot and season; a null
            // or empty result leaves the scratch list empty.
            ArrayList<PuntoMonitoreoExtended> relevadosByIds = pumaDBHelper.buscarPOMsRelevadosxLote(pom.getProductorId(), pom.getCampoId(), pom.getLoteId(), pom.getCampaniaId());
            if (relevadosByIds != null && relevadosByIds.size() > 0) {
                for (PuntoMonitoreoExtended relevado : relevadosByIds) {
                    // Matching points are added to a field that holds only this row's
                    // matches.
                    if (relevado.getTituloAgrupacion().equals(pom.getTituloAgrupacion()))
                        relevadosxPOMInDevice.add(relevado);
                }
            }

            // Required-information groups for the producer, used below to check that the point's
            // template still exists.
            grupoInformacionRequeridasOffline = pumaDBHelper.buscarGrupoInformacionRequeridaByProducer(pom.getProductorId());
        } finally {
            pumaDBHelper.close();
        }

        // A template id of zero skips the check; otherwise, when no group has that id, the point
        // itself is set to ELIMINADO_PLATAFORMA, a change on the shared data item that later binds
        // of the same position also see.
        if (pom.getIdGrupoTemplate() != 0) {
            boolean hasGrupoTemplate = false;
            for (GrupoInformacionRequerida grupo : grupoInformacionRequeridasOffline) {
                if (grupo.getId() == pom.getIdGrupoTemplate())
                    hasGrupoTemplate = true;
            }
            if (!hasGrupoTemplate)
                pom.setEstado("ELIMINADO_PLATAFORMA");
        }
        // Disabled first because a recycled row may still hold the enabled state of another point.
        createNew.setEnabled(false);
        if (!pom.getEstado().equals("ELIMINADO_PLATAFORMA")) {
            createNew.setEnabled(true);
            // The listener captures this row's point, so its extras describe the point bound here;
            // it dismisses the dialog and opens the edit wizard for a new survey.
            createNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAlert.dismiss();
                    Bundle bundle = new Bundle();

                    Context context = mContext;
                    Intent intent = new Intent(context, POMEditWizardActivity.class);
                    // datos del layer
                    bundle.putInt("LAYER_IMAGE_CAMPANIA_ID", layerImageCampaniaId);
                    bundle.putString("LAYER_TIPO", layerTipo);
                    bundle.putInt("LAYER_TIPO_ID", layerTipoId);
                    bundle.putInt("CURRENT_USER_ID", userId);
                    bundle.putBoolean("FROM_LAYER_MAP", true);//Si se aprieta botón desde el mapa
                    bundle.putInt("LAYER_PRODUCTOR_ID", pom.getProductorId());
                    bundle.putInt("LAYER_CAMPO_ID", pom.getCampoId());
                    bundle.putInt("LAYER_LOTE_ID", pom.getLoteId());
                    bundle.putInt("LAYER_CAMPANIA_ID", pom.getCampaniaId());
                    bundle.putString("POM_UUID", pom.getUuid());

                    // The context must be the layer profile activity: the intent is started
                    // through a cast to it with request code 601, so that activity receives the
                    // result.
                    intent.putExtras(bundle);

                    ((LayerProfileActivity) mContext).startActivityForResult(intent, 601);
                }

            });
        } else {
            // For a removed template the warning appears each time the row is bound, and
            // MyRunnable cancels the toast after 2000 ms.
            Toast toast = Toasty.warning(mContext, "No es posible crear nuevos monitoreos a partir de esta plantilla, ya que fue eliminada/actualizada desde la plataforma.", Toast.LENGTH_SHORT);
            toast.show();
            new Handler().postDelayed(new MyRunnable(toast), 2000);
        }

        // The existing-survey button starts dimmed and unclickable and is lit only when a surveyed
        // point on the device has the same title and description as this point.
        updateExistant.setAlpha(0.5f);
        updateExistant.setClickable(false);
        if (relevadosxPOMInDevice != null && relevadosxPOMInDevice.size() > 0) {
            // The label follows the template state: edit while the template is live, view once it
            // is marked removed; the first match ends the search.
            if (!pom.getEstado().equals("ELIMINADO_PLATAFORMA")) {
                for (PuntoMonitoreoExtended relevado : relevadosxPOMInDevice) {
                    if (relevado.getTitulo().equals(pom.getTitulo()) && relevado.getDescripcion().equals(pom.getDescripcion())) {
                        updateExistant.setText(R.string.lbl_editar);
                        updateExistant.setClickable(true);
                        updateExistant.setAlpha(1f);
                        break;
                    }
                }
            } else {
                for (PuntoMonitoreoExtended relevado : relevadosxPOMInDevice) {
                    if (relevado.getTitulo().equals(pom.getTitulo()) && relevado.getDescripcion().equals(pom.getDescripcion())) {
                        updateExistant.setText(R.string.btn_ver);
                        updateExistant.setClickable(true);
                        updateExistant.setAlpha(1f);
                        break;
                    }
                }
            }

            // A listener is attached only when a match enabled the button.
            if (updateExistant.isClickable()) {
                updateExistant.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mAlert.dismiss();
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent(mContext, ListPOMsGroupedMainActivity.class);
                        // datos del layer
                        bundle.putInt("LAYER_IMAGE_CAMPANIA_ID", layerImageCampaniaId);
                        bundle.putString("LAYER_TIPO", layerTipo);
                        bundle.putInt("LAYER_TIPO_ID", layerTipoId);
                        bundle.putInt("CURRENT_USER_ID", userId);
                        bundle.putBoolean("FROM_LAYER_MAP", true);//Si se aprieta botón desde el mapa
                        bundle.putInt("LAYER_PRODUCTOR_ID", pom.getProductorId());
                        bundle.putInt("LAYER_CAMPO_ID", pom.getCampoId());
                        bundle.putInt("LAYER_LOTE_ID", pom.getLoteId());
                        bundle.putInt("LAYER_CAMPANIA_ID", pom.getCampaniaId());
                        bundle.putString("POM_UUID", pom.getUuid());

                        // Only this path adds FILTER_BY_POINT, passing the point's title along
                        // with the same extras the create button sends, to the grouped survey
                        // list.
                        bundle.putString("FILTER_BY_POINT", pom.getTitulo());

                        intent.putExtras(bundle);

                        ((LayerProfileActivity) mContext).startActivityForResult(intent, 601);

                    }

                });
            }

        }

        txtDescription.setText(sDescription);
        // Placeholder until a timer tick with a known location overwrites it through
        // MakeUseOfNewLocation.
        txtDistance.setText("S/D");

        return view;
    }

    /**
     * Static, so the delayed callback holds only the toast and no reference to the adapter or its
     * context.
     */
    private static class MyRunnable implements Runnable {
        private final Toast toast;

        MyRunnable(Toast t) {
            this.toast = t;
        }

        public void run() {
            toast.cancel();
        }
    }

}
