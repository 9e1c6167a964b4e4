/*
 * Shows the attribute data of a lot for one campaign as an expandable list of header groups, each
 * with deduplicated detail rows. onCreate reads identifiers from the saved state or the launching
 * intent and loads producer, field, lot and layer from the database. It picks the campaign whose
 * id is the third '|'-separated field of the per-producer default preference, then SetAdapter
 * builds the rows. When IDSHEETS is non-zero, agregarAtributosSheets first loads that sheet's
 * attributes, templates and environments onto the campaign. Handler messages open
 * AtributoActivity, and its OK result rebuilds the detail rows from a freshly loaded lot.
 */
package com.selnorio.android.puma.activity;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.SearchView;
import android.widget.Toast;

import com.selnorio.android.R;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.activity.adapters.DataDetailRow;
import com.selnorio.android.puma.activity.adapters.DataExpandableListAdapter;
import com.selnorio.android.puma.activity.adapters.DataHeaderRow;
import com.selnorio.android.puma.database.PumaDBAdapter;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.model.Ambiente;
import com.selnorio.android.puma.model.Atributo;
import com.selnorio.android.puma.model.AtributoTemplateSheets;
import com.selnorio.android.puma.model.Campania;
import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.Lote;
import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.puma.model.Sheets;
import com.selnorio.android.puma.model.TemplateSheets;
import com.selnorio.android.utils.MiscUtilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/*
 * Generacion y carga de la vista con datos de atributos de la campagna
 */

public class DatosExpandableListActivity extends ExpandableListActivity {

    /**
     ********************* ATRIBUTOS ************************
     */
    private static final String TAG = "DatosExpandableActivity";
    static final int DELTA = 50;
    private ArrayList<DataHeaderRow> mHeaders;
    /**
     * Detail rows grouped under string keys; every list is passed through eliminarDuplicados
     * before the adapter receives it.
     */
    private HashMap<String, ArrayList<DataDetailRow>> mDetail;
    private DataExpandableListAdapter mAdapter;
    /**
     * Static, so it is shared by all instances; each onCreate replaces it, and the adapter
     * receives it so it can send edit requests back here.
     */
    private static Handler mHandler;
    /**
     * The only message code MessageHandler acts on; messages with any other what value are
     * ignored.
     */
    public static final int MSG_MODIFICAR_ATRIBUTO = 1000;

    /**
     * These identifiers are static, so every instance of the activity in the process shares the
     * last values read in onCreate or onRestoreInstanceState.
     */
    private static int layerProductorId;
    private static int layerCampoId;
    private static int layerLoteId;
    private static String layerTipo = "";
    private static int layerTipoId;
    private static int layerCampaniaId;
    /**
     * Campaign id taken from preferences, not from the extras; both onCreate and onActivityResult
     * select mCampania with this value, while layerCampaniaId is only read and saved.
     */
    private static int layerCampaniaIdPreferencias;
    private static int layerImageCampaniaId;
    private static String layerUuid;
    /**
     * Forwarded unchanged to AtributoActivity in the extras built by MessageHandler.
     */
    private static int userId;

    private static Productor mProductor;
    private static Campo mCampo;
    private static Lote mLote;
    private static Layer mLayer;
    /**
     * Resolved from mLote's campaign list; agregarAtributosSheets replaces its matching sheet
     * attributes and its template sheet list in place.
     */
    private Campania mCampania;
    /**
     * Filled only by agregarAtributosSheets, so on the IDSHEETS == 0 path it reaches
     * createListFromArray empty.
     */
    private ArrayList<Ambiente> listAmbiente;

    /**
     * Selected sheet id; 0 means no sheet, which makes SetAdapter use the campaign's own
     * attributes instead of sheet data.
     */
    private int IDSHEETS = 0;

    SearchView mSearchView;
    float historicX = Float.NaN;
    float historicY = Float.NaN;

    /**
     ********************* EVENTOS ACTIVITY ************************
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first start there is no saved state, so the intent extras are read with the same keys
        // as a restored bundle.
        if (savedInstanceState == null) {
            final Bundle extras = getIntent().getExtras();
            savedInstanceState = extras;
        }

        layerProductorId = savedInstanceState.getInt("LAYER_PRODUCTOR_ID");
        layerCampoId = savedInstanceState.getInt("LAYER_CAMPO_ID");
        layerLoteId = savedInstanceState.getInt("LAYER_LOTE_ID");
        layerTipo = savedInstanceState.getString("LAYER_TIPO");
        layerTipoId = savedInstanceState.getInt("LAYER_TIPO_ID");
        layerCampaniaId = savedInstanceState.getInt("LAYER_CAMPANIA_ID");
        layerImageCampaniaId = savedInstanceState.getInt("LAYER_IMAGE_CAMPANIA_ID");
        userId = savedInstanceState.getInt("CURRENT_USER_ID");
        layerUuid = savedInstanceState.getString("LAYER_UUID");
        if (savedInstanceState.get("IDSHEETS") != null) {
            IDSHEETS = savedInstanceState.getInt("IDSHEETS");
        } // Sino agrega el boton, el id es 0.
        listAmbiente = new ArrayList<Ambiente>();

        System.out.println("layerProductorId " + layerProductorId);
        System.out.println("layerCampoId " + layerCampoId);
        System.out.println("layerLoteId " + layerLoteId);
        System.out.println("layerUuid " + layerUuid);

        // The helper is closed in the finally block even if one of the lookups or the preference
        // parsing throws.
        PumaDBHelper dbHelper = new PumaDBHelper(this);
        try {

            //Obtengo los objetos populadados para recuperar las listas que necesito de esos objetos.
            mProductor = dbHelper.buscarProductor(layerProductorId);
            mCampo = dbHelper.buscarCampo(layerProductorId, layerCampoId);
            mLote = dbHelper.buscarLote(layerProductorId, layerCampoId, layerLoteId);

            // La campaña que busco es la que tenia como preferencia.
            layerCampaniaIdPreferencias = Integer.parseInt(PumaPreferences.getInstance().
                    getCampaniaDefaultPorProductor(getApplicationContext(), layerProductorId).split("\\|")[2]);

            System.out.println("layerCampaniaIdPreferencias " + layerCampaniaIdPreferencias);
            mLayer = dbHelper.buscarLayer(layerUuid);

            // SetAdapter dereferences mCampania right away, so this lookup must find the preferred
            // campaign among the lot's campaigns.
            mCampania = MiscUtilities.resolveCampaniaFromList(mLote.getCampanias(),
                    layerCampaniaIdPreferencias);

            setTitle(MiscUtilities.resolveTitleForActivity(mProductor, mCampania, mCampo, mLote, mLayer));

        } finally {
            dbHelper.close();
        }

        // Handler que recibe los pedidos de modificacion de atributos.
        mHandler = new MessageHandler(this);
        // May call finish() when there is nothing to show, in which case no adapter is set.
        SetAdapter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1003 is the request code used by MessageHandler when it starts AtributoActivity;
        // cancelled or other results leave the list unchanged.
        if ((requestCode == 1003) && resultCode != RESULT_CANCELED) {

            if (resultCode == RESULT_OK) {

                //result data from ATRIBUTO ACTIVITY
                PumaDBHelper dbHelper = new PumaDBHelper(this);
                // The lot is reloaded so edits saved by AtributoActivity are visible, and the
                // campaign is re-resolved from that fresh lot with the same preference id.
                mLote = dbHelper.buscarLote(mProductor.getId(),
                        mCampo.getId(), mLote.getId());

                mCampania = MiscUtilities.resolveCampaniaFromList(mLote.getCampanias(),
                        layerCampaniaIdPreferencias);

                // Sheet attributes, templates and environments are loaded onto the new campaign
                // object before the headers and details are rebuilt from it.
                if (IDSHEETS != 0) {
                    agregarAtributosSheets();
                }
                dbHelper.close();
                mHeaders = DataHeaderRow.createListFromArray(mCampania,
                        mProductor, mCampo, mLote, IDSHEETS, listAmbiente);
                mDetail = DataDetailRow.createListFromArrayHeaders(mHeaders, mCampania, IDSHEETS, this);
                eliminarDuplicados(mDetail);
                // Only the detail map is swapped into the existing adapter; the adapter keeps the
                // header list it was created with.
                mAdapter.SwapDetailsItems(mDetail);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read in onCreate, so a recreated activity reads this bundle instead of
        // the intent extras.
        outState.putInt("LAYER_PRODUCTOR_ID", layerProductorId);
        outState.putInt("LAYER_CAMPO_ID", layerCampoId);
        outState.putInt("LAYER_LOTE_ID", layerLoteId);
        outState.putString("LAYER_TIPO", layerTipo);
        outState.putInt("CURRENT_USER_ID", userId);
        outState.putInt("LAYER_CAMPANIA_ID", layerCampaniaId);
        outState.putInt("LAYER_IMAGE_CAMPANIA_ID", layerImageCampaniaId);
        outState.putInt("LAYER_TIPO_ID", layerTipoId);
        outState.putString("LAYER_UUID", layerUuid);
        // Saved here, but onCreate recomputes it from preferences and only onRestoreInstanceState
        // reads it back.
        outState.putInt("LAYER_CAMPANIA_ID_PREFERENCIAS", layerCampaniaIdPreferencias);
        outState.putInt("IDSHEETS", IDSHEETS);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, which has already read the same bundle, so these assignments reread
        // the values into the static fields.
        layerProductorId = savedInstanceState.getInt("LAYER_PRODUCTOR_ID");
        layerCampoId = savedInstanceState.getInt("LAYER_CAMPO_ID");
        layerLoteId = savedInstanceState.getInt("LAYER_LOTE_ID");
        layerTipo = savedInstanceState.getString("LAYER_TIPO");
        userId = savedInstanceState.getInt("CURRENT_USER_ID");
        layerCampaniaId = savedInstanceState.getInt("LAYER_CAMPANIA_ID");
        layerImageCampaniaId = savedInstanceState.getInt("LAYER_IMAGE_CAMPANIA_ID");
        layerTipoId = savedInstanceState.getInt("LAYER_TIPO_ID");
        layerUuid = savedInstanceState.getString("LAYER_UUID");
        layerCampaniaIdPreferencias = savedInstanceState.getInt("LAYER_CAMPANIA_ID_PREFERENCIAS");
    }

    /**
     * With a sheet selected, the activity closes only when the sheet whose id equals IDSHEETS has
     * no attributes and the first template sheet has none either. For example, sheet 5 with 0
     * attributes and an empty template closes the activity, while a sheet 5 missing from the list
     * leaves vacio false and builds the list. Without a sheet, the campaign must have a non-null,
     * non-empty attribute list.
     */
    private void SetAdapter() {
        if (IDSHEETS != 0) {
           //Si eligio un sheets = diferente a 0
            agregarAtributosSheets();
            Boolean vacio = false;
            Boolean vacio2 = false;
            for (Sheets entry : mCampania.getSheets()) {
                   //Verifica si entre los sheets existe el id del sheets transladado desde el globito.
                if (entry.getIdSheets() == IDSHEETS) {
                            if (entry.getAtributos().size() == 0) {
                                //No hay atributos para el sheets.
                                vacio = true;
                                break;
                            }
                 }
            }
            // Index 0 is the single template that agregarAtributosSheets just stored for IDSHEETS.
            if (mCampania.getTemplateSheets().get(0).getAtributos().size() == 0) { //verifico templates
                vacio2 = true;
            }

            if (vacio && vacio2) {
                Toast.makeText(this, "No hay datos asociados al lote y la campaña actual. Verifique que los ambientes del lote se encuentren configurados correctamente en la plataforma Web." +
                        "Ejecute la sincronizacion para poder mantener actualizado el dispositivo", Toast.LENGTH_LONG).show();
                finish(); //Finalizo la activity ya que no puedo agregar atributos.
                // Returning here keeps the list adapter from being set on a finishing activity.
                return;
            }
            mHeaders = DataHeaderRow.createListFromArray(mCampania,
                    mProductor, mCampo, mLote, IDSHEETS, listAmbiente);
            mDetail = DataDetailRow.createListFromArrayHeaders(mHeaders, mCampania, IDSHEETS,this);
            eliminarDuplicados(mDetail); //busco y elimino los duplicados
            setListAdapter(mAdapter = new DataExpandableListAdapter(mHandler, this, mHeaders, mDetail, IDSHEETS));
        } else {
            if (mCampania.getAtributos() != null && mCampania.getAtributos().size() != 0) {
                //Existen atributos y la cantidad de atributos es diferente a 0.
                mHeaders = DataHeaderRow.createListFromArray(mCampania,
                        mProductor, mCampo, mLote, IDSHEETS, listAmbiente);
                mDetail = DataDetailRow.createListFromArrayHeaders(mHeaders, mCampania, IDSHEETS, this);
                eliminarDuplicados(mDetail);
                setListAdapter(mAdapter = new DataExpandableListAdapter(mHandler, this, mHeaders, mDetail,IDSHEETS));
            } else {
                Toast.makeText(this, "No hay datos asociados al lote y la campaña actual. Verifique que los ambientes del lote se encuentren configurados correctamente en la plataforma Web." +
                        "Ejecute la sincronizacion para poder mantener actualizado el dispositivo", Toast.LENGTH_LONG).show();
                finish(); //Finalizo la activity ya que no puedo agregar atributos.
                return;
            }
        }
    }

    /**
     * Elimina los valores duplicados de cada clave del mapa, conservando el orden.
     *
     * @param mapa: mapa con valores repetidos
     */
    private void eliminarDuplicados(HashMap<String, ArrayList<DataDetailRow>> mapa) {

        // Each list is rebuilt in place through a LinkedHashSet, which keeps the first occurrence
        // of each equal row and the original order; for example [A, B, A, C] becomes [A, B, C].
        // Equality comes from DataDetailRow's equals and hashCode. Because the same list objects
        // are kept, the map needs no reassignment.
        for (Map.Entry<String, ArrayList<DataDetailRow>> entry : mapa.entrySet()) {
            ArrayList<DataDetailRow> valorActual = entry.getValue();
            LinkedHashSet<DataDetailRow> hashSet = new LinkedHashSet<DataDetailRow>(valorActual);
            valorActual.clear();
            valorActual.addAll(hashSet);

            Log.d("DatosExpandableList", "clave: " + entry.getKey());
            Log.d("DatosExpandableList", "cantidad: " + valorActual.size());
        }
    }

    /**
     * Metodo que calcula los atributos con los vigentes en el momento de agregarlo.
     * <p>
     * y lo agregan al objeto mCampaña
     */
    private void agregarAtributosSheets() {
        // Runs three queries on one open adapter using the campaign's producer, campaign, field
        // and lot ids: sheet attributes and template attributes filtered by IDSHEETS, and the
        // lot's environments. Each cursor is read from the first row until isAfterLast and then
        // closed.
        PumaDBAdapter dbAdapter = new PumaDBAdapter(this);
        dbAdapter.open();//instancio el be, me traigo todos los atributos del sheets seleccionado
        Cursor c = dbAdapter.getAtributosxLoteySheet(mCampania.getId_productor(), mCampania.getId(), mCampania.getId_campo(),
                mCampania.getId_lote(), IDSHEETS);
        if (c != null) {
            c.moveToFirst();
        }
        ArrayList<Atributo> listaAtributos = new ArrayList<Atributo>();
        if (c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                listaAtributos.add(Atributo.createFromCursor(c));
                c.moveToNext();
            }
        }
        if (c != null) {
            c.close();
        }
        /////////////////////////////TEMPLATEATRIBUTOSHEETS_/////////////////////////////////////
        Cursor cTemplate = dbAdapter.getAtributosTemplateSheets(mCampania.getId_productor(), mCampania.getId(), mCampania.getId_campo(),
                mCampania.getId_lote(), IDSHEETS);
        if (cTemplate != null) {
            cTemplate.moveToFirst();
        }
        ArrayList<AtributoTemplateSheets> listaAtributos2 = new ArrayList<AtributoTemplateSheets>();
        if (cTemplate.getCount() > 0) {
            cTemplate.moveToFirst();
            while (!cTemplate.isAfterLast()) {
                listaAtributos2.add(AtributoTemplateSheets.createFromCursor(cTemplate));
                cTemplate.moveToNext();
            }
        }
        if (cTemplate != null) {
            cTemplate.close();
        }

        // Cleared first so repeated calls, such as after each edit result, do not accumulate
        // environments.
        listAmbiente.clear();
        ///////////AMBIENTES///////////////////////////////////////////
        Cursor cAmbiente = dbAdapter.getAmbiente(mCampania.getId_productor(), mCampania.getId(), mCampania.getId_campo(),
                mCampania.getId_lote());
        if (cAmbiente != null) {
            cAmbiente.moveToFirst();
        }

        if (cAmbiente.getCount() > 0) {
            cAmbiente.moveToFirst();
            while (!cAmbiente.isAfterLast()) {
                listAmbiente.add(Ambiente.createFromCursor(cAmbiente));
                cAmbiente.moveToNext();
            }
        }
        if (cAmbiente != null) {
            cAmbiente.close();
        }
        dbAdapter.close();
        // finish() does not stop this method; the sheet and template updates below still run
        // before the activity closes.
        if (listAmbiente.size() == 0) {
            Toast.makeText(this, "No hay datos asociados al lote y la campaña actual. Verifique que los ambientes del lote se encuentren configurados correctamente en la plataforma Web." +
                    "Ejecute la sincronizacion para poder mantener actualizado el dispositivo", Toast.LENGTH_LONG).show();

            finish();
        }

        //Recorro los sheets de la campaña y le cargo los atributos que recupero del be.
        int i = 0;
        for (Sheets entry : mCampania.getSheets()) {
            if (entry.getIdSheets() == IDSHEETS) {
                mCampania.getSheets().get(i).setAtributos(listaAtributos);
            }
            i++;
        }
        // The campaign's template list is replaced by a single entry for IDSHEETS, which is the
        // entry SetAdapter reads at index 0.
        TemplateSheets nuevoTemplate = new TemplateSheets();
        nuevoTemplate.setIdSheets(IDSHEETS);
        nuevoTemplate.setAtributos(listaAtributos2);
        List<TemplateSheets> listaTemplate = new ArrayList<TemplateSheets>();
        listaTemplate.add(nuevoTemplate);
        mCampania.setTemplateSheets(listaTemplate);
    }

    /**
     ********************* MODIFICA ATRIBUTOS ************************
     */

    private static class MessageHandler extends Handler {
        // A weak reference to myClass enables myClass to be garbage collected.
        private final WeakReference<DatosExpandableListActivity> myClassWeakReference;

        MessageHandler(DatosExpandableListActivity activity) {
            myClassWeakReference = new WeakReference<DatosExpandableListActivity>(activity);
        }

        /**
         * Does nothing once the activity has been collected or when the message carries no data
         * bundle.
         */
        @Override
        public void handleMessage(Message msg) {
            DatosExpandableListActivity activity = myClassWeakReference.get();

            if (activity != null) {
                super.handleMessage(msg);
                if (msg.getData() == null) {
                    return;
                }

                switch (msg.what) {
                    case MSG_MODIFICAR_ATRIBUTO:
                        try {


                            // Each value is copied from the message bundle into the intent extras
                            // under the same key, and the static userId is added.
                            String atributoUuid = msg.getData().getString("ATRIBUTO_UUID");
                            int IdProductor = msg.getData().getInt("IdProductor");
                            int IdCampania = msg.getData().getInt("IdCampania");
                            int IdCampo = msg.getData().getInt("IdCampo");
                            int IdAtributo = msg.getData().getInt("IdAtributo");
                            String IdTipoAmbiente = msg.getData().getString("IdTipoAmbiente");
                            int idSheets = msg.getData().getInt("idSheets");
                            int IdLote = msg.getData().getInt("IdLote");
                            msg.getData().getInt("IDSHEETS");
                            int IdCultivo=msg.getData().getInt("IdCultivo");
                            int IdCapaAmbiente=msg.getData().getInt("IdCapaAmbiente");
                            final Intent intent = new Intent(activity, AtributoActivity.class);
                            final Bundle extras = new Bundle();
                            extras.putString("ATRIBUTO_UUID", atributoUuid);
                            extras.putInt("CURRENT_USER_ID", userId);
                            extras.putInt("IdProductor", IdProductor);
                            extras.putInt("IdCampania", IdCampania);
                            extras.putInt("IdAtributo", IdAtributo);
                            extras.putString("IdTipoAmbiente", IdTipoAmbiente);
                            extras.putInt("idSheets", idSheets);
                            extras.putInt("IdLote", IdLote);
                            extras.putInt("IdCampo", IdCampo);
                            extras.putInt("IdCultivo",IdCultivo);
                            extras.putInt("IdCapaAmbiente",IdCapaAmbiente);
                            intent.putExtras(extras);

                            // The result comes back to onActivityResult under this request code.
                            activity.startActivityForResult(intent, 1003);

                        } catch (Exception e) {
                            // Any failure while building or starting the intent is logged and
                            // shown in a long toast with the exception text appended.
                            Log.e(TAG, e.toString());
                            Toast.makeText(activity, activity.getText(R.string.puma_msg_deleting_poi_error) + " " + e, Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        }
    }

    enum Direction {
        LEFT,
        RIGHT
    }
}
