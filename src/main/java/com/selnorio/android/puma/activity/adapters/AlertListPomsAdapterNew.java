/*
 * Lists monitoring points in an alert dialog, each row with a description, a distance to the
 * device and a single edit button. A timer fires every two seconds and posts CheckNewLocation to
 * the handler, which keeps global location updates running while the layer profile screen is
 * active and rewrites the distance of laid-out rows through the parent captured in getView. Point
 * coordinates are stored as text and parsed for that distance, and rows without coordinates keep
 * their placeholder. Pressing edit closes the dialog, reads the point's stored monitoring data for
 * its category and estimate, and opens the second edit wizard with layer, point and coordinate
 * extras.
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
import com.selnorio.android.puma.PumaApp;
import com.selnorio.android.puma.activity.LayerProfileActivity;
import com.selnorio.android.puma.activity.POMEditWizardActivityV2;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.model.DataMonitoreo;
import com.selnorio.android.puma.model.PointsMonitoreo;
import com.selnorio.android.ubicacion.PumaGlobalLocationManager;
import com.selnorio.android.utils.PumaAlertDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AlertListPomsAdapterNew extends BaseAdapter {
    private static final String TAG = "puma";
    private final ArrayList<PointsMonitoreo> mData;
    private final Context mContext;
    private final AlertDialog mAlert;

    private final int layerImageCampaniaId;
    private final String layerTipo;
    private final int layerTipoId;
    private final int userId;

    // Geolocalizacion
    private Location mLocation;
    /**
     * Tied to the looper of the thread that builds the adapter, so the posted checks and their
     * view changes run there instead of on the Timer's background thread.
     */
    private final Handler handler = new Handler();
    private final TimerTask timerTask;
    private final Timer timer;
    /**
     * Set on the first getView call; the timer uses it both to find child rows and to decide
     * whether a hidden dialog should stop the ticks.
     */
    private ViewGroup parent;

    private final ArrayList<PointsMonitoreo> relevadosxPOMInDevice = new ArrayList<>();

    public AlertListPomsAdapterNew(ArrayList<PointsMonitoreo> mData, Context context, AlertDialog alert, int layerImageCampaniaId, String layerTipo, int layerTipoId, int userId) {

        this.mData = mData;
        this.mContext = context;
        this.mAlert = alert;

        this.layerImageCampaniaId = layerImageCampaniaId;
        this.layerTipo = layerTipo;
        this.layerTipoId = layerTipoId;
        this.userId = userId;

        LayoutInflater.from(context);

        this.timer = new Timer();
        // Each tick only posts a runnable to the handler, which runs CheckNewLocation on the
        // handler's thread.
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("IDLT_GPS","TimerTask (AlertListPomsAdapter - mapa) corriendo");
                        AlertListPomsAdapterNew.this.CheckNewLocation();
                    }
                });
            }
        };
        // First check after 2000 ms, then every 2000 ms until cancelled.
        timer.schedule(timerTask, 2000, 2000);
    }

    /**
     * Child index i is paired with data item first visible position + i, and rows that are not
     * laid out or lack coordinates are skipped. The
     * stored latitude and longitude strings are parsed with Double.valueOf.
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
                        final PointsMonitoreo punto = mData.get(listView.getFirstVisiblePosition() + i);
                        if (punto.getLatitud() == null || punto.getLongitud() == null)
                            continue;

                        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
                        DecimalFormat decimalFormat = new DecimalFormat("#.00", otherSymbols);
                        float[] results = new float[1];
                        // Distance in metres into results[0]; Double.valueOf throws
                        // NumberFormatException for text that is not a number, and that exception
                        // reaches the catch in CheckNewLocation, which reports it as a GPS error.
                        Location.distanceBetween(
                                location.getLatitude(), location.getLongitude(),
                                Double.valueOf(punto.getLatitud()), Double.valueOf(punto.getLongitud()),
                                results
                        );
                        float valorDistancia = results[0];
                        // Values above 1000 m switch to kilometres: 2500 m prints 2.50 km, while
                        // 999.5 m prints 999.50 m.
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
        // The timer is cancelled only after a row has been bound and the dialog is no longer
        // showing; before any row is bound, a hidden dialog does not stop the ticks.
        if (parent != null && !mAlert.isShowing()) {
            timer.cancel();
            return;
        }
        try {
            // Updates are started only while the layer profile screen is active; otherwise this
            // task is cancelled, yet the current tick still reads a location if updates are
            // running.
            if (!PumaGlobalLocationManager.getInstance().IsStarted()) {
                if (LayerProfileActivity.active) {
                    Log.d("IDLT_GPS","AlertListPomsAdapter(mapa) (CheckNewLocation) start updating location");
                    PumaGlobalLocationManager.getInstance().startUpdatingLocation();
                } else {
                    Log.d("IDLT_GPS","AlertListPomsAdapter(mapa) (CheckNewLocation) se sigue llamando");
                    timerTask.cancel();
                }
            }

            // Checked again since updates may have just started; with no last location yet, rows
            // keep their text.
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
        // Only the first parent seen is kept and later treated as the list view.
        if (this.parent==null)
            this.parent = parent;

        PointsMonitoreo pom = mData.get(position);

        String sDescription = "";

        // With crop name Soja and description Lote 3 the text is Punto Soja - Lote 3. A null or
        // blank name still yields Punto followed by a space, because the empty string differs from
        // the text null; only a name that is literally null as text is dropped.
        String nameCultivo = "";
        if (pom.getNameCultivo() != null && pom.getNameCultivo().trim().length() > 0)
            nameCultivo = pom.getNameCultivo();

        if (!nameCultivo.toString().equals("null"))
            nameCultivo = "Punto "+nameCultivo;
        else
            nameCultivo = "";

        sDescription += nameCultivo;

        // The description part is added only when it is not blank.
        if (pom.getDescription() != null && pom.getDescription().trim().length() > 0)
            sDescription += " - " + pom.getDescription();
        TextView txtDescription = view.findViewById(R.id.descripcion);
        TextView txtDistance = view.findViewById(R.id.distancia);

        Button createNew = view.findViewById(R.id.createNew);
        Button updateExistant = view.findViewById(R.id.updateExistant);
        PumaDBHelper pumaDBHelper = new PumaDBHelper(mContext);
            // Only the edit path is offered: the create button is hidden and the edit button
            // always gets a listener and the edit label.
            createNew.setVisibility(View.GONE);
            // The click handler captures this row's point, so the wizard extras come from the
            // point bound here.
            updateExistant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAlert.dismiss();

                    Context context;
                    // The helper is opened on the application context and closed in the finally
                    // block whatever happens inside.
                    context = PumaApp.getContext();

                    PumaDBHelper helper = new PumaDBHelper(context);
                    try {
                        int idCategory;

                        // Category and estimate come from the stored monitoring record for the
                        // point's data id, while the formula is taken from the point itself.
                        DataMonitoreo dtmonitoreo   = helper.buscarDataMonitoreoV2(pom.getIdData());
                        idCategory                  = dtmonitoreo.getIdCategory();
                        String estimacion           = dtmonitoreo.getEstimacion();
                        String formula              = pom.getFormula();

                        // Missing coordinates are sent as 0; present ones are parsed from text.
                        double lat = (pom.getLatitud()!=null ? Double.valueOf(pom.getLatitud()) : 0);
                        double lng = (pom.getLongitud()!=null ? Double.valueOf(pom.getLongitud()) : 0);

                        Bundle bundle = new Bundle();

                        // The wizard gets the layer ids, the point's ids, its data and monitoring
                        // ids and UPDATING set to true.
                        Intent intent = new Intent(mContext, POMEditWizardActivityV2.class);
                        // datos del layer
                        bundle.putInt("LAYER_IMAGE_CAMPANIA_ID", layerImageCampaniaId);
                        bundle.putString("LAYER_TIPO", layerTipo);
                        bundle.putInt("LAYER_TIPO_ID", layerTipoId);
                        bundle.putInt("CURRENT_USER_ID", userId);
                        bundle.putBoolean("FROM_LAYER_MAP", true);//Si se aprieta botón desde el mapa
                        bundle.putInt("LAYER_PRODUCTOR_ID", pom.getIdProductor());
                        bundle.putInt("LAYER_CAMPO_ID", pom.getIdCampo());
                        bundle.putInt("LAYER_LOTE_ID", pom.getIdLote());
                        bundle.putInt("LAYER_CAMPANIA_ID", pom.getIdCampania());
                        bundle.putInt("POINT_ID", pom.getId());
                        bundle.putInt("CATEGORY_ID", idCategory);
                        bundle.putString("LAYER_UUID", "");
                        bundle.putBoolean("UPDATING", true);
                        bundle.putString("DATA_ID", pom.getIdData());
                        bundle.putString("FORMULA", pom.getFormula());
                        bundle.putInt("MONITOREO_ID", pom.getIdMonitoreo());
                        // Later puts replace earlier ones for the same key, so ESTIMACION ends up
                        // as the stored estimate, and FORMULA and MONITOREO_ID keep the point's
                        // values.
                        bundle.putString("ESTIMACION", "");
                        bundle.putString("UU_ID", "");
                        bundle.putInt("MONITOREO_ID", pom.getIdMonitoreo());
                        bundle.putDouble("LATITUDE", lat);
                        bundle.putDouble("LONGITUDE", lng);
                        bundle.putString("ESTIMACION", estimacion);
                        bundle.putString("FORMULA", formula);

                        // The context is cast to the layer profile activity to start the wizard
                        // with request code 601, so the result returns to that activity.
                        intent.putExtras(bundle);

                        ((LayerProfileActivity) mContext).startActivityForResult(intent, 601);

                    } finally {
                        helper.close();
                    }
                }

            });
            updateExistant.setText(R.string.lbl_editar);
            txtDescription.setText(sDescription);
            // Placeholder until a timer tick with a known location overwrites it.
            txtDistance.setText("S/D");

        return view;
    }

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
