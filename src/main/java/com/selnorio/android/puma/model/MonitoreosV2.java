/*
 * Represents one monitoring record tied to a producer, campaign, field, lote and category,
 * together with its list of DataMonitoreo entries. Records come either from a local database row
 * through createFromCursor, which reads only scalar columns, or from a server JSON array through
 * createListFromJson, which also parses the nested data. toJSON writes a record back out with its
 * data entries. The category id is never read from JSON: the caller passes it in, and toJSON does
 * not write it.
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

public class MonitoreosV2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int idProductor;
    private int idCampania;
    private int idCampo;
    private int idLote;
    private int idCategory;
    private String Titulo;
    private String nameCultivo;
    private String formula;
    /**
     * Starts null and is not set by either factory or written by toJSON, so unboxing it without a
     * check fails.
     */
    private Boolean checked;
    /**
     * Starts empty so records loaded from a cursor have an empty list rather than null.
     * setListData can still replace it with null, which setData and toJSON both handle.
     */
    private List<DataMonitoreo> listData = new ArrayList<>();

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public MonitoreosV2() {}

    public int getId() {
        return this.id;
    }
    public void setId(int id) {
        this.id = id;
    }


    public String getTitulo() {
        return this.Titulo;
    }
    public void setTitulo(String Titulo) {
        this.Titulo = Titulo;
    }

    public String getNameCultivo() {
        return this.nameCultivo;
    }
    public void setNameCultivo(String nameCultivo) {
        this.nameCultivo = nameCultivo;
    }

    public String getFormula() {
        return formula;
    }
    public void setFormula(String formula) {
        this.formula = formula;
    }

    public List<DataMonitoreo> getListData() {
        return this.listData;
    }
    public void setListData(List<DataMonitoreo> listData) {
        this.listData = listData;
    }

    /**
     * Appends a single entry rather than replacing the list, creating the list first if
     * setListData left it null.
     */
    public void setData(DataMonitoreo data) {
        if (this.listData == null) {
            this.listData = new ArrayList<>();
        }
        this.listData.add(data);
    }

    public int getIdProductor() {
        return this.idProductor;
    }
    public void setIdProductor(int idProductor) {
        this.idProductor = idProductor;
    }

    public int getIdCampania() {
        return this.idCampania;
    }
    public void setIdCampania(int idCampania) {
        this.idCampania = idCampania;
    }


    public int getIdCampo() {
        return this.idCampo;
    }
    public void setIdCampo(int idCampo) {
        this.idCampo = idCampo;
    }

    public int getIdLote() {
        return this.idLote;
    }
    public void setIdLote(int idLote) {
        this.idLote = idLote;
    }

    public int getIdCategory() {
        return this.idCategory;
    }
    public void setIdCategory(int idCategory) {
        this.idCategory = idCategory;
    }

    /**
     * The id keys are snake_case, matching what createFromJson reads, so the output can be parsed
     * back; idCategory and checked are not included.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("id", this.id);
        json.put("Titulo", this.Titulo);
        json.put("nameCultivo", this.nameCultivo);
        // A JSON null formula is read by getString as the text "null". That text is turned back
        // into a real JSON null here, so the value stays null across a read and a write.
        if (this.formula == null || this.formula.equals("null")) {
            json.put("formula", JSONObject.NULL);
        } else {
            json.put("formula", this.formula);
        }
        json.put("id_productor", this.idProductor);
        json.put("id_campania", this.idCampania);
        json.put("id_campo", this.idCampo);
        json.put("id_lote", this.idLote);

        // The data key is always written, as an empty array when there are no entries.
        JSONArray jsonArray = new JSONArray();
        if (this.listData != null) {
            for(DataMonitoreo data : this.listData) {
                jsonArray.put(data.toJSON());
            }
        }

        json.put("data",jsonArray);
        return json;
    }

    /**
     * Column names are camelCase, unlike the JSON keys. No data entries are loaded, so listData
     * stays the empty list from its initializer.
     */
    public static MonitoreosV2 createFromCursor(Cursor cursor) {
        MonitoreosV2 monitoreo = new MonitoreosV2();

        monitoreo.setId(cursor.getInt
                (cursor.getColumnIndex("id")));
        monitoreo.setTitulo(cursor.getString
                (cursor.getColumnIndex("Titulo")));
        monitoreo.setNameCultivo(cursor.getString
                (cursor.getColumnIndex("nameCultivo")));
        monitoreo.setFormula(cursor.getString
                (cursor.getColumnIndex("formula")));
        monitoreo.setIdProductor(cursor.getInt
                (cursor.getColumnIndex("idProductor")));
        monitoreo.setIdCampania(cursor.getInt
                (cursor.getColumnIndex("idCampania")));
        monitoreo.setIdCampo(cursor.getInt
                (cursor.getColumnIndex("idCampo")));
        monitoreo.setIdLote(cursor.getInt
                (cursor.getColumnIndex("idLote")));
        monitoreo.setIdCategory(cursor.getInt
                (cursor.getColumnIndex("idCategory")));

        return monitoreo;
    }

    private static MonitoreosV2 createFromJson(JSONObject json, int categoria) throws JSONException {
        MonitoreosV2 monitoreo = new MonitoreosV2();

        monitoreo.setId(json.getInt("id"));
        monitoreo.setTitulo(json.getString("Titulo"));
        monitoreo.setNameCultivo(json.getString("nameCultivo"));

        if (json.get("formula") == null) {
            monitoreo.setFormula("");
        } else {
            monitoreo.setFormula(json.getString("formula"));
        }

        monitoreo.setIdProductor(json.getInt("id_productor"));
        monitoreo.setIdCampania(json.getInt("id_campania"));
        monitoreo.setIdCampo(json.getInt("id_campo"));
        monitoreo.setIdLote(json.getInt("id_lote"));
        monitoreo.setIdCategory(categoria);


        // Each DataMonitoreo is given this record's ids and category. A failure while parsing data
        // is caught and only logged, so the record is still returned with its initial empty list.
        // Failures in the required fields above, by contrast, throw and abort the whole list.
        try {
            if (json.has("data") && json.get("data") instanceof JSONArray)
                monitoreo.setListData(DataMonitoreo.
                        createListFromJson(json.getJSONArray("data"),
                                json.getInt("id"),
                                json.getInt("id_productor"),
                                json.getInt("id_campania"),
                                json.getInt("id_campo"),
                                json.getInt("id_lote"),
                                categoria
                                ,"")
                );
        }catch (Exception e) {
            Log.e("puma 1", e.getLocalizedMessage());
        }

        return monitoreo;
    }

    public static ArrayList<MonitoreosV2> createListFromJson
            (JSONArray jsonArray, int categoria) throws NumberFormatException, JSONException {
        ArrayList<MonitoreosV2> monitoreos = new ArrayList<MonitoreosV2>();

        // Applies the same category to every record in the array. The first record whose required
        // fields fail stops the loop, and the exception propagates.
        for(int i = 0; i < jsonArray.length(); i++){
            monitoreos.add(createFromJson(jsonArray.getJSONObject(i), categoria));
        }

        return monitoreos;
    }
}
