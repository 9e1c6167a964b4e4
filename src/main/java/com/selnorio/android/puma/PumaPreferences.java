/*
 * Keeps login state, the active producer, sync flags and counters, per-form values and a default
 * campaign for each producer in the app's default SharedPreferences. It also holds an in-memory
 * copy of connection and font settings. Most methods look up the default preferences from the
 * given Context, read or write one key, and commit with apply(), so writes are queued rather than
 * written at once. The connection fields change only when refresh is called, and the URL getters
 * build addresses from them, so refresh must run before those getters reflect user settings.
 * prepareDefaultCampaign reads the last user id, loads that user's producers and campaigns through
 * PumaDBHelper, and stores one default campaign string per producer, which
 * getCampaniaDefaultPorProductor reads back.
 */
package com.selnorio.android.puma;

import android.accounts.AccountsException;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.model.Campania;
import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.utils.ObjectSerializer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class PumaPreferences {
    private static final String PREF_KEY_ALREADY_UPDATED_IMAGES = "alreadyUpdatedImages";
    /**
     * Flag key for the broken-width image update, kept apart from PREF_KEY_ALREADY_UPDATED_IMAGES
     * so each flag is set and read on its own.
     */
    private static final String PREF_KEY_ALREADY_UPDATED_BROKEN_WIDTH_IMAGES = "alreadyUpdatedBrokenWidthImages.v1125";

    /**
     * Public, unlike the other keys, so other classes can refer to these entries directly.
     */
    public static final String PREF_KEY_LAST_USER_ID = "lastUserId";
    public static final String PREF_KEY_LAST_NAME = "lastName";

    private static final String PREF_KEY_USER_ID = "userId";
    private static final String PREF_KEY_PRODUCTORES = "productores";
    private static final String PREF_KEY_PRODUCTOR_ACTIVO = "productorActivoId";
    private static final String PREF_KEY_ULTIMA_FECHA = "textUltimaActualizacion";
    private static final String PREF_KEY_LAST_LOGIN = "lastLogin";
    private static final String PREF_KEY_CAN_TEST_XP_SYNC = "canTestXPSync";
    private static final String PREF_KEY_SYNC_DATA_COUNTERS = "syncDataCounters";
    private static final String PREF_KEY_LAST_SYNC_FAILED = "lastSyncFailed";
    private static final String PREF_FAST_SYNC_METHOD = "syncMethod";
    private static final String TAG = "puma";
    /**
     * Prefix only: the producer id is appended to it, so producer 7 uses the key
     * "listCampaniaDefaultProductor_7".
     */
    private static final String PREF_KEY_CAMPANIA_DEFAULT_POR_PRODUCTOR = "listCampaniaDefaultProductor_";


    /**
     * Chooses both the URL scheme and the port in getServerHostServices and getServerHostImages.
     */
    private boolean mUseSSL;
    /**
     * Replaces the service and image ports in the built URLs whenever mUseSSL is true.
     */
    private int mSslPort = 443;

    private boolean mUseFastSync;

    /**
     * Initial values stay in effect until refresh finds stored preferences that replace them.
     */
    private String mServerHostServices = "backend.servicios.example";
    private String mServerHostImages = "backend.servicios.example";
    private int mPortService = 45482;
    private int mPortImages = 45482;
    private String mContext = "/mservicesqa";
    private String mFTPServer = "203.0.113.10";
    private int mFTPPort = 21;
    private String mFTPUser = "ftp_usuario";
    private String mFTPPassword = "FTP_PASSWORD_PLACEHOLDER";
    private float mFontPoi = 30;
    private float mFontPoiSubtitle = 20;

    /**
     * Created eagerly, but the constructor is public, so other instances can exist, each with its
     * own fields that refresh on this one does not touch.
     */
    private static PumaPreferences instance = new PumaPreferences();

    public static PumaPreferences getInstance() {
        return instance;
    }

    public PumaPreferences() {
    }

    /**
     * One serverHost and serverPort pair feeds both the service and the image fields. If any read
     * throws, for example when a font string does not parse, the remaining fields keep their old
     * values, while those assigned before the failure keep the new ones.
     */
    public void refresh(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            this.mUseSSL = prefs.getBoolean("checkboxSSL", false);
            this.mUseFastSync = prefs.getBoolean("checkboxFastSync", false);
            // Servidor de servicios e imagenes y servidor FTP; sin preferencia quedan los valores de arriba
            this.mServerHostServices = this.mServerHostImages = prefs.getString("serverHost", this.mServerHostServices);
            this.mPortService = this.mPortImages = prefs.getInt("serverPort", this.mPortService);
            this.mFTPServer = prefs.getString("ftpServer", this.mFTPServer);
            this.mFTPPort = prefs.getInt("ftpPort", this.mFTPPort);
            // Font sizes are stored as strings; the default "30f" parses to 30.0 because
            // Float.parseFloat accepts a trailing f suffix.
            this.mFontPoi=Float.parseFloat(prefs.getString("editTextPoiSizeFont","30f"));
            this.mFontPoiSubtitle=Float.parseFloat(prefs.getString("editTextPoiSizeFontSubtitle","20f"));
        } catch (Exception e) {
            Log.e("PumaPreferences", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Saves the login identity and the producer list, then keeps the stored active producer only
     * if it is non-zero and present in the list; otherwise it falls back to the first entry.
     * Example: stored id 5 and list ids [3, 8] give 3, while stored id 8 stays 8. An empty or null
     * list throws before anything is written, and the chosen id is both stored and returned.
     */
    public int updateInfoLogin(Context context, int userId, String userLogin, String userName, ArrayList<Productor> lista) throws AccountsException {
        if (lista == null || lista.size() == 0) {
            throw new AccountsException("LISTA DE PRODUCTORES VACIA");
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int productorActivoId = prefs.getInt(PREF_KEY_PRODUCTOR_ACTIVO, 0);
        boolean existeActivo = false;
        // Only sets a flag and does not break, so the whole list is scanned even after a match.
        for (Productor p : lista) {
            if (p.getId() == productorActivoId) {
                existeActivo = true;
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        try {
            editor.putInt(PREF_KEY_LAST_USER_ID, userId);
            editor.putString(PREF_KEY_LAST_LOGIN, userLogin);
            editor.putString(PREF_KEY_LAST_NAME, userName);

            editor.putString(getKeyProductores(userId), ObjectSerializer.serialize(lista));
            if (productorActivoId == 0 || !existeActivo) {
                productorActivoId = lista.get(0).getId();
            }
            editor.putInt(PREF_KEY_PRODUCTOR_ACTIVO, productorActivoId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        editor.apply();
        return productorActivoId;
    }
    /**
     * Follows the same steps as updateInfoLogin and returns the same chosen id, but never writes
     * PREF_KEY_PRODUCTOR_ACTIVO. Persisting that id is left to the caller, for example through
     * setLastProductorId.
     */
    public int updateInfoLoginMain(Context context, int userId, String userLogin, String userName, ArrayList<Productor> lista) throws AccountsException {
        if (lista == null || lista.size() == 0) {
            throw new AccountsException("LISTA DE PRODUCTORES VACIA");
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int productorActivoId = prefs.getInt(PREF_KEY_PRODUCTOR_ACTIVO, 0);
        boolean existeActivo = false;
        for (Productor p : lista) {
            if (p.getId() == productorActivoId) {
                existeActivo = true;
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        try {
            editor.putInt(PREF_KEY_LAST_USER_ID, userId);
            editor.putString(PREF_KEY_LAST_LOGIN, userLogin);
            editor.putString(PREF_KEY_LAST_NAME, userName);
            editor.putString(getKeyProductores(userId), ObjectSerializer.serialize(lista));
            if (productorActivoId == 0 || !existeActivo) {
                productorActivoId = lista.get(0).getId();
            }


        } catch (IOException e) {
            e.printStackTrace();
        }
        editor.apply();
        return productorActivoId;
    }

    /**
     * Stores the current time as text in the pattern yyyy-MM-dd HH:mm:ss, in the device's default
     * time zone; getFechaUltimaActualizacion returns that text unchanged.
     */
    public void UpdateUltimaFechaSincronizacion(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SharedPreferences.Editor editor = prefs.edit();

        try {
            editor.putString(PREF_KEY_ULTIMA_FECHA, sdf.format(new Date()));

        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    public void setCanTestXpSync(Context context, boolean canTest) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        try {
            editor.putBoolean(PREF_KEY_CAN_TEST_XP_SYNC, canTest);

        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    /**
     * Returns false until setCanTestXpSync has stored a value.
     */
    public boolean canTestXpSync(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(PREF_KEY_CAN_TEST_XP_SYNC, false);
    }

    /**
     * Writes the "syncMethod" key, whereas getUseFastSyncMethod returns mUseFastSync, which
     * refresh loads from "checkboxFastSync"; this write does not change what that getter returns.
     */
    public void setUseFastSyncMethod(Context context, boolean canTest) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        try {
            editor.putBoolean(PREF_FAST_SYNC_METHOD, canTest);

        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    /**
     * Returns the value loaded at the last refresh, or false if refresh has not run yet.
     */
    public Boolean getUseFastSyncMethod() {
        return this.mUseFastSync;
    }

    public void setLastSyncFailed(Context context, boolean lastSyncFailed) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        try {
            editor.putBoolean(PREF_KEY_LAST_SYNC_FAILED, lastSyncFailed);

        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    /**
     * Defaults to false when no sync outcome has been recorded.
     */
    public Boolean getLastSyncFailed(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(PREF_KEY_LAST_SYNC_FAILED, false);
    }

    /**
     * Example: user id 12 gives the key "productores*user=12".
     */
    private String getKeyProductores(int userId) {
        return PREF_KEY_PRODUCTORES + "*user=" + String.valueOf(userId);
    }

    /**
     * Only the fixed keys listed here are removed. The per-user list stored under getKeyProductores, and the
     * PF_, AT_, ID_, CAMBIO_, campaign-default and sync-counter entries, all remain.
     */
    public void ResetAllData(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.remove(PREF_KEY_PRODUCTORES);
        editor.remove(PREF_KEY_PRODUCTOR_ACTIVO);
        editor.remove(PREF_KEY_LAST_USER_ID);
        editor.remove(PREF_KEY_LAST_LOGIN);
        editor.remove(PREF_KEY_LAST_NAME);
        editor.remove(PREF_FAST_SYNC_METHOD);
        editor.remove(PREF_KEY_LAST_SYNC_FAILED);

        editor.apply();
    }

    /**
     * Static, and returns 0 when nothing is stored; updateInfoLogin also treats 0 as "no active
     * producer".
     */
    public static int getLastProductorId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int valor = prefs.getInt(PREF_KEY_PRODUCTOR_ACTIVO, 0);
        return valor;
    }

    public int getLastUserId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int valor = prefs.getInt(PREF_KEY_LAST_USER_ID, 0);
        return valor;
    }
    /**
     * Reads any string-valued key by its raw name and returns "" when it is absent.
     */
    public static String getItem(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String valor = prefs.getString(key, "");
        return valor;
    }
    public static void setLastProductorId(Context context, int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_KEY_PRODUCTOR_ACTIVO, id);
        editor.apply();
    }


    public String getLastLoginId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(PREF_KEY_LAST_LOGIN, "");
    }
    public static void setLastLoginId(Context context, String login) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_KEY_LAST_LOGIN, login);
        editor.apply();
    }
    public static void setLastUserId(Context context, int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_KEY_LAST_USER_ID, id);
        editor.apply();
    }


    /**
     * The key depends on the current LAST_ID value, so setLastId must run first to choose the
     * slot. Example: LAST_ID 4 and i 17 store 17 under "ID_4"; with no LAST_ID stored the key is
     * "ID_0". getId(context, 4) reads it back.
     */
    public void setId(Context context, int i) {
        int l=getLastId(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("ID_"+l,i );
        editor.apply();
        Log.d("FormularioFaseDosAdap","guardando en clave "+l);
        Log.d("FormularioFaseDosAdap","guardando valor "+i);
    }
    public void setLastId(Context context, int i) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("LAST_ID",i );
        editor.apply();
    }
    /**
     * One boolean per id under "CAMBIO_" + id; getCambio returns false for ids never set.
     */
    public void setCambio(Context context, boolean b,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("CAMBIO_"+id,b );
        editor.apply();
    }
    /**
     * setString and setInt share the "PF_" prefix, so one id holds a single value and the later
     * write replaces the earlier one.
     */
    public void setString(Context context, String id, String cadena) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PF_"+id, cadena);
        editor.apply();
    }
    public void setInt(Context context, String id, int valor) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PF_"+id, valor);
        editor.apply();
        Log.d("FormularioFaseDosAdap","guardando en clave PF_"+id);
        Log.d("FormularioFaseDosAdap","guardando valor "+valor);
    }
    /**
     * The "AT_" prefix keeps attribute strings apart from the "PF_" entries even when the same id
     * is used.
     */
    public void setStringAtributo(Context context, String id, String cadena) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("AT_"+id, cadena);
        editor.apply();
    }



    public String  getStringAtributo(Context context, String id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("AT_"+id, "");
    }
    public String  getString(Context context, String id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("PF_"+id, "");
    }
    public int getInt(Context context, String id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("PF_"+id, 0);
    }
    public boolean  getCambio(Context context, int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("CAMBIO_"+id, false);
    }
    public int getId(Context context,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("ID_"+id, 0);
    }
    public int getLastId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("LAST_ID", 0);
    }
    /**
     * Read back by getAlreadyUpdatedImages, which returns false until this is called.
     */
    public void setAlreadyUpdatedImages(Context context, boolean alreadyUpdated) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(PREF_KEY_ALREADY_UPDATED_IMAGES, alreadyUpdated);
        editor.apply();
    }

    public void setAlreadyUpdatedBrokenWidthImages(Context context, boolean alreadyUpdated) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(PREF_KEY_ALREADY_UPDATED_BROKEN_WIDTH_IMAGES, alreadyUpdated);
        editor.apply();
    }

    /**
     * The whole map is replaced by its Gson JSON form on each save; entries are not merged with
     * earlier counters.
     */
    public void saveSyncDataCounters(Context context, HashMap<String, Integer> objectToSave) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(objectToSave);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PREF_KEY_SYNC_DATA_COUNTERS, jsonString);
        editor.apply();
    }

    /**
     * Returns null when nothing has been saved, because Gson returns null for an empty JSON
     * string. It also returns null when parsing fails, since the exception is caught, so callers
     * must handle null.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, Integer> getSyncDataCounters(Context context) {
        HashMap<String, Integer> result = null;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String jsonSyncDataCounters = prefs.getString(PREF_KEY_SYNC_DATA_COUNTERS, "");
            Gson gson = new Gson();
            result = gson.fromJson(jsonSyncDataCounters,
                    new TypeToken<HashMap<String, Integer>>() {
                    }.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public boolean UseSsl() {
        return this.mUseSSL;
    }



    public String getServerHostServices() {
        return (this.mUseSSL ? "https://" : "http://") + this.mServerHostServices.replace("\"", "") + ":" + (this.mUseSSL ? this.mSslPort : this.mPortService) + this.mContext;
    }

    public String getServerHostImages() {
        // Built the same way as the services URL, but with the image port and a fixed CGI path in
        // place of mContext.
        return (this.mUseSSL ? "https://" : "http://") + this.mServerHostImages.replace("\"", "") + ":" + (this.mUseSSL ? this.mSslPort : this.mPortImages) + "/cgi-bin/mapserv.fcgi";
    }

    public String getFTPServer() {
        return this.mFTPServer;
    }

    public int getFTPPort() {
        return this.mFTPPort;
    }

    /**
     * refresh never overwrites the FTP user or password, so both keep their field initial values.
     */
    public String getFTPUser() {
        return this.mFTPUser;
    }

    public String getFTPPassword() {
        return this.mFTPPassword;
    }

    /**
     * Returns the raw host only: no scheme, no port, and quotes are not stripped.
     */
    public String getBaseServer() {
        return this.mServerHostServices;
    }

    public float getFontPoi() {
        return this.mFontPoi;
    }
    public float getFontPoiSubtitle() {
        return this.mFontPoiSubtitle;
    }

    public String getFechaUltimaActualizacion(Context c) {
        // Returned both when no sync date has been stored and when reading the preferences throws.
        String fechaUltimaActualizacion = "2015-01-01 00:00:00";
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
            fechaUltimaActualizacion = prefs.getString(PREF_KEY_ULTIMA_FECHA, "2015-01-01 00:00:00");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fechaUltimaActualizacion;
    }

    public boolean getAlreadyUpdatedImages(Context c) {
        boolean alreadyUpdatedimages = false;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
            alreadyUpdatedimages = prefs.getBoolean(PREF_KEY_ALREADY_UPDATED_IMAGES, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return alreadyUpdatedimages;
    }

    public boolean getAlreadyUpdatedBrokenWidthImages(Context c) {

        boolean alreadyUpdatedBrokenWidthImages = false;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
            alreadyUpdatedBrokenWidthImages = prefs.getBoolean(PREF_KEY_ALREADY_UPDATED_BROKEN_WIDTH_IMAGES, false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return alreadyUpdatedBrokenWidthImages;
    }

    /**
     * Returns "" when no default is stored and null only if the read throws. A stored value has
     * the form "uuid|productorId|campaniaId".
     */
    public String getCampaniaDefaultPorProductor(Context context, int idProductor) {
        String campaniaDefaultProductor = null;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            campaniaDefaultProductor = prefs.getString(PREF_KEY_CAMPANIA_DEFAULT_POR_PRODUCTOR + idProductor, "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return campaniaDefaultProductor;
    }

    public static void setCampaniaDefaultPorProductor(Context context, int idProductor, int idCampania,String uuidCampania) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Example: uuid u, producer 7 and campaign 3 store "u|7|3" under
        // "listCampaniaDefaultProductor_7"; a null uuid becomes the text "null" through string
        // concatenation.
        editor.putString(PREF_KEY_CAMPANIA_DEFAULT_POR_PRODUCTOR + idProductor, uuidCampania+"|"+idProductor+"|"+idCampania);
        editor.apply();
    }

	/**
	 * With overwrite false, producers that already have a non-empty default keep it, and only the
	 * others get one. The database helper is closed in the finally block whether or not the loop
	 * completes.
	 */
	public static void prepareDefaultCampaign(Context context, boolean overwrite) {
		PumaDBHelper db = new PumaDBHelper(context);
		try {
			int userId = PumaPreferences.getInstance().getLastUserId(context);
			ArrayList<Productor> listProductores = db.buscaSoloProductoresyCamposxUserId(userId);

			if(listProductores!=null)
			for (Productor productor : listProductores) {

				// UNLESS OVERWRITING, SKIP PRODUCTORES THAT ALREADY HAVE A DEFAULT
				if (!overwrite && StringUtils.isNotEmpty(PumaPreferences.getInstance().getCampaniaDefaultPorProductor(context, productor.getId())))
					continue;

				// WE OBTAIN ALL CAMPAIGNS BY PRODUCTOR
				ArrayList<Campania> campanias = db.obtenerCampaniasPorProductor(productor.getId());

				// A campaign replaces the current pick only when its year is at least as large and
				// its name sorts strictly after it. Example: current (2020, "B") and next (2021,
				// "A") keep "B", so the pick depends on the list order from
				// obtenerCampaniasPorProductor. Producers with no campaigns get no default.
				Campania tempCampania = null;

				if(campanias!=null)
				for (Campania campania : campanias) {

					// FIRST TIME
					if (tempCampania == null)
						tempCampania = campania;

					// SAVE THE LAST CAMPAIGN
					if (campania.getAnio() >= tempCampania.getAnio()
							&& campania.getNombre().compareTo(tempCampania.getNombre()) > 0) {
						tempCampania = campania;
					}
				}

				// WE SET THE DEFAULT CAMPAIGN
				if (tempCampania != null) {
					setCampaniaDefaultPorProductor(context, productor.getId(), tempCampania.getId(),tempCampania.getUuid());
				}
			}
		} catch (Exception e) {
			// Any exception, such as a null campaign name in compareTo, ends the loop, so
			// producers later in the list are left without a default. String.valueOf keeps the log
			// message from being null.
			Log.e(PumaPreferences.TAG, String.valueOf(e.getMessage()), e);
		} finally {
			db.close();
		}
	}
}
