package com.selnorio.android.puma.model;

import android.database.Cursor;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Productor implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/** Id del productor */
	private int id;
	/** uuid del productor */
	private String uuid;
	/** Razon social de la empresa propietaria */
	private String razonSocial;
	/** Información relativa a los monitoreos asociados */
	private ArrayList<GrupoInformacionRequerida> monitoreosAsociados;
	/** Lista de campos asociados */
	private List<Campo> campos;
	/** Lista de precepitaciones */
	private ArrayList<Precipitacion> precipitaciones;
	/** Fecha y hora de la ultima sincronización*/
	private String synctime;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getRazonSocial() {
		return razonSocial;
	}
	public void setRazonSocial(String razonSocial) {
		this.razonSocial = razonSocial;
	}
	public List<Campo> getCampos() {
		return campos;
	}
	public List<Precipitacion> getPrecipitaciones() {
		return precipitaciones;
	}
	
	public void setCampos(List<Campo> campos) {
		this.campos = campos;
	}
	public String getSynctime() {
		return synctime;
	}
	public void setSynctime(String synctime) {
		this.synctime = synctime;
	}
	public ArrayList<GrupoInformacionRequerida> getMonitoreosAsociados() {
		return monitoreosAsociados;
	}
	public void setMonitoreosAsociados(ArrayList<GrupoInformacionRequerida> monitoreosAsociados) {
		this.monitoreosAsociados = monitoreosAsociados;
	}
	
	/**
	 * Crea un productor a partir de un objeto JSON mapeado con los campos necesarios.
	 * @param jObject
	 * @return el objeto Productor con la información de JSON.
	 * @throws JSONException 
	 */
	private static Productor createFromJson(JSONObject jObject) throws JSONException {
		Productor cProductor = new Productor();
		cProductor.setId(Integer.parseInt(jObject.getString("Id")));
		cProductor.setUuid(jObject.getString("Id"));
		cProductor.setRazonSocial(jObject.getString("Nombre"));
		// Campos is set only when it is a JSON array; otherwise the field stays null.
		if (jObject.has("Campos") && jObject.get("Campos") instanceof JSONArray) {
			cProductor.setCampos(Campo.createListFromJson(jObject.getJSONArray("Campos")));
		}
		// SyncTime is required, and a missing key throws JSONException for the whole productor.
		cProductor.setSynctime(jObject.getString("SyncTime"));
		
		// Failures in either nested list are logged and leave that field null, while the rest of
		// the productor is kept.
		try {
			if (jObject.has("MonitoreosAsociados") && jObject.get("MonitoreosAsociados") instanceof JSONArray) {
				cProductor.setMonitoreosAsociados(GrupoInformacionRequerida.createListFromJson(jObject.getJSONArray("MonitoreosAsociados")));
			}			
		} catch (Exception e) {
			Log.e("puma",e.getLocalizedMessage());			
		}
		
		try {
			if (jObject.has("Precipitaciones") && jObject.get("Precipitaciones") instanceof JSONArray) {
				// Assigned directly because there is no setter for precipitaciones.
				cProductor.precipitaciones = Precipitacion.createListFromJson(jObject.getJSONArray("Precipitaciones"));
			}			
		} catch (Exception e) {
			Log.e("puma",e.getLocalizedMessage());			
		}
		return cProductor;
	}
	
	/**
	 * Crea un lista de productores a partir de un JSONArray
	 * @param mJArray
	 * @return lista de productores
	 * @throws JSONException 
	 * @throws NumberFormatException 
	 */
	public static ArrayList<Productor> createListFromJson(JSONArray mJArray) throws NumberFormatException, JSONException {
		ArrayList<Productor> list = new ArrayList<Productor>();
		for (int i = 0; i < mJArray.length(); ++i) {
			list.add(createFromJson(mJArray.getJSONObject(i)));
		}
		return list;
	}
	
	/**
	 * Crea un productor a partir de un cursor.
	 * @param cCursor
	 * @return
	 */
	public static Productor createFromCursor(Cursor cCursor) {
		Productor cProductor =  new Productor();
		cProductor.setId(cCursor.getInt(cCursor.getColumnIndex("_id")));
		cProductor.setRazonSocial(cCursor.getString(cCursor.getColumnIndex("razon_social")));
		cProductor.setSynctime(cCursor.getString(cCursor.getColumnIndex("synctime")));
		return cProductor;
	}

}
