/*
 * Describes one kind of map layer: its id, name, display order and static flag, plus selection and
 * raster flags that callers set. Instances come from server JSON through createListFromJson or
 * from a database row through createFromCursor. The public ints hold fixed type ids.
 */
package com.selnorio.android.puma.model;

import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayerType {

    private int id;
    private String descripcion;
    private boolean selected = false;
    private int orden;
    private boolean isRasterLayer = false;
    private boolean isStaticLayer = true;

    public static int LAYER_TYPE_ENVIRONMENT = 1;
    public static int LAYER_TYPE_PERIMETER = 3;
    public static int LAYER_TYPE_TOPOGRAPHY = 4;
    public static int LAYER_TYPE_COARSE = 5;
    public static int LAYER_TYPE_ALTIMETRY = 6;
    public static int LAYER_TYPE_PERFORMANCE = 7;
    public static int LAYER_TYPE_SHAPE_MAP = 8;
    public static int LAYER_TYPE_RINDE_MAP = 12;

    /**
     * Order starts at 99, and both factories overwrite it, as they do isStaticLayer. selected and
     * isRasterLayer stay false unless a setter is called.
     */
    public LayerType() {
        super();
        orden = 99;
    }

    public void setOrden(int aOrden) {
        orden = aOrden;
    }

    public int getOrden() {
        return orden;
    }

    public void setIsRasterLayer(boolean rasterBool) {
        isRasterLayer = rasterBool;
    }

    public boolean isRasterLayer() {
        return isRasterLayer;
    }

    public void setSelected(boolean nuevoValor) {
        selected = nuevoValor;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getId() {
        return id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    // ////////////////////////////////////////
    // Utilities for loading from database and from Cloud.

    private static LayerType createFromJson(JSONObject json) throws JSONException {
        LayerType c = new LayerType();


        // Id and Order are read as text and then parsed, so a value that is not an integer throws
        // NumberFormatException, which createListFromJson passes on. IsStatic is required and read
        // as a boolean.
        c.id = Integer.parseInt(json.getString("Id"));
        c.descripcion = json.getString("Name");
        c.orden = Integer.parseInt(json.getString("Order"));
        c.isStaticLayer = json.getBoolean("IsStatic");

        return c;
    }

    public static ArrayList<LayerType> createListFromJson(JSONArray jsonArray)
            throws NumberFormatException, JSONException {
        // Any element that fails aborts the whole list.
        ArrayList<LayerType> result = new ArrayList<LayerType>();
        for (int i = 0; i < jsonArray.length(); i++) {
            result.add(LayerType.createFromJson(jsonArray.getJSONObject(i)));
        }
        return result;
    }


    public static LayerType createFromCursor(Cursor c) {
        LayerType layer = new LayerType();

        layer.id = c.getInt(c.getColumnIndex("id_tipo_capa"));
        layer.descripcion = c.getString(c.getColumnIndex("nombre"));
        layer.orden = c.getInt(c.getColumnIndex("orden"));

        // Stored as an integer; any positive value marks the type as static.
        layer.isStaticLayer = c.getInt(c.getColumnIndex("es_estatica")) > 0;

        return layer;
    }

    public boolean isStaticLayer() {
        return isStaticLayer;
    }

    public void setIsStaticLayer(boolean isStaticLayer) {
        this.isStaticLayer = isStaticLayer;
    }
}
