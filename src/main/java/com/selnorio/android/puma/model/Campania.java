/*
 * Builds campaign objects from server JSON arrays or from local database rows. createFromJson
 * reads the campaign's scalar keys, then builds its attributes, sheets, template sheets and
 * environments from nested arrays. It passes the campaign's own producer, campaign, field and lot
 * ids down to the sheet, template-sheet and environment builders. createFromCursor restores only
 * the scalar columns, so the nested lists must be filled separately when they are needed. selected
 * and orden are held only in memory, since neither factory reads them.
 */
package com.selnorio.android.puma.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Campania implements Serializable {
	private static final long serialVersionUID = -4930809230689715588L;
	
	private int id;
	private int id_productor;
	private int id_campo;
	private int id_lote;
	private String uuid;
	private String nombre;
	private String descripcion;
	private int anio;
	/**
	 * After createFromJson, sheets, templateSheets and ambientes are never null, because a missing
	 * or non-array key gives an empty list. After createFromCursor they are null.
	 */
	private List<Sheets> sheets;
	private List<TemplateSheets> templateSheets;
	private List<Ambiente> ambientes;
	
	/**
	 * Holds the raw "Atributos" array as text, set only when that key holds an array.
	 */
	private String jsonAtributos;
	public List<Ambiente> getAmbientes() {
		return ambientes;
	}

	public void setAmbientes(List<Ambiente> ambientes) {
		this.ambientes = ambientes;
	}

	public List<TemplateSheets> getTemplateSheets() {
		return templateSheets;
	}

	public void setTemplateSheets(List<TemplateSheets> templateSheets) {
		this.templateSheets = templateSheets;
	}

	public List<Sheets> getSheets() {
		return sheets;
	}

	public void setSheets(List<Sheets> sheets) {
		this.sheets = sheets;
	}

	/**
	 * Neither factory reads selected or orden, so they keep these defaults (false and 99) until a
	 * setter changes them.
	 */
	private boolean selected = false;
	private int orden = 99; // valor por defecto
	
	public void setOrden(int orden) {
		this.orden = orden;
	}

	public int getOrden() {
		return orden;
	}

	/**
	 * Starts as an empty list, so it stays non-null when the JSON has no "Atributos" array and
	 * after createFromCursor.
	 */
	private List<Atributo> atributos = new ArrayList<Atributo>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId_productor() {
		return id_productor;
	}

	public void setId_productor(int id_productor) {
		this.id_productor = id_productor;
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

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public int getAnio() {
		return anio;
	}

	public void setAnio(int anio) {
		this.anio = anio;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getJsonAtributos() {
		return jsonAtributos;
	}

	public void setJsonAtributos(String jsonAtributos) {
		this.jsonAtributos = jsonAtributos;
	}

	public List<Atributo> getAtributos() {
		return atributos;
	}

	public void setAtributos(List<Atributo> atributos) {
		this.atributos = atributos;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * The scalar keys use capitalised names and are required; a missing one throws JSONException.
	 * The "descripcion" field is never read from JSON.
	 */
	private static Campania createFromJson(JSONObject object) throws JSONException{
        Campania campania = new Campania();
		campania.id_productor = object.getInt("IdProductor");
		campania.id_campo = object.getInt("IdCampo");
		campania.uuid = object.getString("Uuid");
		campania.id_lote = object.getInt("IdLote");
		campania.id = object.getInt("Id");
		campania.nombre = object.getString("Nombre");
		campania.anio = object.getInt("Anio");


        // Parses the same array twice: once into Atributo objects and once as text for
        // jsonAtributos. The two always come from the same source.
        if(object.has("Atributos") && (object.get("Atributos") instanceof JSONArray)){
			campania.atributos = Atributo.createListFromJson(object.getJSONArray("Atributos"));
			campania.jsonAtributos = object.getJSONArray("Atributos").toString();
		}

        // Passes the ids in the order IdProductor, Id, IdCampo, IdLote, and Id is this campaign's
        // own id. The same order is used for template sheets and environments below.
        if(object.has("Sheets") && (object.get("Sheets") instanceof JSONArray)){
			campania.sheets = Sheets.createListFromJson(object.getJSONArray("Sheets"), object.getInt("IdProductor"), object.getInt("Id"), object.getInt("IdCampo"), object.getInt("IdLote"));
		}else{
			campania.sheets = new ArrayList<Sheets>();
		}

		if(object.has("TemplateSheets") && (object.get("TemplateSheets") instanceof JSONArray)){
			campania.templateSheets = TemplateSheets.createListFromJson(object.getJSONArray("TemplateSheets"), object.getInt("IdProductor"), object.getInt("Id"), object.getInt("IdCampo"), object.getInt("IdLote"));
		}else{
			campania.templateSheets = new ArrayList<TemplateSheets>();
		}
		// The key is the singular "Ambiente", although it feeds the ambientes list.
		if(object.has("Ambiente") && (object.get("Ambiente") instanceof JSONArray)){
			campania.ambientes = Ambiente.createListFromJson(object.getJSONArray("Ambiente"), object.getInt("IdProductor"), object.getInt("Id"), object.getInt("IdCampo"), object.getInt("IdLote"));
		}else{
			campania.ambientes = new ArrayList<Ambiente>();
		}

		return campania;
	}

	/**
	 * Converts the elements in array order, and an exception in any one stops the whole list.
	 */
	public static ArrayList<Campania> createListFromJson(JSONArray array) 
	throws NumberFormatException, JSONException {
		ArrayList<Campania> list = new ArrayList<Campania>();

		for(int i = 0; i < array.length(); i++){
			list.add(createFromJson(array.getJSONObject(i)));
		}

		return list;
	}

	/**
	 * Reads the id from the "_id" column. It leaves descripcion, jsonAtributos and the nested
	 * lists unset, and atributos stays as its empty default.
	 */
	public static Campania createFromCursor(Cursor cursor) {
		Campania campania = new Campania();

		campania.id = cursor.getInt(cursor.getColumnIndex("_id"));
		campania.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
		campania.id_productor = cursor.getInt(cursor.getColumnIndex("id_productor"));
		campania.id_campo = cursor.getInt(cursor.getColumnIndex("id_campo"));
		campania.id_lote= cursor.getInt(cursor.getColumnIndex("id_lote"));
		campania.nombre = cursor.getString(cursor.getColumnIndex("nombre"));
		campania.anio= cursor.getInt(cursor.getColumnIndex("anio"));

		return campania;
	}


}
