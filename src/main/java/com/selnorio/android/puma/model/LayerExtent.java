/*
 * Represents a map rectangle as two corner points, together with the text it was parsed from, and
 * converts between that form and URL parameters. parseFromUrl finds the extent value after a
 * mapext= or Extent: marker, turns its separators into commas and passes it to parseFromBbox,
 * which fills the two corners. ToBBoxString writes the corners back out as a BBOX query parameter.
 */
package com.selnorio.android.puma.model;

import java.io.Serializable;

public class LayerExtent implements Serializable {

    private Coordenada puntoInferiorDerecho;
    private Coordenada puntoSuperiorIzquierdo;
    private String originalStringExtent;

    public Coordenada getPuntoSuperiorIzquierdo() {
        return puntoSuperiorIzquierdo;
    }

    public void setPuntoSuperiorIzquierdo(Coordenada puntoSuperiorIzquierdo) {
        this.puntoSuperiorIzquierdo = puntoSuperiorIzquierdo;
    }

    public Coordenada getPuntoInferiorDerecho() {
        return puntoInferiorDerecho;
    }

    public void setPuntoInferiorDerecho(Coordenada puntoInferiorDerecho) {
        this.puntoInferiorDerecho = puntoInferiorDerecho;
    }

    public String getOriginalStringExtent() {
        return originalStringExtent;
    }

    public void setOriginalStringExtent(String originalStringExtent) {
        this.originalStringExtent = originalStringExtent;
    }

    /**
     * Build the BBOX parameter inside a valid URL.
     * @return the "&BBOX=..." URL parameter.
     */
    public String ToBBoxString() {
        // Both corners must be set, as they are after parseFromBbox. The output lists the
        // upper-left longitude and latitude, then the lower-right longitude and latitude.
        String finalStr = "&BBOX="
                +this.puntoSuperiorIzquierdo.getLongitud() +","
                +this.puntoSuperiorIzquierdo.getLatitud() +","
                +this.puntoInferiorDerecho.getLongitud() +","
                +this.puntoInferiorDerecho.getLatitud();

        return finalStr;
    }

    private static final long serialVersionUID = -1948285564262040175L;

    private static String EXTENTPARAM_RASTER = "mapext=";

    private static String EXTENTPARAM_SHAPE = "Extent:";

    /**
     * Construct valid Layer Extent from a complete URL
     */
    public static LayerExtent parseFromUrl(boolean is_capa_raster, int layer_id_tipo_capa, String aUrl) {

        // Raster layers try mapext= first and other layers try Extent: first. beginExtentStr stays
        // 0 until a marker is found, and the fallback blocks test for that; a found marker has
        // non-zero length, so a found extent always starts after position 0.
        String clearedUrl = aUrl;
        int beginExtentStr = 0, endExtentStr = 0;

        //Determine whether it's shape or raster
        if(! is_capa_raster && clearedUrl.indexOf(EXTENTPARAM_SHAPE) > -1) {

            beginExtentStr = clearedUrl.indexOf(EXTENTPARAM_SHAPE) + EXTENTPARAM_SHAPE.length();
            endExtentStr = clearedUrl.indexOf('&', beginExtentStr+1);

        }
        if(is_capa_raster && clearedUrl.indexOf(EXTENTPARAM_RASTER) > -1) {

            int indexStr = clearedUrl.indexOf(EXTENTPARAM_RASTER);
            beginExtentStr = indexStr + EXTENTPARAM_RASTER.length();
            endExtentStr = clearedUrl.indexOf('&', beginExtentStr+1);
        }

        if(beginExtentStr == 0 && clearedUrl.indexOf(EXTENTPARAM_RASTER) > -1) {

            int indexStr = clearedUrl.indexOf(EXTENTPARAM_RASTER);
            beginExtentStr = indexStr + EXTENTPARAM_RASTER.length();
            endExtentStr = clearedUrl.indexOf('&', beginExtentStr+1);

        }

        if(beginExtentStr == 0 && clearedUrl.indexOf(EXTENTPARAM_SHAPE) > -1) {

            int indexStr = clearedUrl.indexOf(EXTENTPARAM_SHAPE);
            beginExtentStr = indexStr + EXTENTPARAM_SHAPE.length();
            endExtentStr = clearedUrl.indexOf('&', beginExtentStr+1);
        }

        // A value that runs to the end of the url has no closing ampersand, so the whole remainder
        // is taken. With no marker at all the substring is empty, and parseFromBbox then fails on
        // the missing parts.
        if(endExtentStr < 0) {
            endExtentStr = clearedUrl.length();
        }

        String extentStr = clearedUrl.substring(beginExtentStr, endExtentStr);

        //Turn plus signs into spaces and trim.
        extentStr = extentStr.replace("+", " ").trim();

        //Collapse repeated spaces
        extentStr = extentStr.replaceAll(" +", " ");

        //Change spaces to commas.
        extentStr = extentStr.replace(" ", ",");

        // Example: mapext=-60.5+-33.2++-60.4+-33.1&x becomes -60.5,-33.2,-60.4,-33.1 before
        // parsing.
        return parseFromBbox(extentStr);
    }

    /**
     * Parse a LayerExtent from a simple BBOX string, which should be formated as minx.xx,miny.yy,maxx.xx,maxy.yy
     * The "Y" coordinates are the latitudes.
     */
    private static LayerExtent parseFromBbox(String bboxStr){

        LayerExtent finalExtent = new LayerExtent();

        String[] extentParts = bboxStr.split(",");

        finalExtent.originalStringExtent = bboxStr;

        // Needs at least four comma-separated parts, or an array index exception is thrown. Index
        // 1 is passed before index 0, and index 3 before index 2, so each parse call receives the
        // Y value first.
        finalExtent.puntoSuperiorIzquierdo = Coordenada.parse(extentParts[1], extentParts[0]);

        finalExtent.puntoInferiorDerecho = Coordenada.parse(extentParts[3], extentParts[2]);

        return finalExtent;
    }
}
