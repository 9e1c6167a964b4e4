/*
 * Holds one monitoring category (id and name) for a productor, campo and lote, with two lists of
 * MonitoreosV2 entries: monitoreos and estimaciones. Server data comes in through
 * createListFromJson, which builds each category with the private createFromJson and hands the
 * nested arrays to MonitoreosV2.createListFromJson. createFromCursor restores only the scalar
 * columns from a local row. toJSON writes the category back with both lists as arrays.
 */
package com.selnorio.android.puma.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateCatDeMonitoreo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int idCategory;
    private String nameCategory;

    private int idProductor;
    private int idCampo;
    private int idLote;

    /**
     * listMonitoreos starts as an empty list, so a new object can take entries and be serialized
     * at once. listEstimacion starts null and exists only after setEstimacion or
     * setListEstimacion.
     */
    private List<MonitoreosV2> listMonitoreos = new ArrayList<>();
    private List<MonitoreosV2> listEstimacion;

    public List<MonitoreosV2> getListEstimacion() {
        return listEstimacion;
    }

    public void setListEstimacion(List<MonitoreosV2> listEstimacion) {
        this.listEstimacion = listEstimacion;
    }

    public int getIdProductor() {
        return idProductor;
    }

    public void setIdProductor(int idProductor) {
        this.idProductor = idProductor;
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

    public List<MonitoreosV2> getListMonitoreos() {
        return listMonitoreos;
    }

    public void setListMonitoreos(List<MonitoreosV2> listMonitoreos) {
        this.listMonitoreos = listMonitoreos;
    }

    /**
     * Appends a single entry despite the setter-style name. The null check covers a list set to
     * null through setListMonitoreos.
     */
    public void setMonitoreos(MonitoreosV2 list) {
        if (listMonitoreos == null) {
            listMonitoreos = new ArrayList<>();
            listMonitoreos.clear();
        }
        listMonitoreos.add(list);
    }

    /**
     * Appends a single estimation. On a new object the first call allocates the list, because that
     * field starts null.
     */
    public void setEstimacion(MonitoreosV2 list) {
        if (listEstimacion == null) {
            listEstimacion = new ArrayList<>();
            listEstimacion.clear();
        }
        listEstimacion.add(list);
    }

    public int getIdCategory() {
        return idCategory;
    }

    public void setIdCategory(int idCategory) {
        this.idCategory = idCategory;
    }

    public String getNameCategory() {
        return nameCategory;
    }

    public void setNameCategory(String nameCategory) {
        this.nameCategory = nameCategory;
    }


    /**
     * A null list is written as an empty array rather than left out, so both "monitoreos" and
     * "estimaciones" keys are always present. The productor, campo and lote ids are not written.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("idCategory", this.idCategory);
        json.put("nameCategory", this.nameCategory);

        JSONArray jsonMpnit = new JSONArray();
        if (this.listMonitoreos!=null) {
            for (MonitoreosV2 singleMonitoreo : this.listMonitoreos) {
                jsonMpnit.put(singleMonitoreo.toJSON());
            }
        }

        JSONArray jsonEsti = new JSONArray();
        if (this.listEstimacion!=null) {
            for (MonitoreosV2 singleEsti : this.listEstimacion) {
                jsonEsti.put(singleEsti.toJSON());
            }
        }

        json.put("monitoreos", jsonMpnit);
        json.put("estimaciones", jsonEsti);

        return json;

    }

    /**
     * The cursor must already be on a row with all five columns. Neither list is loaded here, so
     * listMonitoreos stays empty and listEstimacion stays null until filled.
     */
    public static TemplateCatDeMonitoreo createFromCursor(Cursor cursor) {
        TemplateCatDeMonitoreo monitoreo = new TemplateCatDeMonitoreo();

        monitoreo.idCategory = cursor.getInt(cursor.getColumnIndex("idCategory"));
        monitoreo.nameCategory = cursor.getString(cursor.getColumnIndex("nameCategory"));
        monitoreo.idProductor = cursor.getInt(cursor.getColumnIndex("idProductor"));
        monitoreo.idCampo = cursor.getInt(cursor.getColumnIndex("idCampo"));
        monitoreo.idLote = cursor.getInt(cursor.getColumnIndex("idLote"));

        return monitoreo;
    }


    // funcion para sacar los tots y añadirlos a la categoria de monitoreo
    private static TemplateCatDeMonitoreo createFromJson(JSONObject json,
                                                         int idProductor, int idCampo, int idLote) throws JSONException {


        TemplateCatDeMonitoreo templateCatDeMonitoreo = new TemplateCatDeMonitoreo();

        // idCategory and nameCategory are required; getInt and getString throw JSONException when
        // either key is missing.
        templateCatDeMonitoreo.idCategory = json.getInt("idCategory");
        templateCatDeMonitoreo.nameCategory = json.getString("nameCategory");
        // The location ids come from the caller, not from the JSON, so every category parsed in
        // one call shares them.
        templateCatDeMonitoreo.idProductor = idProductor;
        templateCatDeMonitoreo.idCampo = idCampo;
        templateCatDeMonitoreo.idLote = idLote;
        templateCatDeMonitoreo.listMonitoreos = new ArrayList<>();
        templateCatDeMonitoreo.listMonitoreos.clear();

        // The key must exist and hold an array; any other value is skipped silently instead of
        // failing. The category id is passed down so each child entry carries it.
        if (json.has("monitoreos") && json.get("monitoreos") instanceof JSONArray) {
            templateCatDeMonitoreo.listMonitoreos.addAll(MonitoreosV2.createListFromJson(json.getJSONArray("monitoreos"), json.getInt("idCategory")));
        }

        if (json.has("estimaciones") && json.get("estimaciones") instanceof JSONArray) {
            templateCatDeMonitoreo.listMonitoreos.addAll(MonitoreosV2.createListFromJson(json.getJSONArray("estimaciones"), json.getInt("idCategory")));
        }

        return templateCatDeMonitoreo;
    }

    /**
     * Elements are converted in order. An empty array gives an empty list. An element that is not
     * an object, or that lacks a required key, throws and no partial list is returned.
     */
    public static ArrayList<TemplateCatDeMonitoreo> createListFromJson(JSONArray jsonArray, int idProductor, int idCampo, int idLote) throws NumberFormatException, JSONException {

        ArrayList<TemplateCatDeMonitoreo> list = new ArrayList<>();
        JSONObject jsonObject;

        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = jsonArray.getJSONObject(i);
            list.add(TemplateCatDeMonitoreo.createFromJson(jsonObject, idProductor, idCampo, idLote));
        }

        return list;
    }
}
