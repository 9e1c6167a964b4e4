/*
 * Describes a required-information group. It carries an id, a description, the id of a
 * yield-estimation template, a last-update stamp, and optionally its assigned
 * RequiredInfoPOITemplate list and the full EstimacionRindeTemplate. createListFromJson builds
 * groups from server JSON, and the nested lists and template are parsed through the other model
 * classes. createFromCursor restores only the flat columns of a row, so the nested list and
 * template stay null there. Neither factory sets isActivo or idParent, which remain false and null
 * until their setters are called.
 */
package com.selnorio.android.puma.model;

import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrupoInformacionRequerida implements java.io.Serializable {

    private int id;
    private String descripcion;
    /**
     * Boxed so it can be null when the database column for it is null.
     */
    private Integer idEstimationYield;
    private boolean isActivo;
    private ArrayList<RequiredInfoPOITemplate> infoReqAsignada;
    /**
     * No factory in this class sets this; it is only filled through setIdParent.
     */
    private Integer idParent;
    private EstimacionRindeTemplate estimacionRindeTemplate;
    private String ultActualizacion;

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

    public Integer getIdEstimationYield() {
        return idEstimationYield;
    }

    public void setIdEstimationYield(Integer idEstimationYield) {
        this.idEstimationYield = idEstimationYield;
    }

    public boolean isActivo() {
        return isActivo;
    }

    /**
     * Named setIsActivo while the getter is isActivo.
     */
    public void setIsActivo(boolean activo) {
        isActivo = activo;
    }

    public ArrayList<RequiredInfoPOITemplate> getInfoReqAsignada() {
        return infoReqAsignada;
    }

    public void setInfoReqAsignada(ArrayList<RequiredInfoPOITemplate> infoReqAsignada) {
        this.infoReqAsignada = infoReqAsignada;
    }

    public EstimacionRindeTemplate getEstimacionRindeTemplate() {
        return estimacionRindeTemplate;
    }

    public void setEstimacionRindeTemplate(EstimacionRindeTemplate estimacionRindeTemplate) {
        this.estimacionRindeTemplate = estimacionRindeTemplate;
    }

    public Integer getIdParent() {
        return idParent;
    }

    public void setIdParent(Integer idParent) {
        this.idParent = idParent;
    }

    public String getUltActualizacion() {
        return ultActualizacion;
    }

    public void setUltActualizacion(String ultActualizacion) {
        this.ultActualizacion = ultActualizacion;
    }

    /**
     * "Id", "Descripcion", "IdEstimationYield" and "UpdatedDateTime" are required. The two ids are
     * read as strings and parsed, so a non-numeric value throws NumberFormatException.
     */
    private static GrupoInformacionRequerida createFromJson(JSONObject json) throws JSONException {
        GrupoInformacionRequerida entity = new GrupoInformacionRequerida();

        entity.id = Integer.parseInt(json.getString("Id"));
        entity.descripcion = json.getString("Descripcion");
        entity.idEstimationYield = Integer.parseInt(json.getString("IdEstimationYield"));
        entity.ultActualizacion = json.getString("UpdatedDateTime");

        // The list is parsed only when the value is a real JSON array; otherwise it stays null.
        if (json.has("InfoReqAsignada") && json.get("InfoReqAsignada") instanceof JSONArray) {
            entity.infoReqAsignada = RequiredInfoPOITemplate.createListFromJson(json.getJSONArray("InfoReqAsignada"));
        }
        // isNull also treats an explicit JSON null as absent, so the template is built only for an
        // actual object.
        if (json.has("EstimacionRindeTemplate") && !json.isNull("EstimacionRindeTemplate")) {
            entity.estimacionRindeTemplate = EstimacionRindeTemplate.createFromJson(json.getJSONObject("EstimacionRindeTemplate"));
        }

        return entity;
    }

    /**
     * The first element that fails stops the whole list, and the exception goes to the caller.
     */
    public static ArrayList<GrupoInformacionRequerida> createListFromJson(JSONArray json) throws NumberFormatException, JSONException {
        ArrayList<GrupoInformacionRequerida> result = new ArrayList<GrupoInformacionRequerida>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject jsonObject = json.getJSONObject(i);
            result.add(createFromJson(jsonObject));
        }
        return result;
    }

    public static GrupoInformacionRequerida createFromCursor(Cursor cursor) {
        GrupoInformacionRequerida result = new GrupoInformacionRequerida();
        result.id = cursor.getInt(cursor.getColumnIndex("id"));
        result.descripcion = cursor.getString(cursor.getColumnIndex("descripcion"));
        // The update stamp is read from a column with a different name than the JSON key
        // "UpdatedDateTime".
        result.ultActualizacion = cursor.getString(cursor.getColumnIndex("ultima_actualizacion"));

        // Without this check getInt would turn a SQL NULL into 0; with it, idEstimationYield stays
        // null.
        if (!cursor.isNull(cursor.getColumnIndex("id_grupo_formula_estimacion")))
            result.idEstimationYield = cursor.getInt(cursor.getColumnIndex("id_grupo_formula_estimacion"));

        return result;
    }
}
