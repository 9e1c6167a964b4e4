package com.selnorio.android.puma.model;

import java.io.Serializable;

/**
 * A geographic position in decimal degrees. (0,0) is used across the app to mean "no position".
 */
public class Coordenada implements Serializable {

    private static final long serialVersionUID = 1L;

    private double latitud;
    private double longitud;

    public Coordenada(double latitud, double longitud) {
        this.latitud = latitud;
        this.longitud = longitud;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    /**
     * Builds a position from the text stored in the database or sent by the server, e.g. "-34.5"
     * and "-58.4". Surrounding spaces are ignored; a null or non-numeric text throws
     * NumberFormatException (or NullPointerException).
     */
    public static Coordenada parse(String latitud, String longitud) {
        return new Coordenada(Double.parseDouble(latitud.trim()), Double.parseDouble(longitud.trim()));
    }
}
