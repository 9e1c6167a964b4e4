/*
 * Builds field objects, each holding its lots, layers and sync time, from server JSON arrays or
 * from local database rows. createListFromJson turns each array element into a Campo through
 * createFromJson. Nested lots, layers and lot uuids are built only when their keys hold arrays.
 * createFromCursor restores only the scalar columns, so the lists stay null.
 */
package com.selnorio.android.puma.model;

import android.database.Cursor;

import com.selnorio.android.utils.MiscUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Campo implements Serializable {
	private static final long serialVersionUID = -1268256141656231241L;
	
	private int id;
	private int id_productor;
	private String descripcion;
	private List<Lote> lotes;
	private List<Layer> layers;
	private String synctime;
	private String uuid;
	/**
	 * Filled only from a "UuidLotes" JSON array. Otherwise, and after createFromCursor, it is
	 * null.
	 */
	private List<String> uuidLotes;

	private int orden = 99; // valor por defecto

	public int getOrden() {
		return orden;
	}

	public void setOrden(int orden) {
		this.orden = orden;
	}

	private boolean selected = false;
	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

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

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public List<Lote> getLotes() {
		return lotes;
	}

	public void setLotes(List<Lote> lotes) {
		this.lotes = lotes;
	}
	
	public List<Layer> getLayers() {
		return layers;
	}
	
	public void setLayers(List<Layer> layers) {
		this.layers = layers;
	}

	public String getSynctime() {
		return synctime;
	}
	
	public void setSynctime(String synctime){
		this.synctime = synctime;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * The JSON key "Nombre" feeds descripcion. Unlike Campania, a missing or non-array nested key
	 * leaves the field's list null instead of empty.
	 */
	private static Campo createFromJson(JSONObject object) throws JSONException{
		Campo campo = new Campo();

		// Takes Id and IdProductor as text, then parses them to int. Non-numeric text throws
		// NumberFormatException, which createListFromJson declares.
		campo.id = Integer.parseInt(object.getString("Id"));
		campo.uuid = object.getString("Uuid");
		campo.id_productor = Integer.parseInt(object.getString("IdProductor"));
		campo.descripcion = object.getString("Nombre");

        // A key present with a non-array value, such as JSON null, is treated the same as a
        // missing key.
        if(object.has("Lotes") && (object.get("Lotes") instanceof JSONArray)){
		    campo.lotes = Lote.createListFromJson(object.getJSONArray("Lotes"));
        }

		if(object.has("Layers") && (object.get("Layers") instanceof JSONArray)){
		    campo.layers = Layer.createListFromJson(object.getJSONArray("Layers"));
		}

		// SyncTime is required. It is read after the lots and layers, so a missing one throws only
		// after those have been parsed.
		campo.synctime = object.getString("SyncTime");

		if(object.has("UuidLotes") && (object.get("UuidLotes") instanceof JSONArray)){
			campo.uuidLotes = MiscUtilities.createStringListFromJson(object.getJSONArray("UuidLotes"));
		}

		return campo;
	}

	public static ArrayList<Campo> createListFromJson(JSONArray array) 
	throws NumberFormatException, JSONException {
		ArrayList<Campo> list = new ArrayList<Campo>();
		
		for(int i = 0; i < array.length(); i++){
			list.add(createFromJson(array.getJSONObject(i)));
		}

		return list;
	}

	/**
	 * The id comes from the "_id" column. lotes, layers and uuidLotes stay null.
	 */
	public static Campo createFromCursor(Cursor cursor) {
		Campo campo = new Campo();
		campo.id_productor = cursor.getInt(cursor.getColumnIndex("id_productor"));
		campo.uuid =cursor.getString(cursor.getColumnIndex("uuid"));
		campo.id = cursor.getInt(cursor.getColumnIndex("_id"));
		campo.descripcion = cursor.getString(cursor.getColumnIndex("descripcion"));
		campo.synctime = cursor.getString(cursor.getColumnIndex("synctime"));

		return campo;
	}

	public List<String> getUuidLotes() {
		return uuidLotes;
	}

	public void setUuidLotes(List<String> uuidLotes) {
		this.uuidLotes = uuidLotes;
	}
}
