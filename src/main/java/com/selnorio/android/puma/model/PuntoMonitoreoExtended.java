/*
 * Adds producer, field and lot descriptions and a relevadoEnDevice flag to a monitoring point.
 * createFromCursor lets PuntoMonitoreo.createFromCursor parse the base columns, copies them into a
 * new instance through the copy constructor, and then reads the three description columns from the
 * same row. relevadoEnDevice is never read from the cursor and stays false until
 * setRelevadoEnDevice is called.
 */
package com.selnorio.android.puma.model;

import android.database.Cursor;

import java.io.Serializable;

public class PuntoMonitoreoExtended extends PuntoMonitoreo implements Serializable {


    private static final long serialVersionUID = 7366142726993461117L;

    private String descripcionProductor;
    private String descripcionCampo;
    private String descripcionLote;
    private boolean relevadoEnDevice;


    /**
     * The implicit PuntoMonitoreo() call first sets a random UUID, "0" coordinates and an empty
     * list, and the setters below then copy the source fields. imageBytes, informacion_Requerida,
     * rasterUuid, estimacionFormula and estimacionValor are not copied, so the new object keeps an
     * empty required-info list and nulls for the rest. toJSON on it therefore writes an empty
     * InformacionRequerida array and leaves out the image, raster and estimation strings.
     */
    public PuntoMonitoreoExtended(PuntoMonitoreo puntoMonitoreo) {
        this.setUuid(puntoMonitoreo.getUuid());

        this.setUserId(puntoMonitoreo.getUserId());
        this.setProductorId(puntoMonitoreo.getProductorId());
        this.setCampoId(puntoMonitoreo.getCampoId());
        this.setLoteId(puntoMonitoreo.getLoteId());
        this.setCampaniaId(puntoMonitoreo.getCampaniaId());

        this.setTitulo(puntoMonitoreo.getTitulo());
        this.setDescripcion(puntoMonitoreo.getDescripcion());
        this.setInd_Tipo(puntoMonitoreo.getInd_Tipo());

        this.setLatitud(puntoMonitoreo.getLatitud());
        this.setLongitud(puntoMonitoreo.getLongitud());
        this.setCoordenada(puntoMonitoreo.getCoordenada());

        this.setFecAlta(puntoMonitoreo.getFecAlta());
        this.setEstado(puntoMonitoreo.getEstado());
        this.setTituloAgrupacion(puntoMonitoreo.getTituloAgrupacion());
        this.setLatModificacion(puntoMonitoreo.getLatModificacion());
        this.setLongModificacion(puntoMonitoreo.getLongModificacion());
        this.setOrigenPunto(puntoMonitoreo.getOrigenPunto());
        this.setIdGrupoTemplate(puntoMonitoreo.getIdGrupoTemplate());
        this.setIsEstimacionDeRendimiento(puntoMonitoreo.isEstimacionDeRendimiento());
        this.setTipo(puntoMonitoreo.getTipo());

    }

    public boolean isRelevadoEnDevice() {
        return relevadoEnDevice;
    }

    public void setRelevadoEnDevice(boolean relevadoEnDevice) {
        this.relevadoEnDevice = relevadoEnDevice;
    }

    public String getDescripcionProductor() {
        return descripcionProductor;
    }

    public void setDescripcionProductor(String descripcionProductor) {
        this.descripcionProductor = descripcionProductor;
    }

    public String getDescripcionCampo() {
        return descripcionCampo;
    }

    public void setDescripcionCampo(String descripcionCampo) {
        this.descripcionCampo = descripcionCampo;
    }

    public String getDescripcionLote() {
        return descripcionLote;
    }

    public void setDescripcionLote(String descripcionLote) {
        this.descripcionLote = descripcionLote;
    }

    /**
     * Besides every base column, the row must also carry razon_social, CAMPO_DESCRIPCION and
     * LOTE_DESCRIPCION. Because the copy constructor drops the estimation values and raster UUID
     * read by the base factory, these come back null here too.
     */
    public static PuntoMonitoreoExtended createFromCursor(Cursor cursor) {

        PuntoMonitoreo puntoMonitoreo = PuntoMonitoreo.createFromCursor(cursor);
        PuntoMonitoreoExtended puntoMonitoreoExtended = new PuntoMonitoreoExtended(puntoMonitoreo);

        puntoMonitoreoExtended.descripcionProductor = cursor.getString(cursor.getColumnIndex("razon_social"));
        puntoMonitoreoExtended.descripcionCampo = cursor.getString(cursor.getColumnIndex("CAMPO_DESCRIPCION"));
        puntoMonitoreoExtended.descripcionLote = cursor.getString(cursor.getColumnIndex("LOTE_DESCRIPCION"));
        return puntoMonitoreoExtended;
    }

}
