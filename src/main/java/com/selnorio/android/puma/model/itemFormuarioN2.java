/*
 * Holds one list of itemFormuarioN3 entries; the list constructor copies the given entries into a
 * new ArrayList, and the other starts it empty.
 */
package com.selnorio.android.puma.model;

import java.util.ArrayList;

public class itemFormuarioN2 {
    public ArrayList<itemFormuarioN3> item;

    public itemFormuarioN2(ArrayList<itemFormuarioN3> lista){
        item = new ArrayList<>();
        item.clear();
        item.addAll(lista);
    }

    public itemFormuarioN2(){ item = new ArrayList<>(); }
}
