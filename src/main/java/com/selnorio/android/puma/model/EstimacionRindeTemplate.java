/*
 * Holds a yield-estimation template: its id, description, considerations, required-information
 * list and calculated-data expressions. Each of the two lists is kept twice: as parsed objects and
 * as the raw JSON text it came from. createFromJson and createListFromJson build templates from
 * server JSON. createFromCursor rebuilds one from a database row by parsing the stored JSON text
 * columns again.
 */
package com.selnorio.android.puma.model;

import android.database.Cursor;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EstimacionRindeTemplate implements java.io.Serializable {

    private int id;
    private String descripcion;
    /**
     * Parsed forms of the two lists. They stay null when the source is not a JSON array or fails
     * to parse.
     */
    private ArrayList<RequiredInfoPOITemplate> requiredInfoList;
    private ArrayList<YieldEstimationCalculatedData> expresionesDato;
    private String consideraciones;
    /**
     * Raw JSON text of the same lists. It is kept even when parsing fails, so it can be stored
     * without being serialized again.
     */
    private String requiredInfoListJson;
    private String expresionesDatoJson;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public ArrayList<RequiredInfoPOITemplate> getRequiredInfoList() {
        return requiredInfoList;
    }

    public void setRequiredInfoList(ArrayList<RequiredInfoPOITemplate> requiredInfoList) {
        this.requiredInfoList = requiredInfoList;
    }

    public String getConsideraciones() {
        return consideraciones;
    }

    public void setConsideraciones(String consideraciones) {
        this.consideraciones = consideraciones;
    }

    public ArrayList<YieldEstimationCalculatedData> getExpresionesDato() {
        return expresionesDato;
    }

    public void setExpresionesDato(ArrayList<YieldEstimationCalculatedData> expresionesDato) {
        this.expresionesDato = expresionesDato;
    }

    public String getRequiredInfoListJson() {
        return requiredInfoListJson;
    }

    public void setRequiredInfoListJson(String requiredInfoListJson) {
        this.requiredInfoListJson = requiredInfoListJson;
    }

    public String getExpresionesDatoJson() {
        return expresionesDatoJson;
    }

    public void setExpresionesDatoJson(String expresionesDatoJson) {
        this.expresionesDatoJson = expresionesDatoJson;
    }

    /**
     * All five keys are required, and getString throws JSONException when one is missing. "Id" is
     * read as a string before parsing, so both 7 and "7" give 7.
     */
    public static EstimacionRindeTemplate createFromJson(JSONObject json) throws JSONException {
        EstimacionRindeTemplate entity = new EstimacionRindeTemplate();

        entity.id = Integer.parseInt(json.getString("Id"));
        entity.descripcion = json.getString("Descripcion");
        // The raw text is captured before the array check, so a value sent as a JSON string is
        // kept as text but leaves the parsed list null.
        entity.requiredInfoListJson = json.getString("RequiredInfoList");
        entity.expresionesDatoJson = json.getString("ExpresionesDato");
        entity.consideraciones = json.getString("Consideraciones");

        if (json.has("RequiredInfoList") && json.get("RequiredInfoList") instanceof JSONArray) {
            entity.requiredInfoList = RequiredInfoPOITemplate.createListFromJson(json.getJSONArray("RequiredInfoList"));
        }

        if (json.has("ExpresionesDato") && json.get("ExpresionesDato") instanceof JSONArray) {
            entity.expresionesDato = YieldEstimationCalculatedData.createListFromJson(json.getJSONArray("ExpresionesDato"));
        }

        return entity;
    }

    /**
     * Parses every element in order. The first element that fails throws out of the method and
     * discards the partial list.
     */
    public static ArrayList<EstimacionRindeTemplate> createListFromJson(JSONArray json) throws NumberFormatException, JSONException {
        ArrayList<EstimacionRindeTemplate> result = new ArrayList<EstimacionRindeTemplate>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject jsonObject = json.getJSONObject(i);
            result.add(createFromJson(jsonObject));
        }
        return result;
    }

    /**
     * Rebuilds a template from the current row. Each list column is parsed in its own try block,
     * so bad JSON in one column does not stop the other.
     */
    public static EstimacionRindeTemplate createFromCursor(Cursor cursor) {
        EstimacionRindeTemplate result = new EstimacionRindeTemplate();
        result.id = cursor.getInt(cursor.getColumnIndex("id"));
        result.descripcion = cursor.getString(cursor.getColumnIndex("descripcion"));
        result.consideraciones = cursor.getString(cursor.getColumnIndex("consideraciones"));

        try {
            String jsonString = cursor.getString(cursor.getColumnIndex("calculated_data_list_json"));
            // Assigned before parsing, so the raw text survives even when the JSONArray
            // constructor throws.
            result.expresionesDatoJson = jsonString;
            // isNotEmpty skips parsing for a null or "" column, which leaves the parsed list null.
            if (StringUtils.isNotEmpty(jsonString)) {
                result.expresionesDato = YieldEstimationCalculatedData
                        .createListFromJson(new JSONArray(jsonString));
            }
        } catch (Exception ex) {
            // ignored
        }
        try {
            String jsonString = cursor.getString(cursor.getColumnIndex("required_info_list_json"));
            result.requiredInfoListJson = jsonString;
            if (StringUtils.isNotEmpty(jsonString)) {
                result.requiredInfoList = RequiredInfoPOITemplate
                        .createListFromJson(new JSONArray(jsonString));
            }
        } catch (Exception ex) {
            // ignored
        }

        return result;
    }
}
