/*
 * Holds one monitoring point and moves it between three forms: a row of a local database cursor
 * (createFromCursor), the JSON object produced by toJSON, and JSON arrays turned into points by
 * createListFromJson, which calls the private createFromJson for each element. Position is kept
 * both as latitude/longitude strings and as a Coordenada parsed from them, next to a second
 * coordinate pair for modifications. Required-information items travel as a POMInfoReq list that
 * becomes a nested array. The keys read from JSON differ from those written (CreatedBy versus
 * UserId, IdOriginalGrupoTemplate versus IdGrupoTemplate), so toJSON output cannot be parsed back
 * by createFromJson.
 */
package com.selnorio.android.puma.model;

import android.database.Cursor;
import android.util.Base64;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PuntoMonitoreo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uuid;
    private int productorId;
    private int campoId;
    private int loteId;
    private int campaniaId;
    private int userId;
    private String titulo;
    private String descripcion;
    private String latitud;
    private String longitud;
    private String fecAlta;
    private String estado;
    private Coordenada coordenada;
    private byte[] imageBytes;

    private String ind_Tipo;
    /**
     * Modification coordinates are held as strings next to latitud/longitud. The constructors
     * start them at "0", and they are never folded into coordenada.
     */
    private String lat_Modificacion;
    private String long_Modificacion;
    private String origen_punto;
    private String tituloAgrupacion;
    private List<POMInfoReq> informacion_Requerida;
    /**
     * Starts as an empty string rather than null. No read path in this class fills it, so only
     * setTipo changes it.
     */
    private String tipo = "";

    //POM AGRUPADO A TEMPLATE
    private int idGrupoTemplate;
    /**
     * Read from cursor column uuid_raster and written as UuidRaster, but createFromJson never sets
     * it, so points built from JSON keep null.
     */
    private String rasterUuid;

    // ESTIMACION DE RENDIMIENTO
    private boolean estimacionDeRendimiento;
    private String estimacionFormula;
    private String estimacionValor;

    /**
     * Gives a new point a random UUID, "0" for all four coordinate strings with a matching
     * Coordenada(0, 0), and an empty required-info list, so a fresh object can go straight to
     * toJSON. The cursor and JSON factories start from this constructor and overwrite the UUID and
     * most fields.
     */
    public PuntoMonitoreo() {
        this.uuid = UUID.randomUUID().toString();
        this.latitud = "0";
        this.longitud = "0";
        this.lat_Modificacion = "0";
        this.long_Modificacion = "0";
        this.coordenada = new Coordenada(0, 0);
        this.informacion_Requerida = new ArrayList<POMInfoReq>();
    }

    /**
     * Uses the same defaults as the no-argument constructor but keeps the caller's identifier; the
     * two constructors must be changed together.
     */
    public PuntoMonitoreo(String uuid) {
        this.uuid = uuid;
        this.latitud = "0";
        this.longitud = "0";
        this.lat_Modificacion = "0";
        this.long_Modificacion = "0";
        this.coordenada = new Coordenada(0, 0);
        this.informacion_Requerida = new ArrayList<POMInfoReq>();
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getEstimacionValor() {
        return estimacionValor;
    }

    public void setEstimacionValor(String estimacionValor) {
        this.estimacionValor = estimacionValor;
    }

    public String getEstimacionFormula() {
        return estimacionFormula;
    }

    public void setEstimacionFormula(String estimacionFormula) {
        this.estimacionFormula = estimacionFormula;
    }

    public boolean isEstimacionDeRendimiento() {
        return estimacionDeRendimiento;
    }

    public void setIsEstimacionDeRendimiento(boolean estimacionDeRendimiento) {
        this.estimacionDeRendimiento = estimacionDeRendimiento;
    }

    /**
     * Grouping is inferred from the id alone: 3 gives true, while the default 0 (also left when
     * id_grupo_template is NULL in the cursor) or any negative value gives false.
     */
    public boolean isGrupoTemplate() {
        return idGrupoTemplate > 0;
    }

    public void setIdGrupoTemplate(int idGrupoTemplate) {
        this.idGrupoTemplate = idGrupoTemplate;
    }

    public int getIdGrupoTemplate() {
        return idGrupoTemplate;
    }

    public int getProductorId() {
        return productorId;
    }

    public void setProductorId(int productorId) {
        this.productorId = productorId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getFecAlta() {
        return fecAlta;
    }

    public void setFecAlta(String fecAlta) {
        this.fecAlta = fecAlta;
    }

    public Coordenada getCoordenada() {
        return coordenada;
    }

    public void setCoordenada(Coordenada coordenada) {
        this.coordenada = coordenada;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    public int getCampoId() {
        return campoId;
    }

    public void setCampoId(int campoId) {
        this.campoId = campoId;
    }

    public int getCampaniaId() {
        return campaniaId;
    }

    public void setCampaniaId(int campaniaId) {
        this.campaniaId = campaniaId;
    }

    public int getLoteId() {
        return loteId;
    }

    public void setLoteId(int loteId) {
        this.loteId = loteId;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getTituloAgrupacion() {
        return tituloAgrupacion;
    }

    public void setTituloAgrupacion(String tituloAgrupacion) {
        this.tituloAgrupacion = tituloAgrupacion;
    }

    public String getLatModificacion() {
        return lat_Modificacion;
    }

    public void setLatModificacion(String lat_modificacion) {
        this.lat_Modificacion = lat_modificacion;
    }

    public String getLongModificacion() {
        return long_Modificacion;
    }

    public void setLongModificacion(String long_modificacion) {
        this.long_Modificacion = long_modificacion;
    }

    public String getOrigenPunto() {
        return origen_punto;
    }

    public void setOrigenPunto(String origen_punto) {
        this.origen_punto = origen_punto;
    }

    /**
     * Returns the held list itself, so changes made by the caller show up in this point and in the
     * next toJSON output.
     */
    public List<POMInfoReq> getInformacion_Requerida() {
        return informacion_Requerida;
    }

    /**
     * A null list is accepted; toJSON then writes an empty InformacionRequerida array.
     */
    public void setInformacion_Requerida(List<POMInfoReq> informacion_Requerida) {
        this.informacion_Requerida = informacion_Requerida;
    }

    public String getInd_Tipo() {
        return ind_Tipo;
    }

    public void setInd_Tipo(String ind_Tipo) {
        this.ind_Tipo = ind_Tipo;
    }

    public String getRasterUuid() {
        return rasterUuid;
    }

    public void setRasterUuid(String rasterUuid) {
        this.rasterUuid = rasterUuid;
    }


    /**
     * Writes every field under its outgoing key, with numbers as JSON numbers and
     * estimacionDeRendimiento as a JSON boolean. With org.json, put with a null value leaves the
     * key out, so unset strings such as titulo or rasterUuid are absent rather than null in the
     * output. coordenada and tipo are never written.
     */
    public JSONObject toJSON() throws JSONException {

        JSONObject json = new JSONObject();

        json.put("Uuid", uuid);
        json.put("ProductorId", productorId);
        json.put("CampoId", campoId);
        json.put("LoteId", loteId);
        json.put("CampaniaId", campaniaId);
        json.put("UserId", userId);
        json.put("Titulo", titulo);
        json.put("Descripcion", descripcion);
        json.put("Latitud", latitud);
        json.put("Longitud", longitud);
        json.put("Estado", estado);
        json.put("FecAlta", fecAlta);

        json.put("IndTipo", ind_Tipo);
        json.put("LatitudModificacion", lat_Modificacion);
        json.put("LongitudModificacion", long_Modificacion);
        json.put("TituloAgrupacion", tituloAgrupacion);
        json.put("Origen", origen_punto);
        json.put("IdGrupoTemplate",idGrupoTemplate);
        json.put("UuidRaster",rasterUuid);

        json.put("IsEstimacionRendimiento", estimacionDeRendimiento);
        json.put("EstimacionFormula", estimacionFormula);
        json.put("EstimacionValor", estimacionValor);

        // The array is added even when the list is null or empty, so InformacionRequerida is
        // always present, possibly as [].
        JSONArray json_info_req = new JSONArray();
        if (this.informacion_Requerida != null) {
            for (POMInfoReq info : this.informacion_Requerida) {
                json_info_req.put(info.toJSON());
            }
        }

        // The image is optional. When present it is encoded with Base64.DEFAULT, whose output
        // contains line breaks.
        if(imageBytes != null){
            String encoded = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            json.put("Base64Image", encoded);
        }
        json.put("InformacionRequerida", json_info_req);

        return json;

    }

    /**
     * Reads one row at the cursor's current position, so the caller must have moved the cursor
     * onto a row. Every column named here must be in the query, and the row's uuid replaces the
     * random one from the constructor. coordenada is rebuilt from _latitud/_longitud, not from the
     * modification columns.
     */
    public static PuntoMonitoreo createFromCursor(Cursor cursor) {

        PuntoMonitoreo puntoMonitoreo = new PuntoMonitoreo();
        puntoMonitoreo.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
        puntoMonitoreo.userId = cursor.getInt(cursor.getColumnIndex("id_user"));
        puntoMonitoreo.productorId = cursor.getInt(cursor.getColumnIndex("id_productor"));
        puntoMonitoreo.campoId = cursor.getInt(cursor.getColumnIndex("id_campo"));
        puntoMonitoreo.loteId = cursor.getInt(cursor.getColumnIndex("id_lote"));
        puntoMonitoreo.campaniaId = cursor.getInt(cursor.getColumnIndex("id_campania"));
        puntoMonitoreo.titulo = cursor.getString(cursor.getColumnIndex("titulo"));
        puntoMonitoreo.descripcion = cursor.getString(cursor.getColumnIndex("descripcion"));
        puntoMonitoreo.latitud = cursor.getString(cursor.getColumnIndex("_latitud"));
        puntoMonitoreo.longitud = cursor.getString(cursor.getColumnIndex("_longitud"));
        puntoMonitoreo.coordenada = Coordenada.parse(puntoMonitoreo.latitud, puntoMonitoreo.longitud);
        puntoMonitoreo.fecAlta = cursor.getString(cursor.getColumnIndex("fec_alta"));
        puntoMonitoreo.estado = cursor.getString(cursor.getColumnIndex("estado"));
        puntoMonitoreo.ind_Tipo = cursor.getString(cursor.getColumnIndex("ind_tipo"));
        puntoMonitoreo.tituloAgrupacion = cursor.getString(cursor.getColumnIndex("titulo_agrupacion"));
        puntoMonitoreo.lat_Modificacion = cursor.getString(cursor.getColumnIndex("lat_modificacion"));
        puntoMonitoreo.long_Modificacion = cursor.getString(cursor.getColumnIndex("long_modificacion"));
        puntoMonitoreo.coordenada = Coordenada.parse(puntoMonitoreo.latitud, puntoMonitoreo.longitud);
        puntoMonitoreo.origen_punto = cursor.getString(cursor.getColumnIndex("origen_punto"));

        // The group id is read as text and parsed, so a non-numeric value throws
        // NumberFormatException. A SQL NULL leaves 0, which isGrupoTemplate treats as not grouped.
        if(!cursor.isNull(cursor.getColumnIndex("id_grupo_template"))){
            puntoMonitoreo.idGrupoTemplate = Integer.parseInt(cursor.getString(cursor.getColumnIndex("id_grupo_template")));
        }

        if(!cursor.isNull(cursor.getColumnIndex("uuid_raster"))){
            puntoMonitoreo.rasterUuid = cursor.getString(cursor.getColumnIndex("uuid_raster"));
        }

        // Stored as an integer flag: 0 maps to false and any other value, such as 1 or 2, maps to
        // true. NULL keeps the default false.
        if(!cursor.isNull(cursor.getColumnIndex("is_estimacion_rinde"))){
            puntoMonitoreo.estimacionDeRendimiento = cursor.getInt(cursor.getColumnIndex("is_estimacion_rinde")) == 0 ? false : true;
        }

        if(!cursor.isNull(cursor.getColumnIndex("estimacion_formula"))){
            puntoMonitoreo.estimacionFormula = cursor.getString(cursor.getColumnIndex("estimacion_formula"));
        }
        // A NULL estimacion_valor leaves the field null; otherwise the text is stored as-is.
        puntoMonitoreo.estimacionValor = cursor.getString(cursor.getColumnIndex("estimacion_valor"))!=null?cursor.getString(cursor.getColumnIndex("estimacion_valor")):null;

        return puntoMonitoreo;
    }

    /**
     * Parses one element from the incoming JSON array. Ids are fetched with getString and then
     * parsed, which accepts both 12 and "12" because org.json turns numbers into text. A missing
     * key throws JSONException, and a non-numeric id throws NumberFormatException. rasterUuid, the
     * estimation fields and imageBytes are not read here and stay at their defaults.
     */
    private static PuntoMonitoreo createFromJson(JSONObject json) throws JSONException {

        PuntoMonitoreo puntoMonitoreo = new PuntoMonitoreo();
        puntoMonitoreo.uuid = json.getString("Uuid");
        puntoMonitoreo.userId = Integer.parseInt(json.getString("CreatedBy"));
        puntoMonitoreo.productorId = Integer.parseInt(json.getString("IdProductor"));
        puntoMonitoreo.campoId = Integer.parseInt(json.getString("IdCampo"));
        puntoMonitoreo.loteId = Integer.parseInt(json.getString("IdLote"));
        puntoMonitoreo.campaniaId = Integer.parseInt(json.getString("IdCampania"));
        try {
            puntoMonitoreo.titulo = json.getString("Titulo");
        } catch (Exception e) {
        }
        puntoMonitoreo.descripcion = json.getString("Descripcion");
        puntoMonitoreo.fecAlta = json.getString("CreatedDateTime");
        // Every point parsed from JSON gets this fixed state; no Estado key is read from the
        // input.
        puntoMonitoreo.estado = "ORIGINAL_PLATAFORMA";

        puntoMonitoreo.latitud = json.getString("Latitud");
        puntoMonitoreo.longitud = json.getString("Longitud");
        puntoMonitoreo.coordenada = Coordenada.parse(puntoMonitoreo.latitud, puntoMonitoreo.longitud);

        puntoMonitoreo.ind_Tipo = json.getString("IndTipo");
        puntoMonitoreo.titulo = json.getString("Titulo");
        puntoMonitoreo.tituloAgrupacion = json.getString("TituloAgrupacion");
        puntoMonitoreo.lat_Modificacion = json.getString("LatitudModificacion");
        puntoMonitoreo.long_Modificacion = json.getString("LongitudModificacion");
        puntoMonitoreo.origen_punto = json.getString("Origen");
        // Read from IdOriginalGrupoTemplate, not from the IdGrupoTemplate key that toJSON writes.
        // A value of "0" leaves the point ungrouped.
        puntoMonitoreo.idGrupoTemplate = Integer.parseInt(json.getString("IdOriginalGrupoTemplate"));

        // Informacion requerida, solo si viene como array
        if (json.has("InformacionRequerida")) {
            // A JSON null, a string or any other non-array value is ignored and leaves the empty
            // list set by the constructor.
            if (json.get("InformacionRequerida") instanceof JSONArray) {
                JSONArray array_info_req = json.getJSONArray("InformacionRequerida");
                puntoMonitoreo.informacion_Requerida = POMInfoReq.createListFromJson(array_info_req);
            }
        }
        return puntoMonitoreo;
    }

    /**
     * Keeps the input order and returns an empty list for an empty array. One bad element throws,
     * and no partial list is returned.
     */
    public static ArrayList<PuntoMonitoreo> createListFromJson(JSONArray jsonArray) throws NumberFormatException,
            JSONException {

        ArrayList<PuntoMonitoreo> puntosMonitoreo = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject objJSON = jsonArray.getJSONObject(i);
            PuntoMonitoreo puntoMonitoreo = PuntoMonitoreo.createFromJson(objJSON);
            puntosMonitoreo.add(puntoMonitoreo);
        }

        return puntosMonitoreo;
    }
}
