/*
 * Holds one link between a parent required-information item with a chosen value and a child
 * required-information item with its value, stored as four plain integer ids. Instances come
 * either from a database cursor row or, through createListFromJson, from a JSON array of objects.
 * Both paths fill all four ids through the setters and nothing else.
 */
package com.selnorio.android.puma.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esta clase contiene la (o las) relación(es) parent-child entre Información Requerida
 * a nivel de calidad de información.
 */

public class POMInfoReqVinculatedSelectOption implements Serializable{
	private static final long serialVersionUID = 4120285176427298327L;
	private int idRequiredInfoParent;
	private int idValueParent;
	private int idRequiredInfoChildren;
	private int idValueChildren;

	public POMInfoReqVinculatedSelectOption(){}

	public int getIdRequiredInfoParent() {
		return idRequiredInfoParent;
	}
	public void setIdRequiredInfoParent(int idRequiredInfoParent) {
		this.idRequiredInfoParent = idRequiredInfoParent;
	}
	public int getIdValueParent() {
		return idValueParent;
	}
	public void setIdValueParent(int idValueParent) {
		this.idValueParent = idValueParent;
	}
	public int getIdRequiredInfoChildren() {
		return idRequiredInfoChildren;
	}
	public void setIdRequiredInfoChildren(int idRequiredInfoChildren) {
		this.idRequiredInfoChildren = idRequiredInfoChildren;
	}
	public int getIdValueChildren() {
		return idValueChildren;
	}
	public void setIdValueChildren(int idValueChildren) {
		this.idValueChildren = idValueChildren;
	}

	/**
	 * Reads the cursor's current row without moving it, so the caller must position it first.
	 * Columns are looked up by snake_case names, which differ from the PascalCase keys read by
	 * createFromJson.
	 */
	public static POMInfoReqVinculatedSelectOption createFromCursor(Cursor cPOM) {
		POMInfoReqVinculatedSelectOption recVinc = new POMInfoReqVinculatedSelectOption();

		recVinc.setIdRequiredInfoParent(cPOM.getInt(cPOM.getColumnIndex("id_info_req_padre")));
		recVinc.setIdValueParent(cPOM.getInt(cPOM.getColumnIndex("id_valor_padre")));
		recVinc.setIdRequiredInfoChildren(cPOM.getInt(cPOM.getColumnIndex("id_info_req_hijo")));
		recVinc.setIdValueChildren(cPOM.getInt(cPOM.getColumnIndex("id_valor_hijo")));

		return recVinc;
	}

	/**
	 * Crea un objeto POMInfoReqVinculatedSelectOption a partir de un
	 * objeto JSON mapeado con los campos necesarios.
	 * @param jo objeto JSON con la relación
	 * @return el objeto POMInfoReqVinculatedSelectOption con la información de JSON.
	 * @throws JSONException 
	 */
	private static POMInfoReqVinculatedSelectOption createFromJson(JSONObject jo) throws JSONException {
		POMInfoReqVinculatedSelectOption opcionVinculada = new POMInfoReqVinculatedSelectOption();

		// Each key must be present and hold an int, or a value org.json can coerce to one, or
		// getInt throws JSONException.
		opcionVinculada.setIdRequiredInfoParent(jo.getInt("IdRequiredInfoParent"));
		opcionVinculada.setIdValueParent(jo.getInt("IdValueParent"));
		opcionVinculada.setIdRequiredInfoChildren(jo.getInt("IdRequiredInfoChildren"));
		opcionVinculada.setIdValueChildren(jo.getInt("IdValueChildren"));

		return opcionVinculada;
	}

	/**
	 * Converts elements in array order, so index i of the result matches index i of ja. An empty
	 * array gives an empty list, and one malformed element makes the whole call throw with no
	 * partial list.
	 */
	public static ArrayList<POMInfoReqVinculatedSelectOption> createListFromJson(JSONArray ja) throws NumberFormatException, JSONException {
		ArrayList<POMInfoReqVinculatedSelectOption> list = new ArrayList<POMInfoReqVinculatedSelectOption>();
		for (int i = 0; i < ja.length(); ++i) {
			list.add(createFromJson(ja.getJSONObject(i)));
		}
		return list;
	}

}
