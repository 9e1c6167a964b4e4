package com.selnorio.android.puma.model;

import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Precipitacion registrada para un productor en un campo.
 */
public class Precipitacion implements java.io.Serializable {

	/** id productor */
	private int IdProductor;
	/** id campo */
	private int IdCampo;		
	/** Fecha de la precipitacion*/
	private String Fecha;
	/** valor de la lluvia */
	private String PrecipitacionValor;
	/** indica si hay q sincronizar*/
	private String Sincronizar;
	/**
	 * Defaults to an empty string, so getUuid returns null only after setUuid(null).
	 */
	private String uuid = "";

	public Precipitacion(){}

	public Precipitacion(int idProductor, int idCampo, String fecha, String precipitacionValor, String sincronizar) {
		super();
		IdProductor = idProductor;
		IdCampo = idCampo;
		Fecha = fecha;
		PrecipitacionValor = precipitacionValor;
		Sincronizar = sincronizar;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getSincronizar() {
		return Sincronizar;
	}

	public void setSincronizar(String sincronizar) {
		Sincronizar = sincronizar;
	}

	public int getIdProductor() {
		return IdProductor;
	}

	public void setIdProductor(int idProductor) {
		IdProductor = idProductor;
	}


	public int getIdCampo() {
		return IdCampo;
	}

	public void setIdCampo(int idCampo) {
		IdCampo = idCampo;
	}


	public String getFecha() {
		return Fecha;
	}

	public void setFecha(String fecha) {
		Fecha = fecha;
	}


	public String getPrecipitacionValor() {
		return PrecipitacionValor;
	}

	public void setPrecipitacionValor(String precipitacionValor) {
		PrecipitacionValor = precipitacionValor;
	}	

	/**
	 * Crea un lista de precipitaciones a partir de un JSONArray
	 * @param mJArray
	 * @return lista de precipitaciones
	 * @throws JSONException 
	 * @throws NumberFormatException 
	 */
	public static ArrayList<Precipitacion> createListFromJson(JSONArray mJArray) throws NumberFormatException, JSONException {
		ArrayList<Precipitacion> list = new ArrayList<Precipitacion>();
		for (int i = 0; i < mJArray.length(); ++i) {
			list.add(createFromJson(mJArray.getJSONObject(i)));
		}
		return list;
	}

	/**
	 * Crea una precipitacion a partir de un objeto JSON mapeado con los campos necesarios.
	 * @param jObject
	 * @return
	 * @throws JSONException 
	 */
	private static Precipitacion createFromJson(JSONObject jObject) throws JSONException {
		Precipitacion precipitacion = new Precipitacion();
		// The ids arrive as strings and are parsed, so "12" works but "12.0" throws
		// NumberFormatException.
		precipitacion.setIdProductor(Integer.parseInt(jObject.getString("IdProductor")));
		precipitacion.setIdCampo(Integer.parseInt(jObject.getString("IdCampo")));				
		precipitacion.setFecha(jObject.getString("Fecha"));		
		precipitacion.setPrecipitacionValor(jObject.getString("PrecipitacionValor"));
		// Records that come from the server are marked with the text "true".
		precipitacion.setSincronizar("true");
		return precipitacion;
	}

	/**
	 * Only these four fields are sent; uuid and Sincronizar never leave the device through this
	 * method.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("IdProductor", IdProductor);
		jsonObject.put("IdCampo", IdCampo);
		jsonObject.put("Fecha", Fecha);
		jsonObject.put("PrecipitacionValor", PrecipitacionValor);
		return jsonObject;
	}

	/**
	 * Crea una precipitacion a partir de un cursor.
	 * @param cCursor
	 * @return
	 */
	public static Precipitacion createFromCursor(Cursor cCursor) {
		Precipitacion cPreci =  new Precipitacion();
		cPreci.setIdProductor(Integer.parseInt(cCursor.getString(cCursor.getColumnIndex("id_productor"))));
		cPreci.setIdCampo(Integer.parseInt(cCursor.getString(cCursor.getColumnIndex("id_campo"))));		
		cPreci.setFecha(cCursor.getString(cCursor.getColumnIndex("fecha")));
		cPreci.setPrecipitacionValor(cCursor.getString(cCursor.getColumnIndex("precipitacion_valor")));		
		return cPreci;
	}	

}
