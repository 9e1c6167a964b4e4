package com.selnorio.android.puma.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One selectable value of a list attribute of a template sheet (table atributos_values). A value
 * can depend on a value of another attribute through attribute_value_dependant_id.
 */
public class Atributos_values implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id_Atributo_value;
	private String value;
	private int id_Atributo;
	private int idSheets;
	private int id_productor;
	private int id_campania;
	private int id_campo;
	private int id_lote;
	private int attribute_value_dependant_id;

	public int getId_Atributo_value() {
		return id_Atributo_value;
	}

	public String getValue() {
		return value;
	}

	public int getId_Atributo() {
		return id_Atributo;
	}

	public int getIdSheets() {
		return idSheets;
	}

	public int getId_productor() {
		return id_productor;
	}

	public int getId_campania() {
		return id_campania;
	}

	public int getId_campo() {
		return id_campo;
	}

	public int getId_lote() {
		return id_lote;
	}

	public int getAttribute_value_dependant_id() {
		return attribute_value_dependant_id;
	}

	/**
	 * The cursor must select the nine atributos_values columns. idSheets is a text column and is
	 * read as an int.
	 */
	public static Atributos_values createFromCursor(Cursor cursor) {
		Atributos_values atributoValue = new Atributos_values();

		atributoValue.id_Atributo_value = cursor.getInt(cursor.getColumnIndex("id_Atributo_value"));
		atributoValue.value = cursor.getString(cursor.getColumnIndex("value"));
		atributoValue.id_Atributo = cursor.getInt(cursor.getColumnIndex("id_Atributo"));
		atributoValue.idSheets = cursor.getInt(cursor.getColumnIndex("idSheets"));
		atributoValue.id_productor = cursor.getInt(cursor.getColumnIndex("id_productor"));
		atributoValue.id_campania = cursor.getInt(cursor.getColumnIndex("id_campania"));
		atributoValue.id_campo = cursor.getInt(cursor.getColumnIndex("id_campo"));
		atributoValue.id_lote = cursor.getInt(cursor.getColumnIndex("id_lote"));
		atributoValue.attribute_value_dependant_id = cursor.getInt(cursor.getColumnIndex("attribute_value_dependant_id"));

		return atributoValue;
	}

	/**
	 * The keys are the column names. attribute_value_dependant_id is optional and a missing or null
	 * one gives 0. The sheet and the four ids come from the caller.
	 */
	private static Atributos_values createFromJson(JSONObject object, int idSheets, int id_productor, int id_campania, int id_campo, int id_lote) throws JSONException {
		Atributos_values atributoValue = new Atributos_values();

		atributoValue.id_Atributo_value = object.getInt("id_Atributo_value");
		atributoValue.value = object.getString("value");
		atributoValue.id_Atributo = object.getInt("id_Atributo");
		if (object.has("attribute_value_dependant_id") && !object.isNull("attribute_value_dependant_id")) {
			atributoValue.attribute_value_dependant_id = object.getInt("attribute_value_dependant_id");
		}

		atributoValue.idSheets = idSheets;
		atributoValue.id_productor = id_productor;
		atributoValue.id_campania = id_campania;
		atributoValue.id_campo = id_campo;
		atributoValue.id_lote = id_lote;

		return atributoValue;
	}

	public static List<Atributos_values> createListFromJson(JSONArray array, int idSheets, int id_productor, int id_campania, int id_campo, int id_lote) throws JSONException {
		List<Atributos_values> list = new ArrayList<Atributos_values>();
		for (int i = 0; i < array.length(); i++) {
			list.add(createFromJson(array.getJSONObject(i), idSheets, id_productor, id_campania, id_campo, id_lote));
		}
		return list;
	}
}
