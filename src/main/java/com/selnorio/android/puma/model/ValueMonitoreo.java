/*
 * One recorded value of a monitoring variable, together with the ids that place it: variable,
 * punto, monitoring data, monitoreo, productor, campaña, campo, lote and category. When parsed
 * from JSON, those context ids come from the caller's arguments, because each JSON object carries
 * only the value's own fields. createFromCursor reads every field from one row. toJSON sends back
 * only the six value-level fields, so the context ids have to travel in the enclosing objects.
 */
package com.selnorio.android.puma.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValueMonitoreo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int variable_value_id;
    /**
     * This is 0 when the JSON omits the key.
     */
    private int variable_value_parent_id;
    private String value;
    /**
     * Unlike the numeric ids, this is kept as a string.
     */
    private String monitoring_data_values_parent_id;
    /**
     * Defaults to 0 when the JSON omits the key.
     */
    private int val_numeric_order;

    private int idVariable;
    private int idPunto;
    /**
     * Held as a string and read from the "id_monitoring_data" column, not a column named idData.
     */
    private String idData;
    private int idMonitoreo;
    private int idProductor;
    private int idCampania;
    private int idCampo;
    private int idLote;
    private int idCategory;

    public int getVariable_value_parent_id() {
        return variable_value_parent_id;
    }

    public void setVariable_value_parent_id(int variable_value_parent_id) {
        this.variable_value_parent_id = variable_value_parent_id;
    }

    /**
     * Lists every field for logging. The order differs from the declaration order, with
     * val_numeric_order last.
     */
    @Override
    public String toString() {
        return "ValueMonitoreo{" +
                "id=" + id +
                ", variable_value_id=" + variable_value_id +
                ", variable_value_parent_id=" + variable_value_parent_id +
                ", value='" + value + '\'' +
                ", monitoring_data_values_parent_id='" + monitoring_data_values_parent_id + '\'' +
                ", idVariable=" + idVariable +
                ", idPunto=" + idPunto +
                ", idData='" + idData + '\'' +
                ", idMonitoreo=" + idMonitoreo +
                ", idProductor=" + idProductor +
                ", idCampania=" + idCampania +
                ", idCampo=" + idCampo +
                ", idLote=" + idLote +
                ", idCategory=" + idCategory +
                ", val_numeric_order=" + val_numeric_order +
                '}';
    }

    public int getVal_numeric_order() {
        return val_numeric_order;
    }

    public void setVal_numeric_order(int val_numeric_order) {
        this.val_numeric_order = val_numeric_order;
    }

    public int getIdVariable() {
        return idVariable;
    }

    public void setIdVariable(int idVariable) {
        this.idVariable = idVariable;
    }

    public int getVariable_value_id() {
        return variable_value_id;
    }

    public void setVariable_value_id(int variable_value_id) {
        this.variable_value_id = variable_value_id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMonitoring_data_values_parent_id() {
        return monitoring_data_values_parent_id;
    }

    public void setMonitoring_data_values_parent_id(String monitoring_data_values_parent_id) {
        this.monitoring_data_values_parent_id = monitoring_data_values_parent_id;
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


    /**
     * Writes only the six value-level fields; the context ids are left out. With org.json, a null
     * value or a null monitoring_data_values_parent_id removes that key.
     */
    public JSONObject toJSON() throws JSONException {

        JSONObject json = new JSONObject();
        json.put("id", this.id);
        json.put("variable_value_id", this.variable_value_id);
        json.put("value", this.value);
        json.put("monitoring_data_values_parent_id", this.monitoring_data_values_parent_id);
        json.put("val_numeric_order", this.val_numeric_order);
        json.put("variable_value_parent_id", this.variable_value_parent_id);

        return json;
    }

    /**
     * The cursor must be on a row from a query that joins the value columns with all the context
     * columns, since each one is looked up by name.
     */
    public static ValueMonitoreo createFromCursor(Cursor cursor) {

        ValueMonitoreo item = new ValueMonitoreo();
        item.id = cursor.getInt(cursor.getColumnIndex("id"));
        item.variable_value_id = cursor.getInt(cursor.getColumnIndex("variable_value_id"));
        item.variable_value_parent_id = cursor.getInt(cursor.getColumnIndex("variable_value_parent_id"));
        item.value = cursor.getString(cursor.getColumnIndex("value"));
        item.monitoring_data_values_parent_id = cursor.getString(cursor.getColumnIndex("monitoring_data_values_parent_id"));
        item.idVariable = cursor.getInt(cursor.getColumnIndex("idVariable"));
        item.idPunto = cursor.getInt(cursor.getColumnIndex("idPunto"));
        item.idData = cursor.getString(cursor.getColumnIndex("id_monitoring_data"));
        item.idMonitoreo = cursor.getInt(cursor.getColumnIndex("idMonitoreo"));
        item.idProductor = cursor.getInt(cursor.getColumnIndex("idProductor"));
        item.idCampania = cursor.getInt(cursor.getColumnIndex("idCampania"));
        item.idCampo = cursor.getInt(cursor.getColumnIndex("idCampo"));
        item.idLote = cursor.getInt(cursor.getColumnIndex("idLote"));
        item.idCategory = cursor.getInt(cursor.getColumnIndex("idCategory"));
        item.val_numeric_order = cursor.getInt(cursor.getColumnIndex("val_numeric_order"));
        return item;
    }


    /**
     * id, variable_value_id, value and monitoring_data_values_parent_id are required and throw
     * JSONException when missing. The other fields come from the arguments or default to 0.
     */
    private static ValueMonitoreo createFromJson(JSONObject json, int idVariable, int idPunto, String idData,
           int idMonitoreo, int idProductor, int idCampania, int idCampo, int idLote, int idCategory) throws JSONException {

        ValueMonitoreo subItem = new ValueMonitoreo();
        subItem.id = json.getInt("id");
        subItem.variable_value_id = json.getInt("variable_value_id");
        // An absent key gives 0. A key that is present but holds JSON null still throws, because
        // getInt cannot convert it.
        if (json.has("variable_value_parent_id"))
            subItem.variable_value_parent_id = json.getInt("variable_value_parent_id");
        else
            subItem.variable_value_parent_id = 0;
        // getString coerces non-string values; for example, a numeric 5 becomes "5".
        subItem.value = json.getString("value");
        subItem.monitoring_data_values_parent_id = json.getString("monitoring_data_values_parent_id");
        subItem.idVariable = idVariable;
        subItem.idPunto = idPunto;
        subItem.idData = idData;
        subItem.idMonitoreo = idMonitoreo;
        subItem.idProductor = idProductor;
        subItem.idCampania = idCampania;
        subItem.idCampo = idCampo;
        subItem.idLote = idLote;
        subItem.idCategory = idCategory;
        // Like the parent id, a missing order falls back to 0 and does not fail.
        if (json.has("val_numeric_order"))
            subItem.val_numeric_order = json.getInt("val_numeric_order");
        else
            subItem.val_numeric_order = 0;

        return subItem;
    }

    /**
     * Every element gets the same context ids. Elements are converted in order, and one malformed
     * element throws and discards the whole list.
     */
    public static ArrayList<ValueMonitoreo> createListFromJson(JSONArray jsonArray, int idVariable, int idPunto, String idData,
                                                               int idMonitoreo, int idProductor, int idCampania, int idCampo, int idLote, int idCategory) throws NumberFormatException, JSONException {

        ArrayList<ValueMonitoreo> list = new ArrayList<>();
        JSONObject jsonObject;

        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = jsonArray.getJSONObject(i);
            list.add(ValueMonitoreo.createFromJson(jsonObject, idVariable, idPunto, idData, idMonitoreo, idProductor, idCampania, idCampo, idLote, idCategory));
        }

        return list;
    }

    /**
     * Despite its name, this overload takes a single object and returns a single value. It is used
     * where the payload holds one value instead of an array.
     */
    public static ValueMonitoreo createListFromJson(JSONObject jsonObject, int idVariable, int idPunto, String idData,
                                                    int idMonitoreo, int idProductor, int idCampania, int idCampo, int idLote, int idCategory) throws NumberFormatException, JSONException {

        return ValueMonitoreo.createFromJson(jsonObject, idVariable, idPunto, idData, idMonitoreo, idProductor, idCampania, idCampo, idLote, idCategory);
    }


}
