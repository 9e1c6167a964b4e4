/*
 * Describes one sheet (idSheets) inside a sheet category for a given productor, campaña, campo and
 * lote, along with its AtributoTemplateSheets. createListFromJson builds sheets from a server
 * array, using location ids supplied by the caller, and delegates the attributes to
 * AtributoTemplateSheets.createListFromJson. createFromCursor restores only the scalar columns,
 * and toJSON writes back only those same scalars, so attributes travel separately from the sheet
 * row.
 */
package com.selnorio.android.puma.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateSheets implements Serializable {
    private static final long serialVersionUID = 1266624034928752520L;
    private int id_productor;
    private int id_campania;
    private int id_campo;
    private int id_lote;
    private int idSheetCategories;
    private String nameCategoria;
    private int idSheets;
    /**
     * Atributos is null until set. The JSON path always sets a list, while the cursor path leaves
     * it null.
     */
    private List<AtributoTemplateSheets> Atributos;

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

    public int getIdSheetCategories() {
        return idSheetCategories;
    }

    public void setIdSheetCategories(int idSheetCategories) {
        this.idSheetCategories = idSheetCategories;
    }

    public String getNameCategoria() {
        return nameCategoria;
    }

    public void setNameCategoria(String nameCategoria) {
        this.nameCategoria = nameCategoria;
    }

    public int getIdSheets() {
        return idSheets;
    }

    public void setIdSheets(int idSheets) {
        this.idSheets = idSheets;
    }

    public List<AtributoTemplateSheets> getAtributos() {
        return Atributos;
    }

    public void setAtributos(List<AtributoTemplateSheets> atributos) {
        Atributos = atributos;
    }

    /**
     * idSheets, idSheetCategories and nameCategoria are required keys; if one is missing, getInt
     * or getString throws JSONException.
     */
    private static TemplateSheets createFromJson(JSONObject json, int idProductor, int idCampania, int idCampo, int idLote) throws JSONException {

        TemplateSheets templateSheets = new TemplateSheets();
        templateSheets.setId_productor(idProductor);
        templateSheets.setId_campania(idCampania);
        templateSheets.setId_campo(idCampo);
        templateSheets.setId_lote(idLote);
        templateSheets.setIdSheets(json.getInt("idSheets"));
        templateSheets.setIdSheetCategories(json.getInt("idSheetCategories"));
        templateSheets.setNameCategoria(json.getString("nameCategoria"));
        // Each attribute receives the sheet id and all four location ids, so it can be stored on
        // its own. A missing or non-array value yields an empty list, so a sheet parsed from JSON
        // never returns null from getAtributos.
        if (json.has("Atributos") && json.get("Atributos") instanceof JSONArray) {
            templateSheets.setAtributos(
                AtributoTemplateSheets.createListFromJson(json.getJSONArray("Atributos"), json.getInt("idSheets"), idProductor, idCampania, idCampo, idLote));
        } else {
            templateSheets.setAtributos(new ArrayList<AtributoTemplateSheets>());
        }
        return templateSheets;
    }

    /**
     * Each element is converted in order with the same four location ids. A malformed element
     * throws and discards the whole list.
     */
    public static ArrayList<TemplateSheets> createListFromJson(JSONArray jsonArray, int idProductor,  int idCampania, int idCampo, int idLote) throws NumberFormatException,
            JSONException {
        ArrayList<TemplateSheets> list = new ArrayList<>();
        JSONObject jsonObject;
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = jsonArray.getJSONObject(i);
            list.add(TemplateSheets.createFromJson(jsonObject, idProductor, idCampania, idCampo, idLote));
        }
        return list;
    }

    /**
     * Location ids use snake_case column names while the sheet fields use camelCase; toJSON uses
     * the same names as keys. Attributes are not read here.
     */
    public static TemplateSheets createFromCursor(Cursor cursor) {
        TemplateSheets templateSheets = new TemplateSheets();
        templateSheets.setId_productor(cursor.getInt(cursor.getColumnIndex("id_productor")));
        templateSheets.setId_campania(cursor.getInt(cursor.getColumnIndex("id_campania")));
        templateSheets.setId_campo(cursor.getInt(cursor.getColumnIndex("id_campo")));
        templateSheets.setId_lote(cursor.getInt(cursor.getColumnIndex("id_lote")));
        templateSheets.setIdSheetCategories(cursor.getInt(cursor.getColumnIndex("idSheetCategories")));
        templateSheets.setNameCategoria(cursor.getString(cursor.getColumnIndex("nameCategoria")));
        templateSheets.setIdSheets(cursor.getInt(cursor.getColumnIndex("idSheets")));
        return templateSheets;
    }

  /**
   * Writes the seven scalar fields under the same names as the cursor columns. Atributos is not
   * included.
   */
  public JSONObject toJSON() throws JSONException {


    JSONObject json = new JSONObject();
    json.put("id_productor", id_productor);
    json.put("id_campo", id_campo);
    json.put("id_lote", id_lote);
    json.put("id_campania", id_campania);
    json.put("idSheetCategories", idSheetCategories);
    json.put("nameCategoria", nameCategoria);
    json.put("idSheets", idSheets);

    return json;
  }
}
