/*
 * Holds one monitoring record: an identifier, title, estimate, map position, raster UUID, origin
 * point, creation date and its list of PointsMonitoreo, plus the ids of the monitoreo, productor,
 * campania, campo, lote and category it belongs to. Records are built from a database Cursor row
 * through createFromCursor, or from server JSON through createListFromJson and createJson. Both
 * JSON entry points delegate to the private createFromJson, which also builds the nested points.
 * toJSON writes a record back out as JSON, turning the string fields into numbers where it can.
 */
package com.selnorio.android.puma.model;

import android.database.Cursor;
import android.util.Log;

import com.selnorio.android.utils.MiscUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataMonitoreo implements Serializable {

    /**
     * Kept as text; toJSON turns it into an int and sends 0 when it is not numeric.
     */
    private String idMonitoring_data;
    private String title;
    /**
     * Estimate, latitude and longitude are stored as strings and are converted to doubles only in
     * toJSON.
     */
    private String estimacion;
    private String latitud;
    private String longitud;
    private String originpoint;
    private String FechaAlta;
    /**
     * The JSON factories set these parent ids from their arguments rather than from the JSON.
     * createFromCursor reads them from columns of the same names.
     */
    private int idMonitoreo;
    private int idProductor;
    private int idCampania;
    private int idCampo;
    private int idLote;
    private int idCategory;
    private int iduser;
    /**
     * Only the JSON factories set this field; records built by createFromCursor keep it null.
     */
    private String estado;

    private String rasterUuid;

    /**
     * Starts as an empty list, so records from createFromCursor, or from JSON with no usable
     * "points", still have an empty list rather than null.
     */
    private List<PointsMonitoreo> listPoints = new ArrayList<PointsMonitoreo>();

    public String getRasterUuid() {
        return rasterUuid;
    }

    public void setRasterUuid(String rasterUuid) {
        this.rasterUuid = rasterUuid;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public int getIduser() {
        return iduser;
    }

    public void setIduser(int iduser) {
        this.iduser = iduser;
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

    private static final long serialVersionUID = 1L;

    public String getIdMonitoring_data() {
        return idMonitoring_data;
    }

    public void setIdMonitoring_data(String idMonitoring_data) {
        this.idMonitoring_data = idMonitoring_data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEstimacion() {
        return estimacion;
    }

    public void setEstimacion(String estimacion) {
        this.estimacion = estimacion;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public String getOriginpoint() {
        return originpoint;
    }

    public void setOriginpoint(String originpoint) {
        this.originpoint = originpoint;
    }

    public List<PointsMonitoreo> getListPoints() {
        return listPoints;
    }

    public void setListPoints(List<PointsMonitoreo> listPoints) {
        this.listPoints = listPoints;
    }

    public String getFechaAlta() {
        return FechaAlta;
    }

    public void setFechaAlta(String fechaAlta) {
        FechaAlta = fechaAlta;
    }

    /**
     * Serializes only the fields the server payload uses; the parent ids and estado are left out.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();

        // "12" becomes 12. "abc" and null both throw NumberFormatException from parseInt, so they
        // fall back to 0.
        try{
            json.put("idMonitoring_data", Integer.parseInt(idMonitoring_data));
        }catch(NumberFormatException nfe){
            json.put("idMonitoring_data", 0);
        }

        json.put("title", title);

        // "3.5" becomes 3.5. NullPointerException is caught as well because Double.valueOf rejects
        // a null estimate that way, and the result is 0.
        try{
            json.put("estimacion", Double.valueOf(estimacion));
        }catch(NumberFormatException | NullPointerException nfe){
            json.put("estimacion", 0);
        }

        json.put("UuidRaster", rasterUuid);

        // The location goes out as a one-element "position" array, the same shape createFromJson
        // reads back from index 0.
        JSONArray positions = new JSONArray();
        JSONObject location = new JSONObject();
        // Only latitud decides whether a position is sent; a null or empty latitude gives lat and
        // lng of 0.
        if(latitud==null){
            location.put("lat", 0);
            location.put("lng", 0);
        }
        else if(latitud.toString().equals("")){
            location.put("lat", 0);
            location.put("lng", 0);
        }else{
            location.put("lat", Double.parseDouble(latitud));
            location.put("lng", Double.parseDouble(longitud));
        }
        positions.put(location);
        json.put("position", positions);

        json.put("originpoint", originpoint);
        json.put("FechaAlta", FechaAlta);
        json.put("iduser", iduser);


        JSONArray listPointsJson = new JSONArray();
        // A null list, which setListPoints allows, still produces an empty "points" array.
        if (listPoints != null)
            for (PointsMonitoreo listPoint : listPoints) {
                listPointsJson.put(listPoint.toJSON());
            }
        json.put("points", listPointsJson);

        return json;
    }

    /**
     * Reads the current row only; the caller positions the cursor. estado stays null and
     * listPoints stays the empty default, because no column supplies them.
     */
    public static DataMonitoreo createFromCursor(Cursor cursor) {
        DataMonitoreo data_monitoreo = new DataMonitoreo();
        data_monitoreo.idMonitoring_data = cursor.getString(cursor.getColumnIndex("id_monitoring_data"));
        data_monitoreo.title = cursor.getString(cursor.getColumnIndex("title"));
        data_monitoreo.estimacion = cursor.getString(cursor.getColumnIndex("estimacion_total"));
        data_monitoreo.rasterUuid = cursor.getString(cursor.getColumnIndex("rasterUuid"));
        data_monitoreo.latitud = cursor.getString(cursor.getColumnIndex("latitud"));
        data_monitoreo.longitud = cursor.getString(cursor.getColumnIndex("longitud"));
        data_monitoreo.originpoint = cursor.getString(cursor.getColumnIndex("originpoint"));
        data_monitoreo.FechaAlta = cursor.getString(cursor.getColumnIndex("FechaAlta"));
        data_monitoreo.idMonitoreo = cursor.getInt(cursor.getColumnIndex("idMonitoreo"));
        data_monitoreo.idProductor = cursor.getInt(cursor.getColumnIndex("idProductor"));
        data_monitoreo.idCampania = cursor.getInt(cursor.getColumnIndex("idCampania"));
        data_monitoreo.idCampo = cursor.getInt(cursor.getColumnIndex("idCampo"));
        data_monitoreo.idLote = cursor.getInt(cursor.getColumnIndex("idLote"));
        data_monitoreo.idCategory = cursor.getInt(cursor.getColumnIndex("idCategory"));
        data_monitoreo.iduser = cursor.getInt(cursor.getColumnIndex("iduser"));
        return data_monitoreo;
    }

    /**
     * Reading "idMonitoring_data", "title", "estimacion", "originpoint", "FechaAlta" or "iduser"
     * throws JSONException when the key is missing, so the whole record fails. "position" and
     * "UuidRaster" are optional.
     */
    private static DataMonitoreo createFromJson(JSONObject json, int idMonitoreo,
                                                int idProductor,
                                                int idCampania,
                                                int idCampo,
                                                int idLote,
                                                int idCategory, String estado) throws JSONException {
        DataMonitoreo data_monitoreo = new DataMonitoreo();
        data_monitoreo.idMonitoring_data = json.getString("idMonitoring_data");
        data_monitoreo.title = json.getString("title");
        data_monitoreo.estimacion = json.getString("estimacion");

        // Only the first entry of the position array is used; a missing, non-array or empty
        // position leaves latitude and longitude null.
        if (json.has("position") && json.get("position") instanceof JSONArray) {
            JSONArray positions = json.getJSONArray("position");
            if (positions.length() > 0) {
                JSONObject location = positions.getJSONObject(0);
                data_monitoreo.latitud = location.getString("lat");
                data_monitoreo.longitud = location.getString("lng");
            }
        }

        if(json.has("UuidRaster"))
            data_monitoreo.rasterUuid = json.getString("UuidRaster");

        data_monitoreo.originpoint = json.getString("originpoint");
        // The date is passed through MiscUtilities.formatoFecha before it is stored, so it is not
        // kept exactly as received.
        data_monitoreo.FechaAlta = MiscUtilities.formatoFecha(json.getString("FechaAlta"));
        data_monitoreo.idMonitoreo = idMonitoreo;
        data_monitoreo.idProductor = idProductor;
        data_monitoreo.idCampania = idCampania;
        data_monitoreo.idCampo = idCampo;
        data_monitoreo.idLote = idLote;
        data_monitoreo.idCategory = idCategory;
        data_monitoreo.iduser = json.getInt("iduser");
        data_monitoreo.estado = estado;

        // A failure while building the points is logged and swallowed, so the record is still
        // returned, with its points left as they were before the call.
        try {
            if (json.has("points") && json.get("points") instanceof JSONArray) {
                // Each point gets this record's id and the same parent ids, linking it to the
                // record.
                data_monitoreo.listPoints = PointsMonitoreo.createListFromJson(json.getJSONArray("points"),
                        json.getString("idMonitoring_data"), idMonitoreo, idProductor, idCampania, idCampo,
                        idLote, idCategory);
            }
        }catch (Exception e){
            Log.e("puma DataMonitoreo", e.getLocalizedMessage());
        }

        return data_monitoreo;
    }

    /**
     * Every element gets the same parent ids and estado. If any element throws, the exception
     * leaves the method and no partial list is returned.
     */
    public static ArrayList<DataMonitoreo> createListFromJson(JSONArray json, int idMonitoreo,
                                                              int idProductor,
                                                              int idCampania,
                                                              int idCampo,
                                                              int idLote,
                                                              int idCategory, String estado) throws NumberFormatException, JSONException {
        ArrayList<DataMonitoreo> result = new ArrayList<DataMonitoreo>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject jsonObject = json.getJSONObject(i);
            result.add(createFromJson(jsonObject, idMonitoreo, idProductor, idCampania, idCampo, idLote, idCategory, estado));
        }
        return result;
    }

    /**
     * A public entry point for a single JSON object that simply forwards to createFromJson.
     */
    public static DataMonitoreo createJson(JSONObject json, int idMonitoreo,
                                           int idProductor,
                                           int idCampania,
                                           int idCampo,
                                           int idLote,
                                           int idCategory, String estado) throws NumberFormatException, JSONException {
        return createFromJson(json, idMonitoreo, idProductor, idCampania, idCampo, idLote, idCategory, estado);
    }
}
