/*
 * Runs a two-phase background sync. First it pushes locally unsynchronized records (points of
 * interest, tracks, attributes, sheets, rainfall, monitoring templates and monitoring points) to
 * the server through HttpUtils and marks the uuids the server reports as successful. Then it pulls
 * layer types from the server and loads JSON files already extracted into an external ".syncZip"
 * folder, walking productor, campo and lote, with one JSON file per lote. The upload helpers each
 * open and close their own PumaTransactionHelper, while the download path shares the tdbhelper
 * field, which doInBackground creates after the upload and closes in its finally. Most failures
 * are caught and logged step by step so later steps still run; a failed monitoring upload or an
 * exception reaching doInBackground makes the task return null, which onPostExecute reports as an
 * error.
 */
package com.selnorio.android.puma.sync.tasks;

import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;
import android.util.Log;

import com.selnorio.android.puma.PumaApp;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.activity.ZipSyncFragment;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.Atributo;
import com.selnorio.android.puma.model.Campania;
import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.DataMonitoreo;
import com.selnorio.android.puma.model.GrupoInformacionRequerida;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.LayerType;
import com.selnorio.android.puma.model.Lote;
import com.selnorio.android.puma.model.MonitoreosV2;
import com.selnorio.android.puma.model.POMInfoReq;
import com.selnorio.android.puma.model.POMInfoReqSelectOption;
import com.selnorio.android.puma.model.POMInfoReqVinculatedSelectOption;
import com.selnorio.android.puma.model.PointsMonitoreo;
import com.selnorio.android.puma.model.Precipitacion;
import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.puma.model.PuntoInteres;
import com.selnorio.android.puma.model.PuntoMonitoreo;
import com.selnorio.android.puma.model.PuntoMonitoreoExtended;
import com.selnorio.android.puma.model.RequiredInfoPOITemplate;
import com.selnorio.android.puma.model.SelectMonitoreo;
import com.selnorio.android.puma.model.Sheets;
import com.selnorio.android.puma.model.TemplateCatDeMonitoreo;
import com.selnorio.android.puma.model.Track;
import com.selnorio.android.puma.model.ValueMonitoreo;
import com.selnorio.android.puma.model.VariablesDinamicasMonitoreo;
import com.selnorio.android.puma.model.VariablesMonitoreo;
import com.selnorio.android.servicios.net.HttpUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask with no input parameters. Progress and the final result are both maps from a counter
 * name (PRODUCTORES, CAMPOS, LOTES, MONITOREOS, IMAGENES) to a count. The result is null when the
 * sync is treated as failed.
 */
public class ZipSyncronizationFragmentAsyncTask extends AsyncTask<Void, HashMap<String, Integer>, HashMap<String, Integer>> {
    private static final String TAG = "puma.ZipSyncAsyncTask";
    /**
     * Held weakly so the task does not keep the Context alive. Every database helper, preference,
     * file-path and HttpUtils call goes through parent.get(), which yields null once the Context
     * has been collected.
     */
    private final WeakReference<Context> parent;
    private final int userId;
    private final String loginId;
    private final String authToken;
    private final String dataZipName;
    private final String localDataFolder;
    private int contadorPeticiones = 0;
    private final String localImagesFolder;
    /**
     * Receiver for lifecycle events. It may be null or replaced at any time through
     * attachCallback, so every hook checks it before use.
     */
    private ZipSyncFragment.ZipSyncTaskCallbacks mCallbacks;
    /**
     * Counters shared by the download helpers. Each publishProgress call sends a fresh copy of
     * this map, so the UI thread never reads the instance that keeps changing in the background.
     */
    private HashMap<String, Integer> dataCounters;
    /**
     * Helper shared by the download methods. It is created in doInBackground only after the upload
     * finishes, and it is closed in that method's finally block.
     */
    private PumaTransactionHelper tdbhelper;
    /**
     * When true, UploadLocalDataToWeb skips pushing monitoring templates; all other uploads still
     * run.
     */
    private boolean segundaLlamada;
    /**
     * Set by either monitoring-upload catch. doInBackground checks it to return null even when the
     * download succeeded.
     */
    private boolean monitoreosUploadFailed;

    // Constructor
    public ZipSyncronizationFragmentAsyncTask(Context parent,
                                              int userId,
                                              String loginId,
                                              String authToken,
                                              String dataZipName,
                                              String localDataFolder,
                                              String localImagesFolder,
                                              ZipSyncFragment.ZipSyncTaskCallbacks mCallbacks,
                                              boolean segundaLlamada) {
        // Only the Context is wrapped in a WeakReference; the credentials, folder names and
        // callback are kept as strong references for the task's lifetime.
        this.parent = new WeakReference<Context>(parent);
        this.mCallbacks = mCallbacks;
        this.userId = userId;
        this.loginId = loginId;
        this.authToken = authToken;
        this.dataZipName = dataZipName;
        this.localDataFolder = localDataFolder;
        this.localImagesFolder = localImagesFolder;
        this.segundaLlamada = segundaLlamada;
    }

    /**
     * Runs on the UI thread before doInBackground and only forwards the event to the callback, if
     * one is attached.
     */
    @Override
    protected void onPreExecute() {
        if (mCallbacks != null) {
            mCallbacks.onPreExecute();
        }
    }

    @Override
    protected HashMap<String, Integer> doInBackground(Void... voids) {
        try {
            // A new map is created on every run before any helper calls put on it. The download
            // loop later resets IMAGENES, LOTES and MONITOREOS to 0 and adds PRODUCTORES and
            // CAMPOS as it goes.
            dataCounters = new HashMap<String, Integer>();
            // Upload runs first and opens its own helper instances, so the shared tdbhelper is
            // created only after all pushes and local "synchronized" marks are done.
            UploadLocalDataToWeb();

            tdbhelper = new PumaTransactionHelper(parent.get());
            DownloadWebDataToLocal();

            // A failed monitoring upload turns an otherwise complete run into a null result, which
            // sends onPostExecute down the onSyncError path.
            return monitoreosUploadFailed ? null : dataCounters;

        } catch (SQLException e) {
            Log.e(TAG, "Sync-Update (1.1) // " + e.toString());
            // Records the failure in preferences, sends the exception to the server log, and
            // returns null so the callback receives onSyncError.
            PumaPreferences.getInstance().setLastSyncFailed(parent.get(), true);
            HttpUtils.PushLog(parent.get(), loginId, authToken, e);
            e.printStackTrace();
            return null;

        } catch (Exception e) {
            Log.e(TAG, "Sync-Update (1.3) // " + e.toString());
            PumaPreferences.getInstance().setLastSyncFailed(parent.get(), true);
            HttpUtils.PushLog(parent.get(), loginId, authToken, e);
            e.printStackTrace();
            return null;
        } finally {
            if (tdbhelper != null) {
                tdbhelper.close();
            }
        }
    }

    private void DownloadWebDataToLocal() {
        // doInBackground already sets the field, so this branch runs only if the method is reached
        // with tdbhelper still null.
        if (tdbhelper == null) {
            tdbhelper = new PumaTransactionHelper(parent.get());
        }
        System.out.println("bajar informacion");

        //Descarga información general
        try {
            // The server calls need the account name for this loginId. If no account is found, the
            // exception skips the layer-type update but not the file load that follows.
            String account_id = PumaApp.getInstance().findAccountById(loginId).name;

            // The outer try handles a failed network fetch; the inner try keeps a database failure
            // separate so it rolls back only the layer-type transaction.
            ArrayList<LayerType> tiposCapas = HttpUtils.getLayerTypes(parent.get(), account_id, authToken);
            try {

                // All layer types are upserted in one transaction, so a failure on any one of them
                // rolls back the whole batch.
                tdbhelper.beginTransaction();
                for (LayerType tipoCapa : tiposCapas) {
                    tdbhelper.actualizarTipoCapa(tipoCapa);
                }
                tdbhelper.commit();
                tdbhelper.endTransaction();

            } catch (Exception e) {
                if (tdbhelper != null)
                    tdbhelper.rollback();
                Log.e(TAG, "actualizarTipoCapa " + e.getLocalizedMessage());
            }
        } catch (Exception e) {
            Log.e(TAG, "getLayerTypes " + e.getLocalizedMessage());
        }


        //Cargar data de Json desde directorio externo...
        long startTime = System.nanoTime();
        // The local load runs only when an images folder name was given; the files themselves are
        // read from localDataFolder under getExternalFilesDir(null).
        if (localImagesFolder != null && !localImagesFolder.equals("")) {
            try {
                long startTime1 = System.nanoTime();

                // The user JSON sits next to the archive with the suffix swapped, e.g. dataZipName
                // "abc_data.tar.gz" gives "abc_user_data.json" inside .syncZip/<localDataFolder>/.
                String auxName = parent.get().getExternalFilesDir(null) + "/.syncZip/" + localDataFolder + "/" + dataZipName.replace("_data.tar.gz", "_user_data.json");
                Log.d("JSON GENERATED", "JSON GENERATED" + auxName);
                // loadJSONFromAsset returns null on any read or parse error. A null here makes the
                // toString and getJSONArray calls below throw, which ends the local load through
                // the catch at the bottom of this block.
                JSONObject jsonDOM = loadJSONFromAsset(auxName);

                BufferedWriter writer = null;
                try {
                    // Writes a copy of the parsed JSON to the app's private files folder. A failure here
                    // is only logged and does not stop the sync.
                    File sdCard = parent.get().getFilesDir();
                    // Writes to getFilesDir() under a fixed name, so each sync overwrites the
                    // previous copy.
                    File file = new File(sdCard, "/Zipjson2.json");
                    writer = new BufferedWriter(new FileWriter(file));
                    writer.write(jsonDOM.toString());
                    Log.d("JSON GENERATED", "JSON GENERATED" + file.getAbsolutePath());
                } catch (Exception e) {
                    Log.d("JSON GENERATED E", e.toString());
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (Exception e) {
                            Log.d("JSON GENERATED E", e.toString());
                        }
                    }
                }
                // Throws JSONException if the Productores key is absent. That skips everything
                // below, and no counters are published.
                ArrayList<Productor> productores = Productor.createListFromJson(jsonDOM.getJSONArray("Productores"));

                long endTime = System.nanoTime();
                // Elapsed nanoseconds divided by 1e9 gives seconds, e.g. 2,500,000,000 ns logs
                // 2.5.
                double duration = (endTime - startTime1);  //divide by 1000000 to get milliseconds.
                duration = duration / 1000000000;
                Log.d("TIME-TO-PROCESS", "PARSE JSON - READ FROM EST. DIRECTORY METHOD " + duration);

                // An empty list skips every database update below, including the precipitation
                // replacement.
                if (productores != null) {
                    // Guardar la informacion en la base de datos
                    if (productores.size() > 0) {
                        //Actualizar datos de Productores Asociados al User

                        try {
                            // Replaces the set of productores linked to userId in its own
                            // transaction; a failure here does not stop the template update that
                            // follows.
                            tdbhelper.beginTransaction();

                            tdbhelper.actualizarProductoresAsociadosUsuario(userId, productores);

                            tdbhelper.commit();
                            tdbhelper.endTransaction();

                        } catch (Exception e) {
                            if (tdbhelper != null) {
                                tdbhelper.rollback();
                            }
                            Log.e(TAG, "actualizarProductoresAsociadosUsuario " + e.getLocalizedMessage());
                        }


                        //Actualizar datos de Grupos Informcion Requerida
                        try {
                            // A single transaction covers the template refresh for every
                            // productor. Any uncaught exception rolls back all of them, not just
                            // the one that failed.
                            tdbhelper.beginTransaction();
                            int currentProductorId = 0;

                            for (Productor currentProd : productores) {
                                currentProductorId = currentProd.getId();
                                System.out.println("currentProductorId " + currentProductorId);
                                // Written once per loop pass, so after the loop the preference
                                // holds the id of the last productor in the list.
                                PumaPreferences.setLastProductorId(parent.get(), currentProductorId);

                                // The previous template ids must be read before the associations
                                // are deleted on the next line. They are used after the grupo loop
                                // to find templates this productor no longer has.
                                ArrayList<Integer> plantillasPreviasIds = tdbhelper.buscarGrupoInformacionRequeridaPorProductor(currentProd.getId());
                                //Eliminar todas las asociacion de GruposInformacionRequerida a partir del ProductorID
                                tdbhelper.eliminarAsociacionGrupoInformacionRequeridaPorProductor(currentProd.getId());

                                if (currentProd.getMonitoreosAsociados() != null) {
                                    for (GrupoInformacionRequerida grupoInfo : currentProd.getMonitoreosAsociados()) {

                                        // Upserts the grupo first; the productor association and
                                        // the template links below refer to its id.
                                        tdbhelper.actualizarGrupoInformacionRequerida(grupoInfo);

                                        //Crear asociacion entre el productor y el grupo requerido POM
                                        tdbhelper.insertarAsociacionGrupoInformacionRequeridaPorProductor(grupoInfo.getId(), currentProd.getId());

                                        if (grupoInfo.getInfoReqAsignada() != null) {
                                            // Clears the grupo's template links before re-adding
                                            // one link per entry in getInfoReqAsignada, so links
                                            // absent from the new list disappear.
                                            tdbhelper.eliminarAsociacionPOITemplateConGrupo(grupoInfo.getId());

                                            // Collects the ids of every template in this grupo.
                                            // Each deleteInfoReqVinculatedSelOptions call receives
                                            // the full list, not just its own id.
                                            List<Integer> infoReqIdsCurrentlyValidated = new ArrayList<Integer>(grupoInfo.getInfoReqAsignada().size());

                                            for (RequiredInfoPOITemplate tmp : grupoInfo.getInfoReqAsignada()) {
                                                infoReqIdsCurrentlyValidated.add(tmp.getId());
                                            }

                                            //Eliminar todas las opciones asociadas a partir del infoReqTemplateId
                                            for (RequiredInfoPOITemplate infoReq : grupoInfo.getInfoReqAsignada()) {
                                                // All vinculated-option deletes run before any
                                                // template is upserted in the next loop.
                                                tdbhelper.deleteInfoReqVinculatedSelOptions(infoReq, infoReqIdsCurrentlyValidated);
                                            }

                                            for (RequiredInfoPOITemplate infoReq : grupoInfo.getInfoReqAsignada()) {
                                                // The link stores the template's formula flag and
                                                // display order for this grupo, as sent in the JSON.
                                                tdbhelper.actualizarRequiredInfoPOITemplate(infoReq);
                                                tdbhelper.asociarRequiredInfoPOITemplateConGrupo(infoReq.getId(), grupoInfo.getId(), infoReq.isUsedInFormulas(), infoReq.getOrder());
                                                // A failure while refreshing one template's options
                                                // is logged and the loop moves on; the template row
                                                // and its link written above stay in the
                                                // transaction.
                                                try {

                                                    if (infoReq.getSelectOptionValues() != null) {
                                                        //Eliminar todas las opciones asociadas a partir del infoReqTemplateId
                                                        tdbhelper.deleteInfoReqSelOptionsValues(infoReq.getId());

                                                        //Actualizar el esquema de Select Options para cada plantilla
                                                        for (POMInfoReqSelectOption selItem : infoReq.getSelectOptionValues()) {
                                                            tdbhelper.actualizarPomInfoReqSelOption(selItem);
                                                        }
                                                    }
                                                    if (infoReq.getVinculatedSelectOptions() != null) {
                                                        for (POMInfoReqVinculatedSelectOption selItem : infoReq.getVinculatedSelectOptions()) {
                                                            tdbhelper.actualizarPomInfoReqVinculatedSelOption(selItem);
                                                        }
                                                    }

                                                } catch (Exception e) {
                                                    Log.e(TAG, " Palntilla sin selection options " + e.getLocalizedMessage());
                                                }
                                            }
                                        }
                                        //Actulizar el template de Estimacion de Rendimiento (si corresponde)
                                        if (grupoInfo.getEstimacionRindeTemplate() != null) {
                                            // Runs only when the grupo carries a yield-estimation
                                            // template.
                                            tdbhelper.actualizarEstimacionRindeTemplate(grupoInfo.getEstimacionRindeTemplate());
                                        }

                                        // These are the stored POMs that use this template; each
                                        // one has its required-info entries rebuilt from the
                                        // current template list.
                                        ArrayList<PuntoMonitoreo> pomsDirigidos = tdbhelper.buscarPomsDirigidosXPlantilla(grupoInfo.getId());

                                        if (pomsDirigidos != null && pomsDirigidos.size() > 0) {
                                            // For each such POM, the old entries are deleted by
                                            // parent uuid, then one new entry per template item is
                                            // appended to the POM's in-memory list and saved
                                            // together with the POM.
                                            for (PuntoMonitoreo p : pomsDirigidos) {
                                                //Borrado dela informacion requerida asociada a cada POMDIRIGIDO
                                                tdbhelper.deleteInfoReqByUuidPadre(p.getUuid());

                                                if (grupoInfo.getInfoReqAsignada() != null) {
                                                    for (RequiredInfoPOITemplate infoReq : grupoInfo.getInfoReqAsignada()) {


                                                        // Each new entry gets a random uuid and copies its
                                                        // title, type, template id and order from the
                                                        // template item, so two syncs never produce the same
                                                        // entry uuids.
                                                        POMInfoReq infoReqEntry = new POMInfoReq();
                                                        infoReqEntry.setUuid(UUID.randomUUID().toString());
                                                        infoReqEntry.setTitle(infoReq.getDescription());
                                                        infoReqEntry.setTipo(infoReq.getType());
                                                        infoReqEntry.setUuidPuntoPadre(p.getUuid());
                                                        infoReqEntry.setIdRequiredInfoTemplate(infoReq.getId());
                                                        infoReqEntry.setOrder(infoReq.getOrder());
                                                        // New entries start in state NUEVO_DISPOSITIVO.
                                                        // cargarPuntosDeMonitoreo and
                                                        // crearInfoReqPorPlantilla set the same state on the
                                                        // entries they create.
                                                        infoReqEntry.setEstado("NUEVO_DISPOSITIVO");
                                                        p.getInformacion_Requerida().add(infoReqEntry);

                                                    }
                                                }
                                                // Saves the POM together with the entries just
                                                // appended to getInformacion_Requerida.
                                                tdbhelper.actualizarSyncPom(p);
                                            }
                                        }
                                    }
                                }

                                //Aca se borran los POMs dirigidos que ya no se deberian ver mas,
                                //porque la campania no pertenece a la lista de Monitoreos asociados del Productor
                                if (plantillasPreviasIds != null && plantillasPreviasIds.size() > 0) {
                                    // A previous template id absent from the new grupo ids has its
                                    // surveyed POMs marked ELIMINADO_PLATAFORMA. For example,
                                    // previous ids [4, 7] and new grupos [4, 9] leave only id 7 to
                                    // process.
                                    for (Integer tpiOld : plantillasPreviasIds) {
                                        // Sin monitoreos asociados no se evalua la plantilla previa
                                        if (currentProd.getMonitoreosAsociados() == null) {
                                            continue;
                                        }
                                        boolean isPartOfNewList = false;

                                        for (GrupoInformacionRequerida grirNew : currentProd.getMonitoreosAsociados()) {
                                            // getId() is compared with the boxed previous id,
                                            // which is unboxed for the comparison.
                                            if (grirNew.getId() == tpiOld) {
                                                isPartOfNewList = true;
                                                break;
                                            }
                                        }
                                        if (!isPartOfNewList) {
                                            // Only surveyed POMs are looked up here; directed POMs
                                            // of a removed template are left unchanged by this
                                            // step.
                                            ArrayList<PuntoMonitoreo> pomsPreviosRelevados = tdbhelper.buscarPomsRelevadosXPlantilla(tpiOld);
                                            if (pomsPreviosRelevados != null && pomsPreviosRelevados.size() > 0) {
                                                for (PuntoMonitoreo pom : pomsPreviosRelevados) {
                                                    pom.setEstado("ELIMINADO_PLATAFORMA");
                                                    tdbhelper.actualizarPom(pom);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Commits all productores' template changes together after the last
                            // productor is processed.
                            tdbhelper.commit();
                            tdbhelper.endTransaction();

                        } catch (Exception e) {
                            if (tdbhelper != null) {
                                tdbhelper.rollback();
                            }
                            Log.e(TAG, "Actualizando informacion de Plantillas de Monitoreos " + e.getLocalizedMessage());
                            // Unlike the other download blocks, a template failure is also sent to
                            // the server log.
                            HttpUtils.PushLog(parent.get(), loginId, authToken, e);
                        }


                        // Almacenar la informacion en la base de datos del device
                        try {
                            // Precipitations are replaced as a whole: every stored row is deleted,
                            // then each productor's list is inserted in the same transaction.
                            tdbhelper.beginTransaction();

                            //Primero eliminamos todas las precipitaciones previas
                            tdbhelper.eliminarPrecipitaciones();

                            //Productos que venian en la respuesta del SyncData
                            for (Productor prod : productores) {
                                // cargarPrecipitaciones catches its own insert errors, so one bad
                                // record is logged and skipped without rolling back the rest of
                                // the replacement.
                                for (Precipitacion precip : prod.getPrecipitaciones()) {
                                    cargarPrecipitaciones(precip);
                                }
                            }

                            tdbhelper.commit();
                            tdbhelper.endTransaction();

                        } catch (Exception e) {
                            if (tdbhelper != null) {
                                tdbhelper.rollback();
                            }
                            Log.e(TAG, "Actualizando informacion en device " + e.getLocalizedMessage());
                        }

                        // Running totals across all productores. Their values are copied into
                        // dataCounters and published as the loops advance.
                        int LOTESCONT = 0;
                        int MONITOREOSCONT = 0;
                        int PRODUCTORESCONT = 0;
                        int CAMPOCONT = 0;

                        try {
                            // Counters the UI displays start at 0 before the first productor is
                            // processed. PRODUCTORES and CAMPOS are added when first reached.
                            dataCounters.put("IMAGENES", 0);
                            dataCounters.put("LOTES", 0);
                            dataCounters.put("MONITOREOS", 0);


                            for (Productor prod : productores) {
                                try {
                                    // Each productor opens its own transaction;
                                    // cargarProductorCampos writes into it.
                                    tdbhelper.beginTransaction();
                                    PRODUCTORESCONT += 1;
                                    dataCounters.put("PRODUCTORES", PRODUCTORESCONT);
                                    // A new map is published each time so the UI receives a
                                    // snapshot rather than the live map.
                                    publishProgress(new HashMap<String, Integer>(dataCounters));

                                    if (prod.getCampos() != null) {
                                        // Upserts the productor and its campos and removes stale
                                        // campos, then commits before the lotes loop, because each
                                        // lote below opens its own transaction.
                                        cargarProductorCampos(prod); //no se cuentan
                                        tdbhelper.commit();
                                        tdbhelper.endTransaction();

                                        for (Campo camp : prod.getCampos()) {
                                            CAMPOCONT += 1;
                                            dataCounters.put("CAMPOS", CAMPOCONT); //no se muestran del contador
                                            // CAMPOS is published with the other counters even
                                            // though the inline note says it is not displayed.
                                            publishProgress(new HashMap<String, Integer>(dataCounters));

                                            if (camp.getLotes() != null) {

                                                //Recorrer cada uuid de lote y leer el archivo JSON por separado
                                                for (Lote currentLote : camp.getLotes()) {
                                                    try {
                                                        // One transaction per lote, so a failure in one lote
                                                        // rolls back only that lote and the loop moves on to
                                                        // the next.
                                                        tdbhelper.beginTransaction();
                                                        LOTESCONT += 1;
                                                        dataCounters.put("LOTES", LOTESCONT);
                                                        publishProgress(new HashMap<String, Integer>(dataCounters));
                                                        // The next statement reads <lote
                                                        // uuid>_lote_data.json from the same extracted
                                                        // folder. The campo's lote entry only supplies the
                                                        // uuid; all data comes from that file.
                                                        long auxStartTime = System.nanoTime();

                                                        //POR CADA LOTE DEBERIA SER UN JSON SEPARADO
                                                        Lote newlote = Lote.createFromJson(loadJSONFromAsset(parent.get().getExternalFilesDir(null) + "/.syncZip/" + localDataFolder + "/" + currentLote.getUuid() + "_lote_data.json"));

                                                        long auxEndTime = System.nanoTime();
                                                        double auxDuration = (auxEndTime - auxStartTime);  //divide by 1000000 to get milliseconds.
                                                        auxDuration = auxDuration / 1000000000;

                                                        Log.d("TIME-TO-PROCESS", "LEER JSON LOTE " + auxDuration);
                                                        auxStartTime = System.nanoTime();

                                                        // MONITOREOS counts points of interest and
                                                        // monitoring points together; for example, a lote
                                                        // with 3 POIs and 5 POMs adds 8.
                                                        if (newlote.getPuntosDeInteres() != null) {
                                                            MONITOREOSCONT += newlote.getPuntosDeInteres().size();
                                                        }
                                                        if (newlote.getPuntosDeMonitoreo() != null) {
                                                            MONITOREOSCONT += newlote.getPuntosDeMonitoreo().size();
                                                        }

                                                        // Writes the lote, its points, monitoring templates
                                                        // and layers. Each part logs its own errors, so this
                                                        // call rarely reaches the catch below.
                                                        cargarLote(newlote);

                                                        dataCounters.put("MONITOREOS", MONITOREOSCONT);
                                                        publishProgress(new HashMap<String, Integer>(dataCounters));


                                                        auxEndTime = System.nanoTime();
                                                        auxDuration = (auxEndTime - auxStartTime);  //divide by 1000000 to get milliseconds.
                                                        auxDuration = auxDuration / 1000000000;
                                                        Log.d("TIME-TO-PROCESS", "CARGAR LOTE " + auxDuration);


                                                        // Hacer el commit despues de que este cargado el lote completo. El siguiente lote es otra operacion de BD
                                                        tdbhelper.commit();
                                                        // The lote's data is committed before the campanias
                                                        // are written, so a campania failure does not undo
                                                        // the lote.
                                                        tdbhelper.endTransaction();
                                                        auxStartTime = System.nanoTime();

                                                        if (newlote.getCampanias() != null) {
                                                            // All campanias of the lote share one transaction.
                                                            // Each campania is upserted, then its attributes,
                                                            // sheets, template sheets and ambientes are deleted
                                                            // and reinserted.
                                                            tdbhelper.beginTransaction();

                                                            for (Campania campania : newlote.getCampanias()) {

                                                                tdbhelper.actualizarCampania(campania);
                                                                // Attributes are deleted even when the new list is
                                                                // empty, so a campania sent without attributes ends
                                                                // with none stored.
                                                                tdbhelper.borrarAtributos(campania);

                                                                if (campania.getAtributos().size() != 0) {
                                                                    // Passes the list size, the list and a starting
                                                                    // index of 0.
                                                                    tdbhelper.actualizarAtributos(campania.getAtributos().size(), campania.getAtributos(), 0);
                                                                    Log.d("TIME-TO-PROCESS-ATTR", "ATTR " + campania.getAtributos().size());
                                                                }

                                                                // Sheets follow the same delete-then-insert pattern;
                                                                // an empty list leaves no sheets for the campania.
                                                                tdbhelper.borrarSheets(campania);

                                                                if (campania.getSheets().size() != 0) {
                                                                    tdbhelper.insertarSheets(campania.getSheets());
                                                                }

                                                                tdbhelper.borrarTemplateSheets(campania);

                                                                if (campania.getSheets().size() != 0) {
                                                                    tdbhelper.insertarTemplateSheets(campania.getTemplateSheets());
                                                                }

                                                                // Ambientes are deleted and reinserted only when the
                                                                // new list is non-empty, in the same way as the
                                                                // blocks above.
                                                                tdbhelper.borrarAmbientes(campania);

                                                                if (campania.getAmbientes().size() != 0) {
                                                                    tdbhelper.insertarAmbientes(campania.getAmbientes());
                                                                }
                                                            }

                                                            tdbhelper.commit();
                                                            tdbhelper.endTransaction();
                                                        }

                                                        auxEndTime = System.nanoTime();
                                                        auxDuration = (auxEndTime - auxStartTime);  //divide by 1000000 to get milliseconds.
                                                        auxDuration = auxDuration / 1000000000;
                                                        Log.d("TIME-TO-PROCESS", "LOAD ATTR " + auxDuration);
                                                    } catch (Exception e) {
                                                        // Un lote con error no detiene la carga de los siguientes
                                                        tdbhelper.rollback();
                                                        // The failed lote is rolled back and reported to the
                                                        // server; the loop continues with the next lote of
                                                        // the campo.
                                                        HttpUtils.PushLog(parent.get(), loginId, authToken, e);
                                                    }
                                                }

                                                // After all lotes of the campo are loaded, lotes
                                                // stored locally but missing from the campo's uuid
                                                // list are removed in their own transaction.
                                                tdbhelper.beginTransaction();
                                                eliminarLotesEnDesusoDeCampo(camp);
                                                tdbhelper.commit();
                                                tdbhelper.endTransaction();
                                            }
                                        }
                                    }
                                } finally {
                                    // a productor without campos still holds the transaction opened above
                                    tdbhelper.rollback();
                                    // borramos los campos para liberar memoria
                                    prod.setCampos(null);
                                }
                            }

                        } catch (Exception e) {
                            if (tdbhelper != null) {
                                tdbhelper.rollback();
                            }
                            Log.e(TAG, "Actualizando informacion en device " + e.getLocalizedMessage());
                        }

                    }

                }

                // Measures from startTime, taken after the layer-type update, so the total covers
                // only reading and loading the extracted files.
                endTime = System.nanoTime();
                duration = (endTime - startTime);  //divide by 1000000 to get milliseconds.
                duration = duration / 1000000000;
                Log.d("TIME-TO-PROCESS", "PROCESS ZIP FILES - TOTAL " + duration);

            } catch (Exception e) {
                // Catches any failure in the file load, including a missing or unparsable user
                // JSON. It logs the failure and returns without setting a failure flag.
                Log.e("PROCESS ZIP FILES ", e.getMessage());
            }
        }
    }

    /**
     * Order matters. Stale directed POMs are marked first, while the database still reflects the
     * previous sync. Required-info entries are then prepared on the in-memory POMs, so
     * cargarPuntosDeMonitoreo saves the prepared entries.
     */
    private void cargarLote(Lote loteData) {
        //Busco todos lo pomsDirigidos hasta EL MOMENTO ANTES DE CARGAR EL NUEVO LOTE para ese productorId y CampaniaId
        actualizarPomsDirigidosEliminados(loteData);

        // Required-info entries are prepared only when the lote brings at least one monitoring
        // point.
        if (loteData.getPuntosDeMonitoreo() != null && loteData.getPuntosDeMonitoreo().size() > 0) {
            crearInfoReqPorPlantilla(loteData);
        }

        try {
            // An exception in any of these calls skips the ones after it; most of them already
            // catch and log their own errors.
            tdbhelper.actualizarLote(loteData);
            cargarPuntosDeInteres(loteData);
            cargarPuntosDeMonitoreo(loteData);

            // "tema" must run before "categoria": the "tema" pass clears the lote's stored
            // templates, and the "categoria" pass does not delete anything.
            cargarTemplateCatDeMonitoreo(loteData,"tema");
            cargarTemplateCatDeMonitoreo(loteData,"categoria");
            cargarLayersDeLote(loteData);

        } catch (Exception e) {
            Log.e(TAG, "cargarLote " + e.getLocalizedMessage());
        }
    }

    /**
     * Stamps every layer of the lote with the current local time, saves only its data, and counts
     * one IMAGENES per layer.
     */
    private void cargarLayersDeLote(Lote loteData){
        try{
            // Uses the device's default time zone and locale to produce values such as "2024-01-31
            // 18:05:00".
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if(loteData.getLayers() != null){
                // Stale-layer removal runs only when the lote lists layer uuids; an empty or
                // missing uuid list removes nothing.
                if(loteData.getUuidsLayers()!= null && loteData.getUuidsLayers().size()>0){
                    //Eliminar los layers que ya no estan asociados al lote
                    eliminarCapasEnDesusoDeLote(loteData);
                }
                // Actualizar el tiempo de ultima sincronizacion para que se refresque la info
                // Actualizar info de los layers si correspondiese *WARNING* La logica cambio y ya no hay que borrar la capa en desuso
                for(Layer capa : loteData.getLayers()){
                    // Each layer calls new Date() separately, so layers saved in one pass may
                    // differ by a second in their stamp.
                    capa.setLastSyncDateTime(dateFormat.format(new Date()));
                    tdbhelper.actualizarLayerOnlyData(capa);

                    //SUMAR CONTADOR DE IMAGENES - related to Layers
                    dataCounters.put("IMAGENES", dataCounters.get("IMAGENES") + 1);
                    // IMAGENES counts layers, not image files; a lote with 4 layers adds 4.
                    publishProgress(new HashMap<String, Integer>(dataCounters));
                }
            }
        } catch (Exception e){
            Log.e(TAG, "cargarLayersDeLote " + e.getLocalizedMessage());
        }
    }

    /**
     * Removes layers stored for this productor, campo and lote whose uuid is not in the lote's
     * current layer uuid list.
     */
    private void eliminarCapasEnDesusoDeLote(Lote loteData){
        try{
            List<String> uuidsLayersFromDb = tdbhelper.buscarLayersUuidsXCampoLote(loteData.getId_productor(),loteData.getId_campo(), loteData.getId());

            if(uuidsLayersFromDb != null){
                for(String uuidLayer : uuidsLayersFromDb){
                    // The check relies on List.contains, so uuids must match exactly, including
                    // case.
                    if(!loteData.getUuidsLayers().contains(uuidLayer)){
                        tdbhelper.eliminarCapaEnDesuso(uuidLayer);
                    }
                }
            }
        } catch (Exception e){
            Log.e(TAG, "eliminarCapasEnDesusoDeLote " + e.getLocalizedMessage());
        }
    }

    /**
     * Removes lotes stored for this productor and campo whose uuid is no longer in the campo's
     * lote list, deleting their layers first.
     */
    private void eliminarLotesEnDesusoDeCampo(Campo camp){
        try{
            // A null result skips the cleanup entirely; an empty list removes nothing.
            List<String> uuidsLotesFromDb = tdbhelper.buscarUuidsLotesXCampoProductor(camp.getId_productor(),camp.getId());

            if(uuidsLotesFromDb != null){
                // This loop only logs the uuids the server sent for this campo.
                for(int i = 0; i < camp.getUuidLotes().size(); i++){
                    Log.d("UIdeLOTECAMPO", camp.getUuidLotes().get(i));
                }
                for(String loteUuid : uuidsLotesFromDb){
                    Log.d("loteUuid", loteUuid);
                    // Layers are deleted before their lote, so no layer row is left pointing at a
                    // removed lote.
                    if(!camp.getUuidLotes().contains(loteUuid)){
                        tdbhelper.eliminarCapasDeLoteEnDesuso(loteUuid);
                        tdbhelper.eliminarLotesEnDesuso(camp.getId_productor(),camp.getId(),loteUuid);
                    }
                }
            }
        } catch (Exception e){
            Log.e(TAG, "eliminarLotesEnDesusoDeCampo " + e.getLocalizedMessage());
        }
    }


    /**
     * Reads the whole file as UTF-8 and parses it as one JSON object. Any I/O or JSON error is
     * logged and yields null, which callers must handle.
     */
    private JSONObject loadJSONFromAsset(String assetPath) {
        JSONObject obj = null;
        try {
            File file = new File(assetPath);
            FileInputStream fis = new FileInputStream(file);
            StringWriter writer = new StringWriter();
            try {
                int size = fis.available();
                // Reads in 4024-char chunks into a StringWriter. The full text is held in memory
                // before parsing, so memory use grows with file size.
                char[] buffer = new char[4024];

                InputStreamReader reader = new InputStreamReader(fis, StandardCharsets.UTF_8);
                int n = 0;
                // read returns -1 at end of stream; n can be less than the buffer length, so only
                // the first n chars are copied.
                while (-1 != (n = reader.read(buffer))) {
                    writer.write(buffer, 0, n);
                }
                // Throws JSONException if the text is not a JSON object. The catch below turns
                // that into a null return.
                obj = new JSONObject(writer.toString());
            } finally {
                // Closing the FileInputStream also releases the reader built on it, since the
                // reader holds no other resource.
                fis.close();
            }
        } catch (Exception ex) {
            Log.e(TAG, "loadJSONFromAsset " + ex.getLocalizedMessage());
        }
        return obj;
    }

    /**
     * Loads either the "tema" or the "categoria" tree of a lote: template, monitoreos, data,
     * points, variables, selects and dynamic variables. Only "tema" deletes existing rows first,
     * and only "categoria" stores values. Any other string leaves dd empty, so nothing is written.
     */
    private void cargarTemplateCatDeMonitoreo(Lote loteData, String tema){
        try
        {
            List<TemplateCatDeMonitoreo> dd = new ArrayList<>();
            // The "tema" pass deletes every stored template for this productor, campo and lote
            // before inserting, even when the lote sends none.
            if(tema.toString().equals("tema")){
                tdbhelper.borrarTemplateCatDeMonitoreoAll(loteData.getId_productor(),loteData.getId_campo(),loteData.getId());
                if(loteData.getTemplateCatDeMonitoreo() != null){
                    dd.clear();
                    dd.addAll(loteData.getTemplateCatDeMonitoreo());
                }
            } else {
                // The "categoria" pass deletes nothing up front, so it relies on the "tema" pass
                // having run first.
                if(tema.toString().equals("categoria")){
                    if(loteData.getCategoriasDeMonitoreo() != null){
                        dd.clear();
                        dd.addAll(loteData.getCategoriasDeMonitoreo());
                    }
                }
            }

            // Children are written before their parent template, which is inserted at the end of
            // each pass of this loop.
            for(TemplateCatDeMonitoreo tcm : dd){
                for (MonitoreosV2 mv2: tcm.getListMonitoreos()) {

                    if (tema.toString().equals("tema")){
                        // For "tema", every stored template monitoreo with this productor and
                        // monitoreo id is removed before the monitoreo is reinserted.
                        tdbhelper.borrarTemplateMonitoreoAll (loteData.getId_productor(), mv2.getId());
                    }

                    tdbhelper.insertarMonitoreos (mv2, tema);
                    if (mv2.getListData() != null) {
                        for (DataMonitoreo dm: mv2.getListData()) {
                            // Each data row is deleted and then inserted again, so repeated syncs
                            // do not duplicate it.
                            tdbhelper.borrarDataMonitores (dm, tema);
                            tdbhelper.insertarDataMonitoreos (dm, tema);

                            for (PointsMonitoreo pm: dm.getListPoints()) {

                                tdbhelper.insertarPoints (pm, tema);

                                for (VariablesMonitoreo vm: pm.getListVariables()){
                                    tdbhelper.insertarVariables(vm,  tema);

                                    if (vm.getListSelectMonitoreo() != null) {
                                        for (SelectMonitoreo sm: vm.getListSelectMonitoreo()) {
                                            tdbhelper.insertarSelect (sm, tema);

                                            if (sm.getListVariablesDinamicasMonitoreo() != null) {
                                                for (VariablesDinamicasMonitoreo vdm: sm.getListVariablesDinamicasMonitoreo()) {
                                                    tdbhelper.insertarVariablesDinamicasMonitoreo (vdm, tema);
                                                }
                                            }
                                        }
                                    }
                                    // Only "categoria" variables carry stored values; "tema"
                                    // variables never reach insertarValue.
                                    if (tema.toString().equals("categoria")){
                                        if (vm.getListValueMonitoreo() != null) {
                                            for (ValueMonitoreo valueM: vm.getListValueMonitoreo()) {
                                                tdbhelper.insertarValue (valueM);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }

                }

                // The template row is inserted after all its children, once per template.
                tdbhelper.insertarTemplateCatDeMonitoreo(tcm, tema);
            }


        } catch (Exception e){
            Log.e(TAG, "cargarTemplateCatDeMonitoreo " + e.getLocalizedMessage());
        }
    }

    /**
     * Saves each directed POM with its required-info entries, after crearInfoReqPorPlantilla has
     * filled them.
     */
    private void cargarPuntosDeMonitoreo(Lote loteData) {
        try {
            if (loteData.getPuntosDeMonitoreo() != null) {

                for (PuntoMonitoreo Pom : loteData.getPuntosDeMonitoreo()) {
                    // Every POM in the lote file is labelled DIRIGIDO_PLATAFORMA before saving.
                    // actualizarPomsDirigidosEliminados matches on this label in later syncs.
                    Pom.setOrigenPunto("DIRIGIDO_PLATAFORMA");
                    if (Pom.getInformacion_Requerida() != null){
                        for (POMInfoReq infoReq : Pom.getInformacion_Requerida()) {
                            // Each required-info entry is upserted before its options, and its
                            // select options are replaced by template id.
                            tdbhelper.actualizarPomInfoReq(infoReq);
                            if(infoReq.getSelectOptionValues() != null){
                                // Deletes by the entry's template id, so options of every entry
                                // that shares the template are removed before this entry's options
                                // are reinserted.
                                tdbhelper.deleteInfoReqSelOptionsValues(infoReq.getIdRequiredInfoTemplate());
                                for (POMInfoReqSelectOption selItem : infoReq.getSelectOptionValues()){
                                    tdbhelper.actualizarPomInfoReqSelOption(selItem);
                                }
                            }

                            if(infoReq.getVinculatedSelectOptions() != null){
                                for (POMInfoReqVinculatedSelectOption selItem : infoReq.getVinculatedSelectOptions()){
                                    tdbhelper.actualizarPomInfoReqVinculatedSelOption(selItem);
                                }
                            }
                        }
                    }

                    // Saved after its entries, whatever their processing produced.
                    tdbhelper.actualizarPom(Pom);

                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cargarPuntosDeMonitoreo 1 " + e.getLocalizedMessage());
        }
    }

    /**
     * Crea Entradas requeridas para los Poms Dirigidos, en funcion a la Plantilla Asociada (tratando de evitar duplciados)
     * @param loteData
     */
    private void crearInfoReqPorPlantilla(Lote loteData){
        // POMs without a template (id 0) keep whatever required-info list came from the JSON.
        try{
            for (PuntoMonitoreo Pom : loteData.getPuntosDeMonitoreo()) {
                //Verificamos antes si tiene una plantilla asociada y sino buscamos una previamente guardada y la usamos en esta actualizacion
                if (Pom.getIdGrupoTemplate() != 0){
                    // The list is replaced, so any required-info entries in the JSON for a POM
                    // with a template are dropped in favour of stored or newly built ones.
                    Pom.setInformacion_Requerida(new ArrayList<POMInfoReq>()) ;

                    //Buscar si existe in Informaicon cargada previamente en el POM
                    ArrayList<POMInfoReq> informacion_RequeridaPrevia = tdbhelper.buscarPomInfoReqByUuidParentLightWeight(Pom.getUuid());
                    // If the POM already has stored entries, those are reused, keeping their uuids
                    // and any values entered on the device.
                    if(informacion_RequeridaPrevia != null && informacion_RequeridaPrevia.size() > 0){
                        for(POMInfoReq tmp : informacion_RequeridaPrevia){
                            Pom.getInformacion_Requerida().add(tmp);
                        }
                    } else {
                        // With no stored entries, one new entry is built per template item. For
                        // example, a template with 3 items gives the POM 3 entries in state
                        // NUEVO_DISPOSITIVO.
                        ArrayList<RequiredInfoPOITemplate> infoReqs = tdbhelper.buscarRequiredInfoPOITemplateByGrupo(Pom.getIdGrupoTemplate());
                        if (infoReqs!= null) {
                            for (RequiredInfoPOITemplate infoReq : infoReqs) {
                                POMInfoReq infoReqEntry = new POMInfoReq();
                                infoReqEntry.setUuid(UUID.randomUUID().toString());
                                infoReqEntry.setTitle(infoReq.getDescription());
                                infoReqEntry.setTipo(infoReq.getType());
                                infoReqEntry.setUuidPuntoPadre(Pom.getUuid());
                                infoReqEntry.setIdRequiredInfoTemplate(infoReq.getId());
                                infoReqEntry.setOrder(infoReq.getOrder());
                                // The state matches the entries built during the template refresh
                                // in DownloadWebDataToLocal.
                                infoReqEntry.setEstado("NUEVO_DISPOSITIVO");
                                Pom.getInformacion_Requerida().add(infoReqEntry);
                            }
                        }
                    }

                }
            }
        } catch (Exception e){
            Log.e(TAG, "crearInfoReqPorPlantilla " + e.getLocalizedMessage());
        }
    }

    private void cargarPuntosDeInteres(Lote loteData) {
        try {
            if (loteData.getPuntosDeInteres() != null) {
                for (PuntoInteres Poi : loteData.getPuntosDeInteres()) {
                    tdbhelper.actualizarPoi(Poi);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cargarPuntosDeInteres " + e.getLocalizedMessage());
        }
    }

    /**
     * Compares the stored directed POMs of this lote with the incoming list. Missing ones, and
     * surveyed POMs sharing their grouping title, are marked ELIMINADO_PLATAFORMA. The check
     * applies only to the productor's default campaign.
     */
    private void actualizarPomsDirigidosEliminados(Lote loteData){
        try{

            if(loteData.getPuntosDeMonitoreo() != null){
                // coder stays empty, and the method does nothing, when the productor has no stored
                // default campaign.
                String coder = "";
                String camp_param = PumaPreferences.getInstance().getCampaniaDefaultPorProductor(parent.get(), loteData.getId_productor());
                // The campaign id is the third pipe-separated field; "a|b|12" gives coder "12". A
                // value with fewer than three fields throws, and the exception is logged by the
                // outer catch.
                if (camp_param == null || camp_param.isEmpty()) { camp_param = ""; }
                else { coder = camp_param.split("\\|")[2]; }
                if(StringUtils.isNotEmpty(coder)){
                    // A non-numeric field makes Integer.valueOf throw NumberFormatException, which
                    // is caught and logged below.
                    int campId = Integer.valueOf(coder);
                    // Both queries run before any update, so the surveyed list reflects states
                    // from before this call.
                    ArrayList<PuntoMonitoreoExtended> pomsLocalesLote = tdbhelper.buscarPOMsLocalesxLoteExtended(loteData.getId_productor(),loteData.getId_campo(),loteData.getId(),campId);
                    ArrayList<PuntoMonitoreoExtended> pomsRelevadosLote = tdbhelper.buscarPOMsRelevadosxLote(loteData.getId_productor(),loteData.getId_campo(),loteData.getId(),campId);

                    if(pomsLocalesLote != null && pomsLocalesLote.size() > 0){
                        for(PuntoMonitoreoExtended pom : pomsLocalesLote){
                            // Only directed POMs are checked against the lote file; POMs of other
                            // origins are left as they are.
                            if(pom.getOrigenPunto().equals("DIRIGIDO_PLATAFORMA")){

                                boolean foundEntry = false;
                                // Linear search by uuid. With L stored and N incoming POMs the
                                // check costs about L×N comparisons.
                                for (PuntoMonitoreo Pom : loteData.getPuntosDeMonitoreo()) {
                                    if(pom.getUuid().equals(Pom.getUuid())){
                                        foundEntry = true;
                                        break;
                                    }
                                }

                                if(!foundEntry){
                                    //Eliminar los POMS que ya no estan listados
                                    pom.setEstado("ELIMINADO_PLATAFORMA");
                                    // Marks the POM instead of deleting it; the marked object is
                                    // the same one the next loop reads.
                                    tdbhelper.actualizarPom(pom);
                                }
                            }
                        }

                        // Checks the estado of every stored POM, so POMs marked here and POMs
                        // marked in earlier syncs both cascade to surveyed POMs.
                        for(PuntoMonitoreoExtended pl : pomsLocalesLote){
                            //Elimina si hubiere poms relevados asociados a ellos
                            if(pl.getEstado().equals("ELIMINADO_PLATAFORMA") && pomsRelevadosLote != null && pomsRelevadosLote.size() > 0){
                                for(PuntoMonitoreoExtended pr : pomsRelevadosLote){
                                    // Surveyed POMs match by equal grouping title; ones already
                                    // marked are skipped, so each gets at most one update per
                                    // call.
                                    if(pl.getTituloAgrupacion().equals(pr.getTituloAgrupacion()) && !pr.getEstado().equals("ELIMINADO_PLATAFORMA")){
                                        pr.setEstado("ELIMINADO_PLATAFORMA");
                                        tdbhelper.actualizarPom(pr);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            Log.e(TAG, "actualizarPomsDirigidosEliminados " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns 0 for null and otherwise the list size plus one; for example, 3 layer types give 4.
     */
    private int ContarDataTipoCapas(ArrayList<LayerType> tiposCapas) {
        if (tiposCapas == null) {
            return 0;
        } else {
            return 1 + tiposCapas.size();
        }
    }

    /**
     * Errors are logged and swallowed, so the caller's transaction continues with the next
     * precipitation.
     */
    private void cargarPrecipitaciones(Precipitacion precipitacion) {
        try {
            tdbhelper.insertarPrecipitacion(precipitacion);
        }catch (Exception e){
            Log.e(TAG, "cargarPrecipitaciones " + e.getLocalizedMessage());
        }
    }

    /**
     * Upserts the productor and each campo, then removes campos marked stale by the productor's
     * sync time. All of this runs inside the transaction the caller opened.
     */
    private void cargarProductorCampos(Productor prod) {
        try {
            tdbhelper.actualizarProductor(prod);

            // Each campo is looked up before it is updated; only the update affects the stored
            // data.
            for (Campo camp : prod.getCampos()) {
                Campo previousCamp = tdbhelper.buscarCampo(camp.getId_productor(), camp.getId());
                // An exception here skips the remaining campos and the stale-campo cleanup; the
                // error is logged and the caller commits what was written.
                tdbhelper.actualizarCampo(camp);
            }

            //BORRAR TODOS LOS CAMPOS QUE ESTEN EN DESUSO
            tdbhelper.eliminarCamposEnDesUso(prod.getId(), prod.getSynctime());

        } catch (Exception e) {
            Log.e(TAG, "cargarProductorCampos " + e.getLocalizedMessage());
        }
    }

    /**
     * El integrador necesita subir todos los Puntos, monitoreos, atributos, sheets de la ultima carga
     * asociados al user
     */
    private void UploadLocalDataToWeb() {
        System.out.println("subir informacion");


        // This helper only reads the unsynced rows; each sincronizar method opens a separate
        // helper for its writes.
        PumaTransactionHelper localdb = new PumaTransactionHelper(parent.get());
        try {
            try{
                // Each upload type has its own try, so a failure in one type is logged and the
                // next type still runs.
                sincronizarPuntosDeInteres(localdb.buscarPoiLocalesSinSincronizarLightWeight(userId));
            } catch(Exception e) {
                Log.e(TAG, "Ha ocurrido un error subiendo poi locales para userId " + userId + e.getLocalizedMessage());
                HttpUtils.PushLog(parent.get(), loginId, authToken, e);
            }

            try{
                // Only tracks of this userId are read; attributes, sheets, precipitations and
                // monitoreos below are read without a user filter.
                ArrayList<Track> tracksList = localdb.buscarTracksLocalesSinSincronizar(userId);
                sincronizarTracks(tracksList);
            } catch(Exception e) {
                Log.e(TAG, "Ha ocurrido un error subiendo tracksLocales para userId " + userId + e.getLocalizedMessage());
                HttpUtils.PushLog(parent.get(), loginId, authToken, "tracks", e);
            }

            try{
                // All unsynced attributes go to the server in a single request.
                ArrayList<Atributo> atributos = localdb.buscarAtributosSinSincronizar();
                sincronizarAtributos(atributos);
            } catch(Exception e) {
                Log.e(TAG, "Ha ocurrido un error subiendo atributosLocales para userId " + userId + e.getLocalizedMessage());
                HttpUtils.PushLog(parent.get(), loginId, authToken, e);
            }

            try{
                // Sheets are sent in one request; the response is only logged.
                ArrayList<Sheets> sheets = localdb.buscarSheetsSinSincronizar();
                sincronizarSheets(sheets);
            } catch(Exception e) {
                Log.e(TAG, "Ha ocurrido un error subiendo sheets para userId " + userId + e.getLocalizedMessage());
                HttpUtils.PushLog(parent.get(), loginId, authToken, "sheets", e);
            }


            try{
                // If the server reports at least one success, every stored precipitation is marked
                // synchronized.
                ArrayList<Precipitacion> precipitacion = localdb.buscarPrecipitacionesSinSincronizar();
                sincronizarPrecipitaciones(precipitacion);
            } catch(Exception e) {
                Log.e(TAG, "Ha ocurrido un error subiendo precipitacionLocales para userId " + userId + e.getLocalizedMessage());
                HttpUtils.PushLog(parent.get(), loginId, authToken, "precipitaciones", e );
            }

            try{

                // On a second call, monitoring templates are not pushed, and
                // monitoreosUploadFailed can only stay false.
                if (!segundaLlamada){
                    ArrayList<TemplateCatDeMonitoreo> tempCatDeMonito = localdb.buscarMonitoreosSinSincronizar();

                    // This loop only logs the template tree. getListData() is used without a null
                    // check, so a template with a null data list throws into the catch below.
                    for(TemplateCatDeMonitoreo t:tempCatDeMonito) {

                        Log.d(TAG, "templateCatDeMonitoreo getIdCampo" + t.getIdCampo());
                        if (t.getListMonitoreos() != null ) {
                            Log.d(TAG, "templateCatDeMonitoreo getListMonitoreos" + t.getListMonitoreos().size());
                            for (MonitoreosV2 mv2 : t.getListMonitoreos()) {
                                Log.d(TAG, "mv2 " + mv2.getListData().size());
                                for (DataMonitoreo dat : mv2.getListData()) {
                                    Log.d(TAG, dat.getTitle());
                                    Log.d(TAG, "----------------");
                                }

                                Log.d(TAG, "***********");
                            }
                        }
                        Log.d(TAG, "============");
                    }

                    // sincronizarMonitores sets monitoreosUploadFailed itself if the push fails.
                    sincronizarMonitores(tempCatDeMonito);
                }

            } catch(Exception e) {
                Log.e(TAG, "Ha ocurrido un error subiendo monitoreos para userId " + userId + e.getLocalizedMessage());
                HttpUtils.PushLog(parent.get(), loginId, authToken, "monitoreoNuevaData", e );
                // Either a read failure or a logging failure above counts as a failed monitoring
                // upload and makes doInBackground return null.
                monitoreosUploadFailed = true;
            }

            try{

                // POMs are read in light form and pushed one at a time with retries.
                ArrayList<PuntoMonitoreo> PMs = localdb.buscarPomsSinSincronizarLightWeight(userId);
                sincronizarPuntosDeMonitoreo(PMs);


                boolean foundPOMEDP = false;
                ArrayList<PuntoMonitoreo> pomsToUpdate = new ArrayList<>();

                // POMs flagged for yield estimation are collected even if their push failed, and
                // the whole group is sent to the interpolation call.
                if(PMs != null && PMs.size() > 0){
                    for(PuntoMonitoreo pom : PMs){
                        if(pom.isEstimacionDeRendimiento()){
                            pomsToUpdate.add(pom);
                            foundPOMEDP = true;

                        }
                    }

                    if(foundPOMEDP){
                        // Called once per sync, with all flagged POMs in a single list.
                        HttpUtils.CallInterpolation(parent.get(),loginId,authToken,pomsToUpdate);
                    }
                }
            } catch(Exception e) {
                Log.e(TAG, "Ha ocurrido un error subiendo poms locales para userId " + userId + e.getLocalizedMessage());
                HttpUtils.PushLog(parent.get(), loginId, authToken,  e );
            }

        } catch(Exception e) {
            Log.e(TAG, "UploadLocalDataToWeb " + e.getLocalizedMessage());
            HttpUtils.PushLog(parent.get(), loginId, authToken,  e);
        } finally {
            // Closes the read helper whether or not any step threw.
            localdb.close();
        }
    }

    /**
     * Pushes each POI with its image one at a time, retrying each up to four times. Successes are
     * marked inside a single local transaction that is committed after the loop; an empty or null
     * list returns without opening a helper.
     */
    private void sincronizarPuntosDeInteres(ArrayList<PuntoInteres> PIs) {
        PumaTransactionHelper localdb = null;
        if (PIs != null && PIs.size() > 0) {
            try {
                // One transaction covers the marks of every POI. A failure outside the per-POI
                // handlers rolls back all marks, including those of POIs the server already
                // accepted.
                localdb = new PumaTransactionHelper(parent.get());
                localdb.beginTransaction();
                for (PuntoInteres PI : PIs) {
                    try {

                        // The image is stored in chunks and attached to the POI before it is
                        // pushed; a null or empty result sends the POI without image bytes.
                        byte[] imgContenido = localdb.buscarPoiImageInChunks(PI.getUuid());
                        if (imgContenido != null && imgContenido.length > 0)
                            PI.setImageBytes(imgContenido);
                        // The counter is decremented before each attempt. Four failures in a row
                        // exit with success false; success on the second attempt leaves 2 unused.
                        int reintentos = 4;
                        boolean success = false;

                        while (reintentos > 0 && !success) {
                            reintentos--;
                            try {
                                ArrayList<PuntoInteres> tempListPI = new ArrayList<PuntoInteres>();
                                tempListPI.add(PI);
                                // Sends a one-element list, so the response lists at most this
                                // uuid. A response without SyncUuidLists makes the marking step
                                // throw, which counts as a failed attempt.
                                actualizarPoisSincronizados(localdb, HttpUtils.PushPois(parent.get(), loginId, authToken, tempListPI));
                                success = true;

                            } catch (Exception e) {
                                String msgErr = "Ha ocurrido un error sincronizando el punto de interes con uuid: " + PI.getUuid();
                                Log.e(TAG, msgErr + e.getLocalizedMessage());
                                HttpUtils.PushLog(parent.get(), loginId, authToken, msgErr, e);
                            }
                        }


                    } catch (Exception e) {
                        String msgErr = "Ha ocurrido un error sincronizando la imagen del punto de interes con uuid: " + PI.getUuid();
                        Log.e(TAG, msgErr + e.getLocalizedMessage());
                        HttpUtils.PushLog(parent.get(), loginId, authToken, msgErr, e);
                    }
                }

                // Marks become visible only at this commit; an exception before it loses all of
                // them.
                localdb.commit();
            } catch (Exception e) {
                // Rolls back every mark made so far in this call.
                if (localdb != null) {
                    localdb.rollback();
                }

                Log.e(TAG, "sincronizarPuntosDeInteres" + e.getLocalizedMessage());
                HttpUtils.PushLog(parent.get(), loginId, authToken, e);
            } finally {
                if (localdb != null) {
                    localdb.close();
                }
            }
        }
    }

    /**
     * Same pattern as the POI upload: one track per request, up to four attempts each, and a
     * single transaction for all marks, committed after the loop.
     */
    private void sincronizarTracks(ArrayList<Track> tracksList) {
        PumaTransactionHelper localdb = null;
        if (tracksList != null && tracksList.size() > 0) {
            try {
                localdb = new PumaTransactionHelper(parent.get());
                localdb.beginTransaction();


                for (Track track : tracksList) {
                    int reintentos = 4;
                    boolean success = false;
                    while (reintentos > 0 && !success) {
                        reintentos--;
                        try {
                            ArrayList<Track> tempTrack = new ArrayList<Track>();
                            tempTrack.add(track);
                            // Each request carries one track, so only the first uuid in the
                            // success list is marked.
                            actualizarTrackSincronizado(localdb, HttpUtils.PushTracks(parent.get(), loginId, authToken, tempTrack));
                            success = true;
                        } catch (Exception e) {
                            Log.e(TAG, "Ha ocurrido un error sincronizando el track con uuid: " + track.getUuid() + e.getLocalizedMessage());
                            HttpUtils.PushLog(parent.get(), loginId, authToken, e);
                        }
                    }

                }
                // A track whose four attempts all failed is left unmarked.
                localdb.commit();
            } catch (Exception e) {
                if (localdb != null) {
                    localdb.rollback();
                }
                e.printStackTrace();
                Log.e(TAG, "Ha ocurrido un error obteniendo los tracks");
                HttpUtils.PushLog(parent.get(), loginId, authToken, e);
            } finally {
                if (localdb != null) {
                    localdb.close();
                }
            }
        }
    }

    /**
     * Sends all sheets in one request. The transaction is opened before the empty check, so an
     * empty list opens and closes a helper without writing anything.
     */
    private void sincronizarSheets(ArrayList<Sheets> list) {
        PumaTransactionHelper localdb = new PumaTransactionHelper(parent.get());
        localdb.beginTransaction();
        try {


            if (list != null && list.size() > 0) {
                try {

                    if (list != null) {
                        // The JSON built here is only logged; PushSheets receives the Sheets list
                        // itself.
                        JSONArray sheetsJSON = new JSONArray();
                        for(Sheets s:list){
                            sheetsJSON.put(s.toJSON());
                        }
                        Log.i(TAG,sheetsJSON.toString());
                    }

                    // Any network or response error rolls back the transaction and is reported;
                    // there is no retry.
                    Hashtable<String, JSONObject> resultContainer = HttpUtils.PushSheets(parent.get(), loginId, authToken, list);
                    actualizarSheetSincronizados(localdb, resultContainer);
                    localdb.commit();
                } catch (Exception e) {
                    localdb.rollback();
                    Log.e(TAG, "sincronizarSheets " + e.getLocalizedMessage());
                    HttpUtils.PushLog(parent.get(), loginId, authToken, e);
                }
            }
        } finally {
            localdb.close();
        }
    }

    /**
     * All attributes go out in one request with no retry. Only uuids listed under Successfull are
     * marked, inside a transaction that a failure rolls back.
     */
    private void sincronizarAtributos(ArrayList<Atributo> list) {
        PumaTransactionHelper localdb = new PumaTransactionHelper(parent.get());
        localdb.beginTransaction();
        try {


            if (list != null && list.size() > 0) {
                try {
                    // PushAttributes returns a table keyed by section name; the marking step reads
                    // SyncUuidLists from it.
                    Hashtable<String, JSONObject> resultContainer = HttpUtils.PushAttributes(parent.get(), loginId, authToken, list);
                    actualizarAtributosSincronizados(localdb, resultContainer);
                    localdb.commit();
                } catch (Exception e) {

                    localdb.rollback();

                    Log.e(TAG, "sincronizarAtributos " + e.getLocalizedMessage());
                    HttpUtils.PushLog(parent.get(), loginId, authToken, e);
                }
            }
        } finally {
            localdb.close();
        }
    }

    /**
     * Pushes every monitoring template in one request with no retry. A failure rolls back the
     * transaction and sets monitoreosUploadFailed.
     */
    private void sincronizarMonitores(ArrayList<TemplateCatDeMonitoreo> list) {
        PumaTransactionHelper localdb = new PumaTransactionHelper(parent.get());
        localdb.beginTransaction();

        try {

            if (list != null && list.size() > 0) {
                try {

                    // The table returned by PushMonitoreos is passed to
                    // actualizarMonitoreoSincronizados inside the open transaction.
                    Hashtable<String, JSONObject> resultContainer = HttpUtils.PushMonitoreos(parent.get(), loginId, authToken, list);
                    actualizarMonitoreoSincronizados(localdb, resultContainer);
                    localdb.commit();
                } catch (Exception e) {

                    localdb.rollback();
                    // Setting the flag here makes doInBackground return null after the download,
                    // so the callback reports an error.
                    monitoreosUploadFailed = true;

                    Log.e(TAG, "sincronizarMonitoreos " + e.getLocalizedMessage());
                    HttpUtils.PushLog(parent.get(), loginId, authToken, e);
                }
            }
        } finally {
            localdb.close();
        }
    }

    /**
     * One request for all precipitations with no retry. If any success is reported, all stored
     * precipitations are marked at once.
     */
    private void sincronizarPrecipitaciones(ArrayList<Precipitacion> list) {
        PumaTransactionHelper localdb = new PumaTransactionHelper(parent.get());
        localdb.beginTransaction();

        try {

            if (list != null && list.size() > 0) {
                try {

                    // A failure here leaves every precipitation unmarked, because the rollback
                    // below undoes the transaction.
                    Hashtable<String, JSONObject> resultContainer = HttpUtils.PushPrecipitacion(parent.get(), loginId, authToken, list);
                    actualizarPrecipitacionesSincronizados(localdb, resultContainer);
                    localdb.commit();
                } catch (Exception e) {

                    localdb.rollback();

                    Log.e(TAG, "sincronizarPrecipitacion " + e.getLocalizedMessage());
                    HttpUtils.PushLog(parent.get(), loginId, authToken, e);
                }
            }
        } finally {
            localdb.close();
        }
    }

    /**
     * Same per-item pattern as tracks and POIs: each POM is pushed alone, up to four times, and
     * all marks are committed together after the loop.
     */
    private void sincronizarPuntosDeMonitoreo(ArrayList<PuntoMonitoreo> PMs) {
        PumaTransactionHelper localdb = null;
        if (PMs != null && PMs.size() > 0) {
            try {
                localdb = new PumaTransactionHelper(parent.get());
                localdb.beginTransaction();


                for (PuntoMonitoreo PM : PMs) {
                    int reintentos = 4;
                    boolean success = false;
                    while (reintentos > 0 && !success) {
                        reintentos--;
                        try {
                            ArrayList<PuntoMonitoreo> tempPms = new ArrayList<PuntoMonitoreo>();
                            tempPms.add(PM);
                            // The server response for this single POM determines which uuid is
                            // marked.
                            actualizarPomsSincronizados(localdb, HttpUtils.PushPoms(parent.get(), loginId, authToken, tempPms));
                            success = true;
                        } catch (Exception e) {
                            Log.e(TAG, "Ha ocurrido un error sincronizando el punto de monitoreo con uuid: " + PM.getUuid() + e.getLocalizedMessage());
                            HttpUtils.PushLog(parent.get(), loginId, authToken, e);
                        }
                    }
                }
                // POMs that failed all four attempts remain unmarked.
                localdb.commit();
            } catch (Exception e) {
                if (localdb != null) {
                    localdb.rollback();
                }
                e.printStackTrace();
                Log.e(TAG, "Ha ocurrido un error sincronizando los puntos de monitoreo");
                HttpUtils.PushLog(parent.get(), loginId, authToken, e);
            } finally {
                if (localdb != null) {
                    localdb.close();
                }
            }
        }
    }


    /**
     * Reads SyncUuidLists.Successfull from the response and marks each listed POI uuid.
     * Hashtable.get returns null for a missing key, and the getJSONArray call then throws, which
     * the caller treats as a failed attempt.
     */
    private void actualizarPoisSincronizados(PumaTransactionHelper localdb, Hashtable<String, JSONObject> resultContainer) throws JSONException {
        JSONObject respuestaUuids = resultContainer.get("SyncUuidLists");

        JSONArray exitosos = respuestaUuids.getJSONArray("Successfull");

        for (int i = 0; i < exitosos.length(); i++) {
            localdb.marcarPoiSincronizado(exitosos.get(i).toString());
        }
    }

    /**
     * Marks every uuid in Successfull as a synchronized POM; a missing SyncUuidLists entry throws
     * to the retry loop in the caller.
     */
    private void actualizarPomsSincronizados(PumaTransactionHelper localdb, Hashtable<String, JSONObject> resultContainer) throws JSONException {
        JSONObject respuestaUuids = resultContainer.get("SyncUuidLists");

        JSONArray exitosos = respuestaUuids.getJSONArray("Successfull");

        for (int i = 0; i < exitosos.length(); i++) {
            localdb.marcarPomSincronizado(exitosos.get(i).toString());
        }
    }

    /**
     * Only the first successful uuid is used, matching the one-track request made by
     * sincronizarTracks.
     */
    private void actualizarTrackSincronizado(PumaTransactionHelper localdb, Hashtable<String, JSONObject> resultContainer) throws JSONException {
        JSONObject respuestaUuids = resultContainer.get("SyncUuidLists");

        JSONArray exitosos = respuestaUuids.getJSONArray("Successfull");
        if (exitosos.length() > 0) {
            // An empty success list leaves the track unmarked, although the caller still counts
            // the attempt as a success and stops retrying.
            localdb.marcarTrackSincronizado(exitosos.get(0).toString());
        }
    }

    /**
     * Marks each uuid listed as successful; attributes absent from the list stay unsynchronized
     * locally.
     */
    private void actualizarAtributosSincronizados(PumaTransactionHelper localdb, Hashtable<String, JSONObject> resultContainer) throws JSONException {
        JSONObject respuestaUuids = resultContainer.get("SyncUuidLists");

        JSONArray exitosos = respuestaUuids.getJSONArray("Successfull");

        for (int i = 0; i < exitosos.length(); i++) {
            localdb.marcarAtributoSincronizado(exitosos.get(i).toString());
        }


    }

    private void actualizarSheetSincronizados(PumaTransactionHelper localdb, Hashtable<String, JSONObject> resultContainer) throws JSONException {
        JSONObject respuestaUuids = resultContainer.get("SyncUuidLists");
        System.out.println("resultContainer " + respuestaUuids.toString());
    }

    /**
     * The marking call takes no uuids, so a single success marks every stored precipitation.
     */
    private void actualizarPrecipitacionesSincronizados(PumaTransactionHelper localdb, Hashtable<String, JSONObject> resultContainer) throws JSONException {
        JSONObject respuestaUuids = resultContainer.get("SyncUuidLists");

        JSONArray exitosos = respuestaUuids.getJSONArray("Successfull");
        Log.i(TAG, "************* precipitacion " + exitosos);
        if (exitosos.length() > 0) {
            // Runs inside the caller's transaction and takes effect only when
            // sincronizarPrecipitaciones commits.
            localdb.marcarPrecipitacionesSincronizado();
        }
    }

    private void actualizarMonitoreoSincronizados(PumaTransactionHelper localdb, Hashtable<String, JSONObject> resultContainer) throws JSONException {
        JSONObject respuestaUuids = resultContainer.get("SyncUuidLists");

        JSONArray exitosos = respuestaUuids.getJSONArray("Successfull");
        Log.i(TAG, "************* monitoreo " + exitosos);
        exitosos.length();
    }

    /**
     * AsyncTask calls this on the UI thread instead of onPostExecute after the task is cancelled;
     * it only forwards the event.
     */
    @Override
    protected void onCancelled() {
        if (mCallbacks != null) {
            mCallbacks.onCancelled();
        }
    }

    /**
     * Receives the map snapshots sent by publishProgress, on the UI thread, and passes the varargs
     * array through unchanged.
     */
    @Override
    protected void onProgressUpdate(HashMap<String, Integer>... values) {
        if (mCallbacks != null) {
            mCallbacks.onProgressUpdate(values);
        }

    }

    /**
     * On the UI thread, a non-null map means success. Null, from any caught exception or a failed
     * monitoring upload, sends a fixed error message instead.
     */
    @Override
    protected void onPostExecute(HashMap<String, Integer> result) {
        if (mCallbacks != null) {
            if (result != null) {
                mCallbacks.onSyncOk(result);
            } else {
                // The message reaches the callback wrapped in AsyncTaskResult; the original
                // exception was already logged and pushed in doInBackground.
                mCallbacks.onSyncError(new AsyncTaskResult<String>("error cargando datos de sincronizaci\u00f3n en el device"));
            }
        }
    }

    /**
     * Replaces the receiver for all later lifecycle events; passing null makes the task run on
     * without reporting.
     */
    public void attachCallback(ZipSyncFragment.ZipSyncTaskCallbacks callback) {
        this.mCallbacks = callback;
    }
}
