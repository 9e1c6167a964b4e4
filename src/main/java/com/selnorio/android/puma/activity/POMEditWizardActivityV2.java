/*
 * Runs a paged form for entering a new monitoring record, or editing a stored one, for a producer,
 * field, lot and campaign, then stores it in the local database. onCreate reads ids from saved
 * state or intent extras and loads the template and its variables. crearVariablesMonitoreo then
 * builds variablesRequeridas and the parallel value tree valorItemNivelUno, which validation,
 * formula and save code index by the same position. The pager shows the model's pages minus "Campo
 * invisible" ones, then a review page whose finish button validates before TryToSavePom. A
 * one-second timer polls GPS and the CAMBIO flag, and most state is static, so it outlives the
 * instance.
 */
package com.selnorio.android.puma.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountsException;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selnorio.android.R;
import com.selnorio.android.common.Grupo;
import com.selnorio.android.common.Relacion;
import com.selnorio.android.puma.PumaApp;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.activity.adapters.FormularioFaseUnoAdapter;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.Coordenada;
import com.selnorio.android.puma.model.DataMonitoreo;
import com.selnorio.android.puma.model.Dinamico;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.Lote;
import com.selnorio.android.puma.model.MonitoreosV2;
import com.selnorio.android.puma.model.PointsMonitoreo;
import com.selnorio.android.puma.model.SelectMonitoreo;
import com.selnorio.android.puma.model.ValueMonitoreo;
import com.selnorio.android.puma.model.VariablesDinamicasMonitoreo;
import com.selnorio.android.puma.model.VariablesMonitoreo;
import com.selnorio.android.puma.model.itemFormuarioN1;
import com.selnorio.android.puma.model.itemFormuarioN2;
import com.selnorio.android.puma.model.itemFormuarioN3;
import com.selnorio.android.ubicacion.PumaGlobalLocationManager;
import com.selnorio.android.utils.MiscUtilities;
import com.selnorio.android.utils.wizardpager.wizard.model.AbstractWizardModel;
import com.selnorio.android.utils.wizardpager.wizard.model.ModelCallbacks;
import com.selnorio.android.utils.wizardpager.wizard.model.POMInfoReqPage;
import com.selnorio.android.utils.wizardpager.wizard.model.Page;
import com.selnorio.android.utils.wizardpager.wizard.ui.POMInfoReqFragment;
import com.selnorio.android.utils.wizardpager.wizard.ui.PageFragmentCallbacks;
import com.selnorio.android.utils.wizardpager.wizard.ui.ReviewFragmentV2;
import com.selnorio.android.utils.wizardpager.wizard.ui.StepPagerStrip;

import es.dmoral.toasty.Toasty;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POMEditWizardActivityV2 extends FragmentActivity implements PageFragmentCallbacks,
        ReviewFragmentV2.Callbacks, ModelCallbacks {
    private static final String TAG = "POMEditWizardActivityV2";
    /**
     * Set to the running instance at the start of onCreate, before setBundle, because static
     * methods such as filtrarFormulas, verifyRelation and crearVariablesMonitoreo read preferences
     * and build the model through it. Being static, it refers to whichever instance ran onCreate
     * last.
     */
    public static Activity context;
    private static ViewPager mPager;
    //    Modelo de Datos
    private static AbstractWizardModel mWizardModel;
    private static MyPagerAdapter mPagerAdapter;
    /**
     * Opened in onCreate only to load the template, layer, lot and variables, and closed once they
     * are read; all writes go through tdbhelper instead.
     */
    private static PumaDBHelper helper;
    /**
     * Text of the formula result. It is taken from the "ESTIMACION" extra, replaced by
     * refreshCalculoFormulas on each recalculation, shown in lblFormulasCalculadas and written as
     * "estimacion" when a formula is set; UpdatePom forces it to "0" when there is none.
     */
    private static String ESTIMACION;
    /**
     * Static so the static methods crearVariablesMonitoreo and refreshCalculoFormulas can show or
     * hide the result; setUI looks both views up and hides them, so it has to run before init.
     */
    private static LinearLayout lblFormulasCalculadasContainer;
    private static TextView lblFormulasCalculadas;
    /**
     * The bundle setBundle read from, either the saved state or the intent extras;
     * refreshComponentes passes it back to init later.
     */
    private static Bundle extras;
    private static int userId;
    /**
     * Ids of the monitoring data read by setBundle; together with the layer ids they select the
     * variables loaded in onCreate and, when updating, the values UpdatePom deletes before writing
     * them again.
     */
    private static int POINT_ID, CATEGORY_ID, MONITOREO_ID;
    /**
     * String id of the stored data record, used by buscarVariables, updateDataMonitoreos and
     * eliminarValue.
     */
    private static String DATA_ID;
    /**
     * Variables shown as form pages, in the order crearVariablesMonitoreo added them; entry i
     * pairs with valorItemNivelUno entry i, and SavePom, UpdatePom and SavePomOrdenTrabajo walk
     * both with one counter.
     */
    public static ArrayList<VariablesMonitoreo> variablesRequeridas;
    /**
     * JSON array of candidate formulas from the "FORMULA" extra; filtrarFormulas picks one into
     * formula, which becomes an empty string when this is null or empty.
     */
    public static String formulaOriginal;
    public static String formula;
    public static boolean isCheckOrdenTrabajo = false;
    /**
     * Read from the "UPDATING" extra. When true the values are prefilled from stored ones, the GPS
     * reference point stays at the stored position, and saving goes to UpdatePom instead of
     * SavePom.
     */
    public static boolean isUpdating;
    /**
     * Two sources for field and lot ids: the LAYER_* extras and the layerCampoId/layerLoteId
     * extras. Every query and save uses the LAYER_* value and falls back to the other one when it
     * is zero.
     */
    public static int layerCampoIdMonitoreo, layerLoteIdMonitoreo, layerProductorId, layerCampoId, layerLoteId;
    /**
     * Layer found by LAYER_UUID in onCreate, where it supplies rasterUuid when it is a raster
     * layer.
     */
    public static Layer mLayer;
    public static Lote mLote;
    /**
     * Emptied in onCreate; SavePom writes one more record through SavePomOrdenTrabajo for each lot
     * in it flagged as selected.
     */
    public static ArrayList<Lote> lotes;
    /**
     * Every variable loaded for the record, including "relaciones" and "sub-variables" rows;
     * crearVariablesMonitoreo reads it again on each refresh without going back to the database.
     */
    static ArrayList<VariablesMonitoreo> variables = new ArrayList<VariablesMonitoreo>();
    /**
     * False from onCreate until init has built the form, then true.
     */
    public static Boolean activoFocus = false;
    /**
     * Last variable id, padded with spaces, and value that refreshCalculoFormulas managed to place
     * in the formula; kept so a change to a variable the formula lacks can still recompute with
     * them.
     */
    public static String idVariableFormulaOK = "";
    public static String valorNuevoFormulaOK = "";
    /**
     * Form values in three levels: one itemFormuarioN1 per entry of variablesRequeridas, one
     * itemFormuarioN2 per group of values sharing a parent id, and one itemFormuarioN3 per field.
     * Validation, the formula and all save paths read the fields from here.
     */
    public static ArrayList<itemFormuarioN1> valorItemNivelUno = new ArrayList<itemFormuarioN1>();
    /**
     * Polled by the timer started in onStart: when true it is cleared, the pager adapter refreshed
     * and the formula chosen again, all on the main thread.
     */
    public static boolean CAMBIO;
    public static String tituloMonitoreo = "";
    /**
     * Monitoring template loaded in onCreate; its title heads the screen and, with the crop name,
     * goes into the saved point.
     */
    MonitoreosV2 monitoreo;
    /**
     * Created in onStart and cancelled in onStop, so GPS polling only runs while the activity is
     * started.
     */
    private Timer timer;
    private TimerTask timerTask;
    private TextView mLatitudActual;
    private TextView mLongitudActual;
    private TextView mDistance;
    private StepPagerStrip mStepPagerStrip;
    private Button mNextButton;
    private Button mPrevButton;
    private String layerTipo;
    private String layerUuid;
    private int layerTipoId;
    private int layerCampaniaId;
    private int layerImageCampaniaId;
    private String pomUUID;
    /**
     * Reference position for the distance shown. Zero means not set: a new record takes the first
     * GPS fix, an update takes LATITUDE and LONGITUDE from the extras.
     */
    private double LONGITUDE = 0;
    private double LATITUDE = 0;
    /**
     * Last GPS fix; it starts at (0, 0), which TryToSavePom treats as having no position, and its
     * coordinates are what the save methods write.
     */
    private Coordenada mCoordenadaActual = new Coordenada(0, 0);
    private PumaTransactionHelper tdbhelper;
    /**
     * Indica si hay cambios pendientes de guardar
     */
    private Boolean activityHasPendingChanges;
    /**
     * Indica si se ingreso desde el mapa de capas
     */
    private Boolean mFromLayerActivity = activityHasPendingChanges = false;
    /**
     * True after the review page sent the user back to a page; the next button then jumps to the
     * last reachable page instead of one forward. Any page selection that is not consumed clears
     * it.
     */
    private boolean mEditingAfterReview;
    /**
     * Model pages minus "Campo invisible" ones. Pager position i shows entry i, and position
     * size() shows the review page.
     */
    private List<Page> mCurrentPageSequence;
    /**
     * Handler para la revision periodica de la posicion GPS
     */
    private final Handler handler = new Handler();
    /**
     * UUID of the layer when it is a raster layer, otherwise empty; saved as "UuidRaster".
     */
    public String rasterUuid = "";
    /**
     * Bandera que permite omitir el siguiente evento de pagina seleccionada
     */
    private boolean mConsumePageSelectedEvent;

    /**
     * Returns the list itself, which onPageTreeChanged replaces with a new one each time the
     * model's page tree changes.
     */
    public List<Page> getPages() {
        return mCurrentPageSequence;
    }

    /**
     * Run every second by the timer. It starts location updates when they are off and, once
     * started, passes the last location to makeUseOfNewLocation. A null location makes that method
     * throw, which lands in the catch and stops updates; the next tick starts them again.
     */
    private void CheckNewLocation() {
        try {
            if (!PumaGlobalLocationManager.getInstance().IsStarted()) {
                PumaGlobalLocationManager.getInstance().startUpdatingLocation();
            }

            if (PumaGlobalLocationManager.getInstance().IsStarted())
                makeUseOfNewLocation(PumaGlobalLocationManager.getInstance().getLastLocation());
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
            try {
                PumaGlobalLocationManager.getInstance().stopUpdatingLocation();
            } catch (Exception ex) {
                Log.e(TAG, ex.getLocalizedMessage());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pom_edit_wizard_main);

        // Must come before setBundle, because filtrarFormulas, called from there, reads
        // preferences through context.
        context = this;

        /**
         * Capturar los datos del layer desde el estado guardado o los extras
         * del intent.
         */
        setBundle(savedInstanceState);

        // These fields are static and survive from an earlier instance, so the formula memory, the
        // focus flag, the work-order flag and the lot list start clean here.
        idVariableFormulaOK = "";
        valorNuevoFormulaOK = "";

        activoFocus = false;

        isCheckOrdenTrabajo=false;

        lotes = new ArrayList<>();

        // The transaction helper stays open for the activity's life; the save methods and
        // onDestroy close it.
        tdbhelper = new PumaTransactionHelper(context);

        helper = new PumaDBHelper(this);

        // Needs the ids setBundle read. A zero layerCampoId or layerLoteId falls back to the
        // monitoring variant, as in every query and save below.
        monitoreo = helper.itemMonitoreosV2(layerProductorId, (layerCampoId == 0) ? layerCampoIdMonitoreo : layerCampoId, (layerLoteId == 0) ? layerLoteIdMonitoreo : layerLoteId, layerCampaniaId, CATEGORY_ID, MONITOREO_ID);
        System.out.println("monitoreo " + monitoreo);
        tituloMonitoreo = monitoreo.getTitulo();


        // setUI needs monitoreo for the title and must look up the formula labels and the pager
        // before init and the adapter use them.
        setUI();

        mLayer = helper.buscarLayer(layerUuid);
        if (mLayer != null) {
            /**
             * Obtener el UUID del raster
             */
            if (mLayer.is_capa_raster()) {
                rasterUuid = mLayer.getUuid();
            }
        }

        mLote = helper.buscarLoteLight(layerProductorId, (layerCampoId == 0) ? layerCampoIdMonitoreo : layerCampoId, (layerLoteId == 0) ? layerLoteIdMonitoreo : layerLoteId);

        variables = new ArrayList<>();
        // Loads the full variable list, with stored values when updating; init below builds the
        // form from it.
        variables = helper.buscarVariables(POINT_ID, DATA_ID, MONITOREO_ID, layerProductorId, layerCampaniaId, layerCampoId, layerLoteId, CATEGORY_ID);

        /**
         * Cerramos el HELPER
         */
        helper.close();
        // The adapter must exist before onPageTreeChanged, which sets its cut-off and refreshes
        // it.
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());

        mPager.setAdapter(mPagerAdapter);

        // true lets a saved model bundle be loaded after the model is built; refreshComponentes
        // passes false.
        init(savedInstanceState, true);

        // Builds the visible page list once by hand; the listener registered at the end only
        // covers later changes.
        onPageTreeChanged();

        setEvents();

        mWizardModel.registerListener(this);
    }

    /**
     * Rebuilds the form from variables and marks focus handling active. With cargarModelo true and
     * a saved state, the page values saved under "model" are loaded into the new model.
     */
    static void init(Bundle savedInstanceState, boolean cargarModelo) {
        crearVariablesMonitoreo(savedInstanceState, cargarModelo);
        activoFocus = true;
    }

    /**
     * Each call makes a new POMEditWizardModelV2 and rebuilds variablesRequeridas and
     * valorItemNivelUno from the cached variables, so values held only in the old lists are
     * replaced by stored values or left empty. Rows of type "relaciones" and "sub-variables" only
     * feed the static maps of FormularioFaseUnoAdapter; every other row becomes a form page if
     * verifyRelation lets it.
     */
    private static void crearVariablesMonitoreo(Bundle savedInstanceState, boolean cargarModelo) {
        variablesRequeridas = new ArrayList<VariablesMonitoreo>();

        mWizardModel = new POMEditWizardModelV2(context);
        valorItemNivelUno.clear();
        for (VariablesMonitoreo pomInfoReq : variables) {
            // The maps are created once and not cleared here, so an entry stays until a later row
            // with the same child id overwrites it.
            if (FormularioFaseUnoAdapter.relacionHashMap == null) {
                FormularioFaseUnoAdapter.relacionHashMap = new HashMap<Integer, Relacion>();
            }

            if (FormularioFaseUnoAdapter.subVariables == null) {
                FormularioFaseUnoAdapter.subVariables = new HashMap<Integer, Relacion>();
            }

            // A relation row links child unit_id2 to parent unit_id and records the (group, option
            // id) pair of every option. It also calls setLastId with the parent id and setId with
            // 0 in the preferences.
            if (pomInfoReq.getTipo().equalsIgnoreCase("relaciones")) {
                Log.d("relaciones", "HIJO: " + pomInfoReq.getUnit_id2());
                Log.d("relaciones", "PADRE: " + pomInfoReq.getUnit_id());

                PumaPreferences.getInstance().setLastId(context, pomInfoReq.getUnit_id());
                PumaPreferences.getInstance().setId(context, 0);

                int idHijo = pomInfoReq.getUnit_id2();

                Relacion relacion = new Relacion();
                relacion.setIdPadre(pomInfoReq.getUnit_id());

                ArrayList<Grupo> lista = new ArrayList<>();

                for (SelectMonitoreo valores : pomInfoReq.getListSelectMonitoreo()) {
                    Log.d("relaciones", valores.getValor());

                    Grupo grupo = new Grupo();
                    grupo.setIdGroup(valores.getGroup());
                    grupo.setIdOpcion(valores.getId());
                    lista.add(grupo);
                }

                relacion.setGrupoArrayList(lista);

                Log.d("relaciones", "SAVE: " + idHijo + " " + lista.size());
                FormularioFaseUnoAdapter.relacionHashMap.put(idHijo, relacion);
            } else if (pomInfoReq.getTipo().equalsIgnoreCase("sub-variables")) {
                Log.d("sub-variables", "pomInfoReq.getName() " + pomInfoReq.getName());
                Log.d("sub-variables", "pomInfoReq.getTipo() " + pomInfoReq.getTipo());
                Log.d("sub-variables", "PADRE: " + pomInfoReq.getUnit_id());
                Log.d("sub-variables", "HIJO: " + pomInfoReq.getUnit_id2());

                // One entry per child id: a later sub-variable row for the same child replaces the
                // earlier one.
                int idHijo = pomInfoReq.getUnit_id2();

                Relacion relacion = new Relacion();
                relacion.setIdPadre(pomInfoReq.getUnit_id());

                ArrayList<Grupo> lista = new ArrayList<>();

                    // El valor minimo guarda la opcion del padre
                    Grupo grupo = new Grupo();
                    // Group is fixed at 1 and the list holds one element; verifyRelation reads
                    // element 0.
                    grupo.setIdGroup(1);
                    grupo.setIdOpcion(pomInfoReq.getMin());
                    lista.add(grupo);

                relacion.setGrupoArrayList(lista);

                    Log.d("sub-variables", "SAVE: " + idHijo + " " + lista.get(0).getIdOpcion());
                FormularioFaseUnoAdapter.subVariables.put(idHijo, relacion);
            } else {
                // verifyRelation sees only sub-variable rows already put in the map, during this
                // loop or an earlier call, so a child listed before its sub-variable row passes on
                // the first build.
                if (verifyRelation(pomInfoReq.getId())) {


                    variablesRequeridas.add(pomInfoReq);
                    /**
                     * Valores que deberia de contener el modelo al entrar como si sera
                     * actualizado.
                     */
                    ArrayList<itemFormuarioN2> item = new ArrayList<itemFormuarioN2>();

                    // When updating, a variable with no stored values still gets one empty group
                    // so its page has fields.
                    if (isUpdating) {
                        if (pomInfoReq.getListValueMonitoreo() == null || pomInfoReq.getListValueMonitoreo().size() == 0) {
                            item.add(new itemFormuarioN2(rellenarDatos(pomInfoReq, null)));
                        } else {
                            Log.d("POM", "pomInfoReq " + pomInfoReq.getName());

                            /**
                             * ARMAMOS LA ESTRUCTURA DE ARREGLOS DE VALORES POR PADRE
                             */

                            int sizeValores = pomInfoReq.getListValueMonitoreo().size();
                            // Splits the stored values into runs of consecutive values with the
                            // same parent id; each run is one repeated entry of the variable.
                            // Parent ids A, A, B give [[v1, v2], [v3]], while A, B, A give three
                            // runs. sizeValores counts down so the last run is added right after
                            // its last value.
                            String padre = "";
                            ArrayList<ArrayList<ValueMonitoreo>> listaListaValorMonitoreo = new ArrayList<>();
                            ArrayList<ValueMonitoreo> listaValorMonitoreo = new ArrayList<>();

                            for (ValueMonitoreo itemV : pomInfoReq.getListValueMonitoreo()) {
                                Log.d("POM", "item " + itemV.getValue());
                                sizeValores--;
                                if (!padre.equals(itemV.getMonitoring_data_values_parent_id())) {
                                    if (listaValorMonitoreo.size() != 0) {
                                        listaListaValorMonitoreo.add(listaValorMonitoreo);
                                    }
                                    listaValorMonitoreo = new ArrayList<>();
                                    listaValorMonitoreo.add(itemV);
                                    padre = itemV.getMonitoring_data_values_parent_id();
                                } else {
                                    listaValorMonitoreo.add(itemV);
                                }

                                if (sizeValores == 0) {
                                    listaListaValorMonitoreo.add(listaValorMonitoreo);
                                }
                            }

                            // Each run becomes one itemFormuarioN2; rellenarDatos matches its
                            // values to the variable's fields.
                            for (ArrayList<ValueMonitoreo> listaValor : listaListaValorMonitoreo) {
                                for (ValueMonitoreo listaV : listaValor) {
                                    Log.d("POM", "VM " + listaV.getValue());
                                }
                                item.add(new itemFormuarioN2(rellenarDatos(pomInfoReq, listaValor)));
                            }
                        }
                    } else {
                        // A new record gets a single empty group per variable.
                        item.add(new itemFormuarioN2(rellenarDatos(pomInfoReq, null)));
                    }
                    // Added only for variables that reached variablesRequeridas, which keeps both
                    // lists the same length and order.
                    valorItemNivelUno.add(new itemFormuarioN1(item));
                }
            }
        }

        // The label only changes when a formula is set, the string "null" counting as unset, and
        // ESTIMACION is non-null; otherwise it keeps the state setUI or an earlier call left.
        if (formula != null && !formula.equals("null") && ESTIMACION != null) {
            if (StringUtils.isNotEmpty(ESTIMACION)) {
                lblFormulasCalculadasContainer.setVisibility(View.VISIBLE);
                lblFormulasCalculadas.setVisibility(View.VISIBLE);
                lblFormulasCalculadas.setText(ESTIMACION.trim());
            } else {
                lblFormulasCalculadas.setText("");
                lblFormulasCalculadas.setVisibility(View.GONE);
                lblFormulasCalculadasContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Asignar a modelo el arreglo de pages que seran requeridos desde el
         * formulario.
         */
        ((POMEditWizardModelV2) mWizardModel).setInfoRequeridas(variablesRequeridas);

        // Page values are loaded only after setInfoRequeridas has handed the model its variables.
        if (savedInstanceState != null && cargarModelo)
            mWizardModel.load(savedInstanceState.getBundle("model"));
    }

    private void setEvents() {

        // Taps past the end of the adapter are clamped to its last page, so the strip cannot jump
        // past the cut-off page.
        mStepPagerStrip.setOnPageSelectedListener(new StepPagerStrip.OnPageSelectedListener() {
            @Override
            public void onPageStripSelected(int position) {

                position = Math.min(mPagerAdapter.getCount() - 1, position);
                if (mPager.getCurrentItem() != position) {
                    mPager.setCurrentItem(position);
                }
            }
        });

        // Keeps the strip in step with the pager, then resets review editing and the bottom bar
        // unless the change came from onEditScreenAfterReview.
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mStepPagerStrip.setCurrentPage(position);

                // onEditScreenAfterReview sets the flag before moving the pager, so
                // mEditingAfterReview survives this one event.
                if (mConsumePageSelectedEvent) {
                    /**
                     * Omitir siguiente ejecucion
                     */
                    mConsumePageSelectedEvent = false;
                    return;
                }

                mEditingAfterReview = false;
                updateBottomBar();

                // Position size() is the review page.
                if (position == mCurrentPageSequence.size()) {
                    /**
                     * Que se repinte la vista de resumen con los datos de la suma de
                     * todas las etapas anteriores.
                     */
                    ReviewFragmentV2.actualizar();
                }
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Finish on the review page: each value group of each page is checked before
                // anything is saved.
                if (mPager.getCurrentItem() == mCurrentPageSequence.size()) {

                    Boolean todoOk = true;
                    Integer contador = 0;
                    // This walks the model's full page sequence, including "Campo invisible"
                    // pages, so contador lines up with valorItemNivelUno. The pager, which leaves
                    // those pages out, returns to the failing page by its place among the shown ones.
                    Iterator<Page> iterator1 = mWizardModel.getCurrentPageSequence().iterator();
                    String msg = "";

                    while (iterator1.hasNext()) {
                        Page page = iterator1.next();
                        Iterator<itemFormuarioN2> iterator2 = valorItemNivelUno.get(contador).item.iterator();
                        while (iterator2.hasNext()) {
                            List<itemFormuarioN3> item = iterator2.next().item;
                            // size counts the fields of the group and completos drops by one per
                            // empty field, except an empty "Lista Compuesta" with min and max both
                            // 0, which counts as filled. A group passes when all or none of its
                            // fields are filled: with 3 fields and 1 empty, completos is 2,
                            // neither 0 nor 3, and the form is rejected.
                            int size = item.size();
                            int completos = item.size();

                            for (itemFormuarioN3 itemFormuarioN3 : item) {

                                if (itemFormuarioN3.getValor().toString().equals("")) {
                                    if (itemFormuarioN3.getTipo().equals("Lista Compuesta")) {
                                        if (itemFormuarioN3.getMax() == 0 && itemFormuarioN3.getMin() == 0) {
                                            Log.d(TAG, "es una lista compuesta con min y max en 0");
                                        } else {
                                            completos--;
                                        }
                                    } else {
                                        completos--;
                                    }

                                }
                            }

                            if ((completos == 0 || completos == size)) {
                            } else {
                                //EXISTEN COMPLETOS E INCOMPLETOS
                                msg = "Debes ingresar todos los campos del formulario " + page.getTitle();
                                todoOk = false;
                                break;
                            }

                            // Range checks run only on fully filled groups, on non-empty fields
                            // that are not select, Texto or Fecha, and only when min and max are
                            // both non-zero. Min 5 with max 0 skips the check; min 5, max 20 and
                            // value 25 fail it.
                            if (completos == size) {
                                for (itemFormuarioN3 itemFormuarioN3 : item) {
                                    if (!itemFormuarioN3.getValor().toString().equals("") && !itemFormuarioN3.getTipo().toString().equals("select") && !itemFormuarioN3.getTipo().toString().equals("Texto") && !itemFormuarioN3.getTipo().toString().equals("Fecha")) {
                                        if (itemFormuarioN3.getMin() == 0 || itemFormuarioN3.getMax() == 0) {

                                        } else {
                                            double valor2 = Double.parseDouble(itemFormuarioN3.getValor());

                                            // isInRange accepts the bounds in either order and
                                            // includes them.
                                            if (!isInRange(itemFormuarioN3.getMin(), itemFormuarioN3.getMax(), valor2)) {

                                                msg = "Solo puedes ingresar valores con un rango de " + itemFormuarioN3.getMin() + " a " + itemFormuarioN3.getMax() + " del formulario " + page.getTitle();
                                                todoOk = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // The breaks stop at the first failing group and page, so contador
                                // still points at that page when the loop ends.
                                if (!todoOk) {
                                    break;
                                }
                            }
                        }
                        if (!todoOk) {
                            break;
                        }
                        contador++;
                    }

                    // Valid forms ask for confirmation, and only the positive button saves.
                    if (todoOk) {
                        AlertDialog dialog = new AlertDialog.Builder(POMEditWizardActivityV2.this).setMessage(getString(R.string.submit_confirm_message)).setPositiveButton(R.string.submit_confirm_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                TryToSavePom();
                            }
                        }).setNegativeButton(android.R.string.no, null).show();
                    } else {
                        /**
                         * Avisar que el formulario de esta pagina esta incompleto o fuera de rango
                         * y volver a ella
                         */
                        final Integer finalContador = mCurrentPageSequence.indexOf(mWizardModel.getCurrentPageSequence().get(contador));
                        // After the message the pager returns to the page that failed.
                        new AlertDialog.Builder(POMEditWizardActivityV2.this).setTitle("Puma").setMessage(msg).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mPager.setCurrentItem(finalContador);
                            }
                        }).setIcon(R.drawable.logoimago).show();
                    }
                } else {
                    // After an edit from review, next goes straight back to the last reachable
                    // page.
                    if (mEditingAfterReview) {
                        mPager.setCurrentItem(mPagerAdapter.getCount() - 1);
                    } else {
                        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                    }
                }
            }
        });

        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // updateBottomBar hides this button on the first page, so it is not pressed there.
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        });
    }

    /**
     * Reads every id from the saved state when there is one, otherwise from the intent extras;
     * both use the same keys because onSaveInstanceState writes them. The bundle is kept in extras
     * for refreshComponentes.
     */
    private void setBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null)
            savedInstanceState = getIntent().getExtras();

        extras = savedInstanceState;

        layerProductorId = extras.getInt("LAYER_PRODUCTOR_ID");
        layerCampoId = extras.getInt("LAYER_CAMPO_ID");
        layerCampoIdMonitoreo = extras.getInt("layerCampoId");
        layerLoteIdMonitoreo = extras.getInt("layerLoteId");
        layerLoteId = extras.getInt("LAYER_LOTE_ID");
        layerTipo = extras.getString("LAYER_TIPO");
        layerUuid = extras.getString("LAYER_UUID");
        layerTipoId = extras.getInt("LAYER_TIPO_ID");
        layerCampaniaId = extras.getInt("LAYER_CAMPANIA_ID");
        layerImageCampaniaId = extras.getInt("LAYER_IMAGE_CAMPANIA_ID");
        pomUUID = extras.getString("POM_UUID");
        userId = extras.getInt("CURRENT_USER_ID");

        POINT_ID = extras.getInt("POINT_ID");
        CATEGORY_ID = extras.getInt("CATEGORY_ID");
        DATA_ID = extras.getString("DATA_ID");
        MONITOREO_ID = extras.getInt("MONITOREO_ID");

        mFromLayerActivity = extras.getBoolean("FROM_LAYER_MAP");

        isUpdating = extras.getBoolean("UPDATING");

        // In update mode the reference point is the stored record's position, so
        // makeUseOfNewLocation shows the distance to it instead of adopting the first fix.
        if (isUpdating) {
            /**
             * Si es actualizacion, se toma la posicion GPS del registro Pom que
             * se pretende actualizar.
             */
            LATITUDE = extras.getDouble("LATITUDE");
            LONGITUDE = extras.getDouble("LONGITUDE");
        }

        tituloMonitoreo = "";
        formulaOriginal = extras.getString("FORMULA");
        Log.d(TAG, "f: " + formulaOriginal);

        // filtrarFormulas reads formulaOriginal, so it has to be set first; context, set before
        // setBundle, gives the preferences it compares.
        filtrarFormulas();

        ESTIMACION = extras.getString("ESTIMACION");

        // A missing "PENDING_CHANGES" key gives false.
        activityHasPendingChanges = (extras.get("PENDING_CHANGES") != null && extras.getBoolean("PENDING_CHANGES"));
    }

    /**
     * Looks up the views and fills the title and reference coordinates; requires monitoreo to be
     * loaded.
     */
    private void setUI() {
        TextView titulo = (TextView) findViewById(R.id.txtTitulo);
        mLatitudActual = (TextView) findViewById(R.id.txtLatitudActual);
        mLongitudActual = (TextView) findViewById(R.id.txtLongitudActual);
        mDistance = (TextView) findViewById(R.id.distancia);

        lblFormulasCalculadasContainer = findViewById(R.id.lblFormulasCalculadasContainer);
        // Both result views start hidden; crearVariablesMonitoreo or refreshCalculoFormulas shows
        // them once there is a result.
        lblFormulasCalculadasContainer.setVisibility(View.GONE);
        lblFormulasCalculadas = findViewById(R.id.lblFormulasCalculadas);
        lblFormulasCalculadas.setVisibility(View.GONE);
        TextView lblFormulasConsideraciones = findViewById(R.id.lblFormulasConsideraciones);
        lblFormulasConsideraciones.setVisibility(View.GONE);

        setTitle(monitoreo.getTitulo());
        titulo.setVisibility(View.VISIBLE);
        titulo.setText(monitoreo.getTitulo());

        // US symbols keep the decimal point a dot on any device locale; -34.5 shows as
        // "-34.500000".
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat df = new DecimalFormat("#.000000", otherSymbols);

        mLatitudActual.setText(df.format(LATITUDE));
        mLongitudActual.setText(df.format(LONGITUDE));

        /**
         * Bottom nav component
         */
        mStepPagerStrip = (StepPagerStrip) findViewById(R.id.strip);
        mNextButton = (Button) findViewById(R.id.next_button);
        mPrevButton = (Button) findViewById(R.id.prev_button);

        // mPager is looked up here, so setUI has to run before onCreate sets the adapter.
        mPager = (ViewPager) findViewById(R.id.pager);
    }

    /**
     * Builds the fields of one value group of a variable. Options are read in order, and each run
     * of consecutive options with the same group number yields one "select" field holding the
     * stored value whose variable_value_id equals one of that run's option ids. After them come
     * the free-entry fields, filled from stored values with variable_value_id 0. A null or empty
     * value list gives empty fields.
     */
    public static ArrayList<itemFormuarioN3> rellenarDatos(VariablesMonitoreo pomInfoReq, ArrayList<ValueMonitoreo> listValueMonitoreo) {

        int idVariableValor = 0;

        int idValor = 0;

        String valor = "";
        String padre = "";

        ArrayList<Dinamico> listVariablesDinamicasMonitoreo = new ArrayList<>();

        ArrayList<itemFormuarioN3> item = new ArrayList<>();

        int size = pomInfoReq.getListSelectMonitoreo().size();

        int grupo = -1;
        ArrayList<SelectMonitoreo> lista = new ArrayList<>();

        Boolean esLista = false;

        for (SelectMonitoreo itemS : pomInfoReq.getListSelectMonitoreo()) {
            size--;
            // A new group number first emits the field of the previous run, then resets the
            // collected value so the new run starts empty.
            if (grupo != itemS.getGroup()) {
                if (lista.size() != 0) {
                    item.add(new itemFormuarioN3(idValor, valor, pomInfoReq.getId(), "select", 0, 0, idVariableValor, padre, 0));
                    idVariableValor = 0;
                    idValor = 0;
                    valor = "";
                    padre = "";
                }
                lista = new ArrayList<>();
                lista.add(itemS);
                grupo = itemS.getGroup();
            } else {
                lista.add(itemS);
            }

            // Within a run a later option with a stored value overwrites the value an earlier
            // option set.
            if (listValueMonitoreo != null && listValueMonitoreo.size() != 0) {
                boolean encontrado = false;
                for (ValueMonitoreo itemV : listValueMonitoreo) {
                    if (itemV.getVariable_value_id() == itemS.getId()) {
                        valor = itemV.getValue();
                        idValor = itemV.getId();
                        idVariableValor = itemV.getVariable_value_id();
                        padre = itemV.getMonitoring_data_values_parent_id();
                        encontrado = true;
                        break;
                    }
                }

                // Las variables dinamicas solo se cargan si la opcion tiene valor
                if (encontrado) {
                    // Stored values whose variable_value_parent_id names this option are its
                    // dynamic values. The list is not reset between runs, so every dynamic value
                    // found is attached to the last select field.
                    for (ValueMonitoreo itemV : listValueMonitoreo) {
                        if (itemV.getVariable_value_parent_id() != 0 && itemV.getVariable_value_parent_id() == itemS.getId()) {
                            listVariablesDinamicasMonitoreo.add(new Dinamico(itemV.getVariable_value_id(), itemV.getValue(), itemV.getId()));
                        }
                    }
                }

            }

            // The last option emits the open run with the dynamic values. Options in groups 1, 1,
            // 2 give two select fields: one when group 2 starts and one at the last option.
            if (size == 0) {

                Log.d("rellenarDatos2 ", "" + idValor);

                System.out.println("listVariablesDinamicasMonitoreo " + listVariablesDinamicasMonitoreo.size());
                System.out.println("listVariablesDinamicasMonitoreo ======");

                item.add(new itemFormuarioN3(idValor, valor, pomInfoReq.getId(), "select", 0, 0, idVariableValor, padre, 0, listVariablesDinamicasMonitoreo));
                idVariableValor = 0;
                idValor = 0;
                valor = "";
                padre = "";
            }
        }

        String valor2 = "";
        String padre2 = "";

        int idValor2 = 0;


        Boolean minmax = false;

        // Min and max both 0 mark a list type with no free-entry field: such a field is added and
        // then removed again.
        if (pomInfoReq.getMin() == 0 && pomInfoReq.getMax() == 0) {
            minmax = true;

        }

        Log.d("rellenarDatos ", "pomInfoReq " + pomInfoReq.getTipo());
        Log.d("rellenarDatos ", "pomInfoReq " + pomInfoReq.getId());
        Log.d("rellenarDatos ", "pomInfoReq " + pomInfoReq.getName());

        // These four list types are the ones whose free-entry field depends on the min and max
        // bounds.
        if (pomInfoReq.getTipo().toString().equals("Lista")) {
            esLista = true;
        } else if (pomInfoReq.getTipo().toString().equals("Lista Compuesta")) {
            esLista = true;
        } else if (pomInfoReq.getTipo().toString().equals("Lista N")) {
            esLista = true;
        } else if (pomInfoReq.getTipo().toString().equals("Lista Compuesta Doble")) {
            esLista = true;
        }

        // The double list keeps two free-entry values: the first stored value with
        // variable_value_id 0 fills the first field, and each later one overwrites the second. The
        // first field uses max and min, the second max2 and min2, and they pass 1 and 2 as their
        // last argument instead of 0. Only the first is removed for zero min and max.
        if (pomInfoReq.getTipo().toString().equals("Lista Compuesta Doble")) {
            Integer contadorListam = 1;
            if (listValueMonitoreo != null && listValueMonitoreo.size() != 0) {
                for (ValueMonitoreo itemV : listValueMonitoreo) {
                    Log.d("rellenarDatos ", "itemV.getVariable_value_id() " + itemV.getVariable_value_id());
                    Log.d("rellenarDatos ", "itemV.getValue() " + itemV.getValue());
                    // el primer valor sin variable_value_id es el primero de la lista y el siguiente el segundo
                    if (itemV.getVariable_value_id() == 0 && contadorListam == 1) {
                        valor = itemV.getValue();
                        idValor = itemV.getId();
                        padre = itemV.getMonitoring_data_values_parent_id();
                        contadorListam++;

                    } else if (itemV.getVariable_value_id() == 0 && contadorListam == 2) {
                        valor2 = itemV.getValue();
                        idValor2 = itemV.getId();
                        padre2 = itemV.getMonitoring_data_values_parent_id();
                    }
                }
            }
            item.add(new itemFormuarioN3(idValor, valor, pomInfoReq.getId(), pomInfoReq.getTipo(), pomInfoReq.getMax(), pomInfoReq.getMin(), 0, padre, 1));
            if (minmax && esLista) {
                item.remove(item.size() - 1);
            }

            item.add(new itemFormuarioN3(idValor2, valor2, pomInfoReq.getId(), pomInfoReq.getTipo(), pomInfoReq.getMax2(), pomInfoReq.getMin2(), 0, padre2, 2));


        } else {
            // Other types take the first stored value with variable_value_id 0 into their single
            // free-entry field.
            if (listValueMonitoreo != null && listValueMonitoreo.size() != 0) {
                for (ValueMonitoreo itemV : listValueMonitoreo) {
                    if (itemV.getVariable_value_id() == 0) {
                        valor = itemV.getValue();
                        idValor = itemV.getId();
                        padre = itemV.getMonitoring_data_values_parent_id();
                        break;
                    }
                }
            }
            item.add(new itemFormuarioN3(idValor, valor, pomInfoReq.getId(), pomInfoReq.getTipo(), pomInfoReq.getMax(), pomInfoReq.getMin(), 0, padre, 0));
            if (minmax && esLista) {
                item.remove(item.size() - 1);
            }

        }

        return item;
    }

    /**
     * Metodo utilizado para refrescar los componentes
     */
    public static void refreshComponentes() {
        // Rebuilds the form from the cached variables and the bundle from setBundle without
        // reloading saved page values, so every value in valorItemNivelUno is reset to the stored
        // or empty state. Relation and sub-variable rows are read again and verifyRelation
        // consults the current preferences, so pages can appear or disappear.
        init(extras, false);
    }

    /**
     * Only sub-variable children can be hidden: an id without an entry in subVariables is shown.
     * For one with an entry, the preference "SR_" plus the parent id must equal the option stored
     * for it; parent 40 with option 7 shows the child only while SR_40 holds 7. subVariables must
     * already exist, which crearVariablesMonitoreo ensures.
     */
    public static boolean verifyRelation(int id) {
        boolean respuesta = true;
        if (FormularioFaseUnoAdapter.subVariables.containsKey(id)) {
            Relacion relacion = FormularioFaseUnoAdapter.subVariables.get(id);

            int opcionNumero = PumaPreferences.getInstance().getInt(context, "SR_" + relacion.getIdPadre());
            if (opcionNumero == relacion.getGrupoArrayList().get(0).getIdOpcion()) {
                Log.d("sub-variables", "encontre a su padre " + relacion.getIdPadre());
                Log.d("sub-variables", "encontre a su padre (valor) " + opcionNumero);
                Log.d("sub-variables", "relacion " + relacion.getGrupoArrayList().get(0).getIdOpcion());
            } else {
                respuesta = false;
            }
        }

        return respuesta;
    }

    /**
     * Recomputes the formula result after one variable changed. nuevaFormulaId must be the id with
     * one space on each side, matching the padded placeholders, and an empty value counts as 0.
     * The formula is chosen again first because its choice depends on preferences that may have
     * changed; listaCompuesta is only passed on to the retry call.
     */
    public static void refreshCalculoFormulas(String nuevaFormulaId, String nuevoValorFormula, boolean listaCompuesta) {

        filtrarFormulas();

        String valorNuevo = "";
        if(nuevoValorFormula.toString().equals("")){
            valorNuevo = "0";
        }else{
            valorNuevo = nuevoValorFormula;
        }

        // Padding "[15]" to "[ 15 ]" makes each captured group a whole id between spaces, so
        // replacing " 1 " cannot touch " 15 " or " 21 ".
        String formulaActual = formula.replaceAll("\\[", "[ ");
        formulaActual = formulaActual.replaceAll("\\]", " ]");

        final Pattern pattern = Pattern.compile("\\[(.*?)\\]");
        final Matcher matcher = pattern.matcher(formulaActual);

        Log.d("IDLT_FORMULA ", "nueva formula: " + nuevaFormulaId);

        Boolean nuevoCalculo = false;
        // nuevoCalculo is true only when the changed id is one of the formula's placeholders; then
        // it also becomes the last applied id and value.
        while (matcher.find()) {
            if (matcher.group(1).equals(nuevaFormulaId)) {
                // The group text is used as a regex and replaces every occurrence. With new id "
                // 15 " and value "3", "[ 15 ]*[ 16 ]/10" becomes "[(3)]*[ 16 ]/10". The value is
                // parenthesised so a negative one stays the base of ^.
                formulaActual = formulaActual.replaceAll(matcher.group(1), "(" + valorNuevo + ")");
                Log.d("IDLT_FORMULA ", "nueva formula: " + formulaActual);
                nuevoCalculo = true;
                idVariableFormulaOK = nuevaFormulaId;
                valorNuevoFormulaOK = valorNuevo;
            }
        }

        if (nuevoCalculo) {
            // matcher1 scans the formula as it was before this loop, while formulaActual keeps
            // being rewritten, so each original placeholder is visited once.
            Matcher matcher1 = pattern.matcher(formulaActual);
            while (matcher1.find()) {
                String group = matcher1.group(1);
                Log.d("IDLT_FORMULA ", "nueva formula: " + group);

                // Skips the variable just applied. A group that now holds a value (the "(3)" in
                // "[(3)]") never equals a padded variable id, so it is not looked up either.
                if (!group.equals(nuevaFormulaId) && !group.equals(valorNuevo)) {
                    Iterator<itemFormuarioN1> iterator1 = valorItemNivelUno.iterator();
                    while (iterator1.hasNext()) {
                        Iterator<itemFormuarioN2> iterator2 = iterator1.next().item.iterator();
                        while (iterator2.hasNext()) {
                            List<itemFormuarioN3> item = iterator2.next().item;
                            for (itemFormuarioN3 itemFormuarioN3 : item) {
                                // Fields are matched by variable id in the same padded form. Once
                                // one field's value has replaced a placeholder its text is gone,
                                // so when several groups hold the same variable the first in list
                                // order wins; an empty field counts as 0.
                                String valget = " " + itemFormuarioN3.getIdVariable() + " ";
                                if (valget.equals(group) ) {
                                    String valor = String.valueOf(itemFormuarioN3.getValor());
                                    if(valor.toString().equals("")){
                                        valor = "0";
                                    }
                                    formulaActual = formulaActual.replaceAll(matcher1.group(1), "(" + valor + ")");
                                    Log.d("IDLT_FORMULA ", "nueva formula: " + formulaActual);
                                }
                            }
                        }
                    }
                }
            }

            // Brackets are removed only after all substitutions. "[(3)]*[(8)]/10" becomes
            // "(3)*(8)/10", which evaluates to 2.4. A placeholder that no field matched stays in
            // the text, and if eval throws, the method returns without touching ESTIMACION or the
            // label.
            formulaActual = formulaActual.replaceAll("\\[", "");
            formulaActual = formulaActual.replaceAll("\\]", "");

            Log.d("IDLT_FORMULA ", "formula a evaluar: " + formulaActual);

            double eval = 0;
            try {
                eval = MiscUtilities.eval(formulaActual);
            } catch (Exception ex) {
                return;
            }
            Log.d("IDLT_FORMULA ", "RESULTADO: " + eval);

            String formulaRes = "";

            // The result is shown only if its Double.toString form is a plain decimal; NaN,
            // Infinity and exponent forms such as 1.0E7 leave formulaRes empty and hide the label.
            // 1234.567891 is cut to five decimals, giving "1234.56789".
            if (isNumeric(eval + "")) {
                Log.d("IDLT_FORMULA ", "ENTRO");
                DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
                DecimalFormat df = new DecimalFormat("#.#####", otherSymbols);
                formulaRes = "" + Double.parseDouble(df.format(eval));
            }

            // ESTIMACION is replaced even when empty, so a result that could not be shown is saved
            // as an empty string.
            ESTIMACION = formulaRes;

            if (StringUtils.isNotEmpty(formulaRes)) {
                lblFormulasCalculadasContainer.setVisibility(View.VISIBLE);
                lblFormulasCalculadas.setVisibility(View.VISIBLE);
                lblFormulasCalculadas.setText("Rinde (kg/ha): " + formulaRes.trim());
            } else {
                lblFormulasCalculadas.setText("");
                lblFormulasCalculadas.setVisibility(View.GONE);
                lblFormulasCalculadasContainer.setVisibility(View.GONE);
            }
        } else if (!formula.isEmpty() && !idVariableFormulaOK.isEmpty() && !valorNuevoFormulaOK.isEmpty() && !idVariableFormulaOK.equals(nuevaFormulaId)) {
            // Recalcular con el ultimo valor que se pudo aplicar a la formula
            refreshCalculoFormulas(idVariableFormulaOK, valorNuevoFormulaOK, listaCompuesta);
        } else {
            // No usable value: the result views are hidden while ESTIMACION keeps its last value.
            lblFormulasCalculadas.setText("");
            lblFormulasCalculadas.setVisibility(View.GONE);
            lblFormulasCalculadasContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Matches an optional minus, digits and an optional fraction with digits after the point:
     * "-3.5" and "12" match, "3.", ".5" and "1.0E7" do not.
     */
    public static boolean isNumeric(String str) {
        return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actions_new_pom, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // The save menu item goes straight to TryToSavePom and skips the checks the finish button
        // runs.
        if (itemId == R.id.action_save) {
            TryToSavePom();
            return true;
        }
        // Takes the photo through the current page's fragment, falling back to the fragment
        // manager's list at the same index when the page holds none. On the review page, or if
        // that fragment is of another type, the exception is caught and only logged.
        if (itemId == R.id.action_take_photo) {
            try {
                POMInfoReqFragment frag = (POMInfoReqFragment) mCurrentPageSequence.get(mPager.getCurrentItem()).getFragment();

                if (frag == null) {
                    frag = (POMInfoReqFragment) getSupportFragmentManager().getFragments().get(mPager.getCurrentItem());
                }

                frag.dispatchTakePictureIntent();
            } catch (Exception e) {
                Log.e("puma 6", e.getLocalizedMessage());

            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Metodo responsable de informacion actualizada de posicion fisica del usuario
     */
    private void makeUseOfNewLocation(Location location) {
        // Each fix is shown and kept as the save position; the reference point changes only while
        // it is still zero.
        mCoordenadaActual = new Coordenada(location.getLatitude(), location.getLongitude());

        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat df = new DecimalFormat("#.000000", otherSymbols);
        mLatitudActual.setText(df.format(mCoordenadaActual.getLatitud()));
        mLongitudActual.setText(df.format(mCoordenadaActual.getLongitud()));

        // Either coordinate being exactly zero counts as unset. In update mode the fix is not
        // adopted, so no distance is shown while the stored position is zero.
        if (LONGITUDE == 0 || LATITUDE == 0) {
            /**
             * Solo si no se hubiera asignado puntos fijos se actualiza posicion
             * segun GPS.
             */
            if (!isUpdating) {
                LATITUDE = location.getLatitude();
                LONGITUDE = location.getLongitude();
            }
        } else {
            /**
             * Calculo de distancia al punto registrado
             */
            float[] results = new float[1];
            // Distance in meters from the fix to the reference point. Over 1000 it is shown in km
            // with one decimal, 1534 m giving "1.5 km"; from 1 m up one decimal is kept, 12.34
            // giving "12.3 m"; below 1 m the raw float is shown, such as "0.4 m".
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), LATITUDE, LONGITUDE, results);

            float distanceInMeters = results[0];
            String pretifiedDistance = " m";

            if (distanceInMeters > 1000) {
                distanceInMeters = distanceInMeters / 1000;
                pretifiedDistance = " km";
            }

            DecimalFormat distanceFormatted = new DecimalFormat("#.0", otherSymbols);

            if (distanceInMeters < 1) {
                mDistance.setText(distanceInMeters + pretifiedDistance);
            } else {
                mDistance.setText(distanceFormatted.format(distanceInMeters) + pretifiedDistance);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate and onStart have built the form; it loads the saved page values into
        // the model again and reassigns the ids. Any failure is only logged.
        super.onRestoreInstanceState(savedInstanceState);

        try {
            mWizardModel.load(savedInstanceState.getBundle("model"));
            layerCampoIdMonitoreo = savedInstanceState.getInt("layerCampoId");
            layerLoteIdMonitoreo = savedInstanceState.getInt("layerLoteId");
            layerProductorId = savedInstanceState.getInt("LAYER_PRODUCTOR_ID");
            layerCampoId = savedInstanceState.getInt("LAYER_CAMPO_ID");
            layerLoteId = savedInstanceState.getInt("LAYER_LOTE_ID");
            layerTipo = savedInstanceState.getString("LAYER_TIPO");
            layerUuid = savedInstanceState.getString("LAYER_UUID");
            layerTipoId = savedInstanceState.getInt("LAYER_TIPO_ID");
            layerCampaniaId = savedInstanceState.getInt("LAYER_CAMPANIA_ID");
            layerImageCampaniaId = savedInstanceState.getInt("LAYER_IMAGE_CAMPANIA_ID");
            pomUUID = savedInstanceState.getString("POM_UUID");
            userId = savedInstanceState.getInt("CURRENT_USER_ID");
            activityHasPendingChanges = savedInstanceState.getBoolean("PENDING_CHANGES");
            mFromLayerActivity = savedInstanceState.getBoolean("FROM_LAYER_MAP");
            isUpdating = savedInstanceState.getBoolean("UPDATING");
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same keys setBundle reads, so a recreated activity can rebuild from the saved
        // state; "model" holds the page values init loads.
        super.onSaveInstanceState(outState);
        outState.putInt("LAYER_PRODUCTOR_ID", layerProductorId);
        outState.putInt("LAYER_CAMPO_ID", layerCampoId);
        outState.putInt("layerCampoId", layerCampoIdMonitoreo);
        outState.putInt("layerLoteId", layerLoteIdMonitoreo);
        outState.putInt("LAYER_LOTE_ID", layerLoteId);
        outState.putString("LAYER_TIPO", layerTipo);
        outState.putString("LAYER_UUID", layerUuid);
        outState.putInt("LAYER_TIPO_ID", layerTipoId);
        outState.putInt("LAYER_CAMPANIA_ID", layerCampaniaId);
        outState.putInt("LAYER_IMAGE_CAMPANIA_ID", layerImageCampaniaId);
        outState.putString("POM_UUID", pomUUID);
        outState.putInt("CURRENT_USER_ID", userId);
        outState.putBoolean("PENDING_CHANGES", activityHasPendingChanges);
        outState.putBoolean("FROM_LAYER_MAP", mFromLayerActivity);
        outState.putBundle("model", mWizardModel.save());
        outState.putBoolean("UPDATING", isUpdating);
        outState.putInt("POINT_ID", POINT_ID);
        outState.putInt("CATEGORY_ID", CATEGORY_ID);
        outState.putString("DATA_ID", DATA_ID);
        outState.putInt("MONITOREO_ID", MONITOREO_ID);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The timer thread fires after one second and then every second; the work is posted to
        // handler, created with the activity on the main thread, because it updates views and the
        // pager.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CheckNewLocation();
                        // The flag is cleared before the refresh, so a change raised meanwhile is
                        // picked up on the next tick.
                        if (CAMBIO) {
                            CAMBIO = false;
                            mPagerAdapter.notifyDataSetChanged();
                            filtrarFormulas();
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Chooses formula from formulaOriginal. A one-element array is used as is. With more elements,
     * one whose variable_dependiente is set, not empty and not "null", wins when the preference
     * stored under that name equals its "valor" ignoring case, a later match overriding an earlier
     * one; elements without variable_dependiente are the default, the last one counting. With no
     * match the default is used, or an empty formula when there is none.
     */
    public static void filtrarFormulas() {
        if (formulaOriginal != null && !formulaOriginal.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(formulaOriginal);
                Log.d(TAG, "jsonArray " + jsonArray.length());
                if (jsonArray.length() == 1) {
                    formula = jsonArray.getJSONObject(0).getString("formula");
                } else {
                    String tempDefaultFormula = "";
                    boolean condicionesOK = false;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        Log.d(TAG, "jsonObject " + jsonObject1.toString());

                        if (!jsonObject1.isNull("variable_dependiente")) {
                            if (!jsonObject1.getString("variable_dependiente").isEmpty() && !jsonObject1.getString("variable_dependiente").equalsIgnoreCase("null")) {
                                String variableDependiente = jsonObject1.getString("variable_dependiente");
                                String valor = jsonObject1.getString("valor");

                                String valorGuardado = PumaPreferences.getInstance().getString(context, variableDependiente);
                                Log.d(TAG, "variable_dependiente " + variableDependiente);
                                Log.d(TAG, "valor " + valor);
                                Log.d(TAG, "valorGuardado " + valorGuardado);

                                // For elements {variable_dependiente: null, formula: A} and
                                // {variable_dependiente: X, valor: si, formula: B}, a preference X
                                // holding "SI" selects B and anything else selects A.
                                if (valor.equalsIgnoreCase(valorGuardado)) {
                                    formula = jsonObject1.getString("formula");
                                    condicionesOK = true;
                                }
                            }
                        }else{
                            tempDefaultFormula = jsonObject1.getString("formula");
                        }
                    }

                    if(!condicionesOK){
                        formula = tempDefaultFormula;
                    }
                    Log.d(TAG, "formula al final " + formula);
                }

            } catch (Exception e) {
                // A parse error stops the choice, and formula keeps whatever it held at that
                // point.
                e.printStackTrace();
                Log.e(TAG, "Error JSON formula");
            }
        } else {
            formula = "";
            Log.d(TAG, "formula NULL al final " + formula);
        }
    }

    @Override
    protected void onStop() {
        // Cancelling the timer and task and stopping GPS here pairs with onStart, which creates
        // them again.
        super.onStop();

        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = null;

        if (PumaGlobalLocationManager.getInstance().IsStarted()) {
            PumaGlobalLocationManager.getInstance().stopUpdatingLocation();
        }
    }

    @Override
    public void onBackPressed() {
        // Only unsaved changes prompt: save runs TryToSavePom, exit finishes without saving.
        if (activityHasPendingChanges) {
            AlertDialog.Builder formMonitoreoRapidoDialog = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.submit_confirm_button))
                    .setMessage(getString(R.string.lbl_guardar_monitoreo_rapido_msg))
                    .setPositiveButton(getString(R.string.btn_grabar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            TryToSavePom();
                        }
                    })
                    .setNegativeButton(getString(R.string.lbl_salir), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(true);
            formMonitoreoRapidoDialog.show();
        } else {
            finish();
        }
    }

    /**
     * Chooses update or insert by isUpdating. A current position with either coordinate 0 first
     * asks whether to save without GPS; the negative button does nothing.
     */
    public void TryToSavePom() {

        if (mCoordenadaActual == null || (mCoordenadaActual.getLongitud() == 0) || (mCoordenadaActual.getLatitud() == 0)) {

            AlertDialog.Builder formMonitoreoRapidoDialog;
            formMonitoreoRapidoDialog = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.submit_confirm_button))
                    .setMessage(getString(R.string.lbl_no_hay_posicion_gps) + "\n " + getString(R.string.lbl_puede_aguardar) + "  \n " + getString(R.string.lbl_desea_conituar))
                    .setPositiveButton(getString(R.string.btn_grabar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (isUpdating) {
                                UpdatePom();
                            } else {
                                SavePom();
                            }
                        }
                    }).setNegativeButton(getString(R.string.btn_cancel), new MyOnClickListener());
            formMonitoreoRapidoDialog.show();
        } else {
            if (isUpdating) {
                UpdatePom();
            } else {
                SavePom();
            }
        }
    }

    private void SavePom() {

        // The producer's default campaign is a '|'-separated string whose third field is the
        // campaign id; "a|b|12" gives 12. A missing string or bad value leaves 0.
        String campaniaDefault = PumaPreferences.getInstance().getCampaniaDefaultPorProductor(context, layerProductorId);

        // This local shadows the field read from the extras: the JSON and createJson below use the
        // campaign from preferences, and only the println reads the field.
        int layerCampaniaId = 0;
                try {
                    if (campaniaDefault != null && !campaniaDefault.isEmpty()) {
                        layerCampaniaId = Integer.parseInt(campaniaDefault.split("\\|")[2]);
                    }
                } catch (Exception e) {
                }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        ArrayList<PointsMonitoreo> listPoint = new ArrayList<>();

        String lastLogin = PumaPreferences.getInstance().getLastLoginId(
                getBaseContext());
        AccountManager accountManager = (AccountManager) getBaseContext()
                .getSystemService(ACCOUNT_SERVICE);
        String createdbyname = "";
        // The creator name is that of the account found by the last login id; an AccountsException
        // leaves it empty.
        try {


            Account usersCurrent = PumaApp.getInstance().findAccountById(lastLogin);
            createdbyname = usersCurrent.name;
        } catch (AccountsException e) {
            e.printStackTrace();
        }

        JSONObject jsonObjectlocal = new JSONObject();
        System.out.println("aqui campaniaActiva " + this.layerCampaniaId);
        try {

            // A new random id for each save, so every save adds a record; the title is the current
            // date as yyyy-MM-dd in parentheses.
            jsonObjectlocal.put("idMonitoring_data", UUID.randomUUID().toString());
            jsonObjectlocal.put("title", "(" + formatDate.format(new Date()) + ")");
            // With no formula, null or the string "null", the estimate is saved as "0".
            if (formula != null && !formula.toString().equals("null")) {
                jsonObjectlocal.put("estimacion", ESTIMACION);
            } else {
                jsonObjectlocal.put("estimacion", "0");
            }

            jsonObjectlocal.put("UuidRaster", rasterUuid);

            JSONArray positionArray = new JSONArray();
            JSONObject positionObject = new JSONObject();
            positionObject.put("lat", mCoordenadaActual.getLatitud());
            positionObject.put("lng", mCoordenadaActual.getLongitud());
            positionArray.put(positionObject);
            jsonObjectlocal.put("position", positionArray);
            jsonObjectlocal.put("originpoint", "MOBILE");
            jsonObjectlocal.put("FechaAlta", format.format(new Date()));
            jsonObjectlocal.put("iduser", userId);
            jsonObjectlocal.put("idMonitoreo", MONITOREO_ID);
            jsonObjectlocal.put("idProductor", layerProductorId);
            jsonObjectlocal.put("idCampania", layerCampaniaId);
            jsonObjectlocal.put("idCampo", (layerCampoId == 0) ? layerCampoIdMonitoreo : layerCampoId);
            jsonObjectlocal.put("idLote", (layerLoteId == 0) ? layerLoteIdMonitoreo : layerLoteId);
            jsonObjectlocal.put("idCategory", CATEGORY_ID);

            // aqui agregar un jsonArray de puntos
            JSONArray pointsArray = new JSONArray();
            // The record holds one point carrying the same ids, the template title and crop, the
            // formula text and the position.
            JSONObject pointsObject = new JSONObject();
            pointsObject.put("id", 0);
            pointsObject.put("description", monitoreo.getTitulo());
            pointsObject.put("nameCultivo", monitoreo.getNameCultivo());
            pointsObject.put("fecha", format.format(new Date()));
            pointsObject.put("createdby", userId);
            pointsObject.put("createdby_name", createdbyname);
            pointsObject.put("id_grupo_template_original", 0);
            pointsObject.put("origen", "MOBILE");
            pointsObject.put("formula", formula);
            pointsObject.put("synchronized", false);
            pointsObject.put("titulo", "");
            pointsObject.put("esNuevoMonitoreo", true);
            pointsObject.put("idMonitoreo", MONITOREO_ID);
            pointsObject.put("idProductor", layerProductorId);
            pointsObject.put("idCampania", layerCampaniaId);
            pointsObject.put("idCampo", (layerCampoId == 0) ? layerCampoIdMonitoreo : layerCampoId);
            pointsObject.put("idLote", (layerLoteId == 0) ? layerLoteIdMonitoreo : layerLoteId);
            pointsObject.put("idCategory", CATEGORY_ID);

            JSONObject positionObject2 = new JSONObject();
            positionObject2.put("lat", mCoordenadaActual.getLatitud());
            positionObject2.put("lng", mCoordenadaActual.getLongitud());
            pointsObject.put("position", positionObject2);

            // aqui agregar un jsonArray de variables
            JSONArray variablesArray = new JSONArray();

            Integer contador = 0;
            // crearVariablesMonitoreo never puts "relaciones" or "sub-variables" rows in
            // variablesRequeridas, so each entry takes the else branch and contador stays equal to
            // its index.
            for (VariablesMonitoreo itemVariable : variablesRequeridas) {
                if (itemVariable.getTipo().equalsIgnoreCase("relaciones") || itemVariable.getTipo().equalsIgnoreCase("sub-variables")) {
                    // NO SE AGREGAN LAS RELACIONES NI LAS SUB-VARIABLES
                } else {
                    JSONObject objectVariable = new JSONObject();
                    objectVariable.put("id", itemVariable.getId());
                    objectVariable.put("name", itemVariable.getName());
                    objectVariable.put("tipo", itemVariable.getTipo());
                    objectVariable.put("allow_multiple", itemVariable.getAllow_multiple());
                    objectVariable.put("min", itemVariable.getMin());
                    objectVariable.put("max", itemVariable.getMax());
                    objectVariable.put("unit_id", itemVariable.getUnit_id());
                    objectVariable.put("unitStr", itemVariable.getUnitStr());
                    objectVariable.put("min2", itemVariable.getMin2());
                    objectVariable.put("max2", itemVariable.getMax2());
                    objectVariable.put("unit_id2", itemVariable.getUnit_id2());
                    objectVariable.put("unitStr2", itemVariable.getUnitStr2());
                    objectVariable.put("create_at", format.format(new Date()));
                    objectVariable.put("categoria_id", 0);
                    objectVariable.put("update_at", format.format(new Date()));
                    objectVariable.put("delete_at", "");

                    // aqui agregar un jsonArray de select
                    JSONArray selectArray = new JSONArray();
                    // aqui agregar un jsonArray de values
                    JSONArray valuesArray = new JSONArray();

                    // contador advances once per shown variable and indexes valorItemNivelUno,
                    // which crearVariablesMonitoreo built in the same order.
                    for (itemFormuarioN2 item3 : valorItemNivelUno.get(contador).item) {
                        // Each value group gets a new UUID as monitoring_data_values_parent_id; it
                        // ties the group's fields together so crearVariablesMonitoreo can split
                        // them into the same groups on a later edit.
                        String uuidItem = UUID.randomUUID().toString();
                        for (itemFormuarioN3 item4 : item3.item) {
                            // Empty fields are not saved. A dynamic value goes under the same
                            // group id with its select option as variable_value_parent_id, which
                            // rellenarDatos uses to reattach it.
                            if (!item4.getValor().toString().equals("")) {
                                // aqui agregar un jsonArray de values
                                JSONObject valueObject = new JSONObject();
                                valueObject.put("id", 0);
                                valueObject.put("variable_value_id", item4.getVariable_value_id());
                                valueObject.put("variable_value_parent_id", 0);
                                valueObject.put("value", item4.getValor());
                                valueObject.put("monitoring_data_values_parent_id", uuidItem);
                                valueObject.put("val_numeric_order", item4.getVal_numeric_order());

                                valuesArray.put(valueObject);

                                //aqui agregar un jsonArray de variables dinamicas
                                if (item4.getListVariablesDinamicasMonitoreo().size() != 0) {
                                    for (Dinamico item5 : item4.getListVariablesDinamicasMonitoreo()) {
                                        if (!item5.getValor().toString().equals("")) {
                                            // aqui agregar un jsonArray de values
                                            JSONObject valueObject2 = new JSONObject();
                                            valueObject2.put("id", 0);
                                            valueObject2.put("variable_value_id", item5.getIdItem());
                                            valueObject2.put("variable_value_parent_id", item4.getVariable_value_id());
                                            valueObject2.put("value", item5.getValor());
                                            valueObject2.put("monitoring_data_values_parent_id", uuidItem);
                                            valueObject2.put("val_numeric_order", item4.getVal_numeric_order());

                                            valuesArray.put(valueObject2);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Option definitions are copied into the record with their dynamic variable
                    // definitions; a null or empty list is put as null, which org.json treats as
                    // removing the key, so "variablesDinamicas" is left out.
                    for (SelectMonitoreo item2 : itemVariable.getListSelectMonitoreo()) {
                        // aqui agregar un jsonArray de values
                        JSONObject selectObject = new JSONObject();
                        selectObject.put("id", item2.getId());
                        selectObject.put("valor", item2.getValor());
                        selectObject.put("group", item2.getGroup());

                        List<VariablesDinamicasMonitoreo> listVariablesDinamicasMonitoreo = item2.getListVariablesDinamicasMonitoreo();

                        if (listVariablesDinamicasMonitoreo == null) {
                            selectObject.put("variablesDinamicas", null);
                        } else if (item2.getListVariablesDinamicasMonitoreo().size() != 0) {

                            JSONArray arrayVD = new JSONArray();
                            // aqui agregar un jsonArray de variables dinamicas
                            for (VariablesDinamicasMonitoreo item3 : item2.getListVariablesDinamicasMonitoreo()) {
                                JSONObject vdObject = new JSONObject();
                                vdObject.put("id", item3.getId());
                                vdObject.put("titulo", item3.getTitulo());
                                vdObject.put("tipo", item3.getTipo());
                                vdObject.put("valorPermitido", item3.getValorPermitido());
                                vdObject.put("unidad", item3.getUnidad());

                                vdObject.put("opciones", new JSONArray(item3.getOpciones()));

                                arrayVD.put(vdObject);
                            }

                            selectObject.put("variablesDinamicas", arrayVD);
                        } else {
                            selectObject.put("variablesDinamicas", null);
                        }

                        selectArray.put(selectObject);
                    }
                    objectVariable.put("select", selectArray);
                    objectVariable.put("values", valuesArray);
                    variablesArray.put(objectVariable);
                    contador++;
                }
            }
            pointsObject.put("variables", variablesArray);
            pointsArray.put(pointsObject);
            jsonObjectlocal.put("points", pointsArray);
        } catch (JSONException e) {
            // A JSON error is only printed, and the insert below runs with what was built so far.
            e.printStackTrace();
        }

        try {
            // createJson turns the JSON into model objects; the rows then go in parent first:
            // record, point, variables, options with their dynamic definitions, and values, all in
            // one transaction.
            DataMonitoreo monitoreo2 = DataMonitoreo.createJson(jsonObjectlocal, MONITOREO_ID, layerProductorId, layerCampaniaId, ((layerCampoId == 0) ? layerCampoIdMonitoreo : layerCampoId), ((layerLoteId == 0) ? layerLoteIdMonitoreo : layerLoteId), CATEGORY_ID, "NUEVO_DISPOSITIVO");
            tdbhelper.beginTransaction();
            /**
             * Variables necesarias para insertar en DB
             */
            tdbhelper.insertarDataMonitoreos(monitoreo2);

            /**
             * CURSOR de POINTS
             */
            for (PointsMonitoreo point : monitoreo2.getListPoints()) {
                tdbhelper.insertarPoints(point);
                /**
                 * CURSOR de VARIABLES
                 */
                for (VariablesMonitoreo variable : point.getListVariables()) {
                    tdbhelper.insertarVariables(variable);
                    /**
                     * GUARDO DETALLE DE DATA VARIABLE
                     */
                    if (variable.getListSelectMonitoreo() != null) {
                        for (SelectMonitoreo select : variable.getListSelectMonitoreo()) {
                            tdbhelper.insertarSelect(select);
                            if (select.getListVariablesDinamicasMonitoreo() != null) {
                                for (VariablesDinamicasMonitoreo opcion : select.getListVariablesDinamicasMonitoreo()) {
                                    tdbhelper.insertarVariablesDinamicasMonitoreo(opcion);
                                }
                            }

                        }
                    }
                    /**
                     * GUARDO LOS VALUES PERSONALIZADOS
                     */

                    if (variable.getListValueMonitoreo() != null) {
                        for (ValueMonitoreo valor : variable.getListValueMonitoreo()) {
                            tdbhelper.insertarValue(valor);
                        }
                    }
                }
            }


            // Copies for selected lots join the same transaction before the commit.
            if(lotes.size()>0){
                /**
                 * Ciclo for para recorrer todos los seguimientos	por todos los lotes
                 */
                for (Lote lote : lotes) {
                    if (lote.isSelectedForm()) {
                        SavePomOrdenTrabajo(lote);
                        // SavePomOrdenTrabajo rolls back, closes and nulls tdbhelper when it
                        // fails, so a null here means the work is already undone and the activity
                        // is finishing.
                        if (tdbhelper == null) {
                            return;
                        }
                    }
                }
            }

            // Reached only when every insert succeeded; the activity returns RESULT_OK and closes
            // the helper, so onDestroy finds it null.
            tdbhelper.commit();
            tdbhelper.endTransaction();
            /**
             * RESULTADO OK, DEVOLVER CONTROL A ACTIVITY ANTERIOR
             */
            setResult(RESULT_OK);
            tdbhelper.close();
            tdbhelper = null;
            finish();
        } catch (Exception e) {
            /**
             * RETROTRAER SI HA ALGUN ERROR.
             */
            if (tdbhelper != null) {
                // Any failure undoes the whole transaction, lot copies included, and the activity
                // finishes without RESULT_OK and shows an error toast.
                tdbhelper.rollback();
            }
            tdbhelper.close();
            tdbhelper = null;
            finish();
            Log.e(TAG, "guardar monitoreo " + e.getLocalizedMessage());
            Toasty.error(POMEditWizardActivityV2.this, "Ha ocurrido un error inesperado guardando el seguimiento. Contactese con el administrador del sistema", Toast.LENGTH_LONG).show();
        }
    }

    private void UpdatePom() {

        // Rewrites the values of an existing record: the header is updated with the estimate, all
        // its stored values are deleted, and every non-empty field of valorItemNivelUno is
        // inserted again in one transaction. Fields keep their stored ids and group ids, so groups
        // stay together on the next load. The campaign comes from the same '|' string as in
        // SavePom.
        String campaniaDefault = PumaPreferences.getInstance().getCampaniaDefaultPorProductor(context, layerProductorId);

        int layerCampaniaId = 0;
        try {
            if (campaniaDefault != null && !campaniaDefault.isEmpty()) {
                layerCampaniaId = Integer.parseInt(campaniaDefault.split("\\|")[2]);
            }

        } catch (Exception e) {
        }
        try {

            tdbhelper.beginTransaction();

            if (formula == null || formula.toString().equals("null")) {
                ESTIMACION = "0";
            }
            // The header update carries status "UPDATE_EN_DISPOSITIVO", where SavePom writes
            // "NUEVO_DISPOSITIVO".
            tdbhelper.updateDataMonitoreos(DATA_ID, MONITOREO_ID, layerProductorId, layerCampaniaId, (layerCampoId == 0) ? layerCampoIdMonitoreo : layerCampoId, (layerLoteId == 0) ? layerLoteIdMonitoreo : layerLoteId, CATEGORY_ID, "UPDATE_EN_DISPOSITIVO", ESTIMACION);
            // Deleting first means fields cleared in the form disappear from storage, since empty
            // fields are not inserted again.
            tdbhelper.eliminarValue(POINT_ID, DATA_ID, MONITOREO_ID, layerProductorId, layerCampaniaId, (layerCampoId == 0) ? layerCampoIdMonitoreo : layerCampoId, (layerLoteId == 0) ? layerLoteIdMonitoreo : layerLoteId, CATEGORY_ID);

            Integer contador = 0;

            for (VariablesMonitoreo itemVariable : variablesRequeridas) {
                for (itemFormuarioN2 item3 : valorItemNivelUno.get(contador).item) {
                    String uuidItem = UUID.randomUUID().toString();
                    for (itemFormuarioN3 item4 : item3.item) {
                        if (!item4.getValor().toString().equals("")) {
                            // aqui agregar un jsonArray de values
                            String uuidRandom;
                            // Fields loaded from storage carry their group's parent id; new ones
                            // get the UUID made for this group.
                            if (item4.getMonitoring_data_values_parent_id().toString().equals("")) {
                                uuidRandom = uuidItem;
                            } else {
                                uuidRandom = item4.getMonitoring_data_values_parent_id();
                            }

                            JSONObject valueObject = new JSONObject();
                            valueObject.put("id", item4.getId());
                            valueObject.put("variable_value_id", item4.getVariable_value_id());
                            valueObject.put("variable_value_parent_id", 0);
                            valueObject.put("value", item4.getValor());
                            valueObject.put("monitoring_data_values_parent_id", uuidRandom);
                            valueObject.put("val_numeric_order", item4.getVal_numeric_order());
                            // Each value is tied to the field's variable id and the record's ids
                            // through createListFromJson before insertion.
                            int idVariableOriginal = item4.getIdVariable();
                            System.out.println("valuesArray " + valueObject.toString());
                            System.out.println("valuesArray " + idVariableOriginal);


                            ValueMonitoreo valueMonitoreo = ValueMonitoreo.createListFromJson(valueObject, idVariableOriginal, POINT_ID, DATA_ID, MONITOREO_ID, layerProductorId, layerCampaniaId, (layerCampoId == 0) ? layerCampoIdMonitoreo : layerCampoId, (layerLoteId == 0) ? layerLoteIdMonitoreo : layerLoteId, CATEGORY_ID);
                            tdbhelper.insertarValue(valueMonitoreo);

                            //aqui agregar un jsonArray de variables dinamicas
                            if (item4.getListVariablesDinamicasMonitoreo().size() != 0) {
                                for (Dinamico item5 : item4.getListVariablesDinamicasMonitoreo()) {
                                    if (!item5.getValor().toString().equals("")) {
                                        // aqui agregar un jsonArray de values
                                        JSONObject valueObject2 = new JSONObject();
                                        valueObject2.put("id", item5.getIdBBDD());
                                        valueObject2.put("variable_value_id", item5.getIdItem());
                                        valueObject2.put("variable_value_parent_id", item4.getVariable_value_id());
                                        valueObject2.put("value", item5.getValor());
                                        valueObject2.put("monitoring_data_values_parent_id", uuidRandom);
                                        valueObject2.put("val_numeric_order", item4.getVal_numeric_order());

                                        ValueMonitoreo valueMonitoreo2 = ValueMonitoreo.createListFromJson(valueObject2, idVariableOriginal, POINT_ID, DATA_ID, MONITOREO_ID, layerProductorId, layerCampaniaId, (layerCampoId == 0) ? layerCampoIdMonitoreo : layerCampoId, (layerLoteId == 0) ? layerLoteIdMonitoreo : layerLoteId, CATEGORY_ID);
                                        tdbhelper.insertarValue(valueMonitoreo2);
                                    }
                                }
                            }
                        }
                    }
                    System.out.println("valuesArray =======");
                }
                contador++;
            }

            tdbhelper.commit();
            tdbhelper.endTransaction();
            /**
             * RESULTADO OK, DEVOLVER CONTROL A ACTIVITY ANTERIOR
             */
            setResult(RESULT_OK);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            /**
             * RETROTRAER SI HA ALGUN ERROR.
             */
            if (tdbhelper != null) {
                tdbhelper.rollback();
            }
            Log.e(TAG, "guardar monitoreo " + e.getLocalizedMessage());
            Toasty.error(POMEditWizardActivityV2.this, "Ha ocurrido un error inesperado guardando el seguimiento. Contactese con el administrador del sistema", Toast.LENGTH_LONG).show();
        }
        // Runs after success or either catch: the helper is closed and the activity ends.
        tdbhelper.close();
        tdbhelper = null;
        finish();
    }

    /*
     * PARA GUARDAR LAS ORDENES DE TRABAJO
     */
    private void SavePomOrdenTrabajo(Lote lote) {

        // Builds and inserts a copy of the record for one lot inside the transaction SavePom
        // opened; it neither begins nor commits. The copy uses the lot's id and the same campaign
        // parsing as SavePom. It writes no dynamic values, no second bounds or units, and options
        // without dynamic definitions.
        String campaniaDefault = PumaPreferences.getInstance().getCampaniaDefaultPorProductor(context, layerProductorId);

        int layerCampaniaId = 0;
        try {
            if (campaniaDefault != null && !campaniaDefault.isEmpty()) {
                layerCampaniaId = Integer.parseInt(campaniaDefault.split("\\|")[2]);
            }

        } catch (Exception e) {
        }

        System.out.println("entro orden de trabajo");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        ArrayList<PointsMonitoreo> listPoint = new ArrayList<>();

                String lastLogin = PumaPreferences.getInstance().getLastLoginId(
                        getBaseContext());
                AccountManager accountManager = (AccountManager) getBaseContext()
                        .getSystemService(ACCOUNT_SERVICE);
                String createdbyname = "";
        try {


            Account usersCurrent = PumaApp.getInstance().findAccountById(lastLogin);
            createdbyname = usersCurrent.name;
        } catch (AccountsException e) {
            e.printStackTrace();
        }

        JSONObject jsonObjectlocal = new JSONObject();
        try {

            jsonObjectlocal.put("idMonitoring_data", UUID.randomUUID().toString());
            jsonObjectlocal.put("title", "(" + formatDate.format(new Date()) + ")");
            if(formula != null && !formula.toString().equals("null")){
                jsonObjectlocal.put("estimacion", ESTIMACION);
            }else{
                jsonObjectlocal.put("estimacion", "0");
            }

            jsonObjectlocal.put("UuidRaster", rasterUuid);

            JSONArray positionArray = new JSONArray();
            JSONObject positionObject = new JSONObject();
            positionObject.put("lat", mCoordenadaActual.getLatitud());
            positionObject.put("lng", mCoordenadaActual.getLongitud());
            positionArray.put(positionObject);
            jsonObjectlocal.put("position", positionArray);
            jsonObjectlocal.put("originpoint", "MOBILE");
            jsonObjectlocal.put("FechaAlta", format.format(new Date()));
            jsonObjectlocal.put("iduser", userId);
            jsonObjectlocal.put("idMonitoreo", MONITOREO_ID);
            jsonObjectlocal.put("idProductor", layerProductorId);
            jsonObjectlocal.put("idCampania", layerCampaniaId);
            jsonObjectlocal.put("idCampo", (layerCampoId==0)?layerCampoIdMonitoreo:layerCampoId);
            jsonObjectlocal.put("idLote", lote.getId());
            jsonObjectlocal.put("idCategory", CATEGORY_ID);

            // aqui agregar un jsonArray de puntos
            JSONArray pointsArray = new JSONArray();
            JSONObject pointsObject = new JSONObject();
            pointsObject.put("id", 0);
            pointsObject.put("description", monitoreo.getTitulo());
            pointsObject.put("nameCultivo", monitoreo.getNameCultivo());
            pointsObject.put("fecha", format.format(new Date()));
            pointsObject.put("createdby", userId);
            pointsObject.put("createdby_name", createdbyname);
            pointsObject.put("id_grupo_template_original", 0);
            pointsObject.put("origen", "MOBILE");
            pointsObject.put("formula", formula);
            pointsObject.put("synchronized", false);
            pointsObject.put("titulo", "");
            pointsObject.put("esNuevoMonitoreo", true);
            pointsObject.put("idMonitoreo", MONITOREO_ID);
            pointsObject.put("idProductor", layerProductorId);
            pointsObject.put("idCampania", layerCampaniaId);
            pointsObject.put("idCampo", (layerCampoId==0)?layerCampoIdMonitoreo:layerCampoId);
            pointsObject.put("idLote", lote.getId());
            pointsObject.put("idCategory", CATEGORY_ID);

            JSONObject positionObject2 = new JSONObject();
            positionObject2.put("lat", mCoordenadaActual.getLatitud());
            positionObject2.put("lng", mCoordenadaActual.getLongitud());
            pointsObject.put("position", positionObject2);

            // aqui agregar un jsonArray de variables
            JSONArray variablesArray = new JSONArray();

            Integer contador = 0;
            for (VariablesMonitoreo itemVariable : variablesRequeridas) {
                if (itemVariable.getTipo().equalsIgnoreCase("relaciones") || itemVariable.getTipo().equalsIgnoreCase("sub-variables")) {
                    // NO SE AGREGAN LAS RELACIONES NI LAS SUB-VARIABLES
                } else {
                    JSONObject objectVariable = new JSONObject();
                    objectVariable.put("id", itemVariable.getId());
                    objectVariable.put("name", itemVariable.getName());
                    objectVariable.put("tipo", itemVariable.getTipo());

                    objectVariable.put("allow_multiple", itemVariable.getAllow_multiple());
                    objectVariable.put("min", itemVariable.getMin());
                    objectVariable.put("max", itemVariable.getMax());
                    objectVariable.put("unit_id", itemVariable.getUnit_id());
                    objectVariable.put("unitStr", itemVariable.getUnitStr());

                    objectVariable.put("categoria_id", 0);
                    objectVariable.put("create_at", format.format(new Date()));
                    objectVariable.put("update_at", format.format(new Date()));
                    objectVariable.put("delete_at", "");

                    // aqui agregar un jsonArray de select
                    JSONArray selectArray = new JSONArray();
                    // aqui agregar un jsonArray de values
                    JSONArray valuesArray = new JSONArray();

                    // Variables of categoria_id 1 take lote.getSuperficie() as the value of every
                    // non-empty field, so each lot's copy holds its own surface.
                    if (itemVariable.getCategoria_id() == 1) {
                        String superficie = lote.getSuperficie();
                        for (itemFormuarioN2 item3 : valorItemNivelUno.get(contador).item) {
                            // aqui agregar un jsonArray de values
                            String uuidItem = UUID.randomUUID().toString();
                            for (itemFormuarioN3 item4 : item3.item) {
                                if (!item4.getValor().toString().equals("")) {
                                    // aqui agregar un jsonArray de values
                                    JSONObject valueObject = new JSONObject();
                                    valueObject.put("id", 0);
                                    valueObject.put("variable_value_id", item4.getVariable_value_id());
                                    valueObject.put("value", superficie);
                                    valueObject.put("monitoring_data_values_parent_id", uuidItem);
                                    valueObject.put("val_numeric_order", item4.getVal_numeric_order());

                                    valuesArray.put(valueObject);
                                }
                            }
                        }
                    } else {
                        for (itemFormuarioN2 item3 : valorItemNivelUno.get(contador).item) {
                            String uuidItem = UUID.randomUUID().toString();
                            for (itemFormuarioN3 item4 : item3.item) {
                                if (!item4.getValor().toString().equals("")) {
                                    // aqui agregar un jsonArray de values
                                    JSONObject valueObject = new JSONObject();
                                    valueObject.put("id", 0);
                                    valueObject.put("variable_value_id", item4.getVariable_value_id());
                                    valueObject.put("value", item4.getValor());
                                    valueObject.put("monitoring_data_values_parent_id", uuidItem);
                                    valueObject.put("val_numeric_order", item4.getVal_numeric_order());

                                    valuesArray.put(valueObject);
                                }
                            }
                        }
                    }


                    for (SelectMonitoreo item2 : itemVariable.getListSelectMonitoreo()) {
                        // aqui agregar un jsonArray de values
                        JSONObject selectObject = new JSONObject();
                        selectObject.put("id", item2.getId());
                        selectObject.put("valor", item2.getValor());
                        selectObject.put("group", item2.getGroup());
                        selectArray.put(selectObject);
                    }
                    objectVariable.put("select", selectArray);
                    objectVariable.put("values", valuesArray);
                    variablesArray.put(objectVariable);
                    contador++;
                }
            }
            pointsObject.put("variables", variablesArray);
            pointsArray.put(pointsObject);
            jsonObjectlocal.put("points", pointsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // On failure the transaction is rolled back and the helper closed and set to null
            // here; SavePom sees the null and returns without committing.
            DataMonitoreo monitoreo2 = DataMonitoreo.createJson(jsonObjectlocal, MONITOREO_ID, layerProductorId, layerCampaniaId, (layerCampoId==0)?layerCampoIdMonitoreo:layerCampoId, lote.getId(), CATEGORY_ID,"NUEVO_DISPOSITIVO");
            /**
             * Variables necesarias para insertar en DB
             */
            tdbhelper.insertarDataMonitoreos(monitoreo2);

            /**
             * CURSOR de POINTS
             */
            for (PointsMonitoreo point : monitoreo2.getListPoints()) {
                tdbhelper.insertarPoints(point);
                /**
                 * CURSOR de VARIABLES
                 */
                for (VariablesMonitoreo variable : point.getListVariables()) {
                    tdbhelper.insertarVariables(variable);
                    /**
                     * GUARDO DETALLE DE DATA VARIABLE
                     */
                    if (variable.getListSelectMonitoreo() != null) {
                        for (SelectMonitoreo select : variable.getListSelectMonitoreo()) {
                            tdbhelper.insertarSelect(select);
                            if (select.getListVariablesDinamicasMonitoreo() != null) {
                                for (VariablesDinamicasMonitoreo opcion : select.getListVariablesDinamicasMonitoreo()) {
                                    tdbhelper.insertarVariablesDinamicasMonitoreo(opcion);
                                }
                            }

                        }
                    }
                    /**
                     * GUARDO LOS VALUES PERSONALIZADOS
                     */

                    if (variable.getListValueMonitoreo() != null) {
                        for (ValueMonitoreo valor : variable.getListValueMonitoreo()) {
                            tdbhelper.insertarValue(valor);
                        }
                    }
                }
            }

        } catch (Exception e) {
            /**
             * RETROTRAER SI HA ALGUN ERROR.
             */
            if (tdbhelper != null) {
                tdbhelper.rollback();
            }
            tdbhelper.close();
            tdbhelper = null;
            finish();
            Log.e(TAG, "guardar monitoreo " + e.getLocalizedMessage());
            Toasty.error(POMEditWizardActivityV2.this, "Ha ocurrido un error inesperado guardando el seguimiento. Contactese con el administrador del sistema", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPageTreeChanged() {

        // A new list replaces the old one, so a caller still holding the list from getPages keeps
        // the old sequence.
        mCurrentPageSequence = new ArrayList<Page>();
        mCurrentPageSequence.clear();

        List<Page> names = new ArrayList<>();

        names.clear();
        names.addAll(mWizardModel.getCurrentPageSequence());

        Integer contador = 0;
        for (Page n : names) {
            // Las paginas de campos invisibles no se muestran
            if (n.getTitle().toLowerCase().indexOf("Campo invisible".toLowerCase()) == -1) {
                mCurrentPageSequence.add(n);
            }
            contador++;
        }
        // The cut-off is recomputed before the strip and adapter are refreshed, so getCount
        // already reflects the new sequence.
        recalculateCutOffPage();
        mStepPagerStrip.setPageCount(mCurrentPageSequence.size() + 1); // + 1 = review step
        mPagerAdapter.notifyDataSetChanged();
        updateBottomBar();
    }

    /**
     * On the review page the next button becomes the finish button and the keyboard is hidden; on
     * other pages it reads next or review and is disabled on the cut-off page, a required page not
     * yet completed.
     */
    private void updateBottomBar() {
        int position = mPager.getCurrentItem();
        if (position == mCurrentPageSequence.size()) {
            mNextButton.setText(R.string.finish);
            // Poner color de fondo al boton
            mNextButton.setBackgroundResource(R.drawable.wizard_finish_background);
            mNextButton.setTextAppearance(this, R.style.TextAppearanceFinish);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mPager.getWindowToken(), 0);
        } else {
            mNextButton.setText(
                    mEditingAfterReview ? R.string.review : R.string.next);
            // Poner color de fondo al boton
            mNextButton.setBackgroundResource(R.drawable.selectable_item_background);
            TypedValue v = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.textAppearanceMedium, v, true);
            mNextButton.setTextAppearance(this, v.resourceId);
            mNextButton.setEnabled(position != mPagerAdapter.getCutOffPage());
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            EditText txtNumero = (EditText) mPager.findViewById(R.id.txtValorNumero);
            EditText txtTexto = (EditText) mPager.findViewById(R.id.txtValorTexto);
        }
        mPrevButton.setVisibility(position <= 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration at the end of onCreate; the helper is closed
        // here only if no save closed it already.
        mWizardModel.unregisterListener(this);
        if (tdbhelper != null) {
            tdbhelper.close();
            tdbhelper = null;
        }
    }

    @Override
    public AbstractWizardModel onGetModel() {
        return mWizardModel;
    }

    @Override
    public void onEditScreenAfterReview(String pageKey) {

        // Searches from the end for the page with that key. The consume flag is set before moving
        // the pager, so onPageSelected leaves mEditingAfterReview true and updateBottomBar shows
        // the review label.
        for (int i = mCurrentPageSequence.size() - 1; i >= 0; i--) {
            if (mCurrentPageSequence.get(i).getKey().equals(pageKey)) {

                mConsumePageSelectedEvent = true;

                mEditingAfterReview = true;
                mPager.setCurrentItem(i);
                updateBottomBar();
                break;
            }
        }
    }

    @Override
    public void onPageDataChanged(Page page) {
        // A change on a required page can move the cut-off, so the adapter and bar refresh only
        // when it did. Other pages report modification through
        // POM_INFO_REQ_MODIFICATION_OCCUR_FLAG; once pending changes is true it stays true.
        if (page.isRequired()) {
            if (recalculateCutOffPage()) {
                mPagerAdapter.notifyDataSetChanged();
                updateBottomBar();
            }
        } else {
            String pageKey = page.getData().getString("POM_INFO_REQ_UUID");
            System.out.println("cambio data principal " + pageKey);
            if (!activityHasPendingChanges)
                activityHasPendingChanges = page.getData().getBoolean("POM_INFO_REQ_MODIFICATION_OCCUR_FLAG");

        }
    }

    @Override
    public Page onGetPage(String key) {
        // A page fragment the system restores asks during super.onCreate, before a new process has
        // built the model; it looks again in onCreateView.
        return mWizardModel == null ? null : mWizardModel.findByKey(key);
    }

    /**
     * The cut-off is the first required page not completed, or size() + 1 when there is none. With
     * 3 pages and page 1 incomplete the adapter counts min(2, 4) = 2 pages, so the review is out
     * of reach; with none it counts 4. Returns whether the value changed.
     */
    private boolean recalculateCutOffPage() {
        // Cut off the pager adapter at first required page that isn't completed
        int cutOffPage = mCurrentPageSequence.size() + 1;
        for (int i = 0; i < mCurrentPageSequence.size(); i++) {
            Page page = mCurrentPageSequence.get(i);
            if (page.isRequired() && !page.isCompleted()) {
                cutOffPage = i;
                break;
            }
        }

        if (mPagerAdapter.getCutOffPage() != cutOffPage) {
            mPagerAdapter.setCutOffPage(cutOffPage);
            return true;
        }

        return false;
    }

    /**
     * Pager adapter over mCurrentPageSequence plus one review page at the end, limited to pages up
     * to the cut-off.
     */
    class MyPagerAdapter extends FragmentStatePagerAdapter {
        private int mCutOffPage;
        private Fragment mPrimaryItem;

        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            if (i >= mCurrentPageSequence.size()) {
                return new ReviewFragmentV2();
            }

            return mCurrentPageSequence.get(i).createFragment();
        }

        @Override
        public int getItemPosition(Object object) {
            // notifyDataSetChanged therefore keeps the page on screen and recreates every other
            // fragment from current data.
            if (object == mPrimaryItem) {
                // Re-use the current fragment (its position never changes)
                return POSITION_UNCHANGED;
            }

            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            mPrimaryItem = (Fragment) object;
        }

        @Override
        public int getCount() {
            if (mCurrentPageSequence == null) {
                return 0;
            }
            // mCutOffPage starts at 0, so before the first recalculation only page 0 is reachable.
            return Math.min(mCutOffPage + 1, mCurrentPageSequence.size() + 1);
        }

        void setCutOffPage(int cutOffPage) {
            // A negative cut-off means none: Integer.MAX_VALUE lets getCount fall to size() + 1.
            if (cutOffPage < 0) {
                cutOffPage = Integer.MAX_VALUE;
            }
            mCutOffPage = cutOffPage;
        }

        int getCutOffPage() {
            return mCutOffPage;
        }
    }

    /**
     * Negative button of the missing-GPS dialog: it does nothing, so the dialog closes and nothing
     * is saved.
     */
    private static class MyOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Inclusive range with bounds in either order: isInRange(10, 2, 5) and isInRange(2, 10, 5) are
     * true, isInRange(2, 10, 11) is false.
     */
    private boolean isInRange(int a, int b, double c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
