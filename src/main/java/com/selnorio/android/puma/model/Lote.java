/*
 * Holds one lote, keyed by producer, field and its own id plus a uuid, and builds instances either
 * from a server JSON object, through createFromJson or createListFromJson, or from a local
 * database row, through createFromCursor or the lighter createFromCursorLight. The JSON path fills
 * nested lists such as layers, points, campaigns and monitoring categories. The cursor paths read
 * only scalar columns, so there campaigns survive only as the raw text in jsonCampanias. Nested
 * lists are stored and returned by reference, so changes a caller makes to a returned list show up
 * in the lote.
 */
package com.selnorio.android.puma.model;

import android.database.Cursor;

import com.selnorio.android.utils.MiscUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lote implements Serializable {

	private static final long serialVersionUID = -4575245896814058344L;
	
	// Attributes
	private String descripcion;
	private String leyenda;
	private int id_productor;
	private int id_campo;
    private int id;
    private String uuid;
	private List<Layer> layers;
	private List<String> uuidsLayers;
	private List<TemplateCatDeMonitoreo> templateCatDeMonitoreo;
	private List<Campania> campanias;
	private List<PuntoInteres> puntosDeInteres;
	private List<PuntoMonitoreo> puntosDeMonitoreo;
	private List<Track> tracks;
	private List<TemplateCatDeMonitoreo> categoriasDeMonitoreo;
	/**
	 * Raw JSON text of the campaigns array. createFromJson stores it next to the parsed campanias,
	 * and createFromCursor reads it back from the json_campanias column while campanias stays
	 * empty, so a row loaded from the database carries campaigns only in this form.
	 */
	private String jsonCampanias;
	private String synctime;
	private String updatedDateTime;
    private String Superficie;

	private boolean NeedSyncFromDevice; // viene en el json, pero no se guarda en local.
	private boolean selectedForm;
	
	// Constructor
	public Lote(){
		// Only these three lists start empty. Layers, both point lists and both template lists
		// remain null until a setter runs, so callers must check them for null.
		this.campanias = new ArrayList<Campania>();
		this.tracks = new ArrayList<Track>();
		this.uuidsLayers = new ArrayList<String>();
	}

    public String getSuperficie () {
        return this.Superficie;
    }

    public void setSuperficie(String superficie) {
        this.Superficie = superficie;
    }

	public boolean isSelectedForm() {
		return selectedForm;
	}
	public void setSelectedForm(boolean selectedForm) {
		this.selectedForm = selectedForm;
	}

	public List<TemplateCatDeMonitoreo> getCategoriasDeMonitoreo() {
		return categoriasDeMonitoreo;
	}
	public void setCategoriasDeMonitoreo(
			List<TemplateCatDeMonitoreo> categoriasDeMonitoreo) {
		this.categoriasDeMonitoreo = categoriasDeMonitoreo;
	}

	public List<TemplateCatDeMonitoreo> getTemplateCatDeMonitoreo () {
		return this.templateCatDeMonitoreo;
	}
	public void setTemplateCatDeMonitoreo(List<TemplateCatDeMonitoreo> templates) {
		this.templateCatDeMonitoreo = templates;
	}

	public int getId() {
		return this.id;
	}

	/**
	 * Joins the three ids into one readable key; for example productor 3, campo 7 and id 12 give
	 * "P:3,C:7,L:12".
	 */
	public String getCompositeId () {
		return "P:"+this.id_productor+",C:"+this.id_campo+",L:"+this.id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public int getId_campo() {
		return this.id_campo;
	}
	public void setId_campo(int id_campo) {
		this.id_campo = id_campo;
	}

	public int getId_productor() {
		return this.id_productor;
	}
	public void setId_productor(int id_productor) {
		this.id_productor = id_productor;
	}

	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public String getLeyenda() {
		return leyenda;
	}
	public void setLeyenda(String leyenda) {
		this.leyenda = leyenda;
	}
	
	public List<Layer> getLayers() {
		return layers;
	}
	public void setLayers(List<Layer> layers) {
		this.layers = layers;
	}
	public List<PuntoInteres> getPuntosDeInteres() {
		return puntosDeInteres;
	}
	public void setPuntosDeInteres(List<PuntoInteres> puntosDeInteres) {
		this.puntosDeInteres = puntosDeInteres;
	}
	public List<Campania> getCampanias() {
		return campanias;
	}
	public void setCampanias(List<Campania> campanias) {
		this.campanias = campanias;
	}
	public String getJsonCampanias() {
		return jsonCampanias;
	}
	public void setJsonCampanias(String jsonCampanias) {
		this.jsonCampanias = jsonCampanias;
	}
	public String getSynctime() {
		return synctime;
	}
	public void setSynctime(String synctime) {
		this.synctime = synctime;
	}
	public List<Track> getTracks() {
		return tracks;
	}
	public void setTracks(List<Track> tracks) {
		this.tracks = tracks;
	}
	public List<PuntoMonitoreo> getPuntosDeMonitoreo() {
		return puntosDeMonitoreo;
	}
	public void setPuntosDeMonitoreo(List<PuntoMonitoreo> puntosDeMonitoreo) {
		this.puntosDeMonitoreo = puntosDeMonitoreo;
	}

	public String getUpdatedDateTime() {
		return updatedDateTime;
	}
	public void setUpdatedDateTime(String updatedDateTime) {
		this.updatedDateTime = updatedDateTime;
	}

	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public boolean isNeedSyncFromDevice() {
		return NeedSyncFromDevice;
	}
	public void setNeedSyncFromDevice(boolean needSyncFromDevice) {
		NeedSyncFromDevice = needSyncFromDevice;
	}

	public List<String> getUuidsLayers() {
		return uuidsLayers;
	}
	public void setUuidsLayers(List<String> uuidsLayers) {
		this.uuidsLayers = uuidsLayers;
	}



	// Static Methods
	public static Lote createFromJson(JSONObject json) throws JSONException {
		// Id, Uuid, IdCampo, IdProductor, Nombre, Leyenda and SyncTime are required, because a
		// missing key makes getString throw JSONException. The three ids are read as text and then
		// parsed, so a non-numeric value throws NumberFormatException. Every other key is optional
		// and is applied only when present, and for lists only when it holds a JSONArray;
		// otherwise the field keeps its constructor default.
		Lote lote = new Lote();
		lote.setId(Integer.parseInt(json.getString("Id")));
		lote.setUuid(json.getString("Uuid"));
		lote.setId_campo(Integer.parseInt(json.getString("IdCampo")));
		lote.setId_productor(Integer.parseInt(json.getString("IdProductor")));
		lote.setDescripcion(json.getString("Nombre"));
		lote.setLeyenda(json.getString("Leyenda"));
		if(json.has("Layers") && json.get("Layers") instanceof JSONArray){
			lote.setLayers(Layer.createListFromJson
					(json.getJSONArray("Layers")));
		}
		if(json.has("PuntosDeInteres") && json.get("PuntosDeInteres") instanceof JSONArray){
			lote.setPuntosDeInteres(PuntoInteres.createListFromJson
					(json.getJSONArray("PuntosDeInteres")));
		}
		if(json.has("Campanias") && json.get("Campanias") instanceof JSONArray){
			lote.setCampanias(Campania.createListFromJson
					(json.getJSONArray("Campanias")));
			// The same array is also kept as text so it can be saved in the json_campanias column
			// that createFromCursor reads back.
			lote.setJsonCampanias(json.getJSONArray("Campanias").toString());
		}
		if(json.has("NeedSyncFromDevice")){
			// getBoolean accepts a boolean or the text true/false and throws JSONException for
			// anything else; the string round trip yields the same boolean.
			lote.setNeedSyncFromDevice(Boolean.parseBoolean(json.getBoolean("NeedSyncFromDevice") + ""));
		}
		if(json.has("UpdatedDateTime")){
			lote.setUpdatedDateTime(json.getString("UpdatedDateTime"));
		}
		// SyncTime is read unconditionally, so an object without it fails even though
		// UpdatedDateTime is optional.
		lote.setSynctime(json.getString("SyncTime"));
		if(json.has("PuntosDeMonitoreo") && json.get("PuntosDeMonitoreo") instanceof JSONArray){
			lote.setPuntosDeMonitoreo(PuntoMonitoreo.createListFromJson
					(json.getJSONArray("PuntosDeMonitoreo")));
		}

		// Both category lists are passed the owning producer, field and lote ids, parsed again
		// from the same keys as above.
		if(json.has("CategoriasDeMonitoreo") && json.get("CategoriasDeMonitoreo") instanceof JSONArray){
			lote.setCategoriasDeMonitoreo(TemplateCatDeMonitoreo.createListFromJson
					(json.getJSONArray("CategoriasDeMonitoreo"), Integer.parseInt(json.getString("IdProductor")), Integer.parseInt(json.getString("IdCampo")), Integer.parseInt(json.getString("Id"))));
		}

		if(json.has("TemplateCatDeMonitoreo") && json.get("TemplateCatDeMonitoreo") instanceof JSONArray){
			lote.setTemplateCatDeMonitoreo(TemplateCatDeMonitoreo.createListFromJson
					(json.getJSONArray("TemplateCatDeMonitoreo"), Integer.parseInt(json.getString("IdProductor")), Integer.parseInt(json.getString("IdCampo")), Integer.parseInt(json.getString("Id"))));
		}

		if(json.has("UuidLayers") && json.get("UuidLayers") instanceof JSONArray){
			lote.setUuidsLayers(MiscUtilities.createStringListFromJson(json
					.getJSONArray("UuidLayers")));
		}

        if(json.has("Superficie")) {
            lote.setSuperficie(json.getString("Superficie"));
        }
		
		return lote;
	}
	
	public static ArrayList<Lote> createListFromJson(JSONArray jsonArray) 
			throws NumberFormatException, JSONException {
		
		ArrayList<Lote> lotes = new ArrayList<Lote>();

		// Builds one Lote per element in array order. The first element that fails stops the loop
		// and the exception propagates, so no partial list is returned.
		for(int i = 0; i < jsonArray.length(); i++){
			lotes.add(createFromJson(jsonArray.getJSONObject(i)));
		}

		return lotes;
		
	}
	
	public static Lote createFromCursor(Cursor cursor) {
		// Maps one database row, taking the id from the _id column. Only scalar columns are read,
		// so every nested list keeps its constructor default (empty or null) and updatedDateTime
		// stays null.
		Lote lote = new Lote();
		lote.setUuid(cursor.getString
				(cursor.getColumnIndex("uuid")));
		lote.setId_productor(cursor.getInt
				(cursor.getColumnIndex("id_productor")));
		lote.setId_campo(cursor.getInt
				(cursor.getColumnIndex("id_campo")));
		lote.setId(cursor.getInt
				(cursor.getColumnIndex("_id")));
		lote.setDescripcion(cursor.getString
				(cursor.getColumnIndex("descripcion")));
		lote.setLeyenda(cursor.getString
				(cursor.getColumnIndex("leyenda")));
		lote.setJsonCampanias(cursor.getString
				(cursor.getColumnIndex("json_campanias")));
		lote.setSynctime(cursor.getString
				(cursor.getColumnIndex("synctime")));
        lote.setSuperficie(cursor.getString
                (cursor.getColumnIndex("superficie")));
		
		return lote;
	}

	// Igual que createFromCursor, pero sin leer json_campanias
	public static Lote createFromCursorLight(Cursor cursor) {
		// jsonCampanias stays null here, so campaign text is available only from createFromCursor.
		Lote lote = new Lote();
		lote.setUuid(cursor.getString
				(cursor.getColumnIndex("uuid")));
		lote.setId_productor(cursor.getInt
				(cursor.getColumnIndex("id_productor")));
		lote.setId_campo(cursor.getInt
				(cursor.getColumnIndex("id_campo")));
		lote.setId(cursor.getInt
				(cursor.getColumnIndex("_id")));
		lote.setDescripcion(cursor.getString
				(cursor.getColumnIndex("descripcion")));
		lote.setLeyenda(cursor.getString
				(cursor.getColumnIndex("leyenda")));
		lote.setSynctime(cursor.getString
                (cursor.getColumnIndex("synctime")));
        lote.setSuperficie(cursor.getString
                (cursor.getColumnIndex("superficie")));

		return lote;
	}

}
