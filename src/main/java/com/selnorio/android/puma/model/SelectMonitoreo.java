/*
 * Represents one selected option of a monitoring record: its value, its group, a list of dynamic
 * variables and a set of context ids that place it. createListFromJson builds one instance per
 * JSON element. It stamps every instance with the same context ids passed by the caller and passes
 * those ids down to the nested variable parser. createFromCursor rebuilds the flat fields from a
 * stored row, and toJSON writes back only id, valor, group and the variables.
 */
package com.selnorio.android.puma.model;

import android.database.Cursor;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectMonitoreo implements Serializable{

	private static final long serialVersionUID = 1L;
	private int id;
	private String valor;
	private int group;
	private int idVariable;
	private int idPunto;
	private String idData;
	private int idMonitoreo;
	/**
	 * Null until it is set or parsed from JSON; createFromCursor never fills it.
	 */
	private List<VariablesDinamicasMonitoreo> listVariablesDinamicasMonitoreo;
	private int idProductor;
	private int idCampania;
	private int idCampo;
	private int idLote;
	private int idCategory;





	public List<VariablesDinamicasMonitoreo> getListVariablesDinamicasMonitoreo() {
		return listVariablesDinamicasMonitoreo;
	}

	public void setListVariablesDinamicasMonitoreo(
			List<VariablesDinamicasMonitoreo> listVariablesDinamicasMonitoreo) {
		this.listVariablesDinamicasMonitoreo = listVariablesDinamicasMonitoreo;
	}

	public int getIdVariable() {
		return idVariable;
	}

	public void setIdVariable(int idVariable) {
		this.idVariable = idVariable;
	}

	public int getIdPunto() {
		return idPunto;
	}

	public void setIdPunto(int idPunto) {
		this.idPunto = idPunto;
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
	public String getValor() {
		return valor;
	}
	public void setValor(String valor) {
		this.valor = valor;
	}


	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	/**
	 * Writes only id, valor and group plus the nested variables. The context ids are left out, so
	 * when this JSON is read back through createListFromJson, the caller must supply them again.
	 */
	public JSONObject toJSON() throws JSONException{
		JSONObject json = new JSONObject();

		json.put("id", this.id);
		json.put("valor", this.valor);
		json.put("group", this.group);


		JSONArray jsonF = new JSONArray();


		// The variablesDinamicas key is always written: it holds an empty array when the list is
		// null or empty.
		if(listVariablesDinamicasMonitoreo != null && listVariablesDinamicasMonitoreo.size() != 0){

			for (VariablesDinamicasMonitoreo f : listVariablesDinamicasMonitoreo) {

				jsonF.put(f.toJSON());
			}

		}

		json.put("variablesDinamicas", jsonF);



		return json;

	}




	/**
	 * Reads the row at the current cursor position. group comes from the group_select column and
	 * idData from id_monitoring_data. The dynamic variable list is not loaded and stays null.
	 */
	public static SelectMonitoreo createFromCursor(Cursor cursor){

		SelectMonitoreo selectMonitoreo = new SelectMonitoreo();


		selectMonitoreo.id = cursor.getInt(cursor.getColumnIndex("id"));
		selectMonitoreo.valor = cursor.getString(cursor.getColumnIndex("valor"));
		selectMonitoreo.group = cursor.getInt(cursor.getColumnIndex("group_select"));
		selectMonitoreo.idVariable = cursor.getInt(cursor.getColumnIndex("idVariable"));


		selectMonitoreo.idPunto = cursor.getInt(cursor.getColumnIndex("idPunto"));
		selectMonitoreo.idData = cursor.getString(cursor.getColumnIndex("id_monitoring_data"));

		selectMonitoreo.idMonitoreo = cursor.getInt(cursor.getColumnIndex("idMonitoreo"));
		selectMonitoreo.idProductor = cursor.getInt(cursor.getColumnIndex("idProductor"));
		selectMonitoreo.idCampania = cursor.getInt(cursor.getColumnIndex("idCampania"));
		selectMonitoreo.idCampo = cursor.getInt(cursor.getColumnIndex("idCampo"));
		selectMonitoreo.idLote = cursor.getInt(cursor.getColumnIndex("idLote"));
		selectMonitoreo.idCategory = cursor.getInt(cursor.getColumnIndex("idCategory"));






		return selectMonitoreo;
	}



	/**
	 * id, valor and group are mandatory and throw JSONException when missing. The nested variable
	 * list is optional and is parsed with this option's own id plus every context id.
	 */
	private static SelectMonitoreo createFromJson(JSONObject jsonSelectMonitoreo,int idVariable,int idPunto,
			String idData,int idMonitoreo,int idProductor,int idCampania,int idCampo,int idLote,int idCategory) throws JSONException {
		SelectMonitoreo selectMonitoreo = new SelectMonitoreo();

		selectMonitoreo.setId(jsonSelectMonitoreo.getInt("id"));
		selectMonitoreo.setValor(jsonSelectMonitoreo.getString("valor"));
		selectMonitoreo.setGroup(jsonSelectMonitoreo.getInt("group"));

		// A failure in the nested list is logged and only leaves the list null; the option is
		// still returned.
		try {
			if(jsonSelectMonitoreo.has("variablesDinamicas")
					&& jsonSelectMonitoreo.get("variablesDinamicas") instanceof JSONArray){

				selectMonitoreo.listVariablesDinamicasMonitoreo = VariablesDinamicasMonitoreo.createListFromJson(
						jsonSelectMonitoreo.getJSONArray("variablesDinamicas") ,jsonSelectMonitoreo.getInt("id") ,
						idVariable ,idPunto ,idData,idMonitoreo ,idProductor ,idCampania ,idCampo ,
						idLote,idCategory
						);
			}


		} catch (Exception ex) {
			Log.e("puma variablesDinamicas", ex.getLocalizedMessage());
		}


		// The context ids come from the arguments, not from the JSON object.
		selectMonitoreo.idVariable = idVariable;
		selectMonitoreo.idPunto = idPunto;
		selectMonitoreo.idData = idData;
		selectMonitoreo.idMonitoreo = idMonitoreo;
		selectMonitoreo.idProductor = idProductor;
		selectMonitoreo.idCampania = idCampania;
		selectMonitoreo.idCampo = idCampo;
		selectMonitoreo.idLote = idLote;
		selectMonitoreo.idCategory = idCategory;





		return selectMonitoreo;
	}





	/**
	 * Every element receives the same context ids, in array order. A failure in any element aborts
	 * the whole list.
	 */
	public static ArrayList<SelectMonitoreo> createListFromJson(
			JSONArray jsonSelectMonitoreoArray,int idVariable,int idPunto,
			String idData,int idMonitoreo,int idProductor,int idCampania,int idCampo,int idLote,int idCategory)
					throws NumberFormatException, JSONException {
		ArrayList<SelectMonitoreo> selectMonitoreoList = new ArrayList<SelectMonitoreo>();

		for (int i = 0; i < jsonSelectMonitoreoArray.length(); i++) {
			selectMonitoreoList.add(createFromJson(jsonSelectMonitoreoArray.
					getJSONObject(i),idVariable,idPunto,idData,idMonitoreo,
					idProductor,idCampania,idCampo,idLote,idCategory));
		}

		return selectMonitoreoList;
	}


}
