/*
 * Holds one attribute value recorded for a producer, campaign, field, lot, environment layer and
 * crop, and moves it between server JSON, database cursor rows and outgoing JSON.
 * createListFromJson and createListSheetFromJson turn a JSONArray into a list with one object per
 * element, marking each as coming from the platform. The sheet variant also stamps a sheet id and
 * decides whether the values should be cleared or saved. createFromCursor rebuilds an object from
 * a stored row, and toJSON or toJSONV2 build the payload sent back. The class is Serializable, so
 * instances can go through Java serialization.
 */
package com.selnorio.android.puma.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Atributo implements Serializable {


    /**
     * Fixed serialization version; Java serialization compares it when reading an instance back,
     * so changing it makes previously serialized objects unreadable.
     */
    private static final long serialVersionUID = 2666634034928752520L;
    /**
     * Identifier of this value record. The no-argument constructor fills it with a random UUID,
     * but every factory here overwrites it with the Uuid key or the uuid column.
     */
    private String uuid;
    private int id_productor;
    private int id_campania;
    private int id_campo;
    private int id_lote;
    private int id_capa_ambiente;
    /**
     * Environment type kept as text, unlike the other ids; both JSON and cursor read it with
     * getString.
     */
    private String id_tipo_ambiente;
    private int id_cultivo;
    private int id_atributo;

    /**
     * The date and text values stay null when the JSON key is absent or null; toJSON and toJSONV2
     * send null as an empty string.
     */
    private String valorFecha;
    private String valorTexto;

    /**
     * 0.0 also stands for "no value": the JSON factories store 0.0 when ValorNumero is missing or
     * null, and toJSONV2 sends 0.0 as an empty string.
     */
    private double valorNumero;

    private String createdDateTime;
    private String updatedDateTime;
    private String deletedDateTime;

    private int createdBy;
    private int updatedBy;
    private int deletedBy;

    private boolean agregadoManualmente;
    private String nombreAtributo;
    private String leyenda;
    private boolean mostrarVisualizador;
    private int idTipoAtributo;
    private int idListaSeleccion;
    private int idTipoCalculo;
    private int idCategoriaAtributo;
    private boolean creadoDesdeTemplate;
    private String syncTime;

    /**
     * Origin marker: both JSON factories set it to ORIGINAL_PLATAFORMA, while a cursor row
     * supplies whatever its estado column holds.
     */
    private String estado;
    /**
     * Set only by createFromSheetJson or the cursor. It is limpiar when the sheet element carries
     * no date, text or number, and guardar otherwise; createFromJson leaves it null.
     */
    private String estado_datos;
    private int orden;

    private String formula;
    /**
     * The sheet id, Id and Id_Attributes_value are filled by the sheet factory and the cursor.
     * Only toJSONV2 sends all three, and toJSON sends idSheets alone.
     */
    private int idSheets;
    private int Id_Attributes_value;
    private int Id;


    public String getEstado_datos() {
        return estado_datos;
    }

    public void setEstado_datos(String estado_datos) {
        this.estado_datos = estado_datos;
    }



    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getId_Attributes_value() {
        return Id_Attributes_value;
    }


    public void setId_Attributes_value(int id_Attributes_value) {
        this.Id_Attributes_value = id_Attributes_value;
    }

    public int getIdSheets() {
        return idSheets;
    }

    public void setIdSheets(int idSheets) {
        this.idSheets = idSheets;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    /**
     * A new object gets a random UUID; objects from the factories replace it, so only directly
     * built ones keep it.
     */
    public Atributo() {
        this.uuid = UUID.randomUUID().toString();
    }

    /**
     * Uses the given uuid as is; no random one is generated.
     */
    public Atributo(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getId_productor() {
        return id_productor;
    }

    public void setId_productor(int id_empresa) {
        this.id_productor = id_empresa;
    }

    public int getId_campania() {
        return id_campania;
    }

    public void setId_campania(int id_campo) {
        this.id_campania = id_campo;
    }

    public int getId_campo() {
        return id_campo;
    }

    public void setId_campo(int id_campo) {
        this.id_campo = id_campo;
    }

    public int getId_lote() {
        return id_lote;
    }

    public void setId_lote(int id_lote) {
        this.id_lote = id_lote;
    }

    public int getId_capa_ambiente() {
        return id_capa_ambiente;
    }

    public void setId_capa_ambiente(int id_lote_campania) {
        this.id_capa_ambiente = id_lote_campania;
    }

    public String getId_tipo_ambiente() {
        return id_tipo_ambiente;
    }

    public void setId_tipo_ambiente(String id_lote_campania_capa_cab) {
        this.id_tipo_ambiente = id_lote_campania_capa_cab;
    }


    public int getId_cultivo() {
        return id_cultivo;
    }

    public void setId_cultivo(int id_tipo_ambiente) {
        this.id_cultivo = id_tipo_ambiente;
    }

    public int getId_atributo() {
        return id_atributo;
    }

    public void setId_atributo(int id_atributo) {
        this.id_atributo = id_atributo;
    }

    public String getValorTexto() {
        return valorTexto;
    }

    public void setValorTexto(String valor_texto) {
        this.valorTexto = valor_texto;
    }

    public double getValorNumero() {
        return valorNumero;
    }

    public void setValorNumero(double valor_numero) {
        this.valorNumero = valor_numero;
    }

    public String getValorFecha() {
        return valorFecha;
    }

    public void setValorFecha(String valor_fecha) {
        this.valorFecha = valor_fecha;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public String getUpdatedDateTime() {
        return updatedDateTime;
    }

    public void setUpdatedDateTime(String updatedDateTime) {
        this.updatedDateTime = updatedDateTime;
    }

    public String getDeletedDateTime() {
        return deletedDateTime;
    }

    public void setDeletedDateTime(String deletedDateTime) {
        this.deletedDateTime = deletedDateTime;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public int getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(int updatedBy) {
        this.updatedBy = updatedBy;
    }

    public int getDeletedBy() {
        return deletedBy;
    }

    public void setDeletedBy(int deletedBy) {
        this.deletedBy = deletedBy;
    }


    public boolean isAgregadoManualmente() {
        return agregadoManualmente;
    }

    public void setAgregadoManualmente(boolean agregadoManualmente) {
        this.agregadoManualmente = agregadoManualmente;
    }

    public String getNombreAtributo() {
        return nombreAtributo;
    }

    public void setNombreAtributo(String nombreAtributo) {
        this.nombreAtributo = nombreAtributo;
    }

    public String getLeyenda() {
        return leyenda;
    }

    public void setLeyenda(String leyenda) {
        this.leyenda = leyenda;
    }

    public boolean isMostrarVisualizador() {
        return mostrarVisualizador;
    }

    public void setMostrarVisualizador(boolean mostrarVisualizador) {
        this.mostrarVisualizador = mostrarVisualizador;
    }

    public int getIdTipoAtributo() {
        return idTipoAtributo;
    }

    public void setIdTipoAtributo(int idTipoAtributo) {
        this.idTipoAtributo = idTipoAtributo;
    }

    public int getIdListaSeleccion() {
        return idListaSeleccion;
    }

    public void setIdListaSeleccion(int idListaSeleccion) {
        this.idListaSeleccion = idListaSeleccion;
    }

    public int getIdTipoCalculo() {
        return idTipoCalculo;
    }

    public void setIdTipoCalculo(int idTipoCalculo) {
        this.idTipoCalculo = idTipoCalculo;
    }

    public int getIdCategoriaAtributo() {
        return idCategoriaAtributo;
    }

    public void setIdCategoriaAtributo(int idCategoriaAtributo) {
        this.idCategoriaAtributo = idCategoriaAtributo;
    }

    public boolean isCreadoDesdeTemplate() {
        return creadoDesdeTemplate;
    }

    public void setCreadoDesdeTemplate(boolean creadoDesdeTemplate) {
        this.creadoDesdeTemplate = creadoDesdeTemplate;
    }

    public String getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    /**
     * Builds one object from a platform JSON element. getInt, getString and getBoolean throw
     * JSONException when their key is missing, so Uuid, the location ids, CreatedBy, UpdatedBy,
     * the flags, names, type ids, SyncTime and Orden are required. The value fields, the audit
     * dates, DeletedBy and Formula are optional, and each is checked with has and isNull first.
     * The key MostrarEnVisualizador feeds mostrarVisualizador, and IdAtributoCategoria feeds
     * idCategoriaAtributo.
     */
    private static Atributo createFromJson(JSONObject data) throws JSONException {


        Atributo att = new Atributo();

        att.uuid = data.getString("Uuid");
        att.id_productor = data.getInt("IdProductor");
        att.id_campania = data.getInt("IdCampania");
        att.id_campo = data.getInt("IdCampo");
        att.id_lote = data.getInt("IdLote");
        att.id_capa_ambiente = data.getInt("IdCapaAmbiente");
        att.id_tipo_ambiente = data.getString("IdTipoAmbiente");
        att.id_cultivo = data.getInt("IdCultivo");
        att.id_atributo = data.getInt("IdAtributo");
        if (data.has("ValorFecha") && !data.isNull("ValorFecha")) {
            att.valorFecha = data.getString("ValorFecha");
        }
        if (data.has("ValorTexto") && !data.isNull("ValorTexto")) {
            att.valorTexto = data.getString("ValorTexto");
        }
        // A missing or null ValorNumero becomes 0.0, so later code cannot tell it apart from a
        // real zero.
        if (data.has("ValorNumero") && !data.isNull("ValorNumero")) {
            att.valorNumero = data.getDouble("ValorNumero");
        } else {
            att.valorNumero = 0.0;
        }
        if (data.has("CreatedDateTime") && !data.isNull("CreatedDateTime")) {
            att.createdDateTime = data.getString("CreatedDateTime");
        }

        if (data.has("UpdatedDateTime") && !data.isNull("UpdatedDateTime")) {
            att.updatedDateTime = data.getString("UpdatedDateTime");
        }
        if (data.has("DeletedDateTime") && !data.isNull("DeletedDateTime")) {
            att.deletedDateTime = data.getString("DeletedDateTime");
        }
        att.createdBy = data.getInt("CreatedBy");
        att.updatedBy = data.getInt("UpdatedBy");
        if (data.has("DeletedBy") && !data.isNull("DeletedBy")) {
            att.deletedBy = data.getInt("DeletedBy");
        }
        att.agregadoManualmente = data.getBoolean("AgregadoManualmente");
        att.nombreAtributo = data.getString("NombreAtributo");
        att.leyenda = data.getString("Leyenda");
        att.mostrarVisualizador = data.getBoolean("MostrarEnVisualizador");
        att.idTipoAtributo = data.getInt("IdTipoAtributo");
        att.idListaSeleccion = data.getInt("IdListaSeleccion");
        att.idTipoCalculo = data.getInt("IdTipoCalculo");
        att.idCategoriaAtributo = data.getInt("IdAtributoCategoria");
        att.creadoDesdeTemplate = data.getBoolean("CreadoDesdeTemplate");
        att.syncTime = data.getString("SyncTime");
        att.orden = data.getInt("Orden");
        if (data.has("Formula") && !data.isNull("Formula")) {
            att.formula = data.getString("Formula");
        }
        // Every object parsed from the server gets the same origin state; no estado key is read
        // from the JSON.
        att.estado = "ORIGINAL_PLATAFORMA";

        return att;
    }

    /**
     * Parses with the same required and optional keys as createFromJson, plus three sheet steps.
     * It stores the caller's idSheets and reads the optional Id and Id_Attributes_value keys,
     * which stay 0 when absent or null. It also chooses estado_datos from the three value keys.
     */
    private static Atributo createFromSheetJson(JSONObject data, int idSheets) throws JSONException {


        Atributo att = new Atributo();

        att.uuid = data.getString("Uuid");
        att.id_productor = data.getInt("IdProductor");
        att.id_campania = data.getInt("IdCampania");
        att.id_campo = data.getInt("IdCampo");
        att.id_lote = data.getInt("IdLote");
        att.id_capa_ambiente = data.getInt("IdCapaAmbiente");
        att.id_tipo_ambiente = data.getString("IdTipoAmbiente");
        att.id_cultivo = data.getInt("IdCultivo");
        att.id_atributo = data.getInt("IdAtributo");
        if (data.has("ValorFecha") && !data.isNull("ValorFecha")) {
            att.valorFecha = data.getString("ValorFecha");
        }
        if (data.has("ValorTexto") && !data.isNull("ValorTexto")) {
            att.valorTexto = data.getString("ValorTexto");
        }
        if (data.has("ValorNumero") && !data.isNull("ValorNumero")) {
            att.valorNumero = data.getDouble("ValorNumero");
        } else {
            att.valorNumero = 0.0;
        }

        // isNull is true both for an explicit null and for a missing key, so an element with none
        // of ValorNumero, ValorTexto or ValorFecha is marked limpiar. For example, ValorTexto null
        // and ValorNumero null with no ValorFecha gives limpiar, while ValorNumero 0 gives
        // guardar.
        if (data.isNull("ValorNumero") && data.isNull("ValorTexto") && data.isNull("ValorFecha")) {
            System.out.println("entro limpiar");
            System.out.println("entro " + att.id_atributo);
            System.out.println("entro " + att.id_tipo_ambiente);
            att.estado_datos = "limpiar";
        } else {
            att.estado_datos = "guardar";
        }


        if (data.has("CreatedDateTime") && !data.isNull("CreatedDateTime")) {
            att.createdDateTime = data.getString("CreatedDateTime");
        }

        if (data.has("UpdatedDateTime") && !data.isNull("UpdatedDateTime")) {
            att.updatedDateTime = data.getString("UpdatedDateTime");
        }
        if (data.has("DeletedDateTime") && !data.isNull("DeletedDateTime")) {
            att.deletedDateTime = data.getString("DeletedDateTime");
        }
        att.createdBy = data.getInt("CreatedBy");
        att.updatedBy = data.getInt("UpdatedBy");
        if (data.has("DeletedBy") && !data.isNull("DeletedBy")) {
            att.deletedBy = data.getInt("DeletedBy");
        }
        att.agregadoManualmente = data.getBoolean("AgregadoManualmente");
        att.nombreAtributo = data.getString("NombreAtributo");
        att.leyenda = data.getString("Leyenda");
        att.mostrarVisualizador = data.getBoolean("MostrarEnVisualizador");
        att.idTipoAtributo = data.getInt("IdTipoAtributo");
        att.idListaSeleccion = data.getInt("IdListaSeleccion");
        att.idTipoCalculo = data.getInt("IdTipoCalculo");
        att.idCategoriaAtributo = data.getInt("IdAtributoCategoria");
        att.creadoDesdeTemplate = data.getBoolean("CreadoDesdeTemplate");
        att.syncTime = data.getString("SyncTime");
        att.orden = data.getInt("Orden");
        if (data.has("Formula") && !data.isNull("Formula")) {
            att.formula = data.getString("Formula");
        }
        att.estado = "ORIGINAL_PLATAFORMA";

        // The sheet id comes from the argument, not the JSON, so every element of one array gets
        // the same sheet id.
        att.idSheets = idSheets;

        if (data.has("Id_Attributes_value") && !data.isNull("Id_Attributes_value")) {
            att.Id_Attributes_value = data.getInt("Id_Attributes_value");
        }

        if (data.has("Id") && !data.isNull("Id")) {
            att.Id = data.getInt("Id");
        }


        return att;
    }

    /**
     * Parses each array element, in order, into one object. An empty array gives an empty list. A
     * non-object element or a missing required key throws JSONException, and no list is returned.
     */
    public static ArrayList<Atributo> createListFromJson(JSONArray items) throws NumberFormatException, JSONException {
        ArrayList<Atributo> list = new ArrayList<Atributo>();

        for (int i = 0; i < items.length(); i++) {
            JSONObject data = items.getJSONObject(i);
            list.add(createFromJson(data));
        }

        return list;
    }

    /**
     * Works like createListFromJson but goes through the sheet parser, passing idSheets to every
     * element.
     */
    public static ArrayList<Atributo> createListSheetFromJson(JSONArray items, int idSheets) throws NumberFormatException, JSONException {
        ArrayList<Atributo> list = new ArrayList<Atributo>();

        for (int i = 0; i < items.length(); i++) {
            JSONObject data = items.getJSONObject(i);
            list.add(createFromSheetJson(data, idSheets));
        }

        return list;
    }

    /**
     * Rebuilds an object from the row the cursor is positioned on, reading every column named
     * here. Column names differ from field names in places: id_capa_ambiente comes from
     * id_lote_campania_capa_cab, and id_atributo from id_atributo_campania.
     */
    public static Atributo createFromCursor(Cursor cursor) {
        Atributo a = new Atributo();
        a.uuid = cursor.getString(cursor.getColumnIndex("uuid"));

        a.id_productor = cursor.getInt(cursor.getColumnIndex("id_productor"));
        a.id_campania = cursor.getInt(cursor.getColumnIndex("id_campania"));
        a.id_campo = cursor.getInt(cursor.getColumnIndex("id_campo"));
        a.id_lote = cursor.getInt(cursor.getColumnIndex("id_lote"));
        a.id_capa_ambiente = cursor.getInt(cursor.getColumnIndex("id_lote_campania_capa_cab"));
        a.id_tipo_ambiente = cursor.getString(cursor.getColumnIndex("id_tipo_ambiente"));
        a.id_atributo = cursor.getInt(cursor.getColumnIndex("id_atributo_campania"));
        a.id_cultivo = cursor.getInt(cursor.getColumnIndex("id_cultivo"));
        a.valorNumero = cursor.getDouble(cursor.getColumnIndex("valor_numerico"));
        a.valorFecha = cursor.getString(cursor.getColumnIndex("valor_fecha"));
        a.valorTexto = cursor.getString(cursor.getColumnIndex("valor_texto"));
        a.createdBy = cursor.getInt(cursor.getColumnIndex("createdby"));
        a.updatedBy = cursor.getInt(cursor.getColumnIndex("updatedby"));
        a.deletedBy = cursor.getInt(cursor.getColumnIndex("deletedby"));
        a.createdDateTime = cursor.getString(cursor.getColumnIndex("createddatetime"));
        a.updatedDateTime = cursor.getString(cursor.getColumnIndex("updateddatetime"));
        a.deletedDateTime = cursor.getString(cursor.getColumnIndex("deleteddatetime"));
        // Booleans are stored as integers: 0 reads as false and any other value, such as 1 or 2,
        // reads as true. The same rule applies to mostrar_en_visualizador and
        // creado_desde_template.
        a.agregadoManualmente = cursor.getInt(cursor.getColumnIndex("agregado_manualmente")) == 0 ? false : true;
        a.nombreAtributo = cursor.getString(cursor.getColumnIndex("nombre_atributo"));
        a.leyenda = cursor.getString(cursor.getColumnIndex("leyenda"));
        a.mostrarVisualizador = cursor.getInt(cursor.getColumnIndex("mostrar_en_visualizador")) == 0 ? false : true;
        a.idTipoAtributo = cursor.getInt(cursor.getColumnIndex("id_tipo_atributo"));
        a.idListaSeleccion = cursor.getInt(cursor.getColumnIndex("id_lista_seleccion"));
        a.idTipoCalculo = cursor.getInt(cursor.getColumnIndex("id_tipo_calculo"));
        a.idCategoriaAtributo = cursor.getInt(cursor.getColumnIndex("id_atributo_categoria"));
        a.creadoDesdeTemplate = cursor.getInt(cursor.getColumnIndex("creado_desde_template")) == 0 ? false : true;
        a.syncTime = cursor.getString(cursor.getColumnIndex("synctime"));
        // estado and estado_datos come back as stored rather than being reset, unlike the JSON
        // factories, which always set estado to ORIGINAL_PLATAFORMA.
        a.estado = cursor.getString(cursor.getColumnIndex("estado"));
        a.estado_datos = cursor.getString(cursor.getColumnIndex("estado_datos"));
        a.orden = cursor.getInt(cursor.getColumnIndex("orden"));
        a.formula = cursor.getString(cursor.getColumnIndex("formula"));
        a.idSheets = cursor.getInt(cursor.getColumnIndex("idSheets"));
        a.Id = cursor.getInt(cursor.getColumnIndex("Id"));
        a.Id_Attributes_value = cursor.getInt(cursor.getColumnIndex("Id_Attributes_value"));

        return a;
    }

    /**
     * Builds the upload payload. Its keys differ from the ones the JSON factories read, for
     * example ProductorId, CampoId, LoteId and CampaniaId in place of IdProductor and the others.
     * As a result, createFromJson would throw on this output.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject data = new JSONObject();

        data.put("Uuid", uuid);
        data.put("ProductorId", id_productor);
        data.put("CampoId", id_campo);
        data.put("LoteId", id_lote);
        data.put("CampaniaId", id_campania);
        data.put("IdCapaAmbiente", id_capa_ambiente);
        data.put("IdTipoAmbiente", id_tipo_ambiente);
        data.put("IdCultivo", id_cultivo);
        data.put("IdAtributo", id_atributo);
        data.put("IdTipoAtributo", idTipoAtributo);
        // Null date and text become empty strings so the keys are always present; JSONObject.put
        // with a null value removes the key instead.
        data.put("ValorFecha", valorFecha == null ? "" : valorFecha);
        data.put("ValorTexto", valorTexto == null ? "" : valorTexto);
        // The number is sent as is, so an unset value goes out as 0.0.
        data.put("ValorNumero", valorNumero);
        data.put("UpdatedBy", updatedBy);
        data.put("idSheets", idSheets);

        return data;
    }

    /**
     * Same keys as toJSON plus Id and Id_Attributes_value, but a zero number is sent as an empty
     * string instead of 0.0.
     */
    public JSONObject toJSONV2() throws JSONException {
        JSONObject data = new JSONObject();

        data.put("Uuid", uuid);
        data.put("ProductorId", id_productor);
        data.put("CampoId", id_campo);
        data.put("LoteId", id_lote);
        data.put("CampaniaId", id_campania);
        data.put("IdCapaAmbiente", id_capa_ambiente);
        data.put("IdTipoAmbiente", id_tipo_ambiente);
        data.put("IdCultivo", id_cultivo);
        data.put("IdAtributo", id_atributo);
        data.put("IdTipoAtributo", idTipoAtributo);
        data.put("ValorFecha", valorFecha == null ? "" : valorFecha);
        data.put("ValorTexto", valorTexto == null ? "" : valorTexto);
        // Any value equal to 0.0 goes out as an empty string: 0.0 gives "", and 2.5 gives 2.5.
        // Because -0.0 compares equal to 0.0, it also gives "".
        if (valorNumero == 0.0) {
            data.put("ValorNumero", "");
        } else {
            if (valorNumero == 0.0) {
                data.put("ValorNumero", "");
            } else {
                data.put("ValorNumero", valorNumero);
            }
        }


        data.put("UpdatedBy", updatedBy);
        data.put("idSheets", idSheets);
        // Id and Id_Attributes_value are sent even when they are 0, which is their value for
        // objects parsed by createFromJson or built directly.
        data.put("Id", Id);
        data.put("Id_Attributes_value", Id_Attributes_value);

        return data;
    }

}
