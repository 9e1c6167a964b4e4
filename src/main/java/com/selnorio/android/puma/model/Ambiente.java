/*
 * Plain record tying an environment type string to a producer, campaign, field and lot. It is
 * built either from a JSON array of type codes that share one set of ids, or from a database row.
 * createListFromJson calls createFromJson once per array element, and createFromCursor reads the
 * current cursor row.
 */
package com.selnorio.android.puma.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Ambiente implements Serializable {

    private int id_productor;
    private int id_campania;
    private int id_campo;
    private int id_lote;
    private String id_tipo_ambiente;


    public int getId_productor() {
        return id_productor;
    }

    public void setId_productor(int id_productor) {
        this.id_productor = id_productor;
    }

    public int getId_campania() {
        return id_campania;
    }

    public void setId_campania(int id_campania) {
        this.id_campania = id_campania;
    }

    public int getId_campo() {
        return id_campo;
    }

    public void setId_campo(int id_campo) {
        this.id_campo = id_campo;
    }

    public int getId_lote() {
        return id_lote;
    }

    public void setId_lote(int id_lote) {
        this.id_lote = id_lote;
    }

    public String getId_tipo_ambiente() {
        return id_tipo_ambiente;
    }

    public void setId_tipo_ambiente(String id_tipo_ambiente) {
        this.id_tipo_ambiente = id_tipo_ambiente;
    }


    /**
     * Copies the given values into a new object without reading any JSON; the id_empresa argument
     * is stored as id_campania.
     */
    private static Ambiente createFromJson(int id_productor, int id_empresa, int id_campo,
                                           int id_lote, String id_tipo_ambiente) throws JSONException {


        Ambiente a = new Ambiente();

        a.id_productor = id_productor;
        a.id_campania = id_empresa;
        a.id_campo = id_campo;
        a.id_lote = id_lote;
        a.id_tipo_ambiente = id_tipo_ambiente;

        return a;
    }

    /**
     * Each array element, read as a string, becomes one Ambiente, and every object shares the
     * other ids; id_ambiente fills id_lote. For example, ["A","B"] with ids 1, 2, 3, 4 gives two
     * objects with campania 2 and lote 4, one of type A and one of type B. An empty array gives an
     * empty list.
     */
    public static ArrayList<Ambiente> createListFromJson(JSONArray items, int id_productor, int id_empresa, int id_campo, int id_ambiente) throws NumberFormatException, JSONException {
        ArrayList<Ambiente> list = new ArrayList<Ambiente>();

        for (int i = 0; i < items.length(); i++) {

            list.add(createFromJson(id_productor, id_empresa, id_campo, id_ambiente, items.getString(i)));
        }
        return list;
    }

    /**
     * Reads the row the cursor is positioned on; the type comes from the column named
     * IdTipoAmbiente.
     */
    public static Ambiente createFromCursor(Cursor cursor) {
        Ambiente a = new Ambiente();

        a.id_productor = cursor.getInt(cursor.getColumnIndex("idProductor"));
        a.id_campania = cursor.getInt(cursor.getColumnIndex("idCampania"));
        a.id_campo = cursor.getInt(cursor.getColumnIndex("idCampo"));
        a.id_lote = cursor.getInt(cursor.getColumnIndex("idLote"));
        a.id_tipo_ambiente = cursor.getString(cursor.getColumnIndex("IdTipoAmbiente"));

        return a;
    }


}
