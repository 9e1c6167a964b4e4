/*
 * Builds, for each header row, the list of attribute rows that the expandable list shows under it,
 * keyed by the header's composite id. With a sheet id, the rows come from that sheet's attributes.
 * They are enriched with type, order and legend from a template, the template entries the sheet
 * lacks are added as new attributes, and the result is sorted by order. Without a sheet id, the
 * rows come straight from the campaign's attributes. As side effects, the method stores template
 * formulas in PumaPreferences and refills the static TypeAtributo.atributosList with every
 * attribute it places, header after header.
 */
package com.selnorio.android.puma.activity.adapters;

import android.content.Context;
import android.util.Log;

import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.model.Atributo;
import com.selnorio.android.puma.model.AtributoTemplateSheets;
import com.selnorio.android.puma.model.Campania;
import com.selnorio.android.puma.model.Sheets;
import com.selnorio.android.puma.model.TemplateSheets;
import com.selnorio.android.utils.TypeAtributo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * ExpandableListView Detail Getter
 * 
 */
public class DataDetailRow {

	private Atributo atributo;

	public Atributo getAtributo() {
		return atributo;
	}

	public void setAtributo(Atributo atributo) {
		this.atributo = atributo;
	}

	/**
	 * Two rows are equal when their attributes' ids match, so both rows must have an attribute set
	 * before they are compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof DataDetailRow))
			return false;
		DataDetailRow detalleInput = (DataDetailRow) o;
		return Objects.equals(getAtributo().getId_atributo(),
				detalleInput.getAtributo().getId_atributo());
	}

	/**
	 * A small static factory method to convert a collection of business object
	 * into list readable by the expandablelistview.
	 * 
	 */

	public static HashMap<String, ArrayList<DataDetailRow>> createListFromArrayHeaders(
			ArrayList<DataHeaderRow> dataHeaders, Campania campania,
			int sheetsId, Context context) {

		HashMap<String, ArrayList<DataDetailRow>> listDetailResult = new HashMap<String, ArrayList<DataDetailRow>>();

		// Cleared once and then filled across all headers, so after the call it holds this
		// result's attributes in display order.
		TypeAtributo.atributosList.clear();
		for (DataHeaderRow row : dataHeaders) {
			Log.d("DataDetailRow",
					"ID: " + row.getId_cultivo());
			// detail
			ArrayList<DataDetailRow> detailData = new ArrayList<DataDetailRow>();

			if (sheetsId != 0) {

				List<AtributoTemplateSheets> atributos = new ArrayList<AtributoTemplateSheets>();
				List<AtributoTemplateSheets> atributosClone = new ArrayList<AtributoTemplateSheets>();
				List<Atributo> atributosSheets = new ArrayList<Atributo>();

				// Each pass overwrites atributos, so only the last template sheet's attributes are
				// used; with no template sheets the list stays empty.
				for (TemplateSheets templateSheets : campania
						.getTemplateSheets()) {

					atributos = templateSheets.getAtributos();
				}

				atributosClone.clear();
				atributosClone.addAll(atributos);

				for (AtributoTemplateSheets temp : atributosClone) {
					Log.d("createListFrom", "atributosClone " + temp.getName());
					Log.d("createListFrom", "atributosClone " + temp.getFormula());
					Log.d("createListFrom", "atributosClone getId_tipo_ambiente " + row.getId_tipo_ambiente());
					if(temp.getFormula().length()>0){
						// The formula is stored under "<tipo ambiente>_<id atributo>"; for
						// example, ambiente "A" and attribute 12 give the key "A_12". An empty
						// formula stores nothing.
						String key = row.getId_tipo_ambiente() + "_" + temp.getId_atributo();
						PumaPreferences.getInstance().setString(context,   key, temp.getFormula());
				    }
				}
				
				for (Sheets s : campania.getSheets()) {
					if (s.getIdSheets() == sheetsId) {
						atributosSheets.clear();
						atributosSheets.addAll(s.getAtributos());

						for (Atributo atr : s.getAtributos()) {
							// Si la fila corresponde al Tipo Ambiente y Cultivo
							// correspondiente..
							if (atr.getId_tipo_ambiente().equals(
									row.getId_tipo_ambiente())
									&& atr.getId_cultivo() == row
											.getId_cultivo()) {
								// The sheet attribute is changed in place. Type, order and legend
								// come from the template entry with the same id; with no such
								// entry they stay unchanged.
								DataDetailRow detalle = new DataDetailRow();

								for (AtributoTemplateSheets atributoTemplate : atributos) {
									if (atr.getId_atributo() == atributoTemplate.getId_atributo()) {
										atr.setIdTipoAtributo(TypeAtributo
												.convertTipoAtributo(atributoTemplate
														.getType()));
										atr.setOrden(atributoTemplate.getOrder());
										atr.setLeyenda(atributoTemplate.getName());
										break;
									}
								}

								detalle.atributo = atr;

								detailData.add(detalle);
							}
						}
					}
				}

				for (DataDetailRow detailChild : detailData) {
					Log.d("createListFrom", "detailData 2 "
							+ detailChild.getAtributo().getNombreAtributo());
				}

				// Removes from the clone each template entry already present in the sheet for this
				// row's ambiente and cultivo, leaving only the entries the sheet lacks.
				for (AtributoTemplateSheets atTemp : atributos) {

					for (Atributo atrSheets : atributosSheets) {
						if (atrSheets.getId_atributo() == atTemp
								.getId_atributo()
								&& atrSheets.getId_tipo_ambiente().equals(
										row.getId_tipo_ambiente())
								&& atrSheets.getId_cultivo() == row
										.getId_cultivo()) {

							atributosClone.remove(atTemp);

							break; // Sale del ciclo
						}
					}
				}

				for (AtributoTemplateSheets temp : atributosClone) {
					Log.d("createListFrom", "atributosClone 2 " + temp.getName());
					
				}

				for (AtributoTemplateSheets atributoTemplate : atributosClone) {
					// Each remaining template entry becomes a new Atributo marked as created from
					// the template, with cultivo 1 (the value sheet headers use in DataHeaderRow)
					// and capa 0.
					Atributo nuevo = new Atributo();
					nuevo.setAgregadoManualmente(false);
					nuevo.setCreadoDesdeTemplate(true);
					nuevo.setIdSheets(sheetsId);
					nuevo.setNombreAtributo(atributoTemplate.getName());
					nuevo.setLeyenda(atributoTemplate.getName());
					nuevo.setId_atributo(atributoTemplate.getId_atributo());
					nuevo.setFormula(atributoTemplate.getFormula());
					nuevo.setOrden(atributoTemplate.getOrder());
					nuevo.setId_productor(campania.getId_productor());
					nuevo.setId_campania(campania.getId());
					nuevo.setId_campo(campania.getId_campo());
					nuevo.setId_lote(campania.getId_lote());
					nuevo.setId_cultivo(1);
					nuevo.setId_tipo_ambiente(row.getId_tipo_ambiente());
					nuevo.setId_capa_ambiente(0);

					// Maps the template type name to an attribute type id; a name not listed here
					// leaves the type id at the Atributo default.
					if (atributoTemplate.getType().toString().equals("Texto"))
						nuevo.setIdTipoAtributo(2);
					else if (atributoTemplate.getType().toString().equals("Numero"))
						nuevo.setIdTipoAtributo(1);
					else if (atributoTemplate.getType().toString().equals("Fecha"))
						nuevo.setIdTipoAtributo(3);
					else if (atributoTemplate.getType().toString().equals("Lista"))
						nuevo.setIdTipoAtributo(4);
					else if (atributoTemplate.getType().toString().equals("Check"))
						nuevo.setIdTipoAtributo(6);
					else if (atributoTemplate.getType().toString().equals("Calculado"))
						nuevo.setIdTipoAtributo(5);

					DataDetailRow detalle = new DataDetailRow();
					detalle.atributo = nuevo;

					detailData.add(detalle);
				}

				// Sorts ascending by orden. Collections.sort is stable, so among rows with equal
				// orden the sheet rows stay ahead of the added template rows.
				Collections.sort(detailData, new Comparator<DataDetailRow>() {
					@Override
					public int compare(DataDetailRow c1, DataDetailRow c2) {
						if (c1.getAtributo().getOrden() > c2.getAtributo()
								.getOrden())
							return 1;
						if (c1.getAtributo().getOrden() < c2.getAtributo()
								.getOrden())
							return -1;
						return 0;
					}
				});

				for (DataDetailRow child : detailData) {
					TypeAtributo.atributosList.add(child.getAtributo());
				}

			} else {

				// Without a sheet, the campaign's own attributes that match this row's ambiente
				// and cultivo are used, in their stored order.
				for (Atributo atr : campania.getAtributos()) {
					// Si la fila corresponde al Tipo Ambiente y Cultivo
					// correspondiente..
					if (atr.getId_tipo_ambiente().equals(
							row.getId_tipo_ambiente())
							&& atr.getId_cultivo() == row.getId_cultivo()) {
						DataDetailRow detalle = new DataDetailRow();
						detalle.atributo = atr;
						TypeAtributo.atributosList.add(atr);
						detailData.add(detalle);
					}
				}

				Log.d("DataDetailRow", "detailData 3: " + detailData.size());
			}

			String idFila = row.getCompositeId();
			// Keyed by composite id; a later header with the same id replaces the earlier list.
			listDetailResult.put(idFila, detailData);
		}

		return listDetailResult;
	}

	@Override
	public int hashCode() {
		// A constant value keeps the hash consistent with equals for any two equal rows, and
		// hash-based collections then rely on equals for every lookup.
		return 1;
	}

}
