/*
 * Wraps each Productor as a header row of the expandable producer list.
 * createListFromArrayProductores maps the given producers one to one and keeps their order;
 * ProductorCampoRow.createListFromArrayHeaders then uses these headers to build the child rows.
 */
package com.selnorio.android.puma.activity.adapters;

import com.selnorio.android.puma.model.Productor;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductorHeaderRow implements Serializable {

    private static final long serialVersionUID = -4854672049149665412L;

    private Productor productor;

    // Methods
    public Productor getProductor() {
        return productor;
    }

    public void setProductor(Productor productor) {
        this.productor = productor;
    }

    private static ProductorHeaderRow createFromEntities(Productor prod) {
        ProductorHeaderRow result = new ProductorHeaderRow();
        result.productor = prod;

        return result;
    }

    /**
     * An empty input gives an empty list, while a null input throws NullPointerException when the
     * loop starts.
     */
    public static ArrayList<ProductorHeaderRow> createListFromArrayProductores(ArrayList<Productor> elements) {
        ArrayList<ProductorHeaderRow> result = new ArrayList<ProductorHeaderRow>();

        for (Productor elm : elements) {
            ProductorHeaderRow elmRow = ProductorHeaderRow.createFromEntities(elm);

            result.add(elmRow);
        }

        return result;
    }
}
