/*
 * Builds the child rows of the producer list: one row for each Campo of each Productor, holding
 * the producer, the campo and a link back to its header row. createListFromArrayHeaders walks the
 * headers and groups their rows under the producer id turned into a String, which is the key
 * ProductoresExpandableListAdapter uses to look up children. Rows can only be created through the
 * private factory, because the constructor is private.
 */
package com.selnorio.android.puma.activity.adapters;

import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.Productor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ProductorCampoRow implements Serializable {

    private static final long serialVersionUID = -2806368668951497201L;
    // Properties
    private Productor productor;
    private Campo campo;
    private ProductorHeaderRow parentHeader;

    // Methods
    public Productor getProductor() {
        return productor;
    }

    public void setProductor(Productor productor) {
        this.productor = productor;
    }

    public Campo getCampo() {
        return campo;
    }

    public void setCampo(Campo campo) {
        this.campo = campo;
    }

    public int getLotesCount() {
        return lotesCount;
    }

    private int lotesCount;

    private ProductorCampoRow() {

    }

    public ProductorHeaderRow getParentHeader() {
        return parentHeader;
    }

    public void setParentHeader(ProductorHeaderRow parentHeader) {
        this.parentHeader = parentHeader;
    }

    /**
     * The producer is taken from the parent header, so a row's producer and its parent header
     * always agree.
     */
    private static ProductorCampoRow createFromEntities(ProductorHeaderRow parent, Campo campo) {
        ProductorCampoRow result = new ProductorCampoRow();
        result.productor = parent.getProductor();
        result.campo = campo;
        result.parentHeader = parent;

        return result;
    }

    public static HashMap<String, ArrayList<ProductorCampoRow>> createListFromArrayHeaders(ArrayList<ProductorHeaderRow> elements) {
        HashMap<String, ArrayList<ProductorCampoRow>> listDataChild = new HashMap<String, ArrayList<ProductorCampoRow>>();

        for (ProductorHeaderRow elm : elements) {
            Productor t = elm.getProductor();

            ArrayList<ProductorCampoRow> lst = new ArrayList<>();

            // A producer whose campos are null still gets an entry holding an empty list, so child
            // lookups by its id find a list instead of null.
            if (t.getCampos() != null) {
                for (Campo c : t.getCampos()) {
                    ProductorCampoRow elmRow = ProductorCampoRow.createFromEntities(elm, c);
                    lst.add(elmRow);

                }
            }
            // Producers with equal ids share one key, and the list for a later header replaces the
            // earlier one.
            listDataChild.put(String.valueOf(t.getId()), lst);
        }
        return listDataChild;
    }
}
