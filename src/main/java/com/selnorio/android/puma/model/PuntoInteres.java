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

/**
 * Point of interest of a lote: a title, a comment and an optional photo at a position. It is read
 * from table poi or from the server's "PuntosDeInteres" array, and sent back with toJSON.
 * Coordinates are kept as text, alongside a Coordenada parsed from them.
 */
public class PuntoInteres implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uuid;
    private int userId;
    private int userIdModif;
    private int productorId;
    private int campoId;
    private int loteId;
    private int campaniaId;
    private String titulo;
    private String descripcion;
    private String fecAlta;
    private byte[] imageBytes;
    private String base64Image;
    private String latitud;
    private String longitud;
    private String estado;
    private Coordenada coordenada;

    /**
     * A new point gets a random uuid. Coordinates, coordenada and estado stay null until set;
     * insertPoi then stores "0" coordinates and estado NUEVO_DISPOSITIVO.
     */
    public PuntoInteres() {
        this.uuid = UUID.randomUUID().toString();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserIdModif() {
        return userIdModif;
    }

    public void setUserIdModif(int userIdModif) {
        this.userIdModif = userIdModif;
    }

    public int getProductorId() {
        return productorId;
    }

    public void setProductorId(int productorId) {
        this.productorId = productorId;
    }

    public int getCampoId() {
        return campoId;
    }

    public void setCampoId(int campoId) {
        this.campoId = campoId;
    }

    public int getLoteId() {
        return loteId;
    }

    public void setLoteId(int loteId) {
        this.loteId = loteId;
    }

    public int getCampaniaId() {
        return campaniaId;
    }

    public void setCampaniaId(int campaniaId) {
        this.campaniaId = campaniaId;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getFecAlta() {
        return fecAlta;
    }

    public void setFecAlta(String fecAlta) {
        this.fecAlta = fecAlta;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    public void setBase64Image(String base64Image) {
        this.base64Image = base64Image;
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

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public Coordenada getCoordenada() {
        return coordenada;
    }

    public void setCoordenada(Coordenada coordenada) {
        this.coordenada = coordenada;
    }

    /**
     * The keys are the ones createListFromJson reads. The photo goes as base64 text of the image
     * bytes, or of the text given to setBase64Image when there are no bytes. Putting a null value
     * with org.json removes the key, so null fields are absent from the output.
     */
    public JSONObject toJSON() throws JSONException {

        JSONObject json = new JSONObject();

        json.put("Uuid", uuid);
        json.put("UserId", userId);
        json.put("IdProductor", productorId);
        json.put("IdCampo", campoId);
        json.put("IdLote", loteId);
        json.put("IdCampania", campaniaId);
        json.put("Titulo", titulo);
        json.put("Descripcion", descripcion);
        json.put("FecAlta", fecAlta);
        json.put("Latitud", latitud);
        json.put("Longitud", longitud);
        json.put("Estado", estado);
        json.put("Base64Image", imageBytes != null ? Base64.encodeToString(imageBytes, Base64.DEFAULT) : base64Image);

        return json;
    }

    /**
     * The cursor must select the poi columns of getPoi. The image column is read only when the
     * query selects it, since the LightWeight queries leave it out.
     */
    public static PuntoInteres createFromCursor(Cursor cursor) {

        PuntoInteres puntoInteres = new PuntoInteres();
        puntoInteres.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
        puntoInteres.userId = cursor.getInt(cursor.getColumnIndex("id_user"));
        puntoInteres.userIdModif = cursor.getInt(cursor.getColumnIndex("id_user_modif"));
        puntoInteres.productorId = cursor.getInt(cursor.getColumnIndex("id_productor"));
        puntoInteres.campoId = cursor.getInt(cursor.getColumnIndex("id_campo"));
        puntoInteres.loteId = cursor.getInt(cursor.getColumnIndex("id_lote"));
        puntoInteres.campaniaId = cursor.getInt(cursor.getColumnIndex("id_campania"));
        puntoInteres.titulo = cursor.getString(cursor.getColumnIndex("titulo"));
        puntoInteres.descripcion = cursor.getString(cursor.getColumnIndex("descripcion"));
        puntoInteres.fecAlta = cursor.getString(cursor.getColumnIndex("fec_alta"));
        puntoInteres.latitud = cursor.getString(cursor.getColumnIndex("_latitud"));
        puntoInteres.longitud = cursor.getString(cursor.getColumnIndex("_longitud"));
        puntoInteres.coordenada = Coordenada.parse(puntoInteres.latitud, puntoInteres.longitud);
        puntoInteres.estado = cursor.getString(cursor.getColumnIndex("estado"));

        int imageIndex = cursor.getColumnIndex("image");
        if (imageIndex != -1) {
            puntoInteres.imageBytes = cursor.getBlob(imageIndex);
        }

        return puntoInteres;
    }

    /**
     * Builds one point from a server object. Points built from server data always get estado
     * ORIGINAL_PLATAFORMA. Base64Image is optional.
     */
    private static PuntoInteres createFromJson(JSONObject json) throws JSONException {

        PuntoInteres puntoInteres = new PuntoInteres();
        puntoInteres.uuid = json.getString("Uuid");
        puntoInteres.userId = json.getInt("UserId");
        puntoInteres.productorId = json.getInt("IdProductor");
        puntoInteres.campoId = json.getInt("IdCampo");
        puntoInteres.loteId = json.getInt("IdLote");
        puntoInteres.campaniaId = json.getInt("IdCampania");
        puntoInteres.titulo = json.getString("Titulo");
        puntoInteres.descripcion = json.getString("Descripcion");
        puntoInteres.fecAlta = json.getString("FecAlta");
        puntoInteres.latitud = json.getString("Latitud");
        puntoInteres.longitud = json.getString("Longitud");
        puntoInteres.coordenada = Coordenada.parse(puntoInteres.latitud, puntoInteres.longitud);
        puntoInteres.estado = "ORIGINAL_PLATAFORMA";

        if (json.has("Base64Image") && !json.isNull("Base64Image")) {
            puntoInteres.imageBytes = Base64.decode(json.getString("Base64Image"), Base64.DEFAULT);
        }

        return puntoInteres;
    }

    /**
     * Keeps the array order. One malformed element throws and no partial list is returned.
     */
    public static List<PuntoInteres> createListFromJson(JSONArray jsonArray) throws JSONException {

        List<PuntoInteres> puntosInteres = new ArrayList<PuntoInteres>();

        for (int i = 0; i < jsonArray.length(); i++) {
            puntosInteres.add(createFromJson(jsonArray.getJSONObject(i)));
        }

        return puntosInteres;
    }
}
