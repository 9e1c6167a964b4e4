/*
 * Models a recorded path: a uuid identity, the user and location ids, a local row id, a
 * description, a creation-date string, a state string and a list of TrackPoint. A new Track gets a
 * random uuid and the state "NUEVO_DISPOSITIVO"; createFromCursor overwrites both from the stored
 * row. toJSON nests the points, but createFromCursor does not load them, so they must be attached
 * with setPoints before serializing.
 */
package com.selnorio.android.puma.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Track implements Serializable {

  private static final long serialVersionUID = 4675225598039976984L;
  /**
   * TrackPoint copies this value into its parentUuid, which links each point to its track.
   */
  private String uuid;
  private int id_user;
  private int id_productor;
  private int id_campo;
  private int id_lote;
  private int id_campania;

  private int id;
  private String descripcion;
  private String fecAlta;
  private String estado;

  private ArrayList<TrackPoint> points;

  /**
   * Creacion del objeto Track con la propiedad Uuid
   */
  public Track() {
    // Each construction produces a fresh uuid. Restoring a saved track must overwrite it, or its
    // points would no longer match.
    this.uuid = UUID.randomUUID().toString();
    this.estado = "NUEVO_DISPOSITIVO";
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public int getId_user() {
    return id_user;
  }

  public void setId_user(int usuario) {
    this.id_user = usuario;
  }

  public int getId_productor() {
    return id_productor;
  }

  public void setId_productor(int productor) {
    this.id_productor = productor;
  }

  public int getId_campo() {
    return id_campo;
  }

  public void setId_campo(int campo) {
    this.id_campo = campo;
  }

  public int getId_lote() {
    return id_lote;
  }

  public void setId_lote(int lote) {
    this.id_lote = lote;
  }

  public int getId_campania() {
    return id_campania;
  }

  public void setId_campania(int id_campania) {
    this.id_campania = id_campania;
  }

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

  public String getFecAlta() {
    return fecAlta;
  }

  public void setFecAlta(String fecAlta) {
    this.fecAlta = fecAlta;
  }

  public String getEstado() {
    return estado;
  }

  public void setEstado(String estado) {
    this.estado = estado;
  }

  public ArrayList<TrackPoint> getPoints() {
    return points;
  }

  public void setPoints(ArrayList<TrackPoint> points) {
    this.points = points;
  }

  /**
   * The row id comes from the "_id" column and the creation date from "fec_alta". Points are not
   * loaded, so getPoints returns null until setPoints is called.
   */
  public static Track createFromCursor(Cursor cursor) {
    Track track = new Track();
    track.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
    track.id_user = cursor.getInt(cursor.getColumnIndex("id_user"));
    track.id_productor = cursor.getInt(cursor.getColumnIndex("id_productor"));
    track.id_campo = cursor.getInt(cursor.getColumnIndex("id_campo"));
    track.id_lote = cursor.getInt(cursor.getColumnIndex("id_lote"));
    track.id_campania = cursor.getInt(cursor.getColumnIndex("id_campania"));
    track.id = cursor.getInt(cursor.getColumnIndex("_id"));
    track.descripcion = cursor.getString(cursor.getColumnIndex("descripcion"));
    track.fecAlta = cursor.getString(cursor.getColumnIndex("fec_alta"));
    track.estado = cursor.getString(cursor.getColumnIndex("estado"));
    return track;
  }

  /**
   * Local fields map to PascalCase keys. With org.json, putting a null descripcion or fecAlta
   * removes that key. A null points list is written as an empty "Points" array.
   */
  public JSONObject toJSON() throws JSONException {

    JSONObject json = new JSONObject();
    json.put("Uuid", this.uuid);
    json.put("ProductorId", this.id_productor);
    json.put("CampoId", this.id_campo);
    json.put("LoteId", this.id_lote);
    json.put("CampaniaId", this.id_campania);
    json.put("UserId", this.id_user);
    json.put("Id", this.id);
    json.put("Descripcion", this.descripcion);
    json.put("Estado", this.estado);
    json.put("FecAlta", this.fecAlta);
    JSONArray jsonPoints = new JSONArray();
    if (this.points != null) {
      for (TrackPoint po : this.points) {
        jsonPoints.put(po.toJSON());
      }
    }
    json.put("Points", jsonPoints);

    return json;
  }


}
