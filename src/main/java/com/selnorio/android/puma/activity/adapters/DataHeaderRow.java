/*
 * Holds one group of the expandable attribute list: the campaign, productor, campo and lote, plus
 * a tipo ambiente and a cultivo. createListFromArray builds these groups from a campaign's
 * attributes. When the campaign has none and a sheet is chosen, it builds them from the plot's
 * ambientes instead. getCompositeId gives the key under which DataDetailRow stores each group's
 * children and under which the adapter finds them.
 */
package com.selnorio.android.puma.activity.adapters;

import com.selnorio.android.puma.model.Ambiente;
import com.selnorio.android.puma.model.Atributo;
import com.selnorio.android.puma.model.Campania;
import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.Lote;
import com.selnorio.android.puma.model.Productor;

import java.util.ArrayList;

/**
 * ExpandableListView Header Getter
 * 
 */
public class DataHeaderRow {

	private Campania campania;
	private Productor productor;
	private Campo campo;
	private Lote lote;
	private String id_tipo_ambiente;
	private int id_cultivo;

	/**
	 * All four entities must be set. For example, productor 3, campaign 7, campo 2, lote 5,
	 * ambiente "A" and cultivo 1 give "P:3;camp:7;campo:2;lote:5;ambiente:A;cultivo:1;".
	 */
	public String getCompositeId() {
		return "P:" + this.productor.getId() 
				+ ";camp:"
				+ this.campania.getId() 
				+ ";campo:" 
				+ this.campo.getId()
				+ ";lote:" 
				+ this.lote.getId() 
				+ ";ambiente:"
				+ this.id_tipo_ambiente 
				+ ";cultivo:" 
				+ this.id_cultivo
				+ ";";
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

	public String getId_tipo_ambiente() {
		return id_tipo_ambiente;
	}

	public void setId_tipo_ambiente(String id_tipo_ambiente) {
		this.id_tipo_ambiente = id_tipo_ambiente;
	}

	public int getId_cultivo() {
		return id_cultivo;
	}

	public void setId_cultivo(int id_cultivo) {
		this.id_cultivo = id_cultivo;
	}
	
	
	public static DataHeaderRow createFromEntities(Campania campania,
												   Productor productor, Campo campo,
												   Lote lote) {

		// Ambiente stays null and cultivo stays 0, so getCompositeId for this row ends in
		// "ambiente:null;cultivo:0;".
		DataHeaderRow dataRow = new DataHeaderRow();

		dataRow.campania = campania;
		dataRow.productor = productor;
		dataRow.campo = campo;
		dataRow.lote = lote;

		return dataRow;
	}

	/**
	 * A small static factory method to convert a collection of business object
	 * into list readable by the expandablelistview.
	 * 
	 */

	public static ArrayList<DataHeaderRow> createListFromArray(
			Campania campania, Productor productor, Campo campo, Lote lote,
			int idSheets, ArrayList<Ambiente> ambientesDelPlot) {

		ArrayList<DataHeaderRow> dataRowList = new ArrayList<DataHeaderRow>();

		if (campania.getAtributos().size() != 0) {
			String lastTipoAmbiente = "";
			int lastIdCultivo = -1;
			// A new group opens only when the ambiente or cultivo differs from the previous
			// attribute's, so only adjacent runs merge. For example, (A,1),(A,1),(B,1),(A,1) give
			// the groups A/1, B/1, A/1. With -1 as the starting value, the first attribute opens a
			// group for any cultivo other than -1.
			for (Atributo atributo : campania.getAtributos()) {
				if (!atributo.getId_tipo_ambiente().equals(lastTipoAmbiente)
						|| atributo.getId_cultivo() != lastIdCultivo) {
					lastIdCultivo = atributo.getId_cultivo();
					lastTipoAmbiente = atributo.getId_tipo_ambiente();

					DataHeaderRow dataRow = new DataHeaderRow();

					dataRow.campania = campania;
					dataRow.productor = productor;
					dataRow.campo = campo;
					dataRow.lote = lote;
					dataRow.id_cultivo = lastIdCultivo;
					dataRow.id_tipo_ambiente = lastTipoAmbiente;

					dataRowList.add(dataRow);
				}
			}
		} else if (idSheets != 0) {
			// With no campaign attributes and a chosen sheet, there is one group per plot
			// ambiente, using cultivo 1 as the template attributes added by DataDetailRow do. With
			// neither, the list is empty.
			for (Ambiente ambiente : ambientesDelPlot) {
				DataHeaderRow dataRow = new DataHeaderRow();
				dataRow.campania = campania;
				dataRow.productor = productor;
				dataRow.campo = campo;
				dataRow.lote = lote;
				dataRow.id_cultivo = 1;
				dataRow.id_tipo_ambiente = ambiente.getId_tipo_ambiente();

				dataRowList.add(dataRow);
			}
		}

		return dataRowList;
	}

	 
}
