/*
 * Holds its own list copy of the itemFormuarioN2 entries passed to the constructor.
 */
package com.selnorio.android.puma.model;

import java.util.ArrayList;

public class itemFormuarioN1 {
    public ArrayList<itemFormuarioN2> item;


    public itemFormuarioN1(ArrayList<itemFormuarioN2> list) {
        item = new ArrayList<itemFormuarioN2>();
        item.clear();
        item.addAll(list);
    }
}
