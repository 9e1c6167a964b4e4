/*
 * A serializable record for one dynamic monitoring variable: display fields (title, type, allowed
 * value, unit, options text) plus a set of context ids. It is built in one of two ways.
 * createFromCursor reads one database row by column name. createListFromJson maps each JSON
 * element through createFromJson, where the JSON gives the display fields and the caller gives
 * every context id, so all elements of one list share the same ids. toJSON writes back only id and
 * the display fields, so a JSON round trip drops the context ids and idSelect.
 */
package com.selnorio.android.puma.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VariablesDinamicasMonitoreo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String titulo;
    private String tipo;
    private String valorPermitido;
    private String unidad;
    private int idVariable;
    private int idSelect;
    private int idPunto;
    private int idMonitoreo;
    /**
     * Unlike the other ids this one is a String; createFromCursor fills it from the column
     * id_monitoring_data.
     */
    private String idData;
    private int idProductor;
    private int idCampania;
    private int idCampo;
    private int idLote;
    private int idCategory;
    /**
     * Holds the options as JSON array text rather than a parsed array; toJSON parses it again on
     * each call.
     */
    private String opciones;

    @Override
    public String toString() {
        return "VariablesDinamicasMonitoreo{" +
                "id=" + id +
                ", titulo=" + titulo +
                ", tipo=" + tipo +
                ", valorPermitido='" + valorPermitido + '\'' +
                ", tipo='" + tipo + '\'' +
                ", unidad=" + unidad +
                ", idVariable=" + idVariable +
                ", idSelect='" + idSelect + '\'' +
                ", idPunto=" + idPunto +
                ", idData=" + idData +
                ", idMonitoreo=" + idMonitoreo +
                ", idCampania=" + idCampania +
                ", idCampo=" + idCampo +
                ", idLote=" + idLote +
                ", idCategory=" + idCategory +
                ", opciones=" + opciones +
                '}';
    }


    public int getIdSelect() {
        return idSelect;
    }

    public void setIdSelect(int idSelect) {
        this.idSelect = idSelect;
    }

    public String getOpciones() {
        return opciones;
    }

    public void setOpciones(String opciones) {
        this.opciones = opciones;
    }

    public int getIdVariable() {
        return idVariable;
    }

    public void setIdVariable(int idVariable) {
        this.idVariable = idVariable;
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

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getValorPermitido() {
        return valorPermitido;
    }

    public void setValorPermitido(String valorPermitido) {
        this.valorPermitido = valorPermitido;
    }

    public String getUnidad() {
        return unidad;
    }

    public void setUnidad(String unidad) {
        this.unidad = unidad;
    }


    /**
     * Writes id and the five display fields only. opciones must be JSON array text:
     * "[\"a\",\"b\"]" becomes an array of two strings, while any other text makes the JSONArray
     * constructor throw JSONException out of this method.
     */
    public JSONObject toJSON() throws JSONException {

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("id", this.id);
        jsonObject.put("titulo", this.titulo);
        jsonObject.put("tipo", this.tipo);
        jsonObject.put("valorPermitido", this.valorPermitido);
        jsonObject.put("unidad", this.unidad);
        jsonObject.put("opciones", new JSONArray(this.opciones));


        return jsonObject;
    }

    /**
     * Reads only the row the cursor is on, so the caller must position the cursor first; the
     * cursor is neither moved nor closed. Every named column must be in the query's projection,
     * because getColumnIndex returns -1 for a missing column. Two columns use snake case:
     * valor_permitido fills valorPermitido and id_monitoring_data fills idData.
     */
    public static VariablesDinamicasMonitoreo createFromCursor(Cursor c) {

        VariablesDinamicasMonitoreo obj = new VariablesDinamicasMonitoreo();

        obj.setId(c.getInt(c.getColumnIndex("id")));
        obj.setTitulo(c.getString(c.getColumnIndex("titulo")));
        obj.setTipo(c.getString(c.getColumnIndex("tipo")));
        obj.setValorPermitido(c.getString(c.getColumnIndex("valor_permitido")));
        obj.setUnidad(c.getString(c.getColumnIndex("unidad")));
        obj.setOpciones(c.getString(c.getColumnIndex("opciones")));
        obj.setIdSelect(c.getInt(c.getColumnIndex("idSelect")));
        obj.setIdVariable(c.getInt(c.getColumnIndex("idVariable")));
        obj.setIdPunto(c.getInt(c.getColumnIndex("idPunto")));
        obj.setIdData(c.getString(c.getColumnIndex("id_monitoring_data")));
        obj.setIdMonitoreo(c.getInt(c.getColumnIndex("idMonitoreo")));
        obj.setIdProductor(c.getInt(c.getColumnIndex("idProductor")));
        obj.setIdCampania(c.getInt(c.getColumnIndex("idCampania")));
        obj.setIdCampo(c.getInt(c.getColumnIndex("idCampo")));
        obj.setIdLote(c.getInt(c.getColumnIndex("idLote")));
        obj.setIdCategory(c.getInt(c.getColumnIndex("idCategory")));

        return obj;
    }

    /**
     * id, titulo, tipo, valorPermitido, unidad and opciones are all required, and getInt or
     * getString throws JSONException when one is missing. opciones is read with getString, so an
     * array value is kept in its text form, which is the form toJSON parses back. The ten ids come
     * from the caller, not from the JSON.
     */
    private static VariablesDinamicasMonitoreo createFromJson(
            JSONObject jsonObject, int idSelect, int idVariable, int idPunto, String idData, int idMonitoreo, int idProductor, int idCampania, int idCampo, int idLote, int idCategory) throws JSONException {

        VariablesDinamicasMonitoreo obj = new VariablesDinamicasMonitoreo();

        obj.setId(jsonObject.getInt("id"));
        obj.setTitulo(jsonObject.getString("titulo"));
        obj.setTipo(jsonObject.getString("tipo"));
        obj.setValorPermitido(jsonObject.getString("valorPermitido"));
        obj.setUnidad(jsonObject.getString("unidad"));
        obj.setOpciones(jsonObject.getString("opciones"));
        obj.setIdSelect(idSelect);
        obj.setIdVariable(idVariable);
        obj.setIdPunto(idPunto);
        obj.setIdData(idData);
        obj.setIdMonitoreo(idMonitoreo);
        obj.setIdProductor(idProductor);
        obj.setIdCampania(idCampania);
        obj.setIdCampo(idCampo);
        obj.setIdLote(idLote);
        obj.setIdCategory(idCategory);

        return obj;
    }

    /**
     * Keeps the array's order, and an empty array gives an empty list. If any element lacks a
     * required key, the JSONException aborts the whole call and no partial list is returned.
     */
    public static ArrayList<VariablesDinamicasMonitoreo> createListFromJson(
            JSONArray jsonArray, int idSelect, int idVariable, int idPunto, String idData, int idMonitoreo, int idProductor, int idCampania, int idCampo, int idLote, int idCategory) throws NumberFormatException, JSONException {

        ArrayList<VariablesDinamicasMonitoreo> collection = new ArrayList<VariablesDinamicasMonitoreo>();
        for (int i = 0; i < jsonArray.length(); i++) {
            collection.add(createFromJson(jsonArray.getJSONObject(i), idSelect, idVariable, idPunto, idData, idMonitoreo, idProductor, idCampania, idCampo, idLote, idCategory));
        }

        return collection;
    }
}
