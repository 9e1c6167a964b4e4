/*
 * Models one monitoring point: descriptive fields, an optional map position, a formula, a sync
 * flag, its list of VariablesMonitoreo and the ids of the monitoring, producer, campaign, field,
 * lot and category it belongs to. toJSON writes the point and its variables as a JSON object with
 * a nested position. createFromJson and createListFromJson read that shape back, taking the
 * context ids from the caller rather than from the JSON. createFromCursor rebuilds a point from a
 * database row but leaves its variable list empty. The JSON key "synchronized" maps to the
 * synchronize field in both directions.
 */
package com.selnorio.android.puma.model;

import android.database.Cursor;
import android.util.Log;

import com.selnorio.android.utils.MiscUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointsMonitoreo implements Serializable{

	private static final long serialVersionUID = 1L;

	private int id;
	private String description;
	private String nameCultivo;
	private String fecha;
	private int createdby;
	private String createdby_name;

	private int id_grupo_template_original;
	private String origen;
	private String formula;
	private Boolean esNuevoMonitoreo;

	/**
	 * Kept as text; toJSON parses it to a double, and createFromJson fills it from the "position"
	 * object.
	 */
	private String latitud;
	private String longitud;

	/**
	 * Created empty in the constructor. If setListVariables replaces it with null, toJSON still
	 * writes an empty array.
	 */
	private List<VariablesMonitoreo> listVariables;
	private String idData;

	private int idMonitoreo;
	private int idProductor;
	private int idCampania;
	private int idCampo;
	private int idLote;
	private int idCategory;

	private String titulo;
	private Boolean synchronize;


	public PointsMonitoreo(){
		listVariables = new ArrayList<VariablesMonitoreo>();
	}

	public Boolean getSynchronize() {
		return synchronize;
	}

	public void setSynchronize(Boolean synchronize) {
		this.synchronize = synchronize;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getIdData() {
		return idData;
	}

	public void setIdData(String idData) {
		this.idData = idData;
	}

	public int getIdMonitoreo() {
		return idMonitoreo;
	}

	public void setIdMonitoreo(int idMonitoreo) {
		this.idMonitoreo = idMonitoreo;
	}

	public int getIdProductor() {
		return idProductor;
	}

	public void setIdProductor(int idProductor) {
		this.idProductor = idProductor;
	}

	public int getIdCampania() {
		return idCampania;
	}

	public void setIdCampania(int idCampania) {
		this.idCampania = idCampania;
	}

	public int getIdCampo() {
		return idCampo;
	}

	public void setIdCampo(int idCampo) {
		this.idCampo = idCampo;
	}

	public int getIdLote() {
		return idLote;
	}

	public void setIdLote(int idLote) {
		this.idLote = idLote;
	}
	public int getIdCategory() {
		return idCategory;
	}
	public void setIdCategory(int idCategory) {
		this.idCategory = idCategory;
	}


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNameCultivo() {
		return nameCultivo;
	}

	public void setNameCultivo(String nameCultivo) {
		this.nameCultivo = nameCultivo;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public int getCreatedby() {
		return createdby;
	}


	public void setCreatedby(int createdby) {
		this.createdby = createdby;
	}

	public String getCreatedby_name() {
		return createdby_name;
	}

	public void setCreatedby_name(String createdby_name) {
		this.createdby_name = createdby_name;
	}


	public int getId_grupo_template_original() {
		return id_grupo_template_original;
	}

	public void setId_grupo_template_original(int id_grupo_template_original) {
		this.id_grupo_template_original = id_grupo_template_original;
	}

	public String getOrigen() {
		return origen;
	}

	public void setOrigen(String origen) {
		this.origen = origen;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public Boolean getEsNuevoMonitoreo() {
		return esNuevoMonitoreo;
	}

	public void setEsNuevoMonitoreo(Boolean esNuevoMonitoreo) {
		this.esNuevoMonitoreo = esNuevoMonitoreo;
	}

	public String getLatitud() {
		return latitud;
	}

	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}

	public String getLongitud() {
		return longitud;
	}

	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}

	public List<VariablesMonitoreo> getListVariables() {
		return listVariables;
	}

	public void setListVariables(List<VariablesMonitoreo> listVariables) {
		this.listVariables = listVariables;
	}

	/**
	 * Writes every field that createFromJson reads back. idData and the six context ids are not
	 * included, because the reader takes those from its caller.
	 */
	public JSONObject toJSON() throws JSONException{

		JSONObject jsonObject = new JSONObject();


		// A null String or Boolean field is left out of the object, since org.json's put with a
		// null value removes the key. int fields are always written.
		jsonObject.put("id", this.id);
		jsonObject.put("description", this.description);
		jsonObject.put("nameCultivo", this.nameCultivo);
		jsonObject.put("fecha", this.fecha);
		jsonObject.put("createdby", this.createdby);
		jsonObject.put("createdby_name", this.createdby_name);

		jsonObject.put("id_grupo_template_original", this.id_grupo_template_original);
		jsonObject.put("origen", this.origen);

		jsonObject.put("titulo", this.titulo);
		jsonObject.put("synchronized", this.synchronize);


		// Both a null field and the literal text "null" become JSON null. An empty string is sent
		// as an empty string, which is also what createFromJson stores when no formula is given.
		if (formula == null || formula.toString().equals("null")) {
			jsonObject.put("formula", JSONObject.NULL);
		}else{
			jsonObject.put("formula", this.formula);
		}

		jsonObject.put("esNuevoMonitoreo", this.esNuevoMonitoreo);

		//------------debo de crear el geomarker de Google Maps para el monitoreo

		JSONObject geomarkerObjectJSON = new JSONObject();

		// A missing or empty latitude sends position (0, 0). Otherwise both coordinates must parse as
		// doubles, or NumberFormatException is thrown; for example "-34.6" gives -34.6.
		if (this.latitud == null || this.latitud.toString().equals("")) {
			geomarkerObjectJSON.put("lat", 0);
			geomarkerObjectJSON.put("lng", 0);
		}else{
			geomarkerObjectJSON.put("lat", Double.parseDouble(this.latitud));
			geomarkerObjectJSON.put("lng", Double.parseDouble(this.longitud));
		}

		// Nested as an object with "lat" and "lng", the shape createFromJson reads back from
		// "position".
		jsonObject.put("position", geomarkerObjectJSON);

		JSONArray cVariablesJSON = new JSONArray();

		// A null list still produces an empty "variables" array, so the key is always present.
		if(!(this.listVariables == null)){
			for(VariablesMonitoreo x : this.listVariables){
				cVariablesJSON.put(x.toJSON());
			}
		}

		jsonObject.put("variables", cVariablesJSON);

		return jsonObject;
	}


	/**
	 * Reads the cursor's current row, which the caller must position first. Every point loaded
	 * this way is marked as a new monitoring whatever the row holds, and its variable list stays
	 * empty.
	 */
	public static PointsMonitoreo createFromCursor(Cursor cursor) {
		PointsMonitoreo cMonitoreo =  new PointsMonitoreo();


		cMonitoreo.setId(cursor.getInt(cursor.getColumnIndex("id")));
		cMonitoreo.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		cMonitoreo.setNameCultivo(cursor.getString(cursor.getColumnIndex("nameCultivo")));
		cMonitoreo.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));
		cMonitoreo.setCreatedby(cursor.getInt(cursor.getColumnIndex("createdby")));
		cMonitoreo.setCreatedby_name(cursor.getString(cursor.getColumnIndex("createdby_name")));

		cMonitoreo.setId_grupo_template_original(cursor.getInt(cursor.getColumnIndex("id_grupo_template_original")));
		cMonitoreo.setOrigen(cursor.getString(cursor.getColumnIndex("origen")));
		cMonitoreo.setFormula(cursor.getString(cursor.getColumnIndex("formula")));

		cMonitoreo.setEsNuevoMonitoreo(true);

		cMonitoreo.setLatitud(cursor.getString(cursor.getColumnIndex("latitud")));
		cMonitoreo.setLongitud(cursor.getString(cursor.getColumnIndex("longitud")));
		cMonitoreo.setIdData(cursor.getString(cursor.getColumnIndex("id_monitoring_data")));

		cMonitoreo.setIdMonitoreo(cursor.getInt(cursor.getColumnIndex("idMonitoreo")));

		cMonitoreo.setIdProductor(cursor.getInt(cursor.getColumnIndex("idProductor")));
		cMonitoreo.setIdCampania(cursor.getInt(cursor.getColumnIndex("idCampania")));
		cMonitoreo.setIdCampo(cursor.getInt(cursor.getColumnIndex("idCampo")));
		cMonitoreo.setIdLote(cursor.getInt(cursor.getColumnIndex("idLote")));
		cMonitoreo.setIdCategory(cursor.getInt(cursor.getColumnIndex("idCategory")));

		cMonitoreo.setTitulo(cursor.getString(cursor.getColumnIndex("titulo")));

		// Only the exact stored text "true" gives true; "1", "TRUE" or any other text gives false.
		if(cursor.getString(cursor.getColumnIndex("synchronized")).toString().equals("true")){
			cMonitoreo.setSynchronize(true);
		}else{
			cMonitoreo.setSynchronize(false);
		}


		return cMonitoreo;
	}



	/**
	 * Builds one point from one element of the server array. Required keys read with getInt,
	 * getString or getBoolean throw JSONException when missing. fecha, formula, position and
	 * variables are optional.
	 */
	private static PointsMonitoreo createFromJson(JSONObject jObject, String idData, int idMonitoreo, int IdProductor, int IdCampania, int IdCampo, int IdLote, int IdCategory) throws JSONException {



		PointsMonitoreo cMonitoreo =  new PointsMonitoreo();
		cMonitoreo.setId(jObject.getInt("id"));
		cMonitoreo.setDescription(jObject.getString("description"));
		cMonitoreo.setNameCultivo(jObject.getString("nameCultivo"));

		// isNull is true both for a missing key and for JSON null, so either case gives an empty
		// date instead of an exception.
		if(jObject.isNull("fecha")){
			cMonitoreo.setFecha("");
		}else{
			cMonitoreo.setFecha(jObject.getString("fecha"));
			// The raw text is stored first and then replaced by the value
			// MiscUtilities.formatoFecha returns for it.
			cMonitoreo.setFecha(MiscUtilities.formatoFecha(cMonitoreo.getFecha()));
		}

		cMonitoreo.setCreatedby(jObject.getInt("createdby"));
		cMonitoreo.setCreatedby_name(jObject.getString("createdby_name"));
		cMonitoreo.setId_grupo_template_original(jObject.getInt("id_grupo_template_original"));
		cMonitoreo.setOrigen(jObject.getString("origen"));


		// Defaults to an empty formula. It is replaced only when the key exists and its text is
		// non-empty and not "null", so JSON null, which getString returns as the text "null", also
		// ends up empty.
		cMonitoreo.setFormula("");
		if (jObject.has("formula")) {
			if (!(jObject.getString("formula") == null) && !(jObject.getString("formula").isEmpty()) && !(jObject.getString("formula").equals("null"))){
				cMonitoreo.setFormula(jObject.getString("formula"));
			}
		}

		cMonitoreo.setEsNuevoMonitoreo(jObject.getBoolean("esNuevoMonitoreo"));
		cMonitoreo.setSynchronize(jObject.getBoolean("synchronized"));

		cMonitoreo.setTitulo(jObject.getString("titulo"));

		// Leo la posicion del marcador de google maps

		if (jObject.has("position") && jObject.get("position") instanceof JSONObject) {
			JSONObject cGeomarkerJSON = jObject.getJSONObject("position");

			cMonitoreo.setLatitud(cGeomarkerJSON.getString("lat"));
			cMonitoreo.setLongitud(cGeomarkerJSON.getString("lng"));
		}

		// These ids come from the caller, not from the JSON, and are the same for every point
		// built in one createListFromJson call.
		cMonitoreo.setIdData(idData);

		cMonitoreo.setIdMonitoreo(idMonitoreo);
		cMonitoreo.setIdProductor(IdProductor);
		cMonitoreo.setIdCampania(IdCampania);
		cMonitoreo.setIdCampo(IdCampo);
		cMonitoreo.setIdLote(IdLote);
		cMonitoreo.setIdCategory(IdCategory);



		// Any failure while building the variables is logged and swallowed. The point is still
		// returned, with the empty list created by the constructor.
		try {
			if (jObject.has("variables") && jObject.get("variables") instanceof JSONArray) {
				// Each variable receives this point's JSON id, idData and the context ids, which
				// link it back to this point.
				cMonitoreo.setListVariables(VariablesMonitoreo.createListFromJson(jObject.getJSONArray("variables"), jObject.getInt("id"), idData, idMonitoreo, IdProductor, IdCampania, IdCampo, IdLote, IdCategory));
			}
		} catch (Exception e) {
			Log.e("puma 2",e.getLocalizedMessage());

		}




		return cMonitoreo;
	}

	/**
	 * Converts elements in order. An empty array gives an empty list, and a JSONException from any
	 * element aborts the whole call.
	 */
	public static ArrayList<PointsMonitoreo> createListFromJson(JSONArray mJArray, String idData, int idMonitoreo, int IdProductor, int IdCampania, int IdCampo, int IdLote, int IdCategory) throws NumberFormatException, JSONException {
		ArrayList<PointsMonitoreo> list = new ArrayList<PointsMonitoreo>();
		for (int i = 0; i < mJArray.length(); ++i) {
			list.add(createFromJson(mJArray.getJSONObject(i), idData, idMonitoreo, IdProductor, IdCampania, IdCampo, IdLote, IdCategory));
		}
		return list;
	}



}
