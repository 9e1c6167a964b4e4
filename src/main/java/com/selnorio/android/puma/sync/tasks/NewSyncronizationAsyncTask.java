/*
 * Runs a two-phase sync between the local database and the web service on an AsyncTask worker
 * thread. doInBackground first pushes unsynced PuntoInteres, Track, Atributo and PuntoMonitoreo
 * rows through HttpUtils, and marks each synced using the uuids in the server's
 * "SyncUuidLists"/"Successfull" reply. Unless syncType is SYNC_TYPE_ONLY_LOCAL_DATA, it then
 * downloads layer types and scheme data and writes them through PumaTransactionHelper: productores
 * and their templates, then campos, then each selected Lote with its campañas, points and layer
 * images. Layer images are fetched on a thread pool. The UI hears about all of this only through
 * Message objects sent with publishProgress to the attached TaskSyncCallbacks. Every sender holds
 * lock_attach_callback and drops the message when no callback is attached, and the dialogValue
 * counter is shared between resetProgreso and incrementarProgreso.
 */
package com.selnorio.android.puma.sync.tasks;

import android.accounts.Account;
import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.selnorio.android.R;
import com.selnorio.android.puma.PumaApp;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.Atributo;
import com.selnorio.android.puma.model.Campania;
import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.GrupoInformacionRequerida;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.LayerType;
import com.selnorio.android.puma.model.Lote;
import com.selnorio.android.puma.model.POMInfoReq;
import com.selnorio.android.puma.model.POMInfoReqSelectOption;
import com.selnorio.android.puma.model.POMInfoReqVinculatedSelectOption;
import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.puma.model.PuntoInteres;
import com.selnorio.android.puma.model.PuntoMonitoreo;
import com.selnorio.android.puma.model.PuntoMonitoreoExtended;
import com.selnorio.android.puma.model.RequiredInfoPOITemplate;
import com.selnorio.android.puma.model.Track;
import com.selnorio.android.servicios.net.HttpUtils;
import com.selnorio.android.utils.Download;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes no input parameters and returns no result. Every outcome, progress step and error leaves
 * the task as a Message handed to the callbacks.
 */
public class NewSyncronizationAsyncTask extends AsyncTask<Void, Message, Void> {

    /**
     * Guards mCallbacks between the worker thread, which builds and publishes messages, and the UI
     * thread, which runs onProgressUpdate, onPostExecute, onCancelled and attachCallback.
     */
    private final Object lock_attach_callback = new Object();

    /**
     * Can be null. While it is null, every message helper returns without publishing, so the sync
     * keeps running with no UI feedback.
     */
    private TaskSyncCallbacks mCallbacks;

    /**
     * Used for every database helper, preference read or write, string lookup and the external
     * files directory for the whole run.
     */
    private Context parent;

    /**
     * Sent to FetchAllSchemeData to choose which scheme data the server returns. The productores
     * actually written to the database come from the server reply, not from this list.
     */
    private List<Productor> productores;

    /**
     * Filters the local unsynced POIs, tracks and POMs that are uploaded. It also names the image
     * folder and selects whose productor relation is rewritten.
     */
    private int userId;

    /**
     * Progress counter shared by resetProgreso and incrementarProgreso. Both change it only while
     * a callback is attached, so increments made while detached are not counted.
     */
    private int dialogValue = 0;

    private static final String TAG = "puma.asynctask";

    /**
     * Sent with every HttpUtils call and PushLog. It is also the account id looked up to get the
     * account name used for getLayerTypes.
     */
    private String loginId;

    private String authToken;

    /**
     * Expected to be one of the four constants below. It decides whether the download phase runs,
     * whether every lote is refetched, and which layers get their images downloaded.
     */
    private int syncType;

    /**
     * Upload phase only. doInBackground skips DownloadWebDataToLocal entirely.
     */
    public static final int SYNC_TYPE_ONLY_LOCAL_DATA = 1;

    /**
     * In CargarLayersDeLote, images are downloaded for layers that are new or whose data was just
     * updated.
     */
    public static final int SYNC_TYPE_NORMAL_WITH_IMAGES = 2;

    /**
     * In CargarLayersDeLote, images are downloaded only for layers not yet in the local database.
     * Changed layers get their data updated but keep their stored image.
     */
    public static final int SYNC_TYPE_NORMAL_WITHOUT_IMAGES = 3;

    /**
     * Sends toItems=true to FetchAllSchemeData, refetches every lote regardless of its sync flags,
     * and downloads every layer image.
     */
    public static final int SYNC_TYPE_COMPLETE = 4;

    /**
     * These five selection strings are forwarded unchanged to the server calls.
     * campaniasSeleccionadasUuids and camposSeleccionadosUuids are also searched by substring in
     * loteEnCampaniaSeleccionada and checkIfIsSelectedForSync.
     */
    private String capasShapeSeleccionadas;

    private String capasRasterSeleccionadas;

    private String campaniasSeleccionadasIds;

    private String campaniasSeleccionadasUuids;

    private String camposSeleccionadosUuids;

    /**
     * Set at the start of the download phase. The image download runnables skip their layer when
     * it is null or the folder does not exist.
     */
    private File localImageDestinationFolder;

    public NewSyncronizationAsyncTask(Context context, TaskSyncCallbacks callbacks, List<Productor> productores,
                                      int userId, String loginId, String authToken, int syncType, String capasShapeSeleccionadas, String capasRasterSeleccionadas,
                                      String campaniasSeleccionadasIds, String campaniasSeleccionadasUuids, String camposSeleccionadosUuids) {
        parent = context;
        mCallbacks = callbacks;
        this.userId = userId;
        this.productores = productores;
        this.loginId = loginId;
        this.authToken = authToken;
        this.syncType = syncType;
        this.capasShapeSeleccionadas = capasShapeSeleccionadas;
        this.capasRasterSeleccionadas = capasRasterSeleccionadas;
        this.campaniasSeleccionadasIds = campaniasSeleccionadasIds;
        this.campaniasSeleccionadasUuids = campaniasSeleccionadasUuids;
        this.camposSeleccionadosUuids = camposSeleccionadosUuids;
    }

    /**
     * Runs on the UI thread before doInBackground. It forwards to the callback without taking the
     * lock.
     */
    protected void onPreExecute() {
        if (mCallbacks != null) {
            mCallbacks.onPreExecute();
        }
    }

    /**
     * Runs on the UI thread for each publishProgress call. Every helper publishes exactly one
     * Message per call, so only progress[0] is forwarded.
     */
    @Override
    protected void onProgressUpdate(Message... progress) {
        synchronized (lock_attach_callback) {
            if (mCallbacks != null) {
                mCallbacks.onProgressUpdate(progress[0]);
            }
        }
    }

    /**
     * Upload always runs first, then download unless syncType says local only. The success path
     * returns inside the try. Every failure falls through to the toast below, after the finally
     * has sent its close message.
     */
    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // UploadLocalDataToWeb catches its own exceptions. A failed upload therefore never
            // stops the download phase, and never sets the last-sync-failed flag by itself.
            UploadLocalDataToWeb();

            if (syncType != SYNC_TYPE_ONLY_LOCAL_DATA) {
                DownloadWebDataToLocal();
            }

            //Sync concluded
            mensajeResult(Activity.RESULT_OK);
            Log.i(TAG, "cargar(end)");

            // Cleared only on full success. Every catch branch below sets it to true.
            PumaPreferences.getInstance().setLastSyncFailed(parent, false);

            return null;

        } catch (SQLException e) {

            Log.e(TAG, "Sync-Update (1.1) // " + e.toString());

            PumaPreferences.getInstance().setLastSyncFailed(parent, true);

            HttpUtils.PushLog(parent, loginId, authToken, e);

            actualizarDialogoError(R.string.puma_sync_error_data_1);

            e.printStackTrace();

            errorConexionNuevoLoginEsRequerido();

        } catch (JSONException e) {

            Log.e(TAG, "Sync-Update (1.2) // " + e.toString());

            PumaPreferences.getInstance().setLastSyncFailed(parent, true);

            HttpUtils.PushLog(parent, loginId, authToken, e);

            actualizarDialogoError(R.string.puma_sync_error_data_2);

            e.printStackTrace();

            errorConexionNuevoLoginEsRequerido();

        } catch (NetworkErrorException ex) {

            Log.e(TAG, ex.toString());

            PumaPreferences.getInstance().setLastSyncFailed(parent, true);

            HttpUtils.PushLog(parent, loginId, authToken, ex);

            actualizarDialogoError(R.string.puma_sync_error_data_3);

            ex.printStackTrace();

        } catch (IOException ex) {

            PumaPreferences.getInstance().setLastSyncFailed(parent, true);

            HttpUtils.PushLog(parent, loginId, authToken, ex);

            actualizarDialogoError(R.string.puma_sync_error_data_5);

            ex.printStackTrace();

        } catch (Exception e) {

            Log.e(TAG, "Sync-Update (1.3) // " + e.toString());

            PumaPreferences.getInstance().setLastSyncFailed(parent, true);

            HttpUtils.PushLog(parent, loginId, authToken, e);

            actualizarDialogoError(R.string.puma_sync_error_data_6);

            e.printStackTrace();

        } finally {
            // Runs on both the success and the failure path, so the code 4 message is always
            // published.
            cerrarDialogo();
        }

        // Only reached after one of the catch branches, because the success path has already
        // returned.
        mensajeToast(R.string.puma_sync_error_1, Toast.LENGTH_LONG);
        Log.i(TAG, "cargar(end with error)");

        return null;
    }

    /**
     * Uploads four kinds of local data in a fixed order: POIs, tracks, atributos, then POMs. Each
     * stage has its own try, so a failure in one stage is reported and logged and the following
     * stages still run. The helper created here is used only for the lookups and is closed in
     * finally. Each Sincronizar method opens its own transaction helper.
     */
    private void UploadLocalDataToWeb() {

        PumaTransactionHelper dbTransHelper = new PumaTransactionHelper(parent);

        try {

            ArrayList<PuntoInteres> pois = null;

            try {

                // Each of these lookups is done inside its stage's try, so a failed query is
                // handled like a failed push for that stage only.
                pois = dbTransHelper.buscarPoiLocalesSinSincronizarLightWeight(userId);

                SincronizarPuntosDeInteres(pois);

            } catch (Exception e) {
                mensajeToast(R.string.puma_sync_error_1, Toast.LENGTH_SHORT);
                e.printStackTrace();
                Log.e(TAG, "Ha ocurrido un error subiendo puntosInteresLocales para userId " + userId);
                HttpUtils.PushLog(parent, loginId, authToken, e);
            }

            ArrayList<Track> tracks = null;

            try {
                tracks = dbTransHelper.buscarTracksLocalesSinSincronizar(userId);

                SincronizarTracks(tracks);

            } catch (Exception e) {
                mensajeToast(R.string.puma_sync_error_1, Toast.LENGTH_SHORT);
                e.printStackTrace();
                Log.e(TAG, "Ha ocurrido un error subiendo tracksLocales para userId " + userId);
                HttpUtils.PushLog(parent, loginId, authToken, e);
            }

            ArrayList<Atributo> atributosLocales = null;

            try {
                atributosLocales = dbTransHelper.buscarAtributosSinSincronizar();
                SincronizarAtributos(atributosLocales);

            } catch (Exception e) {
                mensajeToast(R.string.puma_sync_error_1, Toast.LENGTH_SHORT);
                e.printStackTrace();
                Log.e(TAG, "Ha ocurrido un error subiendo atributosLocales para userId " + userId);
                HttpUtils.PushLog(parent, loginId, authToken, e);
            }


            try {
                // POMs are pushed before the interpolation call, so the list sent there contains
                // the same objects just uploaded. The push step swallows its own errors, so
                // interpolation still runs even if some pushes failed.
                ArrayList<PuntoMonitoreo> pomsLocales = dbTransHelper.buscarPomsSinSincronizarLightWeight(userId);
                SincronizarPuntosDeMonitoreo(pomsLocales);

                /*Si contiene el flag estimación de rendimiento, enviarlo al WS de interpolación*/
                ArrayList<PuntoMonitoreo> pomsSenderInterpolation = new ArrayList<>();
                boolean flagIndicaCalculateInterpolation = false;
                if (pomsLocales != null && pomsLocales.size() > 0) {
                    for (PuntoMonitoreo poi : pomsLocales) {

                        if (poi.isEstimacionDeRendimiento()) {
                            pomsSenderInterpolation.add(poi);
                            flagIndicaCalculateInterpolation = true;
                        }

                    }
                }

                // The flag is true exactly when pomsSenderInterpolation is non-empty.
                if (flagIndicaCalculateInterpolation) {
                    HttpUtils.CallInterpolation(parent, loginId, authToken, pomsSenderInterpolation);
                }

            } catch (Exception e) {
                mensajeToast(R.string.puma_sync_error_1, Toast.LENGTH_SHORT);
                e.printStackTrace();
                Log.e(TAG, "Ha ocurrido un error subiendo puntosMonitoreoLocales para userId " + userId);
                HttpUtils.PushLog(parent, loginId, authToken, e);
            }

        } catch (Exception e) {
            mensajeToast(R.string.puma_sync_error_1, Toast.LENGTH_SHORT);
            e.printStackTrace();
            Log.e(TAG, "Ha ocurrido un error sincronizando la informacion");
            HttpUtils.PushLog(parent, loginId, authToken, e);
        } finally {
            dbTransHelper.close();
        }

    }

    /**
     * Refreshes layer types, then fetches all scheme data in one request. It then writes, in
     * order: the productor relation for userId, each productor's templates and their effect on
     * existing POMs, and per campo the selected lotes. Only the scheme fetch can throw its
     * declared exceptions out of this method. The templates step rethrows as RuntimeException.
     * Failures inside a lote refresh are retried and then dropped.
     */
    private void DownloadWebDataToLocal() throws IOException, JSONException, NetworkErrorException {

        // Start point for the total-duration log written after each productor's campos are
        // processed.
        long timeUpdatingTotalData = System.nanoTime();

//            Actualizo los tipos de capas de forma insensible al progreso de la sincro
        try {

            // Obtenemos el nombre de la cuenta de usuario con id $loginId
            Account currentUser = PumaApp.getInstance().findAccountById(loginId);

            ArrayList<LayerType> tiposCapas = HttpUtils.getLayerTypes(parent, currentUser.name, authToken);

            PumaTransactionHelper dbTrans = new PumaTransactionHelper(parent);

            try {

                resetProgreso();

                // Gives size+1 for a non-null list. The dialog max adds one more, so 5 layer types
                // give 6 and a max of 7. A null list gives 0 and a max of 1, and the loop below
                // then throws, which lands in this block's catch.
                int capasAdicionales = ContarDataTipoCapas(tiposCapas);

                actualizarTituloDialogo(R.string.puma_msg_loading_information, 0, capasAdicionales + 1);

                actualizarMensajeCustomizado(parent.getString(R.string.puma_sync_updating_layer_types));

                for (LayerType tipoCapa : tiposCapas) {
                    dbTrans.actualizarTipoCapa(tipoCapa);
                    incrementarProgreso();
                }

            } finally {
                dbTrans.close();
            }

        } catch (Exception e) {
            Log.e("update tipos de capas", e.getMessage());
        }

        // Creamos una carpeta temporal donde guardaremos todas las imágenes de las capas.

        this.localImageDestinationFolder = new File(parent.getExternalFilesDir(null) + "/.syncZip/" + this.userId + "_images");
        this.localImageDestinationFolder.mkdirs();

        actualizarMensajeCustomizado(parent.getString(R.string.puma_sync_finish_updating_layer_types));

        //Obtengo la ultima fecha de actualización de capas si es que hubo una ultima fecha...
        String lastUpdateDateTime = PumaPreferences.getInstance().getFechaUltimaActualizacion(parent);

        boolean toItems = (this.syncType == SYNC_TYPE_COMPLETE);

        long startTime = System.nanoTime();

        //Llamamos a la API que nos devuelve los datos a sincronizar.
        Hashtable<String, JSONArray> SchemeData = HttpUtils.FetchAllSchemeData(parent, loginId, this.productores,
                authToken, capasShapeSeleccionadas, capasRasterSeleccionadas, campaniasSeleccionadasIds,
                campaniasSeleccionadasUuids, camposSeleccionadosUuids, lastUpdateDateTime, toItems);

        long endTime = System.nanoTime();

        // Nanoseconds. The log divides by 1e9 to show seconds, so 2,500,000,000 ns prints as 2.5.
        long duration = (endTime - startTime);  //divide by 1000000 to get milliseconds.

        Log.d("TIME-TO-PROCESS", "FETCH ALL SCHEME DATA - NATIVE HTTP ANDROID METHOD " + duration / 1000000000.0);

        Log.i(TAG, "Cargando información en device (begin)");

        resetProgreso();

        // When the reply has no "Productores" entry, nothing else is written and the method
        // returns after the layer-type step.
        if (SchemeData.containsKey("Productores")) {

            JSONArray productoresJson = SchemeData.get("Productores");

            actualizarMensajeDinamico(R.string.puma_sync_parsing_data, 0, 0);

            startTime = System.nanoTime();

            ArrayList<Productor> productoresActualizados = Productor.createListFromJson(productoresJson);

            endTime = System.nanoTime();

            duration = (endTime - startTime);  //divide by 1000000 to get milliseconds.

            Log.d("TIME-TO-PROCESS", "PARSE JSON - NATIVE ANDROID METHOD " + duration / 1000000000.0);

            // The productor-to-user relation is committed in its own transaction, so it stays
            // saved even if the template step below fails.
            PumaTransactionHelper dbTrans = null;

            //Here we persist the Productor's Relation with UserToBeSync.
            try {
                dbTrans = new PumaTransactionHelper(parent);
                dbTrans.beginTransaction();

                actualizarMensajeDinamico(R.string.puma_sync_updating_relation_producer_user, 0, 0);

                dbTrans.actualizarProductoresAsociadosUsuario(userId, productoresActualizados);
                dbTrans.commit();
            } finally {
                if (dbTrans != null) {
                    dbTrans.close();
                }
            }

            //Lets persist all Organization Product Groups and their required info
            try {

                dbTrans = new PumaTransactionHelper(parent);
                dbTrans.beginTransaction();

                for (Productor prod : productoresActualizados) {

                    //Cargo los grupos de plantillas de datos de puntos, que corresponden a la empresa
                    ArrayList<Integer> idsGruposViejos = dbTrans.buscarGrupoInformacionRequeridaPorProductor(prod.getId());
                    dbTrans.eliminarAsociacionGrupoInformacionRequeridaPorProductor(prod.getId());

                    if (prod.getMonitoreosAsociados() != null) {

                        for (GrupoInformacionRequerida grupo : prod.getMonitoreosAsociados()) {
                            //Actualizo cada uno de los grupos de informacion requerida (plantillas de datos) de los puntos
                            dbTrans.actualizarGrupoInformacionRequerida(grupo);

                            //Asociacion entre un grupo de info requerida y la empresa
                            dbTrans.insertarAsociacionGrupoInformacionRequeridaPorProductor(grupo.getId(), prod.getId());

                            if (grupo.getInfoReqAsignada() != null) {
                                dbTrans.eliminarAsociacionPOITemplateConGrupo(grupo.getId());

                                // Collects the ids of every template in the group. Each delete
                                // call below receives this full list along with one template.
                                List<Integer> listInfoReqSelOptionId = new ArrayList<>(grupo.getInfoReqAsignada().size());

                                for (RequiredInfoPOITemplate reqInfo : grupo.getInfoReqAsignada()) {
                                    listInfoReqSelOptionId.add(reqInfo.getId());
                                }

                                // All vinculated-option deletes for the group run before any
                                // template or option is saved again, so the deletes cannot remove
                                // rows written by this same loop.
                                for (RequiredInfoPOITemplate reqInfo : grupo.getInfoReqAsignada()) {
                                    //Eliminamos todas las opciones vinculadasasociadas a la plantilla de datos.
                                    dbTrans.deleteInfoReqVinculatedSelOptions(reqInfo, listInfoReqSelOptionId);
                                }

                                for (RequiredInfoPOITemplate reqInfo : grupo.getInfoReqAsignada()) {

                                    //Actualizo cada uno de los componentes (POMInfoReqTemplate) de los puntos
                                    dbTrans.actualizarRequiredInfoPOITemplate(reqInfo);

                                    //Asociación entre la plantilla y el punto (type,order)
                                    dbTrans.asociarRequiredInfoPOITemplateConGrupo(reqInfo.getId(), grupo.getId(), reqInfo.isUsedInFormulas(), reqInfo.getOrder());

                                    // A failure while saving a template's options is only logged.
                                    // The remaining templates of the group are still saved.
                                    try {
                                        //Almaceno las opciones de seleccion asociadas a la plantilla de datos.
                                        if (reqInfo.getSelectOptionValues() != null) {

                                            // Existing options for this template id are removed
                                            // before the server's options are inserted, so options
                                            // dropped on the server disappear locally. Vinculated
                                            // options were already cleared above, so they are only
                                            // inserted here.
                                            dbTrans.deleteInfoReqSelOptionsValues(reqInfo.getId());

                                            for (POMInfoReqSelectOption option : reqInfo.getSelectOptionValues()) {
                                                dbTrans.actualizarPomInfoReqSelOption(option);
                                            }
                                        }

                                        if (reqInfo.getVinculatedSelectOptions() != null) {

                                            for (POMInfoReqVinculatedSelectOption option : reqInfo.getVinculatedSelectOptions()) {
                                                dbTrans.actualizarPomInfoReqVinculatedSelOption(option);
                                            }
                                        }

                                    } catch (Exception ex) {
                                        Log.e("puma.sinSelOptions", ex.getLocalizedMessage());
                                    }
                                }
                            }

                            //Actualizo estimación de rendimiento.
                            if (grupo.getEstimacionRindeTemplate() != null) {
                                dbTrans.actualizarEstimacionRindeTemplate(grupo.getEstimacionRindeTemplate());
                            }

                            // Every local POM driven by this group has its required-info rows
                            // deleted and rebuilt from the group's templates. Each rebuilt row
                            // gets a fresh random uuid and the state NUEVO_DISPOSITIVO. When the
                            // group has no templates, the old rows are deleted and none are added.
                            ArrayList<PuntoMonitoreo> poins = dbTrans.buscarPomsDirigidosXPlantilla(grupo.getId());

                            //Eliminar las viejas informaciones requeridas y generar nuevas porque cambio el grupo de edicion
                            if (poins != null && poins.size() > 0) {
                                for (PuntoMonitoreo poi : poins) {
                                    dbTrans.deleteInfoReqByUuidPadre(poi.getUuid());

                                    ArrayList<RequiredInfoPOITemplate> listaReq = grupo.getInfoReqAsignada();

                                    if (listaReq != null) {
                                        for (RequiredInfoPOITemplate req : listaReq) {
                                            POMInfoReq pomInfoReq = new POMInfoReq();
                                            pomInfoReq.setUuid(java.util.UUID.randomUUID().toString());
                                            pomInfoReq.setTitle(req.getDescription());
                                            pomInfoReq.setTipo(req.getType());
                                            pomInfoReq.setUuidPuntoPadre(poi.getUuid());
                                            pomInfoReq.setIdRequiredInfoTemplate(req.getId());
                                            pomInfoReq.setOrder(req.getOrder());
                                            pomInfoReq.setEstado("NUEVO_DISPOSITIVO");

                                            // Appends to the POM's existing required-info list.
                                            // actualizarPom then saves the POM together with these
                                            // new entries.
                                            poi.getInformacion_Requerida().add(pomInfoReq);
                                        }
                                    }

                                    //Insertar o actualizar el punto
                                    dbTrans.actualizarPom(poi);
                                }
                            }
                        }
                    }

                    //Si hubieran elementos de la tabla que ahora no estan en el nuevo grupo, tengo que borrar los puntos asociados a esos grupos.
                    if (idsGruposViejos != null && idsGruposViejos.size() > 0) {
                        for (Integer templateId : idsGruposViejos) {

                            boolean eliminarPoms = true;

                            // When the productor now has no groups at all, the loop continues, so
                            // no POM is marked for any old id.
                            if (prod.getMonitoreosAsociados() == null) continue;

                            for (GrupoInformacionRequerida grupo : prod.getMonitoreosAsociados()) {

                                if (grupo.getId() == templateId) {
                                    eliminarPoms = false;
                                    break;
                                }
                            }

                            if (!eliminarPoms) continue;

                            //Recorro todos los poms que se relevaron usando el punto
                            ArrayList<PuntoMonitoreo> mensurados = dbTrans.buscarPomsRelevadosXPlantilla(templateId);

                            //Si se borra la plantilla pero los poms tienen mensuras, entonces tienen que eliminarse y sincronizarse en la plataforma.
                            if (mensurados != null && mensurados.size() > 0) {
                                for (PuntoMonitoreo poi : mensurados) {
                                    poi.setEstado("ELIMINADO_PLATAFORMA");
                                    dbTrans.actualizarPom(poi);
                                }
                            }
                        }
                    }
                }

                dbTrans.commit();

            } catch (Exception e) {
                HttpUtils.PushLog(parent, loginId, authToken, e);
                throw new RuntimeException(e);
            } finally {
                if (dbTrans != null) {
                    dbTrans.close();
                }
            }

            // Campos and lotes are written per productor. Each lote is fetched and stored
            // separately, with its own transaction, inside CargarLote.
            actualizarMensajeDinamico(R.string.puma_sync_updating_layers_data_attributes, 0, 0);

            for (Productor productor : productoresActualizados) {
                try {

                    resetProgreso();

                    actualizarMensajeDinamico(R.string.puma_sync_please_wait, 0, 0);

                    if (productor.getCampos() != null) {

                        // Writes the productor and all its campos, and returns only the campos
                        // that did not exist locally before this call. A lote in a newly added
                        // campo is always refreshed below.
                        List<Campo> camposOriginales = CargarProductorCampos(productor);

                        for (Campo campo : productor.getCampos()) {

                            if (campo.getLotes() == null)
                                continue;

                            for (Lote lote : campo.getLotes()) {

                                // Matches the incoming campo against the newly added ones by both
                                // productor id and campo id.
                                boolean campoMarcadoParaIsync = false;

                                for (Campo c : camposOriginales) {
                                    if (c.getId_productor() == campo.getId_productor() && c.getId() == campo.getId()) {
                                        campoMarcadoParaIsync = true;
                                        break;
                                    }
                                }

                                /*Si el lote no fue modificado desde ningún dispositivo, no lo actualizo*/
                                if (campoMarcadoParaIsync || lote.isNeedSyncFromDevice() || syncType == SYNC_TYPE_COMPLETE) {

                                    // Up to four attempts per lote. Any exception from the fetch
                                    // or from CargarLote is pushed to the server log and the lote
                                    // is tried again. After the fourth failure it is skipped with
                                    // no message to the UI.
                                    int maxRetry = 4;
                                    boolean completedSuccessfully = false;
                                    while ((maxRetry > 0) && !completedSuccessfully) {

                                        maxRetry -= 1;

                                        try {

                                            resetProgreso();

                                            actualizarMensajeCustomizado(parent.getString(R.string.lbl_actualizando) + " " + productor.getRazonSocial() + ", " + campo.getDescripcion() + ", " + lote.getLeyenda());

                                            long startFetchLote = System.nanoTime();

                                            List<Lote> lotesActualizados = HttpUtils.FetchLote(parent, loginId, lote.getId_productor(), lote.getId_campo(), lote.getUuid(),
                                                    authToken, capasShapeSeleccionadas, capasRasterSeleccionadas);

                                            long EndFetchLote = System.nanoTime();

                                            long durationFetchLote = (EndFetchLote - startFetchLote);  //divide by 1000000 to get milliseconds.

                                            Log.d("TIME-TO-PROCESS", "FETCH LOTE - NATIVE HTTP ANDROID METHOD " + durationFetchLote / 1000000000.0);

                                            // Only a reply of exactly one lote is stored. Any
                                            // other reply still counts as a success and ends the
                                            // retries without writing anything.
                                            if (lotesActualizados != null && lotesActualizados.size() == 1) {
                                                Lote loteActualizado = lotesActualizados.get(0);
                                                CargarLote(loteActualizado);
                                                // The last-sync date preference is advanced after
                                                // each lote that is stored, not once at the end.
                                                PumaPreferences.getInstance().UpdateUltimaFechaSincronizacion(parent);
                                            }

                                            completedSuccessfully = true;

                                        } catch (Exception e) {
                                            HttpUtils.PushLog(parent, loginId, authToken, e);
                                        }
                                    }
                                }
                            }

                            // Runs after every lote of the campo is handled. Campos with a null
                            // lote list skip this through the continue above.
                            EliminarLotesEnDesusoDeCampo(campo);
                        }

                        // Measured from the start of DownloadWebDataToLocal, so each productor's
                        // log line shows the cumulative time so far.
                        long totalDuration = System.nanoTime() - timeUpdatingTotalData;  //divide by 1000000 to get milliseconds.

                        Log.d("TIME-TO-PROCESS", "DOWNLOAD DATA FROM WEB - TOTAL " + totalDuration / 1000000000.0);
                    }
                } finally {
                    // Runs even if processing the productor threw. The productor's campo list is
                    // cleared after its campos are handled.
                    productor.setCampos(null);
                }
            }

        }
    }

    /**
     * Persiste todos los datos de un lote con sus campañas correspondientes.
     * Realiza primero la actualización del Lote, luego a las campañas, luego los puntos
     */
    private void CargarLote(Lote lote) throws Exception {
        PumaTransactionHelper dbTrans = null;

        // Primero se deberían borrar todos los poms dirigidos que ya no existan en el servidor.
        actualizarPomsDirigidosEliminados(null, dbTrans, lote);

        if (lote.getPuntosDeMonitoreo() != null && lote.getPuntosDeMonitoreo().size() > 0) {
            // Runs only when the lote brought POMs. It fills each templated POM's required info so
            // CargarPuntosDeMonitoreo has rows to save.
            crearInfoReqPorPlantilla(lote, null, dbTrans);
        }

        try {
            resetProgreso();
            // The dialog max is ContarDataLote+1. A lote with 2 layers, 3 POIs and 4 POMs gives
            // 1+2+3+4 = 10 and a max of 11. Progress then moves once for the lote, once for the
            // campañas, once per POI, once per required-info row and once per layer.
            int recordsToSync = 0;
            recordsToSync += ContarDataLote(lote);

            actualizarTituloDialogo(R.string.puma_sync_please_wait, 0, (recordsToSync + 1));

            /* Comienzo una Transaction para asegurarme de que esta accesible el DBTransHelper mientras trabajando en este metodo.*/
            dbTrans = new PumaTransactionHelper(parent);
            dbTrans.beginTransaction();

            //Actualizo el lote
            dbTrans.actualizarLote(lote);
            incrementarProgreso();

            //Actualizo las campañas del lote
            if (lote.getCampanias() != null) {
                for (Campania campania : lote.getCampanias()) {
                    dbTrans.actualizarCampania(campania);

                    Log.d("SYNC-ATRIBUTOS", "Borrando los atributos para la campania " + campania.getNombre());
                    // The campaña's stored atributos are deleted and replaced by the server's copy
                    // inside the same transaction.
                    dbTrans.borrarAtributos(campania);

                    Log.d("SYNC-ATRIBUTOS", "Insertando los atributos para la campania " + campania.getNombre());
                    dbTrans.actualizarAtributos(campania.getAtributos());
                }
            }

            incrementarProgreso();

            //Cargo los puntos de interes
            CargarPuntosDeInteres(dbTrans, lote);

            //Cargo los puntos de monitoreo
            CargarPuntosDeMonitoreo(dbTrans, null, lote);

            //Hasta acá se persisten todos los datos, a continuación se bajan las imagenes de las capas.
            dbTrans.commit();

            // Closed before CargarLayersDeLote, which opens its own helper for the layer writes.
            dbTrans.close();

            CargarLayersDeLote(lote);

        } finally {
            if (dbTrans != null)
                dbTrans.close();
        }
    }

    /**
     * Both helper parameters are ignored on entry; a fresh PumaDBHelper is opened and closed here.
     * POMs with template group 0 are skipped and keep whatever required info they arrived with.
     * Every other POM gets a new list. If the local database already holds required info for its
     * uuid, those rows are reused. If not, one NUEVO_DISPOSITIVO row with a fresh uuid is built
     * per template of its group.
     */
    private void crearInfoReqPorPlantilla(Lote lote, PumaDBHelper dbHelper, PumaTransactionHelper dbTrans) {
        try {

            dbHelper = new PumaDBHelper(parent);

            for (PuntoMonitoreo poi : lote.getPuntosDeMonitoreo()) {

                if (poi.getIdGrupoTemplate() == 0) continue;

                poi.setInformacion_Requerida(new ArrayList<POMInfoReq>());

                ArrayList<POMInfoReq> listRequeridas = dbHelper.buscarPomInfoReqByUuidParentLightWeight(poi.getUuid());

                if (listRequeridas != null && listRequeridas.size() > 0) {
                    for (POMInfoReq info : listRequeridas) {
                        poi.getInformacion_Requerida().add(info);
                    }
                } else {

                    ArrayList<RequiredInfoPOITemplate> listaReq = dbHelper.buscarRequiredInfoPOITemplateByGrupo(poi.getIdGrupoTemplate());
                    if (listaReq != null) {
                        for (RequiredInfoPOITemplate req : listaReq) {

                            POMInfoReq pomInfoReq = new POMInfoReq();

                            pomInfoReq.setUuid(java.util.UUID.randomUUID().toString());

                            pomInfoReq.setTitle(req.getDescription());
                            pomInfoReq.setTipo(req.getType());

                            pomInfoReq.setUuidPuntoPadre(poi.getUuid());

                            pomInfoReq.setIdRequiredInfoTemplate(req.getId());

                            pomInfoReq.setOrder(req.getOrder());

                            pomInfoReq.setEstado("NUEVO_DISPOSITIVO");

                            poi.getInformacion_Requerida().add(pomInfoReq);
                        }
                    }
                }
            }

        } finally {
            if (dbHelper != null)
                dbHelper.close();
        }

    }

    /**
     * Finds the campaña selected for the lote's productor. Any platform-directed POM stored
     * locally for that lote and campaña that no longer appears in the incoming lote is marked
     * ELIMINADO_PLATAFORMA. Measured yield points sharing a grouping title with a deleted point
     * are marked as well. Nothing happens when the lote has no POM list or no campaña is selected.
     */
    private void actualizarPomsDirigidosEliminados(PumaDBHelper dbHelper, PumaTransactionHelper dbTrans, Lote lote) {
        try {

            if (lote.getPuntosDeMonitoreo() != null) {

                // The stored value is split on '|' and the third field is taken as the campaña id.
                // For example, "a|b|12" gives 12. A value with fewer than three fields, or a
                // non-numeric third field, throws out of this method to the caller's retry loop.
                String campaniaSeleccionadaInfo = PumaPreferences.getInstance().getCampaniaDefaultPorProductor(parent, lote.getId_productor());

                String campaniaIdActual = "";

                if (campaniaSeleccionadaInfo != null && !campaniaSeleccionadaInfo.isEmpty()) {
                    campaniaIdActual = campaniaSeleccionadaInfo.split("\\|")[2];
                }

                if (StringUtils.isNotEmpty(campaniaIdActual)) {

                    int campaniaId = Integer.valueOf(campaniaIdActual);

                    dbHelper = new PumaDBHelper(parent);

                    //Buscar todos los poms, de la base de datos local para ese productor, campo, lote que no esten eliminados y que estan en la campaña seleccionada
                    //Si el  poi no existe o existe pero esta eliminado en la lista de lotes entrantes entonces debo borrarlo para el resto de las campañas

                    ArrayList<PuntoMonitoreoExtended> poisActualesDelPuntoYCampaniaSeleccionada = dbHelper.buscarPOMsLocalesxLoteExtended(lote.getId_productor(), lote.getId_campo(), lote.getId(), campaniaId);
                    ArrayList<PuntoMonitoreoExtended> estimacionesRindePuntoYCampaniaSeleccionada = dbHelper.buscarPOMsRelevadosxLote(lote.getId_productor(), lote.getId_campo(), lote.getId(), campaniaId);

                    // Both queries run before any write, and this helper is closed before the
                    // transactions below open.
                    dbHelper.close();
                    dbHelper = null;

                    if (poisActualesDelPuntoYCampaniaSeleccionada != null && poisActualesDelPuntoYCampaniaSeleccionada.size() > 0) {

                        // Only points whose origin is DIRIGIDO_PLATAFORMA are checked, which is
                        // the origin CargarPuntosDeMonitoreo stamps on every downloaded POM. Each
                        // missing point is marked in its own short transaction.
                        for (PuntoMonitoreoExtended poimeb : poisActualesDelPuntoYCampaniaSeleccionada) {

                            if (poimeb.getOrigenPunto().equals("DIRIGIDO_PLATAFORMA")) {

                                //Encontrar si existe el punto en el nuevo lote descargado.
                                boolean isPoiInList = false;

                                for (PuntoMonitoreo poi : lote.getPuntosDeMonitoreo()) {

                                    if (poimeb.getUuid().equals(poi.getUuid())) {

                                        isPoiInList = true;
                                        break;
                                    }

                                }

                                if (!isPoiInList) {
                                    dbTrans = new PumaTransactionHelper(parent);
                                    dbTrans.beginTransaction();

                                    // Changes the in-memory object too, so the second pass below
                                    // sees this point as deleted without querying again.
                                    poimeb.setEstado("ELIMINADO_PLATAFORMA");
                                    dbTrans.actualizarPom(poimeb);

                                    dbTrans.commit();

                                    dbTrans.close();
                                    dbTrans = null;
                                }
                            }
                        }


                        //Ahora tengo que validar si puntos de estimacion de rindes deben eliminarse
                        try {

                            dbTrans = new PumaTransactionHelper(parent);
                            dbTrans.beginTransaction();

                            for (PuntoMonitoreoExtended poimeb : poisActualesDelPuntoYCampaniaSeleccionada) {

                                //Si contrastando la lista de puntos que vienen el nuevo lote, si el punto de estimación de rindes esta eliminado
                                //Entonces deben eliminarse todas las estimaciones de sus dependendientes
                                if (poimeb.getEstado().equals("ELIMINADO_PLATAFORMA") && estimacionesRindePuntoYCampaniaSeleccionada != null && estimacionesRindePuntoYCampaniaSeleccionada.size() > 0) {

                                    String tituloPadre = poimeb.getTituloAgrupacion();

                                    for (PuntoMonitoreoExtended estimacion : estimacionesRindePuntoYCampaniaSeleccionada) {

                                        if (tituloPadre.equals(estimacion.getTituloAgrupacion()) && !estimacion.getEstado().equals("ELIMINADO_PLATAFORMA")) {
                                            estimacion.setEstado("ELIMINADO_PLATAFORMA");
                                            dbTrans.actualizarPom(estimacion);
                                        }
                                    }
                                }
                            }

                            dbTrans.commit();

                        } finally {
                            if (dbTrans != null) {
                                dbTrans.close();

                                dbTrans = null;
                            }
                        }
                    }
                }
            }
        } finally {
            if (dbHelper != null)
                dbHelper.close();
            if (dbTrans != null)
                dbTrans.close();
        }
    }

    /**
     * Every incoming POM is stamped DIRIGIDO_PLATAFORMA before saving. POMs with a null
     * required-info list are neither saved nor counted. For each required-info row, select options
     * are replaced by template id and vinculated options are upserted. Progress advances once per
     * row, and the POM itself is saved last. The dbhelper parameter is not used.
     */
    private void CargarPuntosDeMonitoreo(PumaTransactionHelper dbTrans, PumaDBHelper dbhelper, Lote lote) {
        if (lote.getPuntosDeMonitoreo() != null) {

            for (PuntoMonitoreo poi : lote.getPuntosDeMonitoreo()) {

                poi.setOrigenPunto("DIRIGIDO_PLATAFORMA");

                // Los puntos sin informacion requerida no se persisten
                if (poi.getInformacion_Requerida() == null)
                    continue;

                for (POMInfoReq req : poi.getInformacion_Requerida()) {

                    dbTrans.actualizarPomInfoReq(req);

                    if (req.getSelectOptionValues() != null) {

                        dbTrans.deleteInfoReqSelOptionsValues(req.getIdRequiredInfoTemplate());

                        for (POMInfoReqSelectOption option : req.getSelectOptionValues()) {
                            dbTrans.actualizarPomInfoReqSelOption(option);
                        }
                    }

                    if (req.getVinculatedSelectOptions() != null) {
                        for (POMInfoReqVinculatedSelectOption option : req.getVinculatedSelectOptions()) {
                            dbTrans.actualizarPomInfoReqVinculatedSelOption(option);
                        }
                    }

                    incrementarProgreso();
                }

                dbTrans.actualizarPom(poi);
            }
        }
    }

    /**
     * Upserts each downloaded POI in the caller's transaction and advances progress once per POI.
     */
    private void CargarPuntosDeInteres(PumaTransactionHelper dbTrans, Lote lote) {
        if (lote.getPuntosDeInteres() != null) {
            for (PuntoInteres poi : lote.getPuntosDeInteres()) {
                dbTrans.actualizarPoi(poi);

                incrementarProgreso();
            }
        }
    }

    /**
     * True as soon as any campaña of the lote has a uuid that appears in the selection string. The
     * match is a substring search on the whole string. A null or empty campaña list gives false.
     */
    private boolean loteEnCampaniaSeleccionada(Lote lote) {

        List<Campania> camps = lote.getCampanias();
        boolean loteOk = false;

        if (camps != null && camps.size() > 0) {
            for (Campania c : camps) {
                if (this.campaniasSeleccionadasUuids.contains(c.getUuid())) {
                    loteOk = true;
                    break;
                }
            }
        }
        return loteOk;
    }

    /**
     * Substring search of the lote uuid within the selected-campo uuid string.
     */
    private boolean checkIfIsSelectedForSync(String loteUuid) {

        return this.camposSeleccionadosUuids.contains(loteUuid);
    }

    /**
     * All POIs share one transaction. Each POI's image is read in chunks and the POI is then
     * pushed alone, up to four times. A failed marking step counts as a failed attempt, so the
     * same POI can be pushed again. Only the last reply is returned, or null when nothing was
     * pushed.
     */
    private Hashtable<String, JSONObject> SincronizarPuntosDeInteres(ArrayList<PuntoInteres> pois) {
        Hashtable<String, JSONObject> response = null;

        PumaTransactionHelper dbTrans = null;
        try {
            if (pois != null) {
                if (pois.size() > 0) {
                    actualizarMensajeDinamico(R.string.puma_sync_updating_pois, 0, 0);

                    dbTrans = new PumaTransactionHelper(parent);

                    dbTrans.beginTransaction();

                    for (PuntoInteres poi : pois) {

                        try {

                            // When the chunked image read fails, the outer per-POI catch logs it
                            // and the POI is not pushed this run.
                            byte[] imageBytes = dbTrans.buscarPoiImageInChunks(poi.getUuid());

                            if (imageBytes != null && imageBytes.length > 0) {
                                poi.setImageBytes(imageBytes);
                            }

                            //Sincronizar punto a punto, de esta forma podemos resolver el imagebytes in chunks
                            int maxRetry = 4;
                            boolean completedSuccessfully = false;
                            while ((maxRetry > 0) && !completedSuccessfully) {

                                maxRetry -= 1;

                                try {

                                    ArrayList<PuntoInteres> poisuuid = new ArrayList<>();
                                    poisuuid.add(poi);

                                    response = HttpUtils.PushPois(parent, loginId, authToken, poisuuid);

                                    // Marks the uuids the server reports as successful, inside the
                                    // open transaction. A reply without the expected keys throws
                                    // here and triggers another push attempt.
                                    ActualizarPoisSincronizados(dbTrans, response);

                                    completedSuccessfully = true;

                                } catch (Exception ex) {
                                    mensajeToast(R.string.puma_sync_error_pois, Toast.LENGTH_SHORT);
                                    ex.printStackTrace();
                                    String msg = "Ha ocurrido un error sincronizando el punto de interes con uuid: " + poi.getUuid();
                                    Log.e(TAG, msg);
                                    HttpUtils.PushLog(parent, loginId, authToken, msg, ex);
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            String msg = "Ha ocurrido un error sincronizando la imagen del punto de interes con uuid: " + poi.getUuid();
                            Log.e(TAG, msg);
                            HttpUtils.PushLog(parent, loginId, authToken, msg, ex);
                        }
                    }

                    // The per-POI catches absorb push and image errors, so this commit is normally
                    // reached. Only failures outside them, such as opening the transaction, lead
                    // to the rollback below.
                    dbTrans.commit();
                }
            }
        } catch (Exception e) {
            if (dbTrans != null)
                dbTrans.rollback();

            mensajeToast(R.string.puma_sync_error_pois, Toast.LENGTH_SHORT);
            e.printStackTrace();
            Log.e(TAG, "Ha ocurrido un error sincronizando los puntos de interes");
            HttpUtils.PushLog(parent, loginId, authToken, e);
        } finally {
            if (dbTrans != null)
                dbTrans.close();
        }
        return response;
    }

    /**
     * Pushes tracks one at a time with up to four attempts each, all inside one transaction. Only
     * the first successful uuid in each reply is marked synced, and only the last reply is
     * returned.
     */
    private Hashtable<String, JSONObject> SincronizarTracks(ArrayList<Track> tracks) {
        Hashtable<String, JSONObject> response = null;

        PumaTransactionHelper dbTrans = null;
        try {
            if (tracks != null) {
                if (tracks.size() > 0) {
                    actualizarMensajeDinamico(R.string.puma_sync_updating_tracks, 0, 0);

                    dbTrans = new PumaTransactionHelper(parent);

                    dbTrans.beginTransaction();

                    for (Track track : tracks) {

                        int maxRetry = 4;
                        boolean completedSuccessfully = false;
                        while ((maxRetry > 0) && !completedSuccessfully) {

                            maxRetry -= 1;

                            try {

                                ArrayList<Track> antracks = new ArrayList<>();
                                antracks.add(track);

                                response = HttpUtils.PushTracks(parent, loginId, authToken, antracks);

                                ActualizarTrackSincronizado(dbTrans, response);

                                completedSuccessfully = true;

                            } catch (Exception ex) {
                                mensajeToast(R.string.puma_sync_error_tracks, Toast.LENGTH_SHORT);
                                ex.printStackTrace();
                                String msg = "Ha ocurrido un error sincronizando el track con uuid: " + track.getUuid();
                                Log.e(TAG, msg);
                                HttpUtils.PushLog(parent, loginId, authToken, ex);
                            }
                        }
                    }

                    dbTrans.commit();
                }
            }
        } catch (Exception e) {
            if (dbTrans != null)
                dbTrans.rollback();

            mensajeToast(R.string.puma_sync_error_tracks, Toast.LENGTH_SHORT);
            e.printStackTrace();
            Log.e(TAG, "Ha ocurrido un error obteniendo los tracks");
            HttpUtils.PushLog(parent, loginId, authToken, e);
        } finally {
            if (dbTrans != null)
                dbTrans.close();
        }
        return response;
    }

    /**
     * The transaction is opened even for a null or empty list, but the commit happens only when
     * there is something to push. All atributos go in a single request with no retry. Any failure
     * rolls back and the reply is not returned.
     */
    private Hashtable<String, JSONObject> SincronizarAtributos(ArrayList<Atributo> atributos) {
        Hashtable<String, JSONObject> response = null;
        PumaTransactionHelper dbTrans = new PumaTransactionHelper(parent);
        dbTrans.beginTransaction();

        try {
            if (atributos != null) {
                if (atributos.size() > 0) {
                    actualizarMensajeDinamico(R.string.puma_sync_updating_atributos, 0, 0);
                    response = HttpUtils.PushAttributes(parent, loginId, authToken, atributos);
                    ActualizarAtributosSincronizados(dbTrans, response);
                    dbTrans.commit();
                }
            }
        } catch (Exception e) {
            dbTrans.rollback();
            mensajeToast(R.string.puma_sync_error_atributos, Toast.LENGTH_SHORT);
            e.printStackTrace();
            Log.e(TAG, "Ha ocurrido un error sincronizando los atributos");
            HttpUtils.PushLog(parent, loginId, authToken, e);
        } finally {
            dbTrans.close();
        }
        return response;
    }

    /**
     * Same per-item scheme as the POI and track uploads. Each POM is pushed alone with up to four
     * attempts, successful uuids are marked inside one shared transaction, and the last reply is
     * returned.
     */
    private Hashtable<String, JSONObject> SincronizarPuntosDeMonitoreo(ArrayList<PuntoMonitoreo> pom) {
        Hashtable<String, JSONObject> response = null;

        PumaTransactionHelper dbTrans = null;
        try {
            if (pom != null) {
                if (pom.size() > 0) {
                    actualizarMensajeDinamico(R.string.puma_sync_updating_poms, 0, 0);

                    dbTrans = new PumaTransactionHelper(parent);

                    dbTrans.beginTransaction();

                    for (PuntoMonitoreo poimon : pom) {

                        int maxRetry = 4;
                        boolean completedSuccessfully = false;
                        while ((maxRetry > 0) && !completedSuccessfully) {

                            maxRetry -= 1;

                            try {

                                //create global list
                                ArrayList<PuntoMonitoreo> poms = new ArrayList<>();
                                poms.add(poimon);

                                response = HttpUtils.PushPoms(parent, loginId, authToken, poms);

                                ActualizarPomsSincronizados(dbTrans, response);

                                completedSuccessfully = true;

                            } catch (Exception ex) {
                                mensajeToast(R.string.puma_sync_error_poms, Toast.LENGTH_SHORT);
                                ex.printStackTrace();
                                String msg = "Ha ocurrido un error sincronizando el punto de monitoreo con uuid: " + poimon.getUuid();
                                Log.e(TAG, msg);
                                HttpUtils.PushLog(parent, loginId, authToken, ex);
                            }
                        }
                    }

                    dbTrans.commit();
                }
            }
        } catch (Exception e) {
            if (dbTrans != null)
                dbTrans.rollback();

            mensajeToast(R.string.puma_sync_error_poms, Toast.LENGTH_SHORT);
            e.printStackTrace();
            Log.e(TAG, "Ha ocurrido un error sincronizando los puntos de monitoreo");
            HttpUtils.PushLog(parent, loginId, authToken, e);
        } finally {
            if (dbTrans != null)
                dbTrans.close();
        }
        return response;
    }

    /**
     * Expects the reply to contain "SyncUuidLists" holding a "Successfull" array of uuids, and
     * marks every listed POI. A missing "SyncUuidLists" entry throws from the getJSONArray call,
     * and a missing array throws JSONException.
     */
    private static void ActualizarPoisSincronizados(PumaTransactionHelper dbTrans, Hashtable<String, JSONObject> syncUuidLists) throws JSONException {
        JSONObject SyncUuidLists = syncUuidLists.get("SyncUuidLists");
        JSONArray Successfull = SyncUuidLists.getJSONArray("Successfull");

        for (int i = 0; i < Successfull.length(); i++) {
            String uuid = Successfull.get(i).toString();
            dbTrans.marcarPoiSincronizado(uuid);
        }
    }

    private static void ActualizarPomsSincronizados(PumaTransactionHelper dbTrans, Hashtable<String, JSONObject> syncUuidLists) throws JSONException {
        JSONObject SyncUuidLists = syncUuidLists.get("SyncUuidLists");
        JSONArray Successfull = SyncUuidLists.getJSONArray("Successfull");

        for (int i = 0; i < Successfull.length(); i++) {
            String uuid = Successfull.get(i).toString();
            dbTrans.marcarPomSincronizado(uuid);
        }
    }

    private static void ActualizarTracksSincronizados(PumaTransactionHelper dbTrans, Hashtable<String, JSONObject> syncUuidLists) throws JSONException {
        JSONObject SyncUuidLists = syncUuidLists.get("SyncUuidLists");
        JSONArray Successfull = SyncUuidLists.getJSONArray("Successfull");

        for (int i = 0; i < Successfull.length(); i++) {
            String uuid = Successfull.get(i).toString();
            dbTrans.marcarTrackSincronizado(uuid);
        }
    }

    /**
     * Unlike the plural variants, marks only the first successful uuid. That is enough because
     * each track is pushed in a one-element list.
     */
    private static void ActualizarTrackSincronizado(PumaTransactionHelper dbTrans, Hashtable<String, JSONObject> syncUuidLists) throws JSONException {
        JSONObject SyncUuidLists = syncUuidLists.get("SyncUuidLists");
        JSONArray Successfull = SyncUuidLists.getJSONArray("Successfull");

        if (Successfull.length() > 0) {
            String uuid = Successfull.get(0).toString();
            dbTrans.marcarTrackSincronizado(uuid);
        }
    }

    private static void ActualizarAtributosSincronizados(PumaTransactionHelper dbTrans, Hashtable<String, JSONObject> syncUuidLists) throws JSONException {
        JSONObject SyncUuidLists = syncUuidLists.get("SyncUuidLists");
        JSONArray Successfull = SyncUuidLists.getJSONArray("Successfull");

        for (int i = 0; i < Successfull.length(); i++) {
            String uuid = Successfull.get(i).toString();
            dbTrans.marcarAtributoSincronizado(uuid);
        }
    }

    /**
     * One unit for the lote plus one per layer, POI and POM, with null lists counting zero. For
     * example, 2 layers, 0 POIs and 5 POMs give 8. A null lote gives 0.
     */
    private static int ContarDataLote(Lote lote) {
        if (lote == null) return 0;

        int primitivas = 1; //el lote en si...

        if (lote.getLayers() != null) //las capas..
            primitivas += lote.getLayers().size();

        if (lote.getPuntosDeInteres() != null) //los puntos...
            primitivas += lote.getPuntosDeInteres().size();

        if (lote.getPuntosDeMonitoreo() != null) //y los puntos de monitoreo
            primitivas += lote.getPuntosDeMonitoreo().size();

        return primitivas;
    }

    /**
     * One extra unit on top of the list size. For example, 4 types give 5. A null list gives 0.
     */
    private static int ContarDataTipoCapas(ArrayList<LayerType> tipoCapas) {
        if (tipoCapas == null) return 0;

        int primitivas = 1; //los tipos de capas...

        primitivas += tipoCapas.size(); //las tipoCapas..

        return primitivas;
    }

    /**
     * Upserts the productor and each of its campos in one transaction, then deletes stored campos
     * judged unused by comparison with the productor's synctime. Each campo is looked up before
     * its upsert, so the returned list holds exactly the campos that were new. The caller must
     * ensure getCampos() is not null.
     */
    private List<Campo> CargarProductorCampos(Productor productor) {

        List<Campo> camposEntrantes = new ArrayList<>();

        PumaTransactionHelper dbTrans = null;
        try {

            dbTrans = new PumaTransactionHelper(parent);

            dbTrans.beginTransaction();

            dbTrans.actualizarProductor(productor);

            for (Campo campos : productor.getCampos()) {

                Campo existeCampo = dbTrans.buscarCampo(campos.getId_productor(), campos.getId());

                if (existeCampo == null) {
                    camposEntrantes.add(campos);
                }

                dbTrans.actualizarCampo(campos);
            }

            dbTrans.eliminarCamposEnDesUso(productor.getId(), productor.getSynctime());

            dbTrans.commit();

        } finally {
            if (dbTrans != null)
                dbTrans.close();
        }

        return camposEntrantes;
    }

    private void CargarLayersDeLote(Lote lote) throws Exception {

        // The same pattern is used both to stamp lastSyncDateTime and to parse it and the server's
        // updated time. A date in any other format throws ParseException in the comparison below.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        PumaTransactionHelper dbTrans;

        if (lote.getLayers() != null) {

            dbTrans = new PumaTransactionHelper(parent);

            // Stale layers are pruned only when the server sent a non-empty uuid list, so an empty
            // list never wipes the lote's stored layers.
            if (lote.getUuidsLayers() != null && lote.getUuidsLayers().size() > 0) {
                EliminarCapasEnDesusoDeLote(dbTrans, lote);
            }

            //Este es el objeto que me permite administrar las descargas múltiples.
            ExecutorService executor = Executors.newFixedThreadPool(10);
            try {

            for (Layer layer : lote.getLayers()) {

                boolean updateItem = false;

                String identificacion = "IdProductor: " + layer.getId_productor() + " IdCampo: " + layer.getId_campo() + " IdLote: " + layer.getId_lote() +
                        " Tipo: " + layer.getTipo() + " IdCampania: " + layer.getId_campania() + " Uuid: " + layer.getUuid();

                Layer bdLayer = dbTrans.buscarLayer(layer.getUuid());

                try {

                    // A new layer is stored with the current time as its sync stamp. An existing
                    // one is rewritten when its stamp is null, when the stamp is older than the
                    // server's updated time, or when hasDifferentData reports a change. Only that
                    // rewrite sets updateItem.
                    if (bdLayer == null) {
                        layer.setLastSyncDateTime(dateFormat.format(new Date()));
                        dbTrans.actualizarLayerOnlyData(layer);
                    } else {

                        //Si actualizo la base de layers con lo que estan llegando desde el servidor.
                        if (bdLayer.getLastSyncDateTime() == null || dateFormat.parse(bdLayer.getLastSyncDateTime()).before(dateFormat.parse(layer.getUpdatedDateTime())) || bdLayer.hasDifferentData(layer)) {
                            layer.setLastSyncDateTime(dateFormat.format(new Date()));
                            dbTrans.actualizarLayerOnlyData(layer);
                            updateItem = true;
                        }
                    }
                } catch (Exception e) {
                    // Logs which layer failed and rethrows, ending the loop. The finally block
                    // still waits for downloads already queued and closes the helper.
                    HttpUtils.PushLog(parent, loginId, authToken, "Error actualizando " + identificacion, e);
                    throw e;
                }

                // Example: with SYNC_TYPE_NORMAL_WITHOUT_IMAGES, a changed existing layer is only
                // updated above, while a layer not yet stored is still downloaded.
                // SYNC_TYPE_COMPLETE downloads every layer.
                if ((syncType == SYNC_TYPE_NORMAL_WITH_IMAGES && updateItem) || syncType == SYNC_TYPE_COMPLETE || bdLayer == null) {

                    //Crete a new thread to upload
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                // Each task writes the file to <folder>/<layer uuid>.png. If the
                                // bitmap comes back, it is re-encoded as PNG and the bytes are
                                // stored as the layer image. The quality argument has no effect
                                // for lossless PNG.
                                if (localImageDestinationFolder != null && localImageDestinationFolder.exists()) {

                                    File localFileDestination = new File(localImageDestinationFolder.getAbsolutePath() + "/" + layer.getUuid() + ".png");

                                    Bitmap imageBitmap = Download.downloadFileAsBitmapWithoutCompressHttpOK(PumaApp.getContext(), layer.getUrl(), localFileDestination);

                                    if (imageBitmap != null) {

                                        //Updating the local imageBitmap
                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                                        imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                                        byte[] result = stream.toByteArray();

                                        layer.setImage(result);
                                        dbTrans.actualizarLayerImage(layer);
                                    } else {
                                        // A failed download clears the sync stamp. On the next
                                        // sync the null stamp makes the layer count as updated, so
                                        // SYNC_TYPE_NORMAL_WITH_IMAGES tries the image again.
                                        layer.setLastSyncDateTime(null);
                                        dbTrans.actualizarLayerOnlyData(layer);
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                layer.setLastSyncDateTime(null);
                                dbTrans.actualizarLayerOnlyData(layer);
                            }
                        }
                    });
                }

                // Progress advances when a layer is handled and queued, not when its image
                // finishes.
                incrementarProgreso();
            }
            } finally {
            // shutdown stops new tasks and awaitTermination blocks until every queued download has
            // finished. The helper is closed only after that, because the tasks still write
            // through it.
            executor.shutdown();
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            dbTrans.close();
            }
        }
    }

    /**
     * Deletes each stored layer of this productor, campo and lote whose uuid is absent from the
     * lote's uuid list. Callers must ensure that list is not null.
     */
    private static void EliminarCapasEnDesusoDeLote(PumaTransactionHelper dbTrans, Lote lote) {
        List<Layer> layers = dbTrans.buscarLayersXCampoLote(lote.getId_productor(), lote.getId_campo(), lote.getId());

        if (layers != null) {
            for (Layer layer : layers) {
                if (!lote.getUuidsLayers().contains(layer.getUuid()))
                    dbTrans.eliminarCapaEnDesuso(layer.getUuid());
            }
        }
    }

    /**
     * Compares the campo's stored lotes with the uuids the server sent. For each lote no longer
     * listed, its layers are removed first and then the lote itself, in a helper of its own.
     */
    private void EliminarLotesEnDesusoDeCampo(Campo campo) {
        PumaTransactionHelper dbTrans = new PumaTransactionHelper(parent);
        try {
            List<Lote> lotes = dbTrans.buscarLotesXCampoProductor(campo.getId_productor(), campo.getId());

            if (lotes != null) {
                for (Lote lote : lotes) {
                    if (!campo.getUuidLotes().contains(lote.getUuid())) {
                        dbTrans.eliminarCapasDeLoteEnDesuso(lote.getUuid());
                        dbTrans.eliminarLotesEnDesuso(campo.getId_productor(), campo.getId(), lote.getId());
                    }
                }
            }
        } finally {
            dbTrans.close();
        }
    }

    /**
     * Runs on the UI thread after doInBackground returns. It holds the lock so the callback cannot
     * be swapped during the call.
     */
    protected void onPostExecute(Void v) {
        synchronized (lock_attach_callback) {
            if (mCallbacks != null) {
                mCallbacks.onPostExecute();
            }
        }
    }

    /**
     * Runs on the UI thread instead of onPostExecute when the task is cancelled.
     */
    protected void onCancelled() {
        synchronized (lock_attach_callback) {
            if (mCallbacks != null) {
                mCallbacks.onCancelled();
            }
        }
    }

    /**
     * Each message helper below follows the same pattern. Under the lock it returns if no callback
     * is attached, otherwise it wraps a what code and a Bundle in a new Message and publishes it.
     * publishProgress only queues delivery to the UI thread, so holding the lock here cannot block
     * onProgressUpdate. This one sends code 7 with an empty bundle.
     */
    private void errorConexionNuevoLoginEsRequerido() {
        synchronized (lock_attach_callback) {
            if (mCallbacks == null)
                return;

            Message msg = new Message();
            msg.what = 7;

            Bundle data = new Bundle();

            msg.setData(data);
            publishProgress(msg);
        }
    }

    /**
     * Sends code 4 with an empty bundle. doInBackground's finally sends it once per run.
     */
    private void cerrarDialogo() {
        synchronized (lock_attach_callback) {
            if (mCallbacks == null)
                return;

            Message msg = new Message();
            msg.what = 4;

            Bundle data = new Bundle();

            msg.setData(data);
            publishProgress(msg);
        }
    }

    /**
     * Sends code 5 with the title resource, the message resource and a value. Callers pass 0 as
     * the message resource and the expected step count as the value.
     */
    private void actualizarTituloDialogo(int resIdTitulo, int resIdMensaje, int valor) {
        synchronized (lock_attach_callback) {
            if (mCallbacks == null)
                return;

            Message msg = new Message();
            msg.what = 5;

            Bundle data = new Bundle();
            data.putInt("resIdTitulo", resIdTitulo);
            data.putInt("resIdMensaje", resIdMensaje);
            data.putInt("valor", valor);

            msg.setData(data);
            publishProgress(msg);
        }
    }

    /**
     * Sends code 6 with the same three keys as the title message. Callers pass only a string
     * resource, with zeros for the other two.
     */
    private void actualizarMensajeDinamico(int resIdTitulo, int resIdMensaje, int valor) {
        synchronized (lock_attach_callback) {
            if (mCallbacks == null)
                return;

            Message msg = new Message();
            msg.what = 6;

            msg.what = 6;

            Bundle data = new Bundle();
            data.putInt("resIdTitulo", resIdTitulo);
            data.putInt("resIdMensaje", resIdMensaje);
            data.putInt("valor", valor);

            msg.setData(data);
            publishProgress(msg);
        }
    }

    /**
     * Sends code 3. The duration is stored under the key "toast_lenght", spelled exactly as the
     * receiver must read it.
     */
    private void mensajeToast(int resMensajeId, int duracion) {
        synchronized (lock_attach_callback) {
            if (mCallbacks == null)
                return;

            Message msg = new Message();
            msg.what = 3;

            Bundle data = new Bundle();
            data.putInt("resId", resMensajeId);
            data.putInt("toast_lenght", duracion);

            msg.setData(data);
            publishProgress(msg);
        }
    }

    /**
     * Sends code 10 with the result under "code". It is called only on success, with
     * Activity.RESULT_OK.
     */
    private void mensajeResult(int result) {
        synchronized (lock_attach_callback) {
            if (mCallbacks == null)
                return;

            Message msg = new Message();
            msg.what = 10;

            Bundle data = new Bundle();
            data.putInt("code", result);

            msg.setData(data);
            publishProgress(msg);
        }
    }

    /**
     * Pre-increments the counter, so after a reset three calls send 1, 2 and 3 under "valor" with
     * code 2.
     */
    private void incrementarProgreso() {
        synchronized (lock_attach_callback) {
            if (mCallbacks == null)
                return;

            Message msg = new Message();
            msg.what = 2;

            Bundle data = new Bundle();
            data.putInt("valor", ++dialogValue);

            msg.setData(data);
            publishProgress(msg);
        }
    }

    /**
     * Sends code 9 with value 0. The counter is reset only when a callback is attached, like every
     * other change to it.
     */
    private void resetProgreso() {
        synchronized (lock_attach_callback) {
            if (mCallbacks == null)
                return;

            dialogValue = 0;

            Message msg = new Message();
            msg.what = 9;

            Bundle data = new Bundle();
            data.putInt("valor", dialogValue);

            msg.setData(data);
            publishProgress(msg);
        }
    }

    /**
     * Sends code 1 with the error string resource under "resIdError".
     */
    private void actualizarDialogoError(int resIdError) {
        synchronized (lock_attach_callback) {
            if (mCallbacks == null)
                return;

            Message msg = new Message();
            msg.what = 1;

            Bundle data = new Bundle();
            data.putInt("resIdError", resIdError);

            msg.setData(data);
            publishProgress(msg);
        }
    }

    /**
     * Sends code 8 with free text under "texto", used for messages built at run time such as the
     * productor, campo and lote being updated.
     */
    private void actualizarMensajeCustomizado(String texto) {
        synchronized (lock_attach_callback) {
            if (mCallbacks == null)
                return;

            Message msg = new Message();
            msg.what = 8;

            Bundle data = new Bundle();
            data.putString("texto", texto);

            msg.setData(data);
            publishProgress(msg);
        }
    }

    /**
     * Use this method to attach a Tasks Callbacks as a listener
     */
    public void attachCallback(TaskSyncCallbacks callback) {
        // Passing null detaches the listener. The lock ensures no message helper or UI-thread
        // callback sees the field halfway through a swap.
        synchronized (lock_attach_callback) {
            this.mCallbacks = callback;
        }
    }
}
