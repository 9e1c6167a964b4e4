/*
 * Flattens producers, their fields and their lots into one row per lot that heads a group in the
 * lots list, keeping the producer, field and lot entities together. createListFromArrayProductores
 * walks the three levels and skips any level whose children are null. It keeps a lot only when the
 * lot has layers and a campaign that matches the producer's default campaign read from
 * PumaPreferences.
 */
package com.selnorio.android.puma.activity.adapters;

import android.content.Context;

import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.model.Campania;
import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.Lote;
import com.selnorio.android.puma.model.Productor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

public class LoteHeaderRow implements Serializable{
	private static final long serialVersionUID = -2113585476509417874L;
	private Productor productor;
	private Campo campo;
	private Lote lote;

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
	
	private static LoteHeaderRow createFromEntities(Productor productor, Campo campo, Lote lote){
		LoteHeaderRow row = new LoteHeaderRow();
		row.productor = productor;
		row.campo = campo;
		row.lote = lote;
		
		return row;
	}

	public static ArrayList<LoteHeaderRow> createListFromArrayProductores(ArrayList<Productor> productores, Context context) {
		ArrayList<LoteHeaderRow> lista = new ArrayList<LoteHeaderRow>();
		boolean agregar;
		
		for (Productor p : productores) {
			if (p.getCampos() == null) {
				continue;
			}
			
			String defaultCampaniaString = PumaPreferences.getInstance().getCampaniaDefaultPorProductor(context, p.getId());
			// The default campaign is stored as a pipe-separated string, and its first field is
			// compared with campaign uuids; for example "abc|x|7" keeps lots that have a campaign
			// with uuid "abc".
			String campaniaUuid = defaultCampaniaString.split("\\|")[0];
			
			for (Campo c : p.getCampos()) {
				if (c.getLotes() == null) {
					continue;
				}
				for (Lote l : c.getLotes()) {
					if (l.getLayers() == null || l.getCampanias() == null || !(l.getCampanias().size() > 0)) {
						continue;
					}
					agregar = false;

					try {
						// When that first field is empty, agregar stays false and the lot is
						// skipped; the search stops at the first campaign with the same uuid.
						if (StringUtils.isNotEmpty(campaniaUuid)) {
							for (Campania camp : l.getCampanias()) {
								if (camp.getUuid().equals(campaniaUuid)) {
									agregar = true;
									break;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// ante un error el lote se incluye igual
						agregar = true;
					}
					if (!agregar) {
						continue;
					}
					
					lista.add(LoteHeaderRow.createFromEntities(p, c, l));
				}
			}
		}
		
		return lista;
	}
}
