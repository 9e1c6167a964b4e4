/*
 * Models one required-information answer, which is loaded from a SQLite row (createFromCursor) or
 * a server JSON array (createListFromJson), and sent back with toJSON. Its two option lists and
 * its list of linked options drive dependent drop-downs. The getParents and getChildren methods
 * find linked questions by template id. updateVisibilityValuesByParent hides or reveals this
 * question's options according to the value chosen in a parent question, and getVisibleSelOptions
 * turns the visible ones into a sorted list that starts with a placeholder.
 * orderByVinculatedSelOptions orders a whole set of questions: by explicit order when any is set,
 * otherwise unlinked questions first and then the dependent ones.
 */
package com.selnorio.android.puma.model;

import android.database.Cursor;
import android.util.Base64;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POMInfoReq implements Serializable {

	private static final long serialVersionUID = 1L;

	// Valor para los DDL cuando no es aplicable
	public static final String DDL_TXT_NO_APLICA = "Seleccionar";

	private String Titulo;
	/**
	 * Given a random value by the constructor, and replaced with the stored value when loaded from
	 * a cursor or JSON.
	 */
	private String uuid;
	private String uuidPuntoPadre;
	private String tipo;
	private String valorTexto;
	private String valorTexto2;
	private String estado;
	/**
	 * The three base64 strings are filled only by createFromJson; toJSON encodes the byte arrays
	 * instead and never reads these.
	 */
	private String base64image;
	private String base64image2;
	private String base64image3;
	/**
	 * Descriptions start as empty strings, but the cursor and JSON loaders overwrite them with
	 * whatever they read.
	 */
	private String imageDescription = "";
	private String imageDescription2 = "";
	private String imageDescription3 = "";
	private String porcentajeOcurrencia;
	private double valorNumerico = 0;
	/**
	 * Raw image bytes read from the database blobs; each stays null when its column is NULL.
	 */
	private byte[] image;
	private byte[] image2;
	private byte[] image3;
	/**
	 * Matched against the parent and child ids of the linked options, so it must be set before any
	 * of the link-walking methods are called; 0 until set.
	 */
	private int IdRequiredInfoTemplate;
	private int userId;
	/**
	 * Null until a setter or createFromJson fills it; the visibility and visible-list methods
	 * iterate it directly, so it must hold a list before they run.
	 */
	private List<POMInfoReqSelectOption> selectOptionValues;
	/**
	 * Second option list, handled only by the methods with the "dos" or "2" suffix; createFromJson
	 * and createFromCursor never fill it.
	 */
	private List<POMInfoReqSelectOption> selectOptionValuesdos;
	/**
	 * Each link ties a value of a parent question to a value of a child question; starts as an
	 * empty list, but the setter can replace it.
	 */
	private List<POMInfoReqVinculatedSelectOption> vinculatedSelectOptions = new ArrayList<POMInfoReqVinculatedSelectOption>();
	private RequiredInfoPOITemplate requiredInfoPOITemplate;
	// Campo que indica el orden de las preguntas de esta informacion
	// requerida
	private int order;

	public POMInfoReq() {
		uuid = UUID.randomUUID().toString();
	}

	public int getIdRequiredInfoTemplate() {
		return IdRequiredInfoTemplate;
	}

	public void setIdRequiredInfoTemplate(int idRequiredInfoTemplate) {
		IdRequiredInfoTemplate = idRequiredInfoTemplate;
	}

	public List<POMInfoReqSelectOption> getSelectOptionValues() {
		return selectOptionValues;
	}

	public List<POMInfoReqSelectOption> getSelectOptionValuesdos() {
		return selectOptionValuesdos;
	}

	public void setSelectOptionValues(
			List<POMInfoReqSelectOption> selectOptionValues) {
		this.selectOptionValues = selectOptionValues;
	}

	public void setSelectOptionValuesdos(
			List<POMInfoReqSelectOption> selectOptionValuesdos) {
		this.selectOptionValuesdos = selectOptionValuesdos;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getValorTexto() {
		return valorTexto;
	}

	public void setValorTexto(String valor) {
		this.valorTexto = valor;
	}

	/**
	 * Turns a null second text into "" so callers get a string even when it was never set.
	 */
	public String getValorTexto2() {
		if (valorTexto2 == null) {
			return "";
		}
		return valorTexto2;
	}

	public void setValorTexto2(String valor) {
		this.valorTexto2 = valor;
	}

	public double getValorNumerico() {
		return valorNumerico;
	}

	public void setValorNumerico(double valorNumerico) {
		this.valorNumerico = valorNumerico;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUuidPuntoPadre() {
		return uuidPuntoPadre;
	}

	public void setUuidPuntoPadre(String uuidPuntoPadre) {
		this.uuidPuntoPadre = uuidPuntoPadre;
	}

	public String getTitle() {
		return this.Titulo;
	}

	public void setTitle(String title) {
		this.Titulo = title;
	}

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	public byte[] getImage2() {
		return image2;
	}

	public void setImage2(byte[] image2) {
		this.image2 = image2;
	}

	public byte[] getImage3() {
		return image3;
	}

	public void setImage3(byte[] image3) {
		this.image3 = image3;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getBase64image() {
		return base64image;
	}

	public void setBase64image(String base64image) {
		this.base64image = base64image;
	}

	public String getBase64image2() {
		return base64image2;
	}

	public void setBase64image2(String base64image2) {
		this.base64image2 = base64image2;
	}

	public String getBase64image3() {
		return base64image3;
	}

	public void setBase64image3(String base64image3) {
		this.base64image3 = base64image3;
	}

	public String getImageDescription() {
		return imageDescription;
	}

	public void setImageDescription(String imageDescription) {
		this.imageDescription = imageDescription;
	}

	public String getImageDescription2() {
		return imageDescription2;
	}

	public void setImageDescription2(String imageDescription2) {
		this.imageDescription2 = imageDescription2;
	}

	public String getImageDescription3() {
		return imageDescription3;
	}

	public void setImageDescription3(String imageDescription3) {
		this.imageDescription3 = imageDescription3;
	}

	public List<POMInfoReqVinculatedSelectOption> getVinculatedSelectOptions() {
		return vinculatedSelectOptions;
	}

	public void setVinculatedSelectOptions(
			List<POMInfoReqVinculatedSelectOption> vinculatedSelectOptions) {
		this.vinculatedSelectOptions = vinculatedSelectOptions;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public RequiredInfoPOITemplate getRequiredInfoPOITemplate() {
		return requiredInfoPOITemplate;
	}

	public void setRequiredInfoPOITemplate(
			RequiredInfoPOITemplate requiredInfoPOITemplate) {
		this.requiredInfoPOITemplate = requiredInfoPOITemplate;
	}

	public String getPorcentajeOcurrencia() {
		return porcentajeOcurrencia;
	}

	public void setPorcentajeOcurrencia(String porcentajeOcurrencia) {
		this.porcentajeOcurrencia = porcentajeOcurrencia;
	}

	/**
	 * Collects, without duplicates and in first-seen order, the parent ids of links where this
	 * question is the child. For example, with this id 9 and links 5→9, 5→9 and 7→9 the result is
	 * [5, 7]; a null link list gives an empty result.
	 */
	public List<Integer> getParentsVinculatedSelOption() {
		List<Integer> parentInfoReqIds = new ArrayList<Integer>();
		if (vinculatedSelectOptions != null) {
			for (POMInfoReqVinculatedSelectOption selOpt : vinculatedSelectOptions) {
				if (selOpt.getIdRequiredInfoChildren() == IdRequiredInfoTemplate) {
					if (!parentInfoReqIds.contains(selOpt
							.getIdRequiredInfoParent())) {
						parentInfoReqIds.add(selOpt.getIdRequiredInfoParent());
					}
				}
			}
		}
		return parentInfoReqIds;
	}

	/**
	 * Returns true at the first link whose child id equals this template id; it iterates the list
	 * directly, so it expects a non-null list.
	 */
	public boolean hasParentVinculatedSelOption() {
		for (POMInfoReqVinculatedSelectOption vinculatedSelectOption : vinculatedSelectOptions) {
			if (vinculatedSelectOption.getIdRequiredInfoChildren() == this.IdRequiredInfoTemplate) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Keys mirror those read by createFromJson. valorTexto2, order, userId and the option lists
	 * are not sent, and images are taken from the byte arrays, not from the base64 fields.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject POMInfoRequired = new JSONObject();

		POMInfoRequired.put("Uuid", uuid);
		POMInfoRequired.put("UuidParent", uuidPuntoPadre);
		POMInfoRequired.put("Titulo", this.Titulo);
		POMInfoRequired.put("Tipo", tipo);
		POMInfoRequired.put("ValorTexto", valorTexto);
		POMInfoRequired.put("ValorNumero", valorNumerico);
		// Each missing image is sent as an empty string; Base64.DEFAULT output contains line
		// breaks.
		POMInfoRequired
				.put("Base64Image1",
						image != null ? Base64.encodeToString(image,
								Base64.DEFAULT) : "");
		POMInfoRequired.put("Image1Description", imageDescription);
		POMInfoRequired.put("Base64Image2",
				image2 != null ? Base64.encodeToString(image2, Base64.DEFAULT)
						: "");
		POMInfoRequired.put("Image2Description", imageDescription2);
		POMInfoRequired.put("Base64Image3",
				image3 != null ? Base64.encodeToString(image3, Base64.DEFAULT)
						: "");
		POMInfoRequired.put("Image3Description", imageDescription3);
		POMInfoRequired.put("Estado", estado);
		POMInfoRequired.put("PorcentajeOcurrencia", porcentajeOcurrencia);
		POMInfoRequired.put("IdRequiredInfoTemplate", IdRequiredInfoTemplate);

		return POMInfoRequired;
	}

	/**
	 * Reads only the row the cursor is on, so the caller positions it first. The option lists and
	 * links are not loaded here, and the base64 fields stay null.
	 */
	public static POMInfoReq createFromCursor(Cursor cursor) {
		POMInfoReq POMInfoRequired = new POMInfoReq();
		POMInfoRequired.setUuid(cursor.getString(cursor
				.getColumnIndex("uuid")));
		POMInfoRequired
				.setUserId(cursor.getInt(cursor
						.getColumnIndex("id_user")));
		POMInfoRequired.setUuidPuntoPadre(cursor.getString(cursor
				.getColumnIndex("uuid_punto_padre")));
		POMInfoRequired
				.setTipo(cursor.getString(cursor
						.getColumnIndex("tipo")));
		POMInfoRequired
				.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
		POMInfoRequired
				.setValorTexto(cursor.getString(cursor
						.getColumnIndex("valorTexto")));
		POMInfoRequired.setPorcentajeOcurrencia(cursor.getString(cursor
				.getColumnIndex("porcentaje_ocurrencia")));
		POMInfoRequired
				.setValorNumerico(cursor.getDouble(cursor
						.getColumnIndex("valorNumerico")));

		// A NULL column leaves the image null, which toJSON then sends as an empty string.
		if (!cursor
				.isNull(cursor
						.getColumnIndex("image"))) {
			POMInfoRequired
					.setImage(cursor
							.getBlob(cursor
									.getColumnIndex("image")));
		}

		if (!cursor
				.isNull(cursor
						.getColumnIndex("image2"))) {
			POMInfoRequired
					.setImage2(cursor
							.getBlob(cursor
									.getColumnIndex("image2")));
		}

		if (!cursor
				.isNull(cursor
						.getColumnIndex("image3"))) {
			POMInfoRequired
					.setImage3(cursor
							.getBlob(cursor
									.getColumnIndex("image3")));
		}

		POMInfoRequired
				.setImageDescription(cursor.getString(cursor
						.getColumnIndex("imagetext")));
		POMInfoRequired
				.setImageDescription2(cursor.getString(cursor
						.getColumnIndex("image2text")));
		POMInfoRequired
				.setImageDescription3(cursor.getString(cursor
						.getColumnIndex("image3text")));
		POMInfoRequired.setEstado(cursor.getString(cursor
				.getColumnIndex("estado")));
		POMInfoRequired
				.setIdRequiredInfoTemplate(cursor.getInt(cursor
						.getColumnIndex("id_info_req_template")));
		POMInfoRequired.setOrder(cursor.getInt(cursor
				.getColumnIndex("orden")));
		POMInfoRequired.setOrder(cursor.getInt(cursor
				.getColumnIndex("orden")));
		return POMInfoRequired;
	}

	/**
	 * Uuid, UuidParent, Tipo, ValorTexto, ValorNumero and the image keys are required, and a
	 * missing one throws JSONException; Titulo is optional, and a failure to read it leaves the
	 * title null.
	 */
	private static POMInfoReq createFromJson(JSONObject jsoPOMInfoReq)
			throws JSONException {
		POMInfoReq POMInfoRequired = new POMInfoReq();

		POMInfoRequired.setUuid(jsoPOMInfoReq.getString("Uuid"));
		POMInfoRequired.setUuidPuntoPadre(jsoPOMInfoReq
				.getString("UuidParent"));

		try {
			POMInfoRequired.setTitle(jsoPOMInfoReq.getString("Titulo"));
		} catch (Exception e) {

		}
		POMInfoRequired.setTipo(jsoPOMInfoReq.getString("Tipo"));

		POMInfoRequired.setValorTexto(jsoPOMInfoReq.getString("ValorTexto"));
		POMInfoRequired.setValorNumerico(jsoPOMInfoReq
				.getDouble("ValorNumero"));
		// Estado is never read from JSON; every question built here gets this fixed value.
		POMInfoRequired.setEstado("ORIGINAL_PLATAFORMA");

		// Images are kept as base64 text here and are not decoded into the byte arrays.
		POMInfoRequired.setBase64image(jsoPOMInfoReq.getString("Base64Image1"));
		POMInfoRequired.setBase64image2(jsoPOMInfoReq
				.getString("Base64Image2"));
		POMInfoRequired.setBase64image3(jsoPOMInfoReq
				.getString("Base64Image3"));

		POMInfoRequired.setImageDescription(jsoPOMInfoReq
				.getString("Image1Description"));
		POMInfoRequired.setImageDescription2(jsoPOMInfoReq
				.getString("Image2Description"));
		POMInfoRequired.setImageDescription3(jsoPOMInfoReq
				.getString("Image3Description"));

		// Checking isNull as well as has means a JSON null leaves the id at 0 instead of throwing.
		if (jsoPOMInfoReq.has("IdRequiredInfoTemplate")
				&& !jsoPOMInfoReq.isNull("IdRequiredInfoTemplate")) {
			POMInfoRequired.setIdRequiredInfoTemplate(jsoPOMInfoReq
					.getInt("IdRequiredInfoTemplate"));
		}

		// Each optional part has its own try, so a malformed array is logged and the remaining
		// fields are still read.
		try {
			if (jsoPOMInfoReq.has("SelectOptionValues")
					&& jsoPOMInfoReq.get("SelectOptionValues") instanceof JSONArray) {
				POMInfoRequired
						.setSelectOptionValues(POMInfoReqSelectOption
								.createListFromJson(jsoPOMInfoReq
										.getJSONArray("SelectOptionValues")));
			}
		} catch (Exception e) {
			Log.e("puma 1", e.getLocalizedMessage());
		}

		try {
			if (jsoPOMInfoReq.has("VinculatedSelectOptions")
					&& jsoPOMInfoReq.get("VinculatedSelectOptions") instanceof JSONArray) {
				POMInfoRequired
						.setVinculatedSelectOptions(POMInfoReqVinculatedSelectOption
								.createListFromJson(jsoPOMInfoReq
										.getJSONArray("VinculatedSelectOptions")));
			}
		} catch (Exception e) {
			Log.e("puma 2", e.getLocalizedMessage());
		}

		try {
			// A missing Order leaves 0, which orderByVinculatedSelOptions treats as "no explicit
			// order".
			if (jsoPOMInfoReq.has("Order")) {
				POMInfoRequired.setOrder(jsoPOMInfoReq.getInt("Order"));
			}
		} catch (Exception e) {
			Log.e("puma 3", e.getLocalizedMessage());
		}

		return POMInfoRequired;
	}

	/**
	 * Builds one question per element, in array order; the first element that lacks a required key
	 * throws and no list is returned.
	 */
	public static ArrayList<POMInfoReq> createListFromJson(
			JSONArray jsoInfoReqList) throws NumberFormatException,
			JSONException {
		ArrayList<POMInfoReq> POMInfoReqList = new ArrayList<POMInfoReq>();

		for (int i = 0; i < jsoInfoReqList.length(); i++) {
			POMInfoReqList.add(createFromJson(jsoInfoReqList.getJSONObject(i)));
		}

		return POMInfoReqList;
	}

	/**
	 * Mirror of getParentsVinculatedSelOption: distinct child ids of links where this question is
	 * the parent, e.g. links 9→12, 9→12, 9→14 with this id 9 give [12, 14].
	 */
	public List<Integer> getChildrenInfoReq() {
		List<Integer> childrenIds = new ArrayList<Integer>();
		for (POMInfoReqVinculatedSelectOption selOpt : vinculatedSelectOptions) {
			if (selOpt.getIdRequiredInfoParent() == this.IdRequiredInfoTemplate) {
				if (!childrenIds.contains(selOpt.getIdRequiredInfoChildren())) {
					childrenIds.add(selOpt.getIdRequiredInfoChildren());
				}
			}
		}

		return childrenIds;
	}

	/**
	 * Filters by visibility, sorts by Valor text, and only then inserts the placeholder, so it
	 * stays first. For example, visible "Roca" and "Arena" give [Seleccionar, Arena, Roca]. A new
	 * list is built on each call, and the -1 id lets callers detect that no real value is chosen.
	 */
	public ArrayList<POMInfoReqSelectOption> getVisibleSelOptions() {

		ArrayList<POMInfoReqSelectOption> visibleSelectOptions = null;
		visibleSelectOptions = new ArrayList<POMInfoReqSelectOption>();
		for (POMInfoReqSelectOption selOpt : this.selectOptionValues) {
			if (selOpt.isVisibible()) {
				visibleSelectOptions.add(selOpt);
			}
		}

		Collections
				.sort(visibleSelectOptions,
						new POMInfoReq.POMInfoReqSelectOptionComparator());

		POMInfoReqSelectOption opt = new POMInfoReqSelectOption();
		opt.setValor(POMInfoReq.DDL_TXT_NO_APLICA);
		opt.setIdValor(-1);
		visibleSelectOptions.add(0, opt);

		return visibleSelectOptions;

	}

	/**
	 * Same steps as getVisibleSelOptions, applied to the second option list.
	 */
	public ArrayList<POMInfoReqSelectOption> getVisibleSelOptionsdos() {

		ArrayList<POMInfoReqSelectOption> visibleSelectOptions = null;
		visibleSelectOptions = new ArrayList<POMInfoReqSelectOption>();
		for (POMInfoReqSelectOption selOpt : this.selectOptionValuesdos) {
			if (selOpt.isVisibible()) {
				visibleSelectOptions.add(selOpt);
			}
		}

		Collections
				.sort(visibleSelectOptions,
						new POMInfoReq.POMInfoReqSelectOptionComparator());

		POMInfoReqSelectOption opt = new POMInfoReqSelectOption();
		opt.setValor(POMInfoReq.DDL_TXT_NO_APLICA);
		opt.setIdValor(-1);
		visibleSelectOptions.add(0, opt);

		return visibleSelectOptions;

	}

	/**
	 * Hides every option, then shows those whose IdValor is the child value of a link matching the
	 * parent question, parent value and this child question. For example, with links (3, value
	 * 10)→(8, 21) and (3, 10)→(8, 22), a call with (3, 10, 8) shows 21 and 22, while (3, 11, 8)
	 * matches nothing. When nothing matches, all options are shown again, so an unlinked parent
	 * value leaves the child unrestricted.
	 */
	public void updateVisibilityValuesByParent(int idInfoReqParent,
			int idValorParent, int idInfoReqChildren) {
		// Primero ocultamos todos
		for (POMInfoReqSelectOption selOpt : selectOptionValues) {
			selOpt.setVisibility(false);
		}

		boolean modified = false;
		for (POMInfoReqVinculatedSelectOption selOpt : vinculatedSelectOptions) {
			if (selOpt.getIdRequiredInfoParent() == idInfoReqParent
					&& selOpt.getIdRequiredInfoChildren() == idInfoReqChildren
					&& selOpt.getIdValueParent() == idValorParent) {
				for (POMInfoReqSelectOption secondSelOpt : selectOptionValues) {
					if (secondSelOpt.getIdValor() == selOpt
							.getIdValueChildren()) {
						secondSelOpt.setVisibility(true);
						modified = true;
					}
				}
			}
		}

		// Si no hemos modificado ninguna, las ponemos todas visibles
		if (!modified) {
			makeAllSelOptionsVisible();
		}

	}

	/**
	 * Same logic as updateVisibilityValuesByParent, applied to the second list and falling back to
	 * makeAllSelOptionsVisible2.
	 */
	public void updateVisibilityValuesByParent2(int idInfoReqParent,
			int idValorParent, int idInfoReqChildren) {
		// Primero ocultamos todos
		for (POMInfoReqSelectOption selOpt : selectOptionValuesdos) {
			selOpt.setVisibility(false);
		}

		boolean modified = false;
		for (POMInfoReqVinculatedSelectOption selOpt : vinculatedSelectOptions) {
			if (selOpt.getIdRequiredInfoParent() == idInfoReqParent
					&& selOpt.getIdRequiredInfoChildren() == idInfoReqChildren
					&& selOpt.getIdValueParent() == idValorParent) {
				for (POMInfoReqSelectOption secondSelOpt : selectOptionValuesdos) {
					if (secondSelOpt.getIdValor() == selOpt
							.getIdValueChildren()) {
						secondSelOpt.setVisibility(true);
						modified = true;
					}
				}
			}
		}

		// Si no hemos modificado ninguna, las ponemos todas visibles
		if (!modified) {
			makeAllSelOptionsVisible2();
		}

	}

	/**
	 * Also the fallback used when no link matches the chosen parent value.
	 */
	public void makeAllSelOptionsVisible() {
		for (POMInfoReqSelectOption selOpt : selectOptionValues) {
			selOpt.setVisibility(true);
		}
	}

	public void makeAllSelOptionsVisible2() {
		for (POMInfoReqSelectOption selOpt : selectOptionValuesdos) {
			selOpt.setVisibility(true);
		}
	}

	/**
	 * Sorts the given list in place in both branches. When any question has a non-zero order, the
	 * same list object is returned, sorted by order. Otherwise a new list holds the questions
	 * without parents in title order, followed by the dependent ones grouped by parent.
	 */
	public static ArrayList<POMInfoReq> orderByVinculatedSelOptions(
			ArrayList<POMInfoReq> allRequiredInfo) {
		ArrayList<POMInfoReq> result = new ArrayList<POMInfoReq>();

		// Comprobamos si todas las preguntas (aun las hijas) tienen el
		// orden a 0
		boolean hasOrder = false;
		for (POMInfoReq req : allRequiredInfo) {
			if (req.getOrder() != 0) {
				hasOrder = true;
				break;
			}
		}

		if (!hasOrder) {

			// 1- Añadimos a la lista los elementos sin padres
			ArrayList<Integer> parentInfoReqIds = new ArrayList<Integer>();

			// All orders are 0 in this branch, so only the title comparison applies; a null title
			// sorts as "".
			Collections.sort(allRequiredInfo, new Comparator<POMInfoReq>() {

				@Override
				public int compare(POMInfoReq arg0, POMInfoReq arg1) {
					if (arg0.getOrder() != 0 && arg1.getOrder() != 0) {
						return Integer.valueOf(arg0.getOrder()).compareTo(
								Integer.valueOf(arg1.getOrder()));
					} else {
						String title0 = arg0.getTitle() == null ? "" : arg0.getTitle();
						String title1 = arg1.getTitle() == null ? "" : arg1.getTitle();
						return title0.compareTo(title1);
					}

				}
			});
			// A question that has parents is not added here; it only contributes its parent ids,
			// which are added later in step 3.
			for (POMInfoReq allReq : allRequiredInfo) {
				if (!allReq.hasParentVinculatedSelOption()
						&& !result.contains(allReq)) {
					result.add(allReq);
				}

				if (allReq.hasParentVinculatedSelOption()) {
					List<Integer> parents = allReq.getParentsVinculatedSelOption();
					for (Integer parentId : parents) {
						if (!parentInfoReqIds.contains(parentId)) {
							parentInfoReqIds.add(parentId);
						}
					}
				}

				// 2- De la lista de ids de padres, la ordenamos de mas
				// grande a mas pequeño
				Collections.sort(parentInfoReqIds, new Comparator<Integer>() {

					@Override
					public int compare(Integer lhs, Integer rhs) {
						return rhs.compareTo(lhs);

					}
				});

			}

			// 3- Por cada padre, recogemos los elementos que dependen de el
			ArrayList<POMInfoReq> itemsToAdd = new ArrayList<POMInfoReq>();
			// Parent ids arrive in descending order, and a child with several parents is placed
			// with its highest-id parent. For example, with parents [7, 5], child A of 7, and
			// children B and C of 5, itemsToAdd becomes [A, B, C], and the reverse loop appends C,
			// B, A.
			for (Integer parentReqInfoId : parentInfoReqIds) {

				for (POMInfoReq potentialChildrenReqIf : allRequiredInfo) {
					if (potentialChildrenReqIf.hasParentVinculatedSelOption()) {
						List<Integer> parentInfoReqs = potentialChildrenReqIf
								.getParentsVinculatedSelOption();
						if (parentInfoReqs.contains(parentReqInfoId)) {
							if (!itemsToAdd.contains(potentialChildrenReqIf)) {
								itemsToAdd.add(potentialChildrenReqIf);
							}
						}
					}
				}

			}

			// Los añadimos en orden inverso
			for (int i = itemsToAdd.size() - 1; i >= 0; i--) {
				result.add(itemsToAdd.get(i));
			}

			return result;

		} else {
			// Collections.sort is stable, so questions that share an order keep their current
			// relative positions.
			Collections.sort(allRequiredInfo,
					new Comparator<POMInfoReq>() {

						@Override
						public int compare(POMInfoReq lhs, POMInfoReq rhs) {

							return Integer.valueOf(lhs.getOrder()).compareTo(
									Integer.valueOf(rhs.getOrder()));

						}
					});

			return allRequiredInfo;
		}

	}

	/**
	 * Compares Valor with String.compareTo, which is case-sensitive, so upper-case letters sort
	 * before lower-case; a null Valor on either side throws NullPointerException.
	 */
	private static class POMInfoReqSelectOptionComparator implements
			Comparator<POMInfoReqSelectOption> {

		@Override
		public int compare(POMInfoReqSelectOption a, POMInfoReqSelectOption b) {
			return a.getValor().compareTo(b.getValor());
		}

	}

}
