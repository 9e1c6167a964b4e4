/*
 * Holds the context for one group of a lot's monitoring points: campaign, producer, field, lot and
 * the shared agrupacion title. getCompositeId joins these into the string key that POMDetailRow
 * and POMExpandableListAdapter use to find a header's children. createListFromArray makes one
 * header per run of consecutive points with the same title.
 */
package com.selnorio.android.puma.activity.adapters;

import com.selnorio.android.puma.model.Campania;
import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.Lote;
import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.puma.model.PuntoMonitoreo;

import java.util.ArrayList;
import java.util.List;

public class POMHeaderRow {

    private Campania campania;
    private Productor productor;
    private Campo campo;
    private Lote lote;
    private String tituloAgrupacion;

    // region Getters And Setters

    public POMHeaderRow() {}

    public String getCompositeId() {
        // Example: producer 4, campaign 2, field 7, lot 9 and title "Norte" give
        // "P:4;camp:2;campo:7;lote:9;tituloAgrupacion:Norte;". All four entities must be set.
        return "P:" + productor.getId() + ";camp:" + campania.getId() + ";"
                + "campo:" + campo.getId() + ";lote:" + lote.getId() + ";tituloAgrupacion:" + tituloAgrupacion + ";";
    }

    public Campania getCampania() {
        return campania;
    }

    public void setCampania(Campania campania) {
        this.campania = campania;
    }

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

    public Lote getLote() {
        return lote;
    }

    public void setLote(Lote lote) {
        this.lote = lote;
    }

    public String getTituloAgrupacion() {
        return tituloAgrupacion;
    }

    public void setTituloAgrupacion(String tituloAgrupacion) {
        this.tituloAgrupacion = tituloAgrupacion;
    }

    // endregion

    public static POMHeaderRow createFromEntities(Campania campania, Productor productor, Campo campo, Lote lote) {
        // Leaves tituloAgrupacion null, so the composite id of this header ends in
        // "tituloAgrupacion:null;".
        POMHeaderRow result = new POMHeaderRow();

        result.setCampania(campania);
        result.setProductor(productor);
        result.setCampo(campo);
        result.setLote(lote);

        return result;
    }

    public static ArrayList<POMHeaderRow> createListFromArray(Campania campania, Productor productor, Campo campo, Lote lote) {

        ArrayList<POMHeaderRow> resultAsList = new ArrayList<>();

        List<PuntoMonitoreo> pomsList = lote.getPuntosDeMonitoreo();
        // A lot with no point list yields an empty header list.
        if (pomsList != null) {
        	String lastTitulo = null;
        	for (PuntoMonitoreo pom : pomsList) {
        		// lastTitulo starts null, so the first point always starts a header. Only
        		// consecutive repeats are merged: titles A, A, B, A give headers A, B, A, and the
        		// two A headers share one composite id.
        		if (!pom.getTituloAgrupacion().equals(lastTitulo)) {
        			// Me guardo el valor para que no traiga otro cuando llegue el otro porque
        			// necesita solo el titulo de agrupacion
        			lastTitulo = pom.getTituloAgrupacion();
	        		POMHeaderRow result = new POMHeaderRow();
	    			result.setCampania(campania);
	                result.setProductor(productor);
	                result.setCampo(campo);
	                result.setLote(lote);
	                result.setTituloAgrupacion(lastTitulo);
	                resultAsList.add(result);
        		}
        	}
        }

        return resultAsList;
    }

}
