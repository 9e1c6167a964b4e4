/*
 * Represents a sheet of one category with its attribute list, tagged with four context ids:
 * id_productor, id_campania, id_campo and id_lote. createListFromJson builds one sheet per JSON
 * element, gives each the same context ids from the caller, and parses its Atributos through
 * Atributo with the sheet's idSheets. createFromCursor restores only the flat fields from a row,
 * and toJSON writes the flat fields plus the attributes.
 */
package com.selnorio.android.puma.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sheets implements Serializable{
	private static final long serialVersionUID = 6266634034928752520L;

	private int idSheets;
	private int idSheets_categories;
	private String nameCategoria;
	/**
	 * Null unless Atributos held an array in the parsed JSON or the setter was called;
	 * createFromCursor leaves it null.
	 */
	private List<Atributo> Atributos;
	private int id_productor;
	private int id_campania;
	private int id_campo;
	private int id_lote;
	
	
	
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
	public int getIdSheets_categories() {
		return idSheets_categories;
	}
	public void setIdSheets_categories(int idSheets_categories) {
		this.idSheets_categories = idSheets_categories;
	}
	public String getNameCategoria() {
		return nameCategoria;
	}
	public void setNameCategoria(String nameCategoria) {
		this.nameCategoria = nameCategoria;
	}
	public List<Atributo> getAtributos() {
		return Atributos;
	}
	public void setAtributos(List<Atributo> atributos) {
		Atributos = atributos;
	}
	 
	
	

	/**
	 * idSheets, idSheets_categories and nameCategoria are mandatory and throw JSONException when
	 * missing. The context ids come from the arguments, not from the JSON.
	 */
	private static Sheets createFromJson(JSONObject jsonSheet,int id_productor,int id_campania,int id_campo,int id_lote)
			throws JSONException {
		Sheets sheet = new Sheets();
			
		sheet.id_productor = id_productor;
		sheet.id_campania = id_campania;
		sheet.id_campo = id_campo;
		sheet.id_lote = id_lote;
			
			
		
			
			
		sheet.idSheets = jsonSheet.getInt("idSheets");
		sheet.idSheets_categories =  jsonSheet.getInt("idSheets_categories");
		sheet.setNameCategoria(jsonSheet.getString("nameCategoria"));
			
			
		

		 // The attributes are parsed only when the key holds an array, and each attribute receives
		 // this sheet's idSheets.
		 if(jsonSheet.has("Atributos") && jsonSheet.get("Atributos") instanceof JSONArray){
			 
			 sheet.Atributos = Atributo.createListSheetFromJson(jsonSheet.getJSONArray("Atributos"),jsonSheet.getInt("idSheets"));
			 
		 }

		return sheet;
	}

	/**
	 * All sheets share the caller's context ids. One failing element aborts the whole list.
	 */
	public static ArrayList<Sheets> createListFromJson(
			JSONArray jsonSheetsArray,int id_productor,int id_campania,int id_campo,int id_lote) throws NumberFormatException,
			JSONException {
		ArrayList<Sheets> sheetsList = new ArrayList<Sheets>();
		

		for (int i = 0; i < jsonSheetsArray.length(); i++) {
			sheetsList.add(createFromJson(jsonSheetsArray.getJSONObject(i),id_productor,id_campania,id_campo,id_lote));
		}
		

		return sheetsList;
	}
	
	
	

	/**
	 * Reads only the row at the current cursor position and does not load the attribute list.
	 */
	public static Sheets createFromCursor(Cursor cursor){

		Sheets sheets = new Sheets();
		sheets.id_productor = cursor.getInt(cursor.getColumnIndex("IdProductor"));
		sheets.id_campania = cursor.getInt(cursor.getColumnIndex("IdCampana"));
		sheets.id_campo = cursor.getInt(cursor.getColumnIndex("IdCampo"));
		sheets.id_lote = cursor.getInt(cursor.getColumnIndex("IdLote"));
		sheets.idSheets = cursor.getInt(cursor.getColumnIndex("idSheets"));
		sheets.idSheets_categories = cursor.getInt(cursor.getColumnIndex("idSheets_categories"));
		sheets.nameCategoria = cursor.getString(cursor.getColumnIndex("nameCategoria"));

		
		return sheets;
	}
	
	
	/**
	 * The context ids are written under the keys IdProductor, IdCampania, IdCampo and IdLote.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject jsonSpot = new JSONObject();

		jsonSpot.put("idSheets", this.idSheets);
		jsonSpot.put("idSheets_categories", this.idSheets_categories);
		jsonSpot.put("nameCategoria", this.nameCategoria);
		jsonSpot.put("IdProductor", this.id_productor);
		jsonSpot.put("IdCampania", this.id_campania);
		jsonSpot.put("IdCampo", this.id_campo);
		jsonSpot.put("IdLote", this.id_lote);
	

		
		
		
		// The Atributos key is written only when the list has at least one entry, and each entry
		// is serialized with toJSONV2. An empty list leaves the key out.
		if(Atributos.size() != 0 ){
			JSONArray jsonAtributos = new JSONArray();
				
		      for (Atributo atributo : Atributos) {
		    	  jsonAtributos.put(atributo.toJSONV2());
		      }
			
		      jsonSpot.put("Atributos", jsonAtributos);
			
		}
		
		
		

		

		return jsonSpot;

	}
	
	
	
	
	
}
