/*
 * Plain holder that pairs a group id with an option id; both are 0 until set, and Relacion keeps
 * lists of them.
 */
package com.selnorio.android.common;

public class Grupo {
    private int idGroup;

    public int getIdGroup() {
        return idGroup;
    }

    public void setIdGroup(int idGroup) {
        this.idGroup = idGroup;
    }

    public int getIdOpcion() {
        return idOpcion;
    }

    public void setIdOpcion(int idOpcion) {
        this.idOpcion = idOpcion;
    }

    private int idOpcion;

}
