package com.selnorio.android.puma.model;

/**
 * A comment shown under a point of interest, linked to it by the point's uuid.
 */
public class POIComment {

    private String uuid;
    private String descripcion;

    public POIComment() {
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
