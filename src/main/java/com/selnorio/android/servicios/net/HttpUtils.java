package com.selnorio.android.servicios.net;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.selnorio.android.core.InstallationIdentifier;
import com.selnorio.android.puma.PumaApp;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.Atributo;
import com.selnorio.android.puma.model.LayerType;
import com.selnorio.android.puma.model.LoginModel;
import com.selnorio.android.puma.model.Lote;
import com.selnorio.android.puma.model.LoteSync;
import com.selnorio.android.puma.model.Precipitacion;
import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.puma.model.PuntoInteres;
import com.selnorio.android.puma.model.PuntoMonitoreo;
import com.selnorio.android.puma.model.Sheets;
import com.selnorio.android.puma.model.TemplateCatDeMonitoreo;
import com.selnorio.android.puma.model.Track;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for the server services. Most calls post installid and apkinfo along with
 * loginid, then unwrap the result/errorUi/content.raw envelope. Endpoints are built on
 * getServerHostServices().
 */
public class HttpUtils {

	/**
	 * Key of the id lists returned by the push services; each push answer is copied into the
	 * result table under this name.
	 */
	public static final String SYNC_SYNC_IDS_LIST = "SyncUuidLists"; 
	public static final String SYNC_GENERAL_SYNCTIME = "SyncTime";
	
	/**
	 * Key read from the scheme sync answer and also used for the aggregated array this class
	 * returns.
	 */
	public static final String SYNC_KEY_PRODUCTORES = "Productores";
	
	// elementos devueltos por outcomeinfo/outcomeui en general
	public static final String SYNC_KEY_MESSAGE = "Message";
	
	/**
	 * Log tag shared by every call in this class.
	 */
	public static final String TAG = "puma.httputils";
	
	public static JSONObject QueryService(Context context,String strurl,String nameReq) throws IOException, JSONException{
		// This helper returns the parsed answer without checking result. The caller must inspect
		// result and errorUi itself.
		HttpReq http = new HttpReq(context, PumaPreferences.getInstance().getBaseServer(), nameReq);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		// The last stored login id is sent as loginid, so the request is tied to the most recent
		// session on this device.
		String sessionId = PumaPreferences.getInstance().getLastLoginId(context);
				
		// installid identifies this installation on every request that sends it.
		nameValuePairs.add(new BasicNameValuePair("installid",InstallationIdentifier.id(context)));
		nameValuePairs.add(new BasicNameValuePair("apkinfo",PumaApp.getInstance().getApkInfo()));
		nameValuePairs.add(new BasicNameValuePair("loginid",sessionId));
			
		String resp = http.sendPost(strurl, nameValuePairs);
		JSONObject json = new JSONObject(resp);
		return json;
	}
	
    /**
     * No identification fields are added here. The caller supplies every parameter and must check
     * result in the returned JSON.
     */
    public static JSONObject postAndGetJson(String url, String serverBase, ArrayList<NameValuePair> nameValuePairs) 
    						throws IOException, JSONException {
    	
		String resp = new HttpReq(PumaPreferences.getInstance().getBaseServer(),serverBase).sendPost(url, nameValuePairs);
		JSONObject json = new JSONObject(resp);
		return json;
    }
	
    public static LoginModel LoginUser(Context context, String login, String password, String authtoken) throws Exception{

		// Login uses the no-argument HttpReq. Most other calls pass the base server and the method
		// name.
		HttpReq http = new HttpReq();
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("loginid",login));
		nameValuePairs.add(new BasicNameValuePair("password",password));
		nameValuePairs.add(new BasicNameValuePair("authtoken",authtoken));
		nameValuePairs.add(new BasicNameValuePair("installid",InstallationIdentifier.id(context)));
		nameValuePairs.add(new BasicNameValuePair("lastsyncdatetime",PumaPreferences.getInstance().getFechaUltimaActualizacion(context)));
		nameValuePairs.add(new BasicNameValuePair("apkinfo",PumaApp.getInstance().getApkInfo()));

		// The login endpoint is relative to the services host in preferences.
		String strurl = PumaPreferences.getInstance().getServerHostServices() + "/authenticate.ashx";
			
		Log.d("URL AUTH",strurl);
			
		String resp = http.sendPost(strurl, nameValuePairs);
			
		JSONObject json = new JSONObject(resp);

		// revisa el retorno del servicio
		if (json.getInt("result") != 0) {
			String dlgMessage = json.getString("errorUi");
			// Unlike the other calls, a rejected login is thrown as a plain Exception carrying the
			// server's errorUi text, not as NetworkErrorException.
			throw (new Exception(dlgMessage)); // lanza el error recibido por json
		}
		
		// retornar el objeto de login, extrayendolo del JSON
		LoginModel jsonModel = LoginModel.createFromJson(json.getJSONObject("content").getJSONObject("raw"));
		
		return jsonModel;
    }

    public static ArrayList<LayerType> getLayerTypes(Context context, String loginId, String authToken)
    throws Exception{
	HttpReq http = new HttpReq();
			
	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	
	nameValuePairs.add(new BasicNameValuePair("loginid",loginId));
	nameValuePairs.add(new BasicNameValuePair("authtoken",authToken));
	nameValuePairs.add(new BasicNameValuePair("installid",InstallationIdentifier.id(context)));
	nameValuePairs.add(new BasicNameValuePair("lastsyncdatetime",PumaPreferences.getInstance().getFechaUltimaActualizacion(context)));
	nameValuePairs.add(new BasicNameValuePair("apkinfo",PumaApp.getInstance().getApkInfo()));

	String strurl = PumaPreferences.getInstance().getServerHostServices() + "/synclayertypes.ashx";
			
	String resp = http.sendPost(strurl, nameValuePairs);
			
	JSONObject json = new JSONObject(resp);

	// revisa el retorno del servicio
	if (json.getInt("result") != 0) {
		String dlgMessage = json.getString("errorUi");
		throw new NetworkErrorException(dlgMessage);
	}
		
	// Here content.raw is a JSON array. In the other services it is an object.
	ArrayList<LayerType> jsonModel = LayerType.createListFromJson(json.getJSONObject("content").getJSONArray("raw"));
	
	return jsonModel;
}

    /**
     * Dado una identificacion de usuario consulta con el servidor si tiene el schema sincronizado
     * @param context
     * @param nombreUsuario
     * @param passwordUsuario
     * @param authtoken
     * @return
     * @throws Exception
     */
    public static boolean deviceNeedSync(Context context, String nombreUsuario, String passwordUsuario,String authtoken)
    		throws Exception{
    	HttpReq http = new HttpReq();
							
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
		nameValuePairs.add(new BasicNameValuePair("loginid",nombreUsuario));
		nameValuePairs.add(new BasicNameValuePair("password",passwordUsuario));
		nameValuePairs.add(new BasicNameValuePair("authtoken",authtoken));
		nameValuePairs.add(new BasicNameValuePair("installid",InstallationIdentifier.id(context)));
		nameValuePairs.add(new BasicNameValuePair("lastsyncdatetime",PumaPreferences.getInstance().getFechaUltimaActualizacion(context)));
		nameValuePairs.add(new BasicNameValuePair("apkinfo",PumaApp.getInstance().getApkInfo()));

		String strurl = PumaPreferences.getInstance().getServerHostServices() + "/needsync.ashx";
			
		String resp = http.sendPost(strurl, nameValuePairs);
			
		JSONObject json = new JSONObject(resp);

		// revisa el retorno del servicio
		if (json.getInt("result") != 0) {
			String dlgMessage = json.getString("errorUi");
			throw new NetworkErrorException(dlgMessage);
		}
		
		JSONObject jsonModel = json.getJSONObject("content").getJSONObject("raw");
		
		// getBoolean throws JSONException if needSync is absent, so a missing flag is never read
		// as false.
		boolean needSync = jsonModel.getBoolean("needSync");
				
		return needSync;
    }    
    
    /**
     * Recupera masivamente los esquemas de la base de datos del servidor, una consulta por cada productor dado.
     * Usa el loginid para que el servidor verifique el acceso.
     * @param metodo
     * @param syncLotasTime
     * @param syncAll
     * @return tabla con el array de productores recibidos bajo la clave SYNC_KEY_PRODUCTORES
     * @throws NetworkErrorException
     * @throws JSONException
     */
    public static Hashtable<String, JSONArray> FetchAllSchemeData(Context context, String nombreUsuario, List<Productor> productoresAActualizar, 
    		String metodo,
			String capasShapeSeleccionadas, String capasRasterSeleccionadas, String campaniasIdsList, String lotesIdsList, String camposIdsList,
			String syncLotasTime, boolean syncAll
    		) throws JSONException, NetworkErrorException, IOException {

    	String urlAsString;
    	
    	// en una clave se ponen todas las respuestas de los productores
    	Hashtable<String, JSONArray> masterAnswer = new Hashtable<String, JSONArray>();
    	// guarda los productores de las respuestas
    	JSONArray jsonProductores = new JSONArray();

    	String loginId;
    	
    	// Any failure inside the loop is rethrown as IOException with the original as cause. That
    	// covers a non-zero result, malformed JSON and database errors. Callers never receive the
    	// NetworkErrorException or JSONException raised here.
    	try {
	    	// With an empty list no request is sent, and the result holds an empty array under
	    	// SYNC_KEY_PRODUCTORES.
	    	for (Productor productorIndividual : productoresAActualizar) {
	    		// request al server
	    		HttpReq http = new HttpReq(PumaPreferences.getInstance().getBaseServer(), metodo);
	    		
				// arma el query
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	
				// The same login id is sent for every productor in the loop.
				loginId = nombreUsuario;
				nameValuePairs.add(new BasicNameValuePair("loginid",loginId));
				
				// se extrae el string id del productor con el que se esta trabajando
				nameValuePairs.add(new BasicNameValuePair("productorid_filter",String.valueOf(productorIndividual.getId())));
				
				// las capas shape seleccionadas
				nameValuePairs.add(new BasicNameValuePair("capas_shape_seleccionadas", capasShapeSeleccionadas));
				// las capas raster seleccionadas
				nameValuePairs.add(new BasicNameValuePair("capas_raster_seleccionadas", capasRasterSeleccionadas));
				
				nameValuePairs.add(new BasicNameValuePair("installid",InstallationIdentifier.id(context)));
				// The sync time here is the caller's syncLotasTime argument. The login and
				// needsync calls read the stored last-update date from preferences instead.
				nameValuePairs.add(new BasicNameValuePair("lastsyncdatetime",syncLotasTime));
				// The flag is sent as the text "true" or "false".
				nameValuePairs.add(new BasicNameValuePair("is_sync_complete",String.valueOf(syncAll)));
				nameValuePairs.add(new BasicNameValuePair("apkinfo",PumaApp.getInstance().getApkInfo()));
				
				// las campanias y los campos seleccionados
				nameValuePairs.add(new BasicNameValuePair("campanias_seleccionadas", campaniasIdsList));
				nameValuePairs.add(new BasicNameValuePair("campos_seleccionados", camposIdsList));
					
				// en una sincronizacion parcial se envian los lotes a sincronizar de este productor
				if (!syncAll) {
					PumaTransactionHelper sHelper = new PumaTransactionHelper(context);
						// The helper is closed in finally, so it is released even if
						// getLotesToSync throws.
						try {
							List<LoteSync> lotesToSync = sHelper.getLotesToSync(capasShapeSeleccionadas, capasRasterSeleccionadas
									, productorIndividual);
							
							// A null list leaves lotes_synctime out entirely. An empty list still
							// sends {"lotes_synctime":[]}.
							if (lotesToSync != null) {
								JSONObject jsonLotesAEnviar = new JSONObject();
								JSONArray jsonLotesAEnviarArray = new JSONArray();
								
								for (LoteSync loteIndividual : lotesToSync) {
									// pone el loteindividual convertido en json
									jsonLotesAEnviarArray.put(loteIndividual.toJSON());
								}
								
								// ata el array de los lotes con su clave
								jsonLotesAEnviar.put("lotes_synctime", jsonLotesAEnviarArray);
								
								// y pone le valor en una clave para enviar en el query
								nameValuePairs.add(new BasicNameValuePair("lotes_synctime", jsonLotesAEnviar.toString()));						
							}
						} finally {
							sHelper.close();						
						}
				}
	
				// The scheme endpoint is the same for every productor. Only the parameters change
				// between iterations.
				urlAsString = PumaPreferences.getInstance().getServerHostServices() + "/syncscheme.ashx";
				Log.i(TAG, "************* " + nameValuePairs);
				
				String resp = http.sendPost(urlAsString, nameValuePairs);
				
				JSONObject json = new JSONObject(resp);
	
				// revisa el retorno del servicio
				if (json.getInt("result") != 0) {
					String dlgMessage = json.getString("errorUi");
					throw new NetworkErrorException(dlgMessage);
				}
				
				JSONObject jsonModel = json.getJSONObject("content").getJSONObject("raw");
				
				// The Productores entry is read only when present and a JSON array; otherwise this
				// productor adds nothing. So the returned array can be shorter than
				// productoresAActualizar, and its positions do not line up with the input list.
				if (jsonModel.has(SYNC_KEY_PRODUCTORES) && jsonModel.get(SYNC_KEY_PRODUCTORES) instanceof JSONArray) {
					JSONArray json_array = jsonModel.getJSONArray(SYNC_KEY_PRODUCTORES);
					if (json_array != null)  
						if (json_array.length() > 0)
							jsonProductores.put(json_array.get(0)); // se toma solo el primer elemento
				}

	    	}
    	} catch (Exception e) {
    		Log.e(TAG, e.toString());
    		e.printStackTrace();
    		throw new IOException(e);
    	}

    	// The table is filled only after every productor succeeded. A failure on the third
    	// productor discards the answers already received for the first two.
    	masterAnswer.put(SYNC_KEY_PRODUCTORES, jsonProductores);

    	return masterAnswer;
    	
    }

    /**
     * The response body is only printed. The method returns true whenever sendGet returns without
     * throwing.
     */
    public static Boolean SaveTokenPush(Context context, String idUser, String tokenPush){
    	
	    HttpReq http = new HttpReq(PumaPreferences.getInstance().getBaseServer(), "");
		// Both values travel in the query string of a GET, not as POST form fields.
		String urlAsString = PumaPreferences.getInstance().getServerHostServices() + "/updatetoken.ashx?idUser=" + Uri.encode(idUser) + "&tokenPush=" + Uri.encode(tokenPush);
		Log.i(TAG, "************* " + urlAsString);
		String resp = http.sendGet(urlAsString);
		System.out.println("result " + resp);
		
		return true;
	}
	
	
    /**
     * Por desgracia esta seccion tiene alguna duplicacion de codigo en si misma 
     * Manda un array de PoIs al servidor, y recibe lo que proceso.
     * @param metodo
     * @param pois un arraylist de puntoInteres que luego se va a pasar a json y enviar al server
     * @return si todo anduvo bien para devolver algo util
     * @throws NetworkErrorException 
     * @throws JSONException 
     * @throws IOException 
     */
    public static Hashtable<String,JSONObject> PushPois(Context context, String nombreUsuario, String metodo, ArrayList<PuntoInteres> pois) throws JSONException, NetworkErrorException, IOException {

    	String urlAsString;
    	
		HttpReq http = new HttpReq(PumaPreferences.getInstance().getBaseServer(), metodo);

		// arma el query
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
		nameValuePairs.add(new BasicNameValuePair("loginid",nombreUsuario));
		nameValuePairs.add(new BasicNameValuePair("installid",InstallationIdentifier.id(context)));
		nameValuePairs.add(new BasicNameValuePair("apkinfo",PumaApp.getInstance().getApkInfo()));
		
		// A null list omits array_pois from the request. An empty list still sends
		// {"pois_list":[]}.
		if (pois != null) {
			JSONObject finalJsonArrayPois = new JSONObject();
			JSONArray jsonArrayPois = new JSONArray();
			for (PuntoInteres pointInt : pois) {
				// convierte el punto de interes en json
				jsonArrayPois.put(pointInt.toJSON());
			}
			
			Log.i(TAG, " --- lista de pois creados localmente y no sinconizados al momento --- ");
			Log.i(TAG, jsonArrayPois.toString());
			Log.i(TAG, " --- ---- --- ");
			
			// The list goes inside an object under pois_list before being sent as one string
			// field.
			finalJsonArrayPois.put("pois_list", jsonArrayPois);

			// pone el json en la clave array_pois para enviar en el query
			Log.i(TAG, finalJsonArrayPois.toString());
			nameValuePairs.add(new BasicNameValuePair("array_pois", finalJsonArrayPois.toString()));
		}
			
		urlAsString = PumaPreferences.getInstance().getServerHostServices() + "/pushpois.ashx";
		Log.i(TAG, "************* " + nameValuePairs);
		String resp = http.sendPost(urlAsString, nameValuePairs);
		
		JSONObject json = new JSONObject(resp);

		// revisa el retorno del servicio
		if (json.getInt("result") != 0) {
			String dlgMessage = json.getString("errorUi");
			throw new NetworkErrorException(dlgMessage);
		}
			
		JSONObject jsonModel = json.getJSONObject("content").getJSONObject("raw");
	
		Hashtable<String, JSONObject> masterAnswer = new Hashtable<String, JSONObject>();
		// Both Message and SyncUuidLists must be JSON objects in the answer. getJSONObject throws
		// JSONException if either is missing or of another type, even when result was 0.
		masterAnswer.put(SYNC_KEY_MESSAGE, jsonModel.getJSONObject(SYNC_KEY_MESSAGE));
		masterAnswer.put(SYNC_SYNC_IDS_LIST, jsonModel.getJSONObject(SYNC_SYNC_IDS_LIST));
		
		return masterAnswer;

    }
    
    /**
     * Por desgracia esta seccion tiene alguna duplicacion de codigo en si misma 
     * Manda un array de tracks al servidor, y recibe lo que proceso.
     * @param metodo
     * @param tracks un arraylist de tracks que luego se va a pasar a json y enviar al server
     * @return si todo anduvo bien para devolver algo util
     * @throws NetworkErrorException 
     * @throws JSONException 
     * @throws IOException 
     */
    public static Hashtable<String,JSONObject> PushTracks(Context context, String nombreUsuario, String metodo, ArrayList<Track> tracks) throws JSONException, NetworkErrorException, IOException {

    	String urlAsString;
    	
		HttpReq http = new HttpReq(PumaPreferences.getInstance().getBaseServer(), metodo);

		// arma el query
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
		nameValuePairs.add(new BasicNameValuePair("loginid",nombreUsuario));
		nameValuePairs.add(new BasicNameValuePair("installid",InstallationIdentifier.id(context)));
		nameValuePairs.add(new BasicNameValuePair("apkinfo",PumaApp.getInstance().getApkInfo()));
		
		// A null list omits array_tracks. An empty list sends {"tracks_list":[]}.
		if (tracks != null) {
			JSONObject finalJsonArrayTracks = new JSONObject();
			JSONArray jsonArrayTracks = new JSONArray();
			for (Track trackInt : tracks) {
				// convierte el track en json
				jsonArrayTracks.put(trackInt.toJSON());
			}
			
			// Tracks are wrapped under tracks_list before being sent.
			finalJsonArrayTracks.put("tracks_list", jsonArrayTracks);

			// pone el json en la clave array_tracks para enviar en el query
			Log.i(TAG, finalJsonArrayTracks.toString());
			nameValuePairs.add(new BasicNameValuePair("array_tracks", finalJsonArrayTracks.toString()));
		}
			
		urlAsString = PumaPreferences.getInstance().getServerHostServices() + "/pushtracks.ashx";
		Log.i(TAG, "************* " + nameValuePairs);
		String resp = http.sendPost(urlAsString, nameValuePairs);
		
		JSONObject json = new JSONObject(resp);

		// revisa el retorno del servicio
		if (json.getInt("result") != 0) {
			String dlgMessage = json.getString("errorUi");
			throw new NetworkErrorException(dlgMessage);
		}
			
		JSONObject jsonModel = json.getJSONObject("content").getJSONObject("raw");
	
		Hashtable<String, JSONObject> masterAnswer = new Hashtable<String, JSONObject>();
		masterAnswer.put(SYNC_KEY_MESSAGE, jsonModel.getJSONObject(SYNC_KEY_MESSAGE));
		masterAnswer.put(SYNC_SYNC_IDS_LIST, jsonModel.getJSONObject(SYNC_SYNC_IDS_LIST));
		
		return masterAnswer;

    }
    
    /**
     * Por desgracia esta seccion tiene alguna duplicacion de codigo en si misma 
     * Manda un array de atributos al servidor, y recibe lo que proceso.
     * @param metodo
     * @param attributes un arraylist de atributos que luego se va a pasar a json y enviar al server
     * @return si todo anduvo bien para devolver algo util
     * @throws NetworkErrorException 
     * @throws JSONException 
     * @throws IOException 
     */
    public static Hashtable<String, JSONObject> PushAttributes(Context context, String nombreUsuario, String metodo, ArrayList<Atributo> attributes) throws JSONException, NetworkErrorException, IOException {

    	String urlAsString;
    	
		HttpReq http = new HttpReq(PumaPreferences.getInstance().getBaseServer(), metodo);

		// arma el query
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
		nameValuePairs.add(new BasicNameValuePair("loginid",nombreUsuario));
		nameValuePairs.add(new BasicNameValuePair("installid",InstallationIdentifier.id(context)));
		nameValuePairs.add(new BasicNameValuePair("apkinfo",PumaApp.getInstance().getApkInfo()));
		
		// A null list omits array_attributes. An empty list sends {"attributes_list":[]}.
		if (attributes != null) {
			JSONObject finalJsonArrayAttributes = new JSONObject();
			JSONArray jsonArrayAttributes = new JSONArray();
			for (Atributo atr : attributes) {
				// convierte el atributo en json
				jsonArrayAttributes.put(atr.toJSON());
			}
			
			// Attributes are wrapped under attributes_list before being sent.
			finalJsonArrayAttributes.put("attributes_list", jsonArrayAttributes);

			// pone el json en la clave array_attributes para enviar en el query
			Log.i(TAG, finalJsonArrayAttributes.toString());
			nameValuePairs.add(new BasicNameValuePair("array_attributes", finalJsonArrayAttributes.toString()));
		}
			
		urlAsString = PumaPreferences.getInstance().getServerHostServices() + "/pushattributes.ashx";
		Log.i(TAG, "************* " + nameValuePairs);
		String resp = http.sendPost(urlAsString, nameValuePairs);
		
		JSONObject json = new JSONObject(resp);

		// revisa el retorno del servicio
		if (json.getInt("result") != 0) {
			String dlgMessage = json.getString("errorUi");
			throw new NetworkErrorException(dlgMessage);
		}
			
		JSONObject jsonModel = json.getJSONObject("content").getJSONObject("raw");
	
		Hashtable<String, JSONObject> masterAnswer = new Hashtable<String, JSONObject>();
		masterAnswer.put(SYNC_KEY_MESSAGE, jsonModel.getJSONObject(SYNC_KEY_MESSAGE));
		masterAnswer.put(SYNC_SYNC_IDS_LIST, jsonModel.getJSONObject(SYNC_SYNC_IDS_LIST));
		
		return masterAnswer;

    }        

	public static Hashtable<String, JSONObject> PushSheets(Context context, String nombreUsuario, String metodo,
		ArrayList<Sheets> sheetsList) throws JSONException, NetworkErrorException, IOException{
	
		String urlAsString;
		
		HttpReq http = new HttpReq(PumaPreferences.getInstance().getBaseServer(), metodo);
		
		// arma el query
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("loginid",nombreUsuario));
		nameValuePairs.add(new BasicNameValuePair("installid",InstallationIdentifier.id(context)));
		nameValuePairs.add(new BasicNameValuePair("apkinfo",PumaApp.getInstance().getApkInfo()));
		
		// Sheets go out as a bare JSON array, not wrapped in an object with a list key like pois,
		// tracks and attributes.
		if (sheetsList != null) {
			JSONArray jsonArrayAttributes = new JSONArray();
			for (Sheets sheet : sheetsList) {
				
				jsonArrayAttributes.put(sheet.toJSON());
				
			}
			
			// pone el json en la clave array_sheets para enviar en el query
			Log.i(TAG, jsonArrayAttributes.toString());
			nameValuePairs.add(new BasicNameValuePair("array_sheets", jsonArrayAttributes.toString()));
		}
		
		// Sheets are posted to pushattributessd.ashx, not to the attributes endpoint.
		urlAsString = PumaPreferences.getInstance().getServerHostServices() + "/pushattributessd.ashx";
		
		Log.i(TAG, "************* " + nameValuePairs);
		String resp = http.sendPost(urlAsString, nameValuePairs);
		
		JSONObject json = new JSONObject(resp);
		
		// revisa el retorno del servicio
		if (json.getInt("result") != 0) {
		String dlgMessage = json.getString("errorUi");
		throw new NetworkErrorException(dlgMessage);
		}
		
		JSONObject jsonModel = json.getJSONObject("content").getJSONObject("raw");
		
		Hashtable<String, JSONObject> masterAnswer = new Hashtable<String, JSONObject>();
		masterAnswer.put(SYNC_KEY_MESSAGE, jsonModel.getJSONObject(SYNC_KEY_MESSAGE));
		masterAnswer.put(SYNC_SYNC_IDS_LIST, jsonModel.getJSONObject(SYNC_SYNC_IDS_LIST));
		
		return masterAnswer;
			
	}

    
    /**
     * Por desgracia esta seccion tiene alguna duplicacion de codigo en si misma 
     * Manda un array de monitoreos al servidor, y recibe lo que proceso.
     * @param nombreUsuario
     * @param metodo
     * @param monitoreos un arraylist de monitoreos que luego se va a pasar a json y enviar al server
     * @return si todo anduvo bien para devolver algo util
     * @throws NetworkErrorException 
     * @throws JSONException 
     * @throws IOException 
     */
    public static Hashtable<String, JSONObject> PushMonitoreos(Context context, String nombreUsuario, String metodo, ArrayList<TemplateCatDeMonitoreo> monitoreos) throws JSONException, NetworkErrorException, IOException {

    	String urlAsString;
    	
		HttpReq http = new HttpReq(PumaPreferences.getInstance().getBaseServer(), metodo);

		// arma el query
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
		nameValuePairs.add(new BasicNameValuePair("loginid",nombreUsuario));
		nameValuePairs.add(new BasicNameValuePair("installid",InstallationIdentifier.id(context)));
		nameValuePairs.add(new BasicNameValuePair("apkinfo",PumaApp.getInstance().getApkInfo()));
		
		// Monitoring data is also sent as a bare array under array_monitoring_data. A null list
		// omits the field.
		if (monitoreos != null) {
			JSONArray jsonarrayMonitoreos = new JSONArray();
			for (TemplateCatDeMonitoreo localMonitoreo : monitoreos) {
				// convierte la capa de puntos de monitoreo en json
				jsonarrayMonitoreos.put(localMonitoreo.toJSON());
			}
			
			// pone el json en la clave array_monitoring_data para enviar en el query
			Log.i(TAG, "************* " + "monitoreo " + jsonarrayMonitoreos.toString());
			nameValuePairs.add(new BasicNameValuePair("array_monitoring_data", jsonarrayMonitoreos.toString()));
		}
			
		urlAsString = PumaPreferences.getInstance().getServerHostServices() + "/pushpomsmd.ashx";
		Log.i(TAG, "************* " + "monitoreo " +urlAsString);
		Log.i(TAG, "************* " + "monitoreo " + nameValuePairs);
		String resp = http.sendPost(urlAsString, nameValuePairs);
		Log.i(TAG, "************* " + "monitoreo result" + resp);
		JSONObject json = new JSONObject(resp);

		// revisa el retorno del servicio
		if (json.getInt("result") != 0) {
			String dlgMessage = json.getString("errorUi");
			throw new NetworkErrorException(dlgMessage);
		}
			
		JSONObject jsonModel = json.getJSONObject("content").getJSONObject("raw");
	
		Hashtable<String, JSONObject> masterAnswer = new Hashtable<String, JSONObject>();
		masterAnswer.put(SYNC_KEY_MESSAGE, jsonModel.getJSONObject(SYNC_KEY_MESSAGE));
		masterAnswer.put(SYNC_SYNC_IDS_LIST, jsonModel.getJSONObject(SYNC_SYNC_IDS_LIST));
		
		return masterAnswer;

    }    
    
    
    /**
     * Por desgracia esta seccion tiene alguna duplicacion de codigo en si misma 
     * Manda un array de precipitaciones al servidor, y recibe lo que proceso.
     * @param nombreUsuario
     * @param metodo
     * @param precipitaciones un arraylist de precipitaciones que luego se va a pasar a json y enviar al server
     * @return si todo anduvo bien para devolver algo util
     * @throws NetworkErrorException 
     * @throws JSONException 
     * @throws IOException 
     */
    public static Hashtable<String, JSONObject> PushPrecipitacion(Context context, String nombreUsuario, String metodo, ArrayList<Precipitacion> precipitaciones) throws JSONException, NetworkErrorException, IOException {

    	String urlAsString;
    	
		HttpReq http = new HttpReq(PumaPreferences.getInstance().getBaseServer(), metodo);

		// arma el query
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
		nameValuePairs.add(new BasicNameValuePair("loginid",nombreUsuario));
		nameValuePairs.add(new BasicNameValuePair("installid",InstallationIdentifier.id(context)));
		nameValuePairs.add(new BasicNameValuePair("apkinfo",PumaApp.getInstance().getApkInfo()));
		
		// Precipitation is sent as a bare array. A null list omits array_precipitacion.
		if (precipitaciones != null) {
			JSONArray jsonarrayPrecipitacion = new JSONArray();
			for (Precipitacion localprecipitacion : precipitaciones) {
				// convierte la precipitacion en json
				jsonarrayPrecipitacion.put(localprecipitacion.toJSON());
			}
			
			// pone el json en la clave array_precipitacion para enviar en el query
			Log.i(TAG, jsonarrayPrecipitacion.toString());
			nameValuePairs.add(new BasicNameValuePair("array_precipitacion", jsonarrayPrecipitacion.toString()));
		}
			
		urlAsString = PumaPreferences.getInstance().getServerHostServices() + "/PushPrecipitacion.ashx";
		Log.i(TAG, "************* precipitacion " +urlAsString);
		Log.i(TAG, "************* precipitacion " + nameValuePairs);
		String resp = http.sendPost(urlAsString, nameValuePairs);
		Log.i(TAG, "************* precipitacion result" + resp);
		JSONObject json = new JSONObject(resp);

		// revisa el retorno del servicio
		if (json.getInt("result") != 0) {
			String dlgMessage = json.getString("errorUi");
			throw new NetworkErrorException(dlgMessage);
		}
			
		JSONObject jsonModel = json.getJSONObject("content").getJSONObject("raw");
	
		Hashtable<String, JSONObject> masterAnswer = new Hashtable<String, JSONObject>();
		masterAnswer.put(SYNC_KEY_MESSAGE, jsonModel.getJSONObject(SYNC_KEY_MESSAGE));
		masterAnswer.put(SYNC_SYNC_IDS_LIST, jsonModel.getJSONObject(SYNC_SYNC_IDS_LIST));
		
		return masterAnswer;

    } 
    
    
    /**
     * Por desgracia esta seccion tiene alguna duplicacion de codigo en si misma 
     * Manda un array de puntos de monitoreo al servidor, y recibe lo que proceso.
     * @param nombreUsuario
     * @param metodo
     * @param poms un arraylist de puntos de monitoreo que luego se va a pasar a json y enviar al server
     * @return si todo anduvo bien para devolver algo util
     * @throws NetworkErrorException 
     * @throws JSONException 
     * @throws IOException 
     */
    public static Hashtable<String, JSONObject> PushPoms(Context context, String nombreUsuario, String metodo, ArrayList<PuntoMonitoreo> poms) throws JSONException, NetworkErrorException, IOException {

    	String urlAsString;
    	
		HttpReq http = new HttpReq(PumaPreferences.getInstance().getBaseServer(), metodo);

		// arma el query
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
		nameValuePairs.add(new BasicNameValuePair("loginid",nombreUsuario));
		nameValuePairs.add(new BasicNameValuePair("installid",InstallationIdentifier.id(context)));
		nameValuePairs.add(new BasicNameValuePair("apkinfo",PumaApp.getInstance().getApkInfo()));
		
		// Poms are wrapped as {"poms_list":[...]} under array_poms. A null list omits the field.
		if (poms != null) {
			JSONObject finalJsonArrayPoms = new JSONObject();
			JSONArray jsonArrayPoms = new JSONArray();
			for (PuntoMonitoreo pom : poms) {
				// convierte el punto seguimiento en json
				jsonArrayPoms.put(pom.toJSON());
			}
			
			Log.i(TAG, " --- lista de seguimientos creados localmente y no sincronizados al momento --- ");
			Log.i(TAG, jsonArrayPoms.toString());
			Log.i(TAG, " --- ---- --- ");
			
			finalJsonArrayPoms.put("poms_list", jsonArrayPoms);

			// pone el json en la clave array_poms para enviar en el query
			Log.i(TAG, finalJsonArrayPoms.toString());
			nameValuePairs.add(new BasicNameValuePair("array_poms", finalJsonArrayPoms.toString()));
		}
			
		urlAsString = PumaPreferences.getInstance().getServerHostServices() + "/pushpoms.ashx";
		Log.i(TAG, "************* " + nameValuePairs);
		String resp = http.sendPost(urlAsString, nameValuePairs);
		
		JSONObject json = new JSONObject(resp);

		// revisa el retorno del servicio
		if (json.getInt("result") != 0) {
			String dlgMessage = json.getString("errorUi");
			throw new NetworkErrorException(dlgMessage);
		}
			
		JSONObject jsonModel = json.getJSONObject("content").getJSONObject("raw");
	
		Hashtable<String, JSONObject> masterAnswer = new Hashtable<String, JSONObject>();
		masterAnswer.put(SYNC_KEY_MESSAGE, jsonModel.getJSONObject(SYNC_KEY_MESSAGE));
		masterAnswer.put(SYNC_SYNC_IDS_LIST, jsonModel.getJSONObject(SYNC_SYNC_IDS_LIST));
		
		return masterAnswer;

    }    
    

    public static Hashtable<String, JSONObject> CallInterpolation(Context context, String nombreUsuario, String metodo, ArrayList<PuntoMonitoreo> poms) throws JSONException, NetworkErrorException, IOException {

		HttpReq http = new HttpReq(PumaPreferences.getInstance().getBaseServer(), metodo);

		// arma el query
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
		nameValuePairs.add(new BasicNameValuePair("loginid",nombreUsuario));
		nameValuePairs.add(new BasicNameValuePair("installid",InstallationIdentifier.id(context)));
		nameValuePairs.add(new BasicNameValuePair("apkinfo",PumaApp.getInstance().getApkInfo()));
		
		// Same poms_list wrapping and array_poms field as PushPoms, but posted to the
		// interpolation service.
		if (poms != null) {
			JSONObject finalJsonArrayPoms = new JSONObject();
			JSONArray jsonArrayPoms = new JSONArray();
			for (PuntoMonitoreo pom : poms) {
				// convierte el punto seguimiento en json
				jsonArrayPoms.put(pom.toJSON());
			}
			
			Log.i(TAG, " --- ---- --- ");
			Log.i(TAG, jsonArrayPoms.toString());
			Log.i(TAG, " --- ---- --- ");
			
			finalJsonArrayPoms.put("poms_list", jsonArrayPoms);

			// pone el json en la clave array_poms para enviar en el query
			Log.i(TAG, finalJsonArrayPoms.toString());
			nameValuePairs.add(new BasicNameValuePair("array_poms", finalJsonArrayPoms.toString()));
		}
			
		String urlAsString = PumaPreferences.getInstance().getServerHostServices() + "/interpolate.ashx";

		String resp = http.sendPost(urlAsString, nameValuePairs);
		
		JSONObject json = new JSONObject(resp);

		// revisa el retorno del servicio
		if (json.getInt("result") != 0) {
			String dlgMessage = json.getString("errorUi");
			throw new NetworkErrorException(dlgMessage);
		}
			
		JSONObject jsonModel = json.getJSONObject("content").getJSONObject("raw");
	
		Hashtable<String, JSONObject> masterAnswer = new Hashtable<String, JSONObject>();
		// Interpolation reads only Message. SyncUuidLists is not required in this answer.
		masterAnswer.put(SYNC_KEY_MESSAGE, jsonModel.getJSONObject(SYNC_KEY_MESSAGE));
		
		return masterAnswer;

    }    
    
    
    /**
     * Recupera de la base de datos del servidor SOLO el lote indicado para el productor y campo dados. Usando el loginid
     * para que el servidor verifique el acceso a este campo.
     * @param metodo
     * @param capasShapeSeleccionadas
     * @param capasRasterSeleccionadas
     * @return la lista de lotes recibida
     * @throws JSONException 
     * @throws NetworkErrorException 
     * @throws IOException 
     */
    public static ArrayList<Lote> FetchLote(Context context, String nombreUsuario, int _productorId, int _campioId, String _loteuuid, 
    		String metodo, String capasShapeSeleccionadas, String capasRasterSeleccionadas) throws JSONException, IOException, NetworkErrorException {
		HttpReq http = new HttpReq(PumaPreferences.getInstance().getBaseServer(), metodo);

		// arma el query
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("loginid", nombreUsuario));

		// se extrae el string id del productor con el que se esta trabajando
		nameValuePairs.add(new BasicNameValuePair("productorid", String.valueOf(_productorId)));
		
		// se extrae el string id del campo con el que se esta trabajando
		nameValuePairs.add(new BasicNameValuePair("campoid", String.valueOf(_campioId)));
		
		// se consigna el lote que se consulta
		nameValuePairs.add(new BasicNameValuePair("loteuuid", _loteuuid));
		
		// las capas shape seleccionadas
		nameValuePairs.add(new BasicNameValuePair("capas_shape_seleccionadas", capasShapeSeleccionadas));
		// las capas raster seleccionadas
		nameValuePairs.add(new BasicNameValuePair("capas_raster_seleccionadas", capasRasterSeleccionadas));
		
		nameValuePairs.add(new BasicNameValuePair("installid", InstallationIdentifier.id(context)));
		// SIEMPRE Es desde el 1-ENE-1900
		String syncLotasTime = "1900-01-01";
		nameValuePairs.add(new BasicNameValuePair("lastsyncdatetime", syncLotasTime));
		nameValuePairs.add(new BasicNameValuePair("apkinfo", PumaApp.getInstance().getApkInfo()));

		String urlAsString = PumaPreferences.getInstance().getServerHostServices() + "/synclotes.ashx";

		Log.i(TAG, "************* " + nameValuePairs);
		String resp = http.sendPost(urlAsString, nameValuePairs);

		JSONObject json = new JSONObject(resp);

		// revisa el retorno del servicio
		if (json.getInt("result") != 0) {
			String dlgMessage = json.getString("errorUi");
			throw new NetworkErrorException(dlgMessage);
		}

		JSONObject jsonModel = json.getJSONObject("content").getJSONObject("raw");

		// The answer must contain a Lotes array under content.raw. Otherwise getJSONArray throws
		// JSONException.
		return Lote.createListFromJson(jsonModel.getJSONArray("Lotes"));
    }
    
    
    /**
     * Recupera de la base de datos del servidor los lotes para el productor y campo dados. Usando el loginid
     * para que el servidor verifique el acceso a este campo.
     * @param metodo
     * @return la lista de lotes recibida
     * @throws JSONException 
     * @throws NetworkErrorException 
     * @throws IOException 
     */
    public static ArrayList<Lote> FetchLotesPorCampo(Context context, String nombreUsuario, int _productorId, int _campioId, String metodo) throws JSONException, IOException, NetworkErrorException {
		HttpReq http = new HttpReq(PumaPreferences.getInstance().getBaseServer(), metodo);

		// arma el query
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("loginid", nombreUsuario));

		// se extrae el string id del productor con el que se esta trabajando
		nameValuePairs.add(new BasicNameValuePair("productorid", String.valueOf(_productorId)));
		
		// se extrae el string id del campo con el que se esta trabajando
		nameValuePairs.add(new BasicNameValuePair("campoid", String.valueOf(_campioId)));

		nameValuePairs.add(new BasicNameValuePair("installid", InstallationIdentifier.id(context)));
		// SIEMPRE Es desde el 1-ENE-1900
		String syncLotasTime = "1900-01-01";
		nameValuePairs.add(new BasicNameValuePair("lastsyncdatetime", syncLotasTime));
		nameValuePairs.add(new BasicNameValuePair("apkinfo", PumaApp.getInstance().getApkInfo()));

		String urlAsString = PumaPreferences.getInstance().getServerHostServices() + "/synclayers.ashx";

		Log.i(TAG, "************* " + nameValuePairs);
		String resp = http.sendPost(urlAsString, nameValuePairs);

		JSONObject json = new JSONObject(resp);

		// revisa el retorno del servicio
		if (json.getInt("result") != 0) {
			String dlgMessage = json.getString("errorUi");
			throw new NetworkErrorException(dlgMessage);
		}

		JSONObject jsonModel = json.getJSONObject("content").getJSONObject("raw");

		// Same Lotes key as FetchLote, although this request goes to synclayers.ashx.
		return Lote.createListFromJson(jsonModel.getJSONArray("Lotes"));
    }
        
    
	/**
	 * This overload never throws. Every failure is caught below and turned into a null return,
	 * including a non-zero result, a null exception or a missing Message. Callers must check for
	 * null.
	 */
	public static Hashtable<String,JSONObject> PushLog(Context context, String nombreUsuario, String metodo, Exception exception) {
		try {
			
			HttpReq http = new HttpReq(PumaPreferences.getInstance().getBaseServer(), metodo);

			// arma el query
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			nameValuePairs.add(new BasicNameValuePair("loginid",nombreUsuario));
			nameValuePairs.add(new BasicNameValuePair("installid",InstallationIdentifier.id(context)));
			nameValuePairs.add(new BasicNameValuePair("apkinfo",PumaApp.getInstance().getApkInfo()));
			
			StringWriter stWriter = new StringWriter();
			// The whole printed stack trace, including causes, goes in the message field, not just
			// getMessage().
			exception.printStackTrace(new PrintWriter(stWriter));
			String result = stWriter.toString();

			nameValuePairs.add(new BasicNameValuePair("message",result));
			
			String urlAsString = PumaPreferences.getInstance().getServerHostServices() + "/pushlog.ashx";
			Log.i(TAG, "************* " + nameValuePairs);
			String resp = http.sendPost(urlAsString, nameValuePairs);
			
			JSONObject json = new JSONObject(resp);
	
			// revisa el retorno del servicio
			if (json.getInt("result") != 0) {
				String dlgMessage = json.getString("errorUi");
				// This throw is caught by the method's own catch, so a server rejection also ends
				// as null.
				throw new NetworkErrorException(dlgMessage);
			}
				
			JSONObject jsonModel = json.getJSONObject("content").getJSONObject("raw");
		
			Hashtable<String, JSONObject> masterAnswer = new Hashtable<String, JSONObject>();
			// Only Message is read from the log answer.
			masterAnswer.put(SYNC_KEY_MESSAGE, jsonModel.getJSONObject(SYNC_KEY_MESSAGE));
						
			return masterAnswer;

		} catch (Exception e) {
			Log.e(TAG, "Error pushing log" + e.getLocalizedMessage());
			e.printStackTrace();
    		return null;
		}
	}
	
	/**
	 * Same contract as the other PushLog: null on any failure, never an exception.
	 */
	public static Hashtable<String,JSONObject> PushLog(Context context, String nombreUsuario, String metodo, String message, Exception exception) {
		try {
			HttpReq http = new HttpReq(PumaPreferences.getInstance().getBaseServer(), metodo);

			// arma el query
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			nameValuePairs.add(new BasicNameValuePair("loginid",nombreUsuario));
			nameValuePairs.add(new BasicNameValuePair("installid",InstallationIdentifier.id(context)));
			nameValuePairs.add(new BasicNameValuePair("apkinfo",PumaApp.getInstance().getApkInfo()));
			StringWriter stWriter = new StringWriter();
			exception.printStackTrace(new PrintWriter(stWriter));
			String excMessage = stWriter.toString();
			// The text sent is the caller's message, then ": ", then the full stack trace. For
			// example, "sync failed: java.io.IOException: ..." followed by the trace lines.
			String msgToSend = message + ": " + excMessage;
			nameValuePairs.add(new BasicNameValuePair("message",msgToSend));
			
			String urlAsString = PumaPreferences.getInstance().getServerHostServices() + "/pushlog.ashx";
			Log.i(TAG, "************* " + nameValuePairs);
			String resp = http.sendPost(urlAsString, nameValuePairs);
			
			JSONObject json = new JSONObject(resp);
	
			// revisa el retorno del servicio
			if (json.getInt("result") != 0) {
				String dlgMessage = json.getString("errorUi");
				throw new NetworkErrorException(dlgMessage);
			}
				
			JSONObject jsonModel = json.getJSONObject("content").getJSONObject("raw");
		
			Hashtable<String, JSONObject> masterAnswer = new Hashtable<String, JSONObject>();
			masterAnswer.put(SYNC_KEY_MESSAGE, jsonModel.getJSONObject(SYNC_KEY_MESSAGE));
						
			return masterAnswer;

		} catch (Exception e) {
			// String.valueOf turns a null exception message into the text "null" before logging.
			Log.e(TAG, String.valueOf(e.getMessage()));
			e.printStackTrace();
    		return null;
		}
	}

	protected void onPostExecute(Hashtable<String, JSONArray> hashtable) {}
}
