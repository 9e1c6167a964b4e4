/*
 * One position fix of a Track: latitude and longitude held through Coordenada, plus a timestamp
 * string, a local row id and the uuid of the parent track. It is built live from an android
 * Location and its parent Track, or restored from a row, and toJSON produces the per-point object
 * that Track.toJSON nests.
 */
package com.selnorio.android.puma.model;

import android.database.Cursor;
import android.location.Location;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackPoint extends Coordenada implements Serializable {

  private static final long serialVersionUID = 1449573309362987828L;
  private String fechaHoraAlta;
  private int id;
  private String parentUuid;

  /**
   * Leaves parentUuid null and id at 0; createFromCursor fills both after construction.
   */
  public TrackPoint(double lati, double longi, String fechaHoraAlta) {
    super(lati, longi);
    this.fechaHoraAlta = fechaHoraAlta;
  }

  public TrackPoint(Track parent, Location point, String fechaHoraAlta) {
    super(point.getLatitude(), point.getLongitude());
    this.parentUuid = parent.getUuid();
    this.fechaHoraAlta = fechaHoraAlta;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getParentUuid() {
    return parentUuid;
  }

  public void setParentUuid(String parentUuid) {
    this.parentUuid = parentUuid;
  }

  public String getFechaHoraAlta() {
    return fechaHoraAlta;
  }

  public void setFechaHoraAlta(String fechaHoraAlta) {
    this.fechaHoraAlta = fechaHoraAlta;
  }

  public static TrackPoint createFromCursor(Cursor cursor) {

    // Coordinates are stored as text. Double.parseDouble throws NumberFormatException on
    // unparseable text and NullPointerException on a null column.
    double lat = Double.parseDouble(cursor.getString(cursor.getColumnIndex("_latitud")));
    double lon = Double.parseDouble(cursor.getString(cursor.getColumnIndex("_longitud")));
    String fec = cursor.getString(cursor.getColumnIndex("_fec_alta"));

    TrackPoint tp = new TrackPoint(lat, lon, fec);

    tp.id = cursor.getInt(cursor.getColumnIndex("_id"));
    tp.parentUuid = cursor.getString(cursor.getColumnIndex("uuid_parent"));

    return tp;
  }

  public JSONObject toJSON() throws JSONException {
    JSONObject json = new JSONObject();

    json.put("ParentUuid", this.parentUuid);
    // Coordinates are sent as strings; for example, -34.6 becomes "-34.6".
    json.put("Latitud", String.valueOf(this.getLatitud()));
    json.put("Longitud", String.valueOf(this.getLongitud()));
    json.put("FecAlta", this.fechaHoraAlta);

    return json;
  }


}
