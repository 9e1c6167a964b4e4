/*
 * Wraps one monitoring point as a child row and groups a lot's points under header rows.
 * createListFromArrayHeaders maps each header's composite id to the points whose tituloAgrupacion
 * equals the header's, keeping lot order. For example, titles A, B, A under headers A and B map to
 * [p1, p3] and [p2].
 */
package com.selnorio.android.puma.activity.adapters;

import com.selnorio.android.puma.model.Lote;
import com.selnorio.android.puma.model.PuntoMonitoreo;

import java.util.ArrayList;
import java.util.HashMap;

public class POMDetailRow {

    private PuntoMonitoreo puntoMonitoreo;

    // region Getters And Setters

    public PuntoMonitoreo getPuntoMonitoreo() {
        return puntoMonitoreo;
    }

    public void setPuntoMonitoreo(PuntoMonitoreo puntoMonitoreo) {
        this.puntoMonitoreo = puntoMonitoreo;
    }

    // endregion

    public static HashMap<String, ArrayList<POMDetailRow>> createListFromArrayHeaders(ArrayList<POMHeaderRow> headers, Lote lote) {

        HashMap<String, ArrayList<POMDetailRow>> resultAsList = new HashMap<>();

        for (POMHeaderRow header : headers) {

            ArrayList<POMDetailRow> poms4Header = new ArrayList<>();

            // Scans every point once per header. Unlike POMHeaderRow.createListFromArray, this
            // does not check for a null point list.
            for (PuntoMonitoreo pom : lote.getPuntosDeMonitoreo()) {
                if (pom.getTituloAgrupacion().equals(header.getTituloAgrupacion())) {
                    POMDetailRow pomDetailRow = new POMDetailRow();
                    pomDetailRow.puntoMonitoreo = pom;
                    poms4Header.add(pomDetailRow);
                }
            }
            // Headers with the same composite id write the same list, so a later one just replaces
            // an equal entry.
            resultAsList.put(header.getCompositeId(), poms4Header);
        }

        return resultAsList;
    }

}
