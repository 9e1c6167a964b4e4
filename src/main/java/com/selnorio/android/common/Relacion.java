/*
 * Holds a parent id and its list of Grupo entries. The list is null until set, and the getter
 * returns the stored list object itself.
 */
package com.selnorio.android.common;

import java.util.ArrayList;

public class Relacion {
    private int idPadre;
    private ArrayList<Grupo> grupoArrayList;

    public int getIdPadre() {
        return idPadre;
    }

    public void setIdPadre(int idPadre) {
        this.idPadre = idPadre;
    }

    public ArrayList<Grupo> getGrupoArrayList() {
        return grupoArrayList;
    }

    public void setGrupoArrayList(ArrayList<Grupo> grupoArrayList) {
        this.grupoArrayList = grupoArrayList;
    }
}
