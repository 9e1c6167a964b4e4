/*
 * A serializable definition of one monitoring variable: name, type, a first and an optional second
 * min/max/unit range, a category, and the context ids of the point and monitoring it belongs to.
 * It also owns two nested lists, select options and values. createListFromJson maps each JSON
 * element through createFromJson. That method passes the variable's own id and the caller's
 * context ids down to SelectMonitoreo and ValueMonitoreo to build those lists. createFromCursor
 * rebuilds only the flat fields from one database row. toJSON writes the definition and both
 * nested lists, but leaves out categoria_id and the context ids.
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

public class VariablesMonitoreo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String tipo;
    /**
     * Stored as the int read from JSON or the database and written back unchanged. Nothing in this
     * class interprets it.
     */
    private int allow_multiple;
    private int min;
    private int max;
    private int unit_id;
    private String unitStr;
    /**
     * min2, max2, unit_id2 and unitStr2 form an optional second range. createFromJson sets them to
     * 0 or "" when their keys are absent.
     */
    private int min2;
    private int max2;
    private int unit_id2;
    private String unitStr2;
    /**
     * Kept apart from idCategory. This value comes from the variable's own "categoria_id" key or
     * column, while idCategory is the context id the caller passes or the idCategory column holds.
     */
    private int categoria_id;
    private int idPunto;
    private String idData;
    private int idMonitoreo;
    private int idProductor;
    private int idCampania;
    private int idCampo;
    private int idLote;
    private int idCategory;

    /**
     * Starts as an empty list. Objects from createFromCursor, or from JSON with no usable "select"
     * array, therefore hold an empty list rather than null.
     */
    private List<SelectMonitoreo> listSelectMonitoreo = new ArrayList<>();

    /**
     * Starts as null and stays null unless a "values" array is parsed successfully; toJSON copes
     * with the null.
     */
    private List<ValueMonitoreo> listValueMonitoreo;

    public List<ValueMonitoreo> getListValueMonitoreo() {
        return listValueMonitoreo;
    }

    public void setListValueMonitoreo(List<ValueMonitoreo> listValueMonitoreo) {
        this.listValueMonitoreo = listValueMonitoreo;
    }

    public int getMin2() {
        return min2;
    }

    public void setMin2(int min2) {
        this.min2 = min2;
    }

    public int getMax2() {
        return max2;
    }

    public void setMax2(int max2) {
        this.max2 = max2;
    }

    public int getUnit_id2() {
        return unit_id2;
    }

    public void setUnit_id2(int unit_id2) {
        this.unit_id2 = unit_id2;
    }

    public String getUnitStr2() {
        return unitStr2;
    }

    public void setUnitStr2(String unitStr2) {
        this.unitStr2 = unitStr2;
    }

    public int getCategoria_id() {
        return categoria_id;
    }

    public void setCategoria_id(int categoria_id) {
        this.categoria_id = categoria_id;
    }

    public String getUnitStr() {
        return unitStr;
    }

    public void setUnitStr(String unitStr) {
        this.unitStr = unitStr;
    }

    public int getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(int unit_id) {
        this.unit_id = unit_id;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public int getAllow_multiple() {
        return allow_multiple;
    }

    public void setAllow_multiple(int allow_multiple) {
        this.allow_multiple = allow_multiple;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public List<SelectMonitoreo> getListSelectMonitoreo() {
        return listSelectMonitoreo;
    }

    public void setListSelectMonitoreo(List<SelectMonitoreo> listSelectMonitoreo) {
        this.listSelectMonitoreo = listSelectMonitoreo;
    }


    /**
     * A null list is written as an empty array, so the "select" and "values" keys are always
     * present in the output. Each nested element's own toJSON is called in list order, and a
     * JSONException from any of them propagates out of this method.
     */
    public JSONObject toJSON() throws JSONException {

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("id", this.id);
        jsonObject.put("name", this.name);
        jsonObject.put("tipo", this.tipo);
        jsonObject.put("allow_multiple", this.allow_multiple);
        jsonObject.put("min", this.min);
        jsonObject.put("max", this.max);
        jsonObject.put("unit_id", this.unit_id);
        jsonObject.put("unitStr", this.unitStr);
        jsonObject.put("min2", this.min2);
        jsonObject.put("max2", this.max2);
        jsonObject.put("unit_id2", this.unit_id2);
        jsonObject.put("unitStr2", this.unitStr2);

        JSONArray jsonSelect = new JSONArray();
        if (this.listSelectMonitoreo != null) {
            for (SelectMonitoreo obj : this.listSelectMonitoreo) {
                jsonSelect.put(obj.toJSON());
            }
        }
        jsonObject.put("select", jsonSelect);

        JSONArray jsonValue = new JSONArray();
        if (this.listValueMonitoreo != null) {

            for (ValueMonitoreo obj : this.listValueMonitoreo) {
                jsonValue.put(obj.toJSON());
            }
        }
        jsonObject.put("values", jsonValue);

        return jsonObject;
    }

    /**
     * Reads only the row the cursor is on, and every named column must be in the projection, since
     * getColumnIndex returns -1 for a missing one. Nested lists are not loaded: the select list
     * stays empty and the values list stays null.
     */
    public static VariablesMonitoreo createFromCursor(Cursor c) {

        VariablesMonitoreo obj = new VariablesMonitoreo();

        obj.setId(c.getInt(c.getColumnIndex("id")));
        obj.setName(c.getString(c.getColumnIndex("name")));
        obj.setTipo(c.getString(c.getColumnIndex("tipo")));
        obj.setAllow_multiple(c.getInt(c.getColumnIndex("allow_multiple")));
        obj.setMin(c.getInt(c.getColumnIndex("min")));
        obj.setMax(c.getInt(c.getColumnIndex("max")));
        obj.setUnit_id(c.getInt(c.getColumnIndex("unit_id")));
        obj.setUnitStr(c.getString(c.getColumnIndex("unitStr")));
        obj.setMin2(c.getInt(c.getColumnIndex("min2")));
        obj.setMax2(c.getInt(c.getColumnIndex("max2")));
        obj.setUnit_id2(c.getInt(c.getColumnIndex("unit_id2")));
        obj.setUnitStr2(c.getString(c.getColumnIndex("unitStr2")));
        obj.setIdPunto(c.getInt(c.getColumnIndex("idPunto")));
        obj.setIdData(c.getString(c.getColumnIndex("id_monitoring_data")));
        obj.setIdMonitoreo(c.getInt(c.getColumnIndex("idMonitoreo")));
        obj.setIdProductor(c.getInt(c.getColumnIndex("idProductor")));
        obj.setIdCampania(c.getInt(c.getColumnIndex("idCampania")));
        obj.setIdCampo(c.getInt(c.getColumnIndex("idCampo")));
        obj.setIdLote(c.getInt(c.getColumnIndex("idLote")));
        obj.setCategoria_id(c.getInt(c.getColumnIndex("categoria_id")));
        obj.setIdCategory(c.getInt(c.getColumnIndex("idCategory")));

        return obj;
    }

    /**
     * id, name, tipo, allow_multiple, min, max, unit_id, unitStr and categoria_id are required,
     * and a missing or non-numeric one throws JSONException before any nested list is read.
     */
    private static VariablesMonitoreo createFromJson(
            JSONObject jsonObject, int idPunto, String idData, int idMonitoreo, int idProductor, int idCampania, int idCampo, int idLote, int idCategory) throws JSONException {

        VariablesMonitoreo obj = new VariablesMonitoreo();

        obj.setId(jsonObject.getInt("id"));
        obj.setName(jsonObject.getString("name"));
        obj.setTipo(jsonObject.getString("tipo"));
        obj.setAllow_multiple(jsonObject.getInt("allow_multiple"));
        obj.setMin(jsonObject.getInt("min"));
        obj.setMax(jsonObject.getInt("max"));
        obj.setUnit_id(jsonObject.getInt("unit_id"));
        // Each key of the second range is optional on its own. For example, {"unit_id2":4} with no
        // min2, max2 or unitStr2 gives unit_id2 4, min2 0, max2 0 and unitStr2 "".
        if (jsonObject.has("unit_id2")) {
            obj.setUnit_id2(jsonObject.getInt("unit_id2"));
        }
        else {
            obj.setUnit_id2(0);
        }

        if (jsonObject.has("unitStr2")) {
            obj.setUnitStr2(jsonObject.getString("unitStr2"));
        }
        else {
            obj.setUnitStr2("");
        }

        if (jsonObject.has("min2")) {
            obj.setMin2(jsonObject.getInt("min2"));
        }
        else {
            obj.setMin2(0);
        }

        if (jsonObject.has("max2")) {
            obj.setMax2(jsonObject.getInt("max2"));
        }
        else {
            obj.setMax2(0);
        }

        obj.setUnitStr(jsonObject.getString("unitStr"));
        obj.setCategoria_id(jsonObject.getInt("categoria_id"));
        obj.setIdPunto(idPunto);
        obj.setIdData(idData);
        obj.setIdMonitoreo(idMonitoreo);
        obj.setIdProductor(idProductor);
        obj.setIdCampania(idCampania);
        obj.setIdCampo(idCampo);
        obj.setIdLote(idLote);
        obj.setIdCategory(idCategory);

        // "select" is parsed only when it is a JSONArray; an object or a string under that key is
        // ignored. Each option gets this variable's id as its parent id, plus the same context
        // ids. Any exception is logged under the tag "puma" and the list stays empty, so one bad
        // option list does not lose the whole variable.
        try {
            if (jsonObject.has("select")) {

                Object objSelect = jsonObject.get("select");
                if (objSelect instanceof JSONArray) {
                    obj.setListSelectMonitoreo(SelectMonitoreo.createListFromJson(
                            jsonObject.getJSONArray("select"), jsonObject.getInt("id"), idPunto, idData, idMonitoreo, idProductor, idCampania, idCampo, idLote, idCategory
                    ));
                }
            }
        }catch (Exception e) {
            Log.e("puma", e.getLocalizedMessage());
        }

        // Same handling for "values": a non-array is ignored, and any failure is logged and leaves
        // listValueMonitoreo null.
        try {
            if (jsonObject.has("values")) {

                Object objSelect = jsonObject.get("values");
                if (objSelect instanceof JSONArray) {
                    obj.setListValueMonitoreo(ValueMonitoreo.createListFromJson(
                            jsonObject.getJSONArray("values"), jsonObject.getInt("id"), idPunto, idData, idMonitoreo, idProductor, idCampania, idCampo, idLote, idCategory
                    ));
                }
            }
        }catch (Exception e) {
            Log.e("puma", e.getLocalizedMessage());
        }

        return obj;
    }

    /**
     * Keeps the array's order, and an empty array gives an empty list. A top-level element missing
     * a required key aborts the whole call, but failures inside nested select or values arrays do
     * not.
     */
    public static ArrayList<VariablesMonitoreo> createListFromJson(
            JSONArray jsonArray, int idPunto, String idData, int idMonitoreo, int idProductor, int idCampania, int idCampo, int idLote, int idCategory) throws NumberFormatException, JSONException {

        ArrayList<VariablesMonitoreo> collection = new ArrayList<VariablesMonitoreo>();
        for (int i = 0; i < jsonArray.length(); i++) {
            collection.add(createFromJson(jsonArray.getJSONObject(i), idPunto, idData, idMonitoreo, idProductor, idCampania, idCampo, idLote, idCategory));
        }

        return collection;
    }

    /**
     * The nested lists are printed through their own toString, and a values list that was never
     * parsed prints as null.
     */
    @Override
    public String toString() {
        return "VariablesMonitoreo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", tipo='" + tipo + '\'' +
                ", allow_multiple=" + allow_multiple +
                ", min=" + min +
                ", max=" + max +
                ", unit_id=" + unit_id +
                ", unitStr='" + unitStr + '\'' +
                ", min2=" + min2 +
                ", max2=" + max2 +
                ", unit_id2=" + unit_id2 +
                ", unitStr2='" + unitStr2 + '\'' +
                ", categoria_id=" + categoria_id +
                ", idPunto=" + idPunto +
                ", idData='" + idData + '\'' +
                ", idMonitoreo=" + idMonitoreo +
                ", idProductor=" + idProductor +
                ", idCampania=" + idCampania +
                ", idCampo=" + idCampo +
                ", idLote=" + idLote +
                ", idCategory=" + idCategory +
                ", listSelectMonitoreo=" + listSelectMonitoreo +
                ", listValueMonitoreo=" + listValueMonitoreo +
                '}';
    }
}
