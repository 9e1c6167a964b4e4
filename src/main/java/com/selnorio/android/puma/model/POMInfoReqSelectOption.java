/*
 * Represents one option of a drop-down question, built from a SQLite row or from a server JSON
 * array. POMInfoReq keeps lists of these, changes their visibility from linked parent values, and
 * sorts the visible ones by Valor.
 */
package com.selnorio.android.puma.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POMInfoReqSelectOption implements Serializable {

	private static final long serialVersionUID = 8728653330270903521L;

	private int IdInfoReq;
	private int IdValor;
	private String Valor;
	private String Tabla;
	/**
	 * Starts true and is not set by either loader, so every option is shown until a visibility
	 * update in POMInfoReq hides it.
	 */
	private boolean visibility = true;

	public POMInfoReqSelectOption() {
	}

	public boolean isVisibible() {
		return visibility;
	}

	public void setVisibility(boolean visible) {
		this.visibility = visible;
	}

	public int getIdInfoReq() {
		return IdInfoReq;
	}

	public void setIdInfoReq(int idInfoReq) {
		IdInfoReq = idInfoReq;
	}

	public int getIdValor() {
		return IdValor;
	}

	public void setIdValor(int idValor) {
		IdValor = idValor;
	}

	public String getValor() {
		return Valor;
	}

	public void setValor(String valor) {
		this.Valor = valor;
	}

	public String getTabla() {
		return Tabla;
	}

	public void setTabla(String tabla) {
		this.Tabla = tabla;
	}

	/**
	 * Reads the row the cursor is on without moving it; visibility keeps its default.
	 */
	public static POMInfoReqSelectOption createFromCursor(Cursor cursor) {
		POMInfoReqSelectOption POMInfoReqSelOpt = new POMInfoReqSelectOption();
		POMInfoReqSelOpt.setIdInfoReq(cursor.getInt(cursor
				.getColumnIndex("id_info_req")));
		POMInfoReqSelOpt.setIdValor(cursor.getInt(cursor
				.getColumnIndex("id_valor")));
		POMInfoReqSelOpt.setValor(cursor.getString(cursor
				.getColumnIndex("valor")));
		POMInfoReqSelOpt
				.setTabla(cursor.getString(cursor
						.getColumnIndex("tabla")));

		return POMInfoReqSelOpt;
	}

	/**
	 * All four keys are required; any one that is missing throws JSONException.
	 */
	private static POMInfoReqSelectOption createFromJson(
			JSONObject jsoPOMInfoReqSelOpt) throws JSONException {
		POMInfoReqSelectOption opcion = new POMInfoReqSelectOption();

		opcion.setIdInfoReq(jsoPOMInfoReqSelOpt.getInt("IdInfoReq"));
		opcion.setIdValor(jsoPOMInfoReqSelOpt.getInt("IdValor"));
		opcion.setValor(jsoPOMInfoReqSelOpt.getString("Valor"));
		opcion.setTabla(jsoPOMInfoReqSelOpt.getString("Tabla"));

		return opcion;
	}

	/**
	 * An empty array gives an empty list; a bad element aborts the whole list, and POMInfoReq's
	 * loader catches and logs that failure.
	 */
	public static ArrayList<POMInfoReqSelectOption> createListFromJson(
			JSONArray jsoInfoReqSelOptList) throws NumberFormatException,
			JSONException {
		ArrayList<POMInfoReqSelectOption> POMInfoReqSelOptList = new ArrayList<POMInfoReqSelectOption>();

		for (int i = 0; i < jsoInfoReqSelOptList.length(); i++) {
			POMInfoReqSelOptList.add(createFromJson(jsoInfoReqSelOptList
					.getJSONObject(i)));
		}

		return POMInfoReqSelOptList;
	}
}
