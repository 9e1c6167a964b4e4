/*
 * A serializable holder that pairs an item id with a string value and a stored database id.
 * toString shows only the item id and the value.
 */
package com.selnorio.android.puma.model;

import java.io.Serializable;

public class Dinamico implements Serializable {

    private int idItem;
    private String valor;
    private int idBBDD;

    public int getIdBBDD() {
        return idBBDD;
    }

    public void setIdBBDD(int idBBDD) {
        this.idBBDD = idBBDD;
    }

    public int getIdItem() {
        return idItem;
    }

    public void setIdItem(int idItem) {
        this.idItem = idItem;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    /**
     * Fills all three fields; the no-argument constructor leaves the ids at 0 and the value null.
     */
    public Dinamico(int idItem, String valor, int idBBDD) {
        this.idItem = idItem;
        this.valor = valor;
        this.idBBDD = idBBDD;
    }

    public Dinamico(){
    }

    @Override
    public String toString() {
        return "Dinamico{" +
                "idItem=" + idItem +
                ", valor=" + valor +
                '}';
    }
}
