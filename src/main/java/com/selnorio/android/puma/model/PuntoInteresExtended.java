/*
 * Extends a point-of-interest record with three display descriptions (producer, field and lot)
 * read from the same query row. createFromCursor lets PuntoInteres.createFromCursor parse the base
 * columns, copies the result into a new instance through the copy constructor, and then reads the
 * three extra columns. The cursor must already sit on a row that carries both the base columns and
 * razon_social, CAMPO_DESCRIPCION and LOTE_DESCRIPCION.
 */
package com.selnorio.android.puma.model;

import android.database.Cursor;

import java.io.Serializable;

public class PuntoInteresExtended extends PuntoInteres implements Serializable {

    private static final long serialVersionUID = 8209862653429756764L;

    private String descripcionProductor;

    private String descripcionCampo;

    private String descripcionLote;

    /**
     * Copies the base fields one by one through setters, so any PuntoInteres field not named here
     * is not carried into the new object. The three descriptions start null until they are set.
     */
    public PuntoInteresExtended(PuntoInteres puntoInteres) {
        this.setUuid(puntoInteres.getUuid());

        this.setUserId(puntoInteres.getUserId());
        this.setProductorId(puntoInteres.getProductorId());
        this.setCampoId(puntoInteres.getCampoId());
        this.setLoteId(puntoInteres.getLoteId());
        this.setCampaniaId(puntoInteres.getCampaniaId());

        this.setTitulo(puntoInteres.getTitulo());
        this.setDescripcion(puntoInteres.getDescripcion());
        this.setImageBytes(puntoInteres.getImageBytes());

        this.setLatitud(puntoInteres.getLatitud());
        this.setLongitud(puntoInteres.getLongitud());
        this.setCoordenada(puntoInteres.getCoordenada());

        this.setFecAlta(puntoInteres.getFecAlta());
        this.setEstado(puntoInteres.getEstado());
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
     * getColumnIndex returns -1 for a column absent from the query, so the row must come from a
     * query that selects these description columns.
     */
    public static PuntoInteresExtended createFromCursor(Cursor cursor) {

        PuntoInteres puntoInteres = PuntoInteres.createFromCursor(cursor);
        PuntoInteresExtended puntoInteresExtended = new PuntoInteresExtended(puntoInteres);

        puntoInteresExtended.descripcionProductor = cursor.getString(cursor.getColumnIndex("razon_social"));
        puntoInteresExtended.descripcionCampo = cursor.getString(cursor.getColumnIndex("CAMPO_DESCRIPCION"));
        puntoInteresExtended.descripcionLote = cursor.getString(cursor.getColumnIndex("LOTE_DESCRIPCION"));

        return puntoInteresExtended;
    }

}
