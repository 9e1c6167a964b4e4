/*
 * Maps one attribute of a template sheet between three forms: a server JSON object, a local
 * database row read through a Cursor, and an outgoing JSONObject. createListFromJson walks a JSON
 * array and builds one instance per element through createFromJson. The caller supplies the sheet,
 * producer, campaign, field and lot ids, and every element in the batch gets the same ones.
 * createFromJson also hands those ids to the nested attribute values. createFromCursor and toJSON
 * read and write only the scalar attribute fields. The nested values and the four context ids are
 * neither restored from the row nor written out.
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

public class AtributoTemplateSheets implements Serializable {
	private int id_atributo;
	private String type;
	private String name;
	private String custom_name;
	/**
	 * The JSON key for this field is "order", but createFromCursor reads it from a column named
	 * "orden".
	 */
	private int order;
	private int attribute_dependant_id;
	private String formula;
	private int idSheets;
	private int id_productor;
	private int id_campania;
	private int id_campo;
	private int id_lote;
	
	@Override
	public String toString(){
		// The output includes atributosValues, so it calls toString on each nested value.
		// createFromCursor logs this string at debug level.
		return  "AtributoTemplateSheets{" +
                "id_atributo=" + id_atributo +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", custom_name='" + custom_name + '\'' +
                ", order=" + order +
                ", formula='" + formula + '\'' +
                ", attribute_dependant_id=" + attribute_dependant_id +
                ", idSheets=" + idSheets +
                ", atributosValues=" + atributosValues +
                ", id_productor=" + id_productor +
                ", id_campania=" + id_campania +
                ", id_campo=" + id_campo +
                ", id_lote=" + id_lote +
                '}';
	}

	public int getAttribute_dependant_id() {
		return attribute_dependant_id;
	}

	public void setAttribute_dependant_id(int attribute_dependant_id) {
		this.attribute_dependant_id = attribute_dependant_id;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public int getId_productor() {
		return id_productor;
	}

	public void setId_productor(int id_productor) {
		this.id_productor = id_productor;
	}

	public int getId_campania() {
		return id_campania;
	}

	public void setId_campania(int id_campania) {
		this.id_campania = id_campania;
	}

	public int getId_campo() {
		return id_campo;
	}

	public void setId_campo(int id_campo) {
		this.id_campo = id_campo;
	}

	public int getId_lote() {
		return id_lote;
	}

	public void setId_lote(int id_lote) {
		this.id_lote = id_lote;
	}

	public int getIdSheets() {
		return idSheets;
	}

	public void setIdSheets(int idSheets) {
		this.idSheets = idSheets;
	}

	public int getId_atributo() {
		return id_atributo;
	}
	public void setId_atributo(int id_atributo) {
		this.id_atributo = id_atributo;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCustom_name() {
		return custom_name;
	}
	public void setCustom_name(String custom_name) {
		this.custom_name = custom_name;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}


	/**
	 * createFromJson always sets this list, empty when the JSON array has no items.
	 * createFromCursor leaves it null.
	 */
	private List<Atributos_values> atributosValues;
	
	public List<Atributos_values> getAtributosValues() {
		return atributosValues;
	}


	public void setAtributosValues(List<Atributos_values> atributosValues) {
		this.atributosValues = atributosValues;
	}


	/**
	 * Each key is read with a getter that throws JSONException when the key is missing, except
	 * "custom_name". So one malformed element aborts the whole createListFromJson call.
	 */
	private static AtributoTemplateSheets createFromJson(JSONObject object, int idSheets, int id_productor, int id_campania, int id_campo, int id_lote) throws JSONException{
		AtributoTemplateSheets atributoTS = new AtributoTemplateSheets();
		
		atributoTS.id_atributo = object.getInt("id_atributo");
		atributoTS.type = object.getString("type");
		atributoTS.name = object.getString("name");

		// custom_name is optional. It stays null when the key is absent or holds JSON null.
		if (object.has("custom_name") && !object.isNull("custom_name")) {
			atributoTS.custom_name = object.getString("custom_name");
			
		}
		atributoTS.order = object.getInt("order");

		// "Atributos_values" must exist, because getJSONArray throws otherwise. An empty array
		// yields a fresh empty list instead of calling Atributos_values.createListFromJson.
		if (object.getJSONArray("Atributos_values").length()!=0){
			atributoTS.atributosValues = Atributos_values.createListFromJson(object.getJSONArray("Atributos_values"), idSheets, id_productor, id_campania, id_campo, id_lote);
		}else {
			atributoTS.atributosValues = new ArrayList<Atributos_values>();
		}

		// These ids come from the caller's parameters, not from the JSON object.
		atributoTS.idSheets = idSheets;
		atributoTS.id_productor = id_productor;
		atributoTS.id_campania = id_campania;
		atributoTS.id_campo = id_campo;
		atributoTS.id_lote = id_lote;


		// formula and attribute_dependant_id are required. They are read last, so a missing one
		// throws only after the nested values have been parsed.
		atributoTS.formula = object.getString("formula");
		atributoTS.attribute_dependant_id = object.getInt("attribute_dependant_id");


		return atributoTS;
	}

	/**
	 * Elements are converted in array order, and all of them share the same five context ids. An
	 * empty array gives an empty list.
	 */
	public static ArrayList<AtributoTemplateSheets> createListFromJson(JSONArray array, int idSheets, int id_productor, int id_campania, int id_campo, int id_lote) 
			throws NumberFormatException, JSONException {
		ArrayList<AtributoTemplateSheets> list = new ArrayList<AtributoTemplateSheets>();
		
		for(int i = 0; i < array.length(); i++){
			list.add(createFromJson(array.getJSONObject(i), idSheets, id_productor, id_campania, id_campo, id_lote));
		}
		
		return list;
	}

	/**
	 * Fills only the attribute's own columns and idSheets. atributosValues stays null, and the
	 * producer, campaign, field and lot ids stay 0.
	 */
	public static AtributoTemplateSheets createFromCursor(Cursor cursor) {
		AtributoTemplateSheets atributoTemplateSheets = new AtributoTemplateSheets();

		atributoTemplateSheets.id_atributo = cursor.getInt(cursor.getColumnIndex("id_atributo"));
		atributoTemplateSheets.type = cursor.getString(cursor.getColumnIndex("type"));
		atributoTemplateSheets.name = cursor.getString(cursor.getColumnIndex("name"));
		atributoTemplateSheets.custom_name = cursor.getString(cursor.getColumnIndex("custom_name"));
		// The column is "orden", not "order", although it feeds the order field.
		atributoTemplateSheets.order = cursor.getInt(cursor.getColumnIndex("orden"));


		atributoTemplateSheets.formula = cursor.getString(cursor.getColumnIndex("formula"));
		atributoTemplateSheets.attribute_dependant_id = cursor.getInt(cursor.getColumnIndex("attribute_dependant_id"));
		atributoTemplateSheets.idSheets = cursor.getInt(cursor.getColumnIndex("idSheets"));


		// Logs every row read at debug level, using the full toString.
		Log.d("createFromCursor", atributoTemplateSheets.toString());

		return atributoTemplateSheets;
	}

	/**
	 * Writes idSheets, which createFromJson takes from its parameter rather than from JSON. It
	 * omits atributosValues and the four context ids.
	 */
	public JSONObject toJSON() throws JSONException{
		JSONObject object = new JSONObject();

		object.put("id_atributo", this.id_atributo);
		object.put("type", this.type);
		object.put("name", this.name);
		// With Android's JSONObject, putting a null value removes the key, so a missing
		// custom_name produces no "custom_name" entry.
		object.put("custom_name", this.custom_name);
		object.put("order", this.order);

		object.put("formula", this.formula);
		object.put("attribute_dependant_id", this.attribute_dependant_id);
		object.put( "idSheets", this.idSheets);
		return object;
	}


}
