/*
 * Holds one row of a point-selection list: a grouping title, a checked flag, a directed flag and
 * the monitoring points grouped under it.
 */
package com.selnorio.android.puma.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PointSelectionRow implements Serializable {

	private static final long serialVersionUID = 5023126696079784481L;

	private String tituloAgrupacion;
	private boolean Checked;
	private boolean esDirigido;

	/**
	 * Starts as an empty list, so the getter returns null only after setPomsAsociados(null). The
	 * getter hands out this same list, so callers that add to it change the row.
	 */
	private ArrayList<PuntoMonitoreoExtended> pomsAsociados = new ArrayList<PuntoMonitoreoExtended>();

	public PointSelectionRow(){
	}

	/**
	 * Sets the title and checked state; esDirigido starts false.
	 */
	public PointSelectionRow(String agrupacion, String descripcionEstado, boolean checked) {
		this.tituloAgrupacion = agrupacion;
		this.Checked = checked;
		this.esDirigido = false;
	}

	public String getTituloAgrupacion() {
		return tituloAgrupacion;
	}
	public void setTituloAgrupacion(String tituloAgrupacion) {
		this.tituloAgrupacion = tituloAgrupacion;
	}
	public boolean getChecked() {
		return Checked;
	}
	public void setChecked(boolean checked) {
		this.Checked = checked;
	}
	public ArrayList<PuntoMonitoreoExtended> getPomsAsociados() {
		return pomsAsociados;
	}

	public void setPomsAsociados(ArrayList<PuntoMonitoreoExtended> pomsAsociados) {
		this.pomsAsociados = pomsAsociados;
	}

	public boolean isEsDirigido() {
		return esDirigido;
	}

	public void setEsDirigido(boolean esDirigido) {
		this.esDirigido = esDirigido;
	}

}
