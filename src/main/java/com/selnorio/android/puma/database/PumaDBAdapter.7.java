package com.selnorio.android.puma.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnorio.android.puma.model.Ambiente;
import com.selnorio.android.puma.model.Atributo;
import com.selnorio.android.puma.model.DataMonitoreo;
import com.selnorio.android.puma.model.Sheets;
import com.selnorio.android.puma.model.TemplateSheets;

/**
 * Data access for the local SQLite store. Rows are found by composite keys of productor, campania,
 * campo, lote and, for attributes, layer, ambiente type, attribute, sheet and cultivo, not by a
 * single id.
 */
public class PumaDBAdapter {

    /**
     * Every method calls this handle directly, so it must be open before any call.
     */
    private SQLiteDatabase db;
    /**
     * Inserts one attribute row with every column taken from the object, plus estado_datos
     * "guardar". It returns the new row id, or -1 if SQLite rejects the insert.
     */
    public long insertAtributo(Atributo atriExt) {
        ContentValues values = new ContentValues();
        values.put("uuid", atriExt.getUuid());
        values.put("id_productor", atriExt.getId_productor());
        values.put("id_campania", atriExt.getId_campania());
        values.put("id_campo", atriExt.getId_campo());
        values.put("id_lote", atriExt.getId_lote());
        // The layer id goes into id_lote_campania_capa_cab. Every WHERE clause below reads it back
        // through the same getter, so the two must stay paired.
        values.put("id_lote_campania_capa_cab", atriExt.getId_capa_ambiente());
        values.put("id_tipo_ambiente", atriExt.getId_tipo_ambiente());
        // The attribute id is stored as id_atributo_campania, and the update and clear methods
        // match on this column.
        values.put("id_atributo_campania", atriExt.getId_atributo());
        values.put("id_cultivo", atriExt.getId_cultivo());
        values.put("valor_numerico", atriExt.getValorNumero());
        values.put("valor_fecha", atriExt.getValorFecha());
        values.put("valor_texto", atriExt.getValorTexto());
        values.put("createdby", atriExt.getCreatedBy());
        values.put("updatedby", atriExt.getUpdatedBy());
        values.put("deletedby", atriExt.getDeletedBy());
        values.put("createddatetime", atriExt.getCreatedDateTime());
        values.put("updateddatetime", atriExt.getUpdatedDateTime());
        values.put("deleteddatetime", atriExt.getDeletedDateTime());
        values.put("agregado_manualmente", atriExt.isAgregadoManualmente());
        values.put("nombre_atributo", atriExt.getNombreAtributo());
        values.put("leyenda", atriExt.getLeyenda());
        values.put("mostrar_en_visualizador", atriExt.isMostrarVisualizador());
        values.put("id_tipo_atributo", atriExt.getIdTipoAtributo());
        values.put("id_lista_seleccion", atriExt.getIdListaSeleccion());
        values.put("id_tipo_calculo", atriExt.getIdTipoCalculo());
        values.put("id_atributo_categoria", atriExt.getIdCategoriaAtributo());
        values.put("creado_desde_template", atriExt.isCreadoDesdeTemplate());
        values.put("estado", atriExt.getEstado());
        values.put("synctime", atriExt.getSyncTime());
        values.put("orden", atriExt.getOrden());
        values.put("formula", atriExt.getFormula());
        values.put("idSheets", atriExt.getIdSheets());
        values.put("Id_Attributes_value", atriExt.getId_Attributes_value());
        values.put("estado_datos","guardar");
        return this.db.insert("atributos", null, values);
    }

    /**
     * Updates values and metadata but leaves uuid, the key columns, estado and estado_datos
     * unchanged. idSheets is not part of the match, so every sheet's copy of the attribute with
     * this key is overwritten. It returns true when at least one row changed.
     */
    public boolean updateAtributo(Atributo atriExt) {
        ContentValues values = new ContentValues();
        values.put("valor_numerico", atriExt.getValorNumero());
        values.put("valor_fecha", atriExt.getValorFecha());
        values.put("valor_texto", atriExt.getValorTexto());
        values.put("createdby", atriExt.getCreatedBy());
        values.put("updatedby", atriExt.getUpdatedBy());
        values.put("deletedby", atriExt.getDeletedBy());
        values.put("createddatetime", atriExt.getCreatedDateTime());
        values.put("updateddatetime", atriExt.getUpdatedDateTime());
        values.put("deleteddatetime", atriExt.getDeletedDateTime());
        values.put("agregado_manualmente", atriExt.isAgregadoManualmente());
        values.put("nombre_atributo", atriExt.getNombreAtributo());
        values.put("leyenda", atriExt.getLeyenda());
        values.put("mostrar_en_visualizador", atriExt.isMostrarVisualizador());
        values.put("id_tipo_atributo", atriExt.getIdTipoAtributo());
        values.put("id_lista_seleccion", atriExt.getIdListaSeleccion());
        values.put("id_tipo_calculo", atriExt.getIdTipoCalculo());
        values.put("id_atributo_categoria", atriExt.getIdCategoriaAtributo());
        values.put("creado_desde_template", atriExt.isCreadoDesdeTemplate());
        values.put("synctime", atriExt.getSyncTime());
        values.put("orden", atriExt.getOrden());
        values.put("formula", atriExt.getFormula());
        values.put("Id_Attributes_value", atriExt.getId_Attributes_value());
        // The ambiente type is passed as a bound argument. The other key parts are inlined from
        // the object's values.
        return this.db.update("atributos", values, "id_productor = " + atriExt.getId_productor() +
                " AND id_campania = " + atriExt.getId_campania() +
                " AND id_campo = " + atriExt.getId_campo() +
                " AND id_lote = " + atriExt.getId_lote() +
                " AND id_lote_campania_capa_cab = " + atriExt.getId_capa_ambiente() +
                " AND id_tipo_ambiente = ?" +
                " AND id_atributo_campania = " + atriExt.getId_atributo() +
                " AND id_cultivo = " + atriExt.getId_cultivo(),
                new String[]{String.valueOf(atriExt.getId_tipo_ambiente())})>0;
    }
    /**
     * Clears the attribute named by id_atributo, using the other key parts from atriExt. It does
     * the same as limpiarAtributoV2(atriExt, idAtributo) except that estado is left unchanged.
     */
    public boolean updateAtributoHijoV2(Atributo atriExt, int id_atributo) {
        ContentValues values = new ContentValues();
        values.putNull("valor_texto");
        values.putNull("valor_fecha");
        values.putNull("valor_numerico");
        values.put("Id_Attributes_value", 0);
        values.put("estado_datos","limpiar");

        return this.db.update("atributos", values, "id_productor = " + atriExt.getId_productor() +
                " AND id_campania = " + atriExt.getId_campania() +
                " AND id_campo = " + atriExt.getId_campo() +
                " AND id_lote = " + atriExt.getId_lote() +
                " AND id_lote_campania_capa_cab = " + atriExt.getId_capa_ambiente() +
                " AND id_tipo_ambiente = ?" +
                " AND id_atributo_campania = " + id_atributo +
                " AND idSheets = " + atriExt.getIdSheets()+
                " AND id_cultivo = " + atriExt.getId_cultivo(),
                new String[]{String.valueOf(atriExt.getId_tipo_ambiente())})>0;
    }

    /**
     * Like updateAtributo, but the match includes idSheets, so only this sheet's row changes. It
     * also marks the row estado_datos "guardar". estado stays as it was.
     */
    public boolean updateAtributoV2(Atributo atriExt) {
        ContentValues values = new ContentValues();
        values.put("valor_numerico", atriExt.getValorNumero());
        values.put("valor_fecha", atriExt.getValorFecha());
        values.put("valor_texto", atriExt.getValorTexto());
        values.put("createdby", atriExt.getCreatedBy());
        values.put("updatedby", atriExt.getUpdatedBy());
        values.put("deletedby", atriExt.getDeletedBy());
        values.put("createddatetime", atriExt.getCreatedDateTime());
        values.put("updateddatetime", atriExt.getUpdatedDateTime());
        values.put("deleteddatetime", atriExt.getDeletedDateTime());
        values.put("agregado_manualmente", atriExt.isAgregadoManualmente());
        values.put("nombre_atributo", atriExt.getNombreAtributo());
        values.put("leyenda", atriExt.getLeyenda());
        values.put("mostrar_en_visualizador", atriExt.isMostrarVisualizador());
        values.put("id_tipo_atributo", atriExt.getIdTipoAtributo());
        values.put("id_lista_seleccion", atriExt.getIdListaSeleccion());
        values.put("id_tipo_calculo", atriExt.getIdTipoCalculo());
        values.put("id_atributo_categoria", atriExt.getIdCategoriaAtributo());
        values.put("creado_desde_template", atriExt.isCreadoDesdeTemplate());
        values.put("synctime", atriExt.getSyncTime());
        values.put("orden", atriExt.getOrden());
        values.put("formula", atriExt.getFormula());
        values.put("Id_Attributes_value", atriExt.getId_Attributes_value());
        values.put("estado_datos","guardar");

        return this.db.update("atributos", values, "id_productor = " + atriExt.getId_productor() +
                " AND id_campania = " + atriExt.getId_campania() +
                " AND id_campo = " + atriExt.getId_campo() +
                " AND id_lote = " + atriExt.getId_lote() +
                " AND id_lote_campania_capa_cab = " + atriExt.getId_capa_ambiente() +
                " AND id_tipo_ambiente = ?" +
                " AND id_atributo_campania = " + atriExt.getId_atributo() +
                " AND idSheets = " + atriExt.getIdSheets()+
                " AND id_cultivo = " + atriExt.getId_cultivo(),
                new String[]{String.valueOf(atriExt.getId_tipo_ambiente())})>0;
    }

    /**
     * Clears the three value columns of this sheet's attribute and marks it "limpiar". estado is
     * not touched, so the clear alone does not queue the row for upload.
     */
    public boolean limpiarAtributoV2(Atributo atriExt) {
        ContentValues values = new ContentValues();

        values.putNull("valor_texto");
        values.putNull("valor_fecha");
        values.putNull("valor_numerico");
        // The link to a selected value is reset to 0, not NULL.
        values.put("Id_Attributes_value", 0);
        values.put("estado_datos","limpiar");

        return this.db.update("atributos", values, "id_productor = " + atriExt.getId_productor() +
                " AND id_campania = " + atriExt.getId_campania() +
                " AND id_campo = " + atriExt.getId_campo() +
                " AND id_lote = " + atriExt.getId_lote() +
                " AND id_lote_campania_capa_cab = " + atriExt.getId_capa_ambiente() +
                " AND id_tipo_ambiente = ?" +
                " AND id_atributo_campania = " + atriExt.getId_atributo() +
                " AND idSheets = " + atriExt.getIdSheets() +
                " AND id_cultivo = " + atriExt.getId_cultivo(),
                new String[]{String.valueOf(atriExt.getId_tipo_ambiente())})>0;
    }

    /**
     * Same clear as the single-argument overload, but for the attribute id given as a parameter
     * instead of the object's own. This lets a related attribute in the same sheet and cell be
     * cleared.
     */
    public boolean limpiarAtributoV2(Atributo atriExt, int idAtributo) {
        ContentValues values = new ContentValues();

        values.putNull("valor_texto");
        values.putNull("valor_fecha");
        values.putNull("valor_numerico");
        values.put("Id_Attributes_value", 0);
        values.put("estado_datos","limpiar");
        // Setting this state makes the cleared row match the pending filter in the
        // getAllAtributesForSync methods.
        values.put("estado", "UPDATE_EN_DISPOSITIVO");

        return this.db.update("atributos", values, "id_productor = " + atriExt.getId_productor() +
                " AND id_campania = " + atriExt.getId_campania() +
                " AND id_campo = " + atriExt.getId_campo() +
                " AND id_lote = " + atriExt.getId_lote() +
                " AND id_lote_campania_capa_cab = " + atriExt.getId_capa_ambiente() +
                " AND id_tipo_ambiente = ?" +
                " AND id_atributo_campania = " + idAtributo +
                " AND idSheets = " + atriExt.getIdSheets() +
                " AND id_cultivo = " + atriExt.getId_cultivo(),
                new String[]{String.valueOf(atriExt.getId_tipo_ambiente())})>0;
    }
    /**
     * The sheet table uses its own column names: IdCampo, IdLote, IdProductor, IdCampana.
     */
    public long insertSheet(Sheets sheets) {
        ContentValues values = new ContentValues();
        values.put("IdCampo", sheets.getId_campo());
        values.put("IdLote", sheets.getId_lote());
        values.put("IdProductor", sheets.getId_productor());
        values.put("idSheets", sheets.getIdSheets());
        values.put("idSheets_categories", sheets.getIdSheets_categories());
        values.put("nameCategoria", sheets.getNameCategoria());
        values.put("IdCampana", sheets.getId_campania());
        return this.db.insert("sheet", null, values);
    }
    /**
     * template_sheets uses snake_case for the location ids but idSheetCategories without an
     * underscore. Keep the names in line with the table they target.
     */
    public long insertTemplateSheets(TemplateSheets templateSheets) {
        ContentValues values = new ContentValues();
        values.put("id_campo", templateSheets.getId_campo());
        values.put("id_lote", templateSheets.getId_lote());
        values.put("id_productor", templateSheets.getId_productor());
        values.put("id_campania", templateSheets.getId_campania());
        values.put("idSheetCategories", templateSheets.getIdSheetCategories());
        values.put("nameCategoria", templateSheets.getNameCategoria());
        values.put("idSheets", templateSheets.getIdSheets());
        return this.db.insert("template_sheets", null, values);
    }
    /**
     * Stores one ambiente type for a productor, campania, campo and lote.
     */
    public long insertAmbiente(Ambiente ambiente) {
        ContentValues values = new ContentValues();
        values.put("IdTipoAmbiente", ambiente.getId_tipo_ambiente());
        values.put("idProductor", ambiente.getId_productor());
        values.put("idCampania", ambiente.getId_campania());
        values.put("idCampo", ambiente.getId_campo());
        values.put("idLote", ambiente.getId_lote());
        return this.db.insert("ambientes", null, values);
    }

    /**
     * Rows waiting to be uploaded: estado UPDATE_EN_DISPOSITIVO, not soft-deleted, and with
     * idSheets '0', meaning not tied to any sheet. The caller owns the cursor and must close it.
     * Column order matters to anyone reading by index.
     */
    public Cursor getAllAtributesForSync() {

        return this.db.query("atributos",
                new String[]{"uuid", "id_productor", "id_campania", "id_campo", "id_lote", "id_lote_campania_capa_cab",
                "id_tipo_ambiente", "id_atributo_campania", "id_cultivo", "valor_numerico", "valor_fecha",
                "valor_texto", "createdby", "updatedby", "deletedby", "createddatetime", "updateddatetime",
                "deleteddatetime", "agregado_manualmente", "nombre_atributo", "leyenda", "mostrar_en_visualizador",
                "id_tipo_atributo", "id_lista_seleccion", "id_tipo_calculo", "id_atributo_categoria",
                "creado_desde_template", "estado", "synctime", "orden", "formula", "idSheets", "Id",
                "Id_Attributes_value", "estado_datos"},
                "estado = 'UPDATE_EN_DISPOSITIVO'"+"AND deleteddatetime IS NULL AND idSheets = '0' ",null,null,null,null);
    }

    /**
     * Returns every sheet with no filter. The caller closes the cursor.
     */
    public Cursor getAllSheets() {
        return this.db.query("sheet",new String[]{"idSheets","idSheets_categories","nameCategoria","IdProductor","IdCampo","IdLote","IdCampana"},null,null,null,null,null);
    }

    /**
     * Same columns and pending filter as getAllAtributesForSync, but narrowed to one sheet and one
     * productor, campania, campo and lote. The ids are compared as quoted literals.
     */
    public Cursor getAllAtributesForSyncV2(int id_productor,int id_campania,int id_campo,int id_lote,int idSheets) {

        return this.db.query("atributos",
                new String[]{"uuid", "id_productor", "id_campania", "id_campo", "id_lote", "id_lote_campania_capa_cab",
                "id_tipo_ambiente", "id_atributo_campania", "id_cultivo", "valor_numerico", "valor_fecha",
                "valor_texto", "createdby", "updatedby", "deletedby", "createddatetime", "updateddatetime",
                "deleteddatetime", "agregado_manualmente", "nombre_atributo", "leyenda", "mostrar_en_visualizador",
                "id_tipo_atributo", "id_lista_seleccion", "id_tipo_calculo", "id_atributo_categoria",
                "creado_desde_template", "estado", "synctime", "orden", "formula", "idSheets", "Id",
                "Id_Attributes_value", "estado_datos"},
                "estado = 'UPDATE_EN_DISPOSITIVO'"+"AND deleteddatetime IS NULL AND idSheets = '" + idSheets + "' AND id_productor = '"+ id_productor + "' AND id_campania = '"+ id_campania +"' AND id_campo = '"+ id_campo+ "' AND id_lote = '"+ id_lote + "' ",null,null,null,null);
    }

    /**
     * Sets the sync state of the one row whose uuid matches. It returns false when no row has that
     * uuid.
     */
    public boolean updateAtributoState(String uuid, String estado) {
        ContentValues values = new ContentValues();
        values.put("estado", estado);
        return this.db.update("atributos", values, "uuid = ?", new String[]{String.valueOf(uuid)}) > 0;
    }
    /**
     * Sets the sync state by the full composite key including idSheets, for rows whose uuid the
     * caller does not hold.
     */
    public boolean updateAtributoStateV2(Atributo attributes,String estado) {
        ContentValues values = new ContentValues();
        values.put("estado", estado);
        return this.db.update("atributos", values,
                "id_productor = " + attributes.getId_productor() +
                        " AND id_campania = " + attributes.getId_campania() +
                        " AND id_campo = " + attributes.getId_campo() +
                        " AND id_lote = " + attributes.getId_lote() +
                        " AND id_lote_campania_capa_cab = " + attributes.getId_capa_ambiente() +
                        " AND id_tipo_ambiente = ?" +
                        " AND id_atributo_campania = " + attributes.getId_atributo() +
                        " AND idSheets = " + attributes.getIdSheets()+
                        " AND id_cultivo = " + attributes.getId_cultivo(),
                new String[]{String.valueOf(attributes.getId_tipo_ambiente())}) > 0;

    }

    /**
     * Removes every attribute of the lote in the campaign, across all sheets, layers, ambiente
     * types and cultivos.
     */
    public boolean deleteCampaignAtributes(int id_productor, int id_campo, int id_lote, int id_campania) {

        return this.db.delete("atributos", "id_productor=" + id_productor + " AND id_campania="+id_campania + " AND id_lote="+id_lote +" AND id_campo=" + id_campo , null) > 0;
    }
    /**
     * The ambientes table uses camel-case column names (idProductor, idCampania and so on), unlike
     * atributos.
     */
    public boolean deleteCampaignAmbiente(int id_productor, int id_campo, int id_lote, int id_campania) {

        return this.db.delete("ambientes","idProductor"+ "=" + id_productor + " AND " + "idCampania"+"="+id_campania + " AND " + "idLote" +"="+id_lote +" AND "+"idCampo" + "=" + id_campo ,null) > 0;
    }
    /**
     * Removes everything tied to a productor, campo and lote from seven monitoring tables, for
     * every campaign. The deletes run one by one with no transaction, so an exception part way
     * leaves the earlier tables already cleared. It returns true even when nothing matched.
     */
    public boolean deleteTemplateCatDeMonitoreo(int idProductor, int idCampo, int idLote){
        db.delete("template_cat_monitoreo",//table
                "idProductor=" + idProductor + " AND " +
                        "idCampo=" + idCampo + " AND " +
                        "idLote=" + idLote, null);

        db.delete("monitoreos",//table
                "idProductor=" + idProductor + " AND " +
                "idCampo=" + idCampo + " AND " +
                "idLote=" + idLote, null);

        db.delete("datas",//table
                "idProductor=" + idProductor + " AND " +
                "idCampo=" + idCampo + " AND " +
                "idLote=" + idLote, null);


        db.delete("puntos",//table
                "idProductor=" + idProductor + " AND " +
                "idCampo=" + idCampo + " AND " +
                "idLote=" + idLote, null);

        db.delete("variables",//table
                "idProductor=" + idProductor + " AND " +
                "idCampo=" + idCampo + " AND " +
                "idLote=" + idLote, null);


        db.delete("select_monitoreos",//table
                "idProductor=" + idProductor + " AND " +
                "idCampo=" + idCampo + " AND " +
                "idLote=" + idLote, null);


        db.delete("variable_dinamica",//table
                "idProductor=" + idProductor + " AND " +
                "idCampo=" + idCampo + " AND " +
                "idLote=" + idLote, null);

        return true;
    }
    /**
     * Removes one template and its children. The monitoreos row is matched on its own id, and the
     * child tables on idMonitoreo. template_cat_monitoreo is not touched here.
     */
    public boolean deleteTemplateDeMonitoreo(int id_productor, int id_monitoreo){
        // templates are stored with campo and lote set to 0
        int id_campo=0;
        int id_lote=0;

        db.delete("monitoreos",//table
                "idProductor=" + id_productor + " AND " +
                "idCampo=" + id_campo + " AND " +
                "idLote=" + id_lote + " AND " +
                "id=" + id_monitoreo, null);

        db.delete("datas",//table
                "idProductor=" + id_productor + " AND " +
                        "idCampo=" + id_campo + " AND " +
                        "idLote=" + id_lote + " AND " +
                        "idMonitoreo=" + id_monitoreo, null);


        db.delete("puntos",//table
                "idProductor=" + id_productor + " AND " +
                        "idCampo=" + id_campo + " AND " +
                        "idLote=" + id_lote + " AND " +
                        "idMonitoreo=" + id_monitoreo, null);

        db.delete("variables",//table
                "idProductor=" + id_productor + " AND " +
                        "idCampo=" + id_campo + " AND " +
                        "idLote=" + id_lote + " AND " +
                        "idMonitoreo=" + id_monitoreo, null);


        db.delete("select_monitoreos",//table
                "idProductor=" + id_productor + " AND " +
                        "idCampo=" + id_campo + " AND " +
                        "idLote=" + id_lote + " AND " +
                        "idMonitoreo=" + id_monitoreo, null);

        db.delete("variable_dinamica",//table
                "idProductor=" + id_productor + " AND " +
                        "idCampo=" + id_campo + " AND " +
                        "idLote=" + id_lote + " AND " +
                        "idMonitoreo=" + id_monitoreo, null);


        return true;
    }
    /**
     * Removes one monitoring data entry (id_monitoring_data) from the five child tables. Unlike
     * the methods above, it also removes from values_monitoreos and filters by campaign. The
     * monitoreos row itself stays. It always returns true.
     */
    public boolean deleteDataMonitores( DataMonitoreo dataMonitoreo,String tema){
        int id_campo = dataMonitoreo.getIdCampo();
        int id_lote = dataMonitoreo.getIdLote();
        // Only the exact, case-sensitive text "tema" switches to template rows, which are stored
        // with campo and lote 0. Any other value uses the entry's own campo and lote. A null tema
        // throws here.
        if (tema.toString().equals("tema")) {
            id_campo = 0;
            id_lote = 0;
        }

        db.delete("datas",//table
                "idProductor=" + dataMonitoreo.getIdProductor() + " AND " +
                        "idCampo=" + id_campo + " AND " +
                        "idLote=" + id_lote + " AND " +
                        "idMonitoreo=" + dataMonitoreo.getIdMonitoreo() + " AND " +
                        "idCampania=" + dataMonitoreo.getIdCampania() + " AND " +
                        "id_monitoring_data=" + dataMonitoreo.getIdMonitoring_data(), null);

        db.delete("puntos",//table
                "idProductor=" + dataMonitoreo.getIdProductor() + " AND " +
                        "idCampo=" + id_campo + " AND " +
                        "idLote=" + id_lote + " AND " +
                        "id_monitoring_data=" + dataMonitoreo.getIdMonitoring_data() + " AND " +
                        "idCampania=" + dataMonitoreo.getIdCampania() + " AND " +
                        "idMonitoreo=" + dataMonitoreo.getIdMonitoreo(), null);

        db.delete("variables",
                "idProductor=" + dataMonitoreo.getIdProductor() + " AND " +
                        "idCampo=" + id_campo + " AND " +
                        "idLote=" + id_lote + " AND " +
                        "id_monitoring_data=" + dataMonitoreo.getIdMonitoring_data() + " AND " +
                        "idCampania=" + dataMonitoreo.getIdCampania() + " AND " +
                        "idMonitoreo=" + dataMonitoreo.getIdMonitoreo(), null);

        db.delete("select_monitoreos",
                "idProductor=" + dataMonitoreo.getIdProductor() + " AND " +
                        "idCampo=" + id_campo + " AND " +
                        "idLote=" + id_lote + " AND " +
                        "id_monitoring_data=" + dataMonitoreo.getIdMonitoring_data() + " AND " +
                        "idCampania=" + dataMonitoreo.getIdCampania() + " AND " +
                        "idMonitoreo=" + dataMonitoreo.getIdMonitoreo(), null);

        db.delete("values_monitoreos",
                "idProductor=" + dataMonitoreo.getIdProductor() + " AND " +
                        "idCampo=" + id_campo + " AND " +
                        "idLote=" + id_lote + " AND " +
                        "id_monitoring_data=" + dataMonitoreo.getIdMonitoring_data() + " AND " +
                        "idCampania=" + dataMonitoreo.getIdCampania() + " AND " +
                        "idMonitoreo=" + dataMonitoreo.getIdMonitoreo(), null);

        return true;

    }

    /**
     * Points for one campaign that were not deleted on the device. The projection includes
     * is_estimacion_rinde and id_grupo_template, which getAllPomsNotDeleted leaves out.
     */
    public Cursor getAllPomsNotDeletedxCamp(int contexto, int id_productor, int id_campo, int id_lote, int id_campania) {
        return this.db.query(
                "pom",
                new String[]{"uuid", "id_user", "id_productor", "id_campo", "id_lote", "id_campania", "titulo",
                        "descripcion", "fec_alta", "_latitud", "ind_tipo", "_longitud", "estado", "titulo_agrupacion",
                        "lat_modificacion", "long_modificacion", "origen_punto", "is_estimacion_rinde", "estimacion_valor",
                        "estimacion_formula", "id_grupo_template"},
                "id_productor="+id_productor+" AND "+
                        "id_campo=" + id_campo + " AND id_lote=" + id_lote + " AND pom.estado not in ('ELIMINADO_DISPOSITIVO') AND " +
                        "id_campania = " + id_campania,
                null,
                null,
                null,
                null
        );
    }

    /**
     * The same filter as the per-campaign query but across all campaigns. Its projection is
     * shorter, so code reading this cursor by column index cannot share logic with the
     * per-campaign version.
     */
    public Cursor getAllPomsNotDeleted(int contexto, int id_productor, int id_campo, int id_lote) {
        return this.db.query(
                "pom",
                new String[]{"uuid", "id_user", "id_productor", "id_campo", "id_lote", "id_campania", "titulo",
                        "descripcion", "fec_alta", "_latitud", "ind_tipo", "_longitud", "estado", "titulo_agrupacion",
                        "lat_modificacion", "long_modificacion", "origen_punto", "estimacion_valor", "estimacion_formula"},
                "id_productor="+id_productor+" AND "+
                "id_campo=" + id_campo + " AND id_lote=" + id_lote + " AND pom.estado not in ('ELIMINADO_DISPOSITIVO')" ,
                null,
                null,
                null,
                null
        );
    }

}
