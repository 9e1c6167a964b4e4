package com.selnorio.android.puma.database;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.selnorio.android.puma.model.Atributo;

/**
 * Reads and writes the local monitoring, sheet and attribute tables. Most queries are scoped by
 * producer, campaign, field and lot ids. Every returned Cursor belongs to the caller, who must
 * close it.
 */
public class PumaDBAdapter {

    private SQLiteDatabase db;

    /**
     * Returns one monitoring definition matched on all six ids, with DISTINCT set. The cursor is
     * already on its first row. With no match, moveToFirst returns false and there is nothing to
     * read, so callers must check the count before reading.
     */
    public Cursor getMonitoreoV2(int idMonitoreo, int idProductor, int idCampania, int idCampo, int idLote, int idCategoria) throws SQLException {
        Cursor mCursor = null;
        mCursor = db.query(true, "monitoreos", new String[]{"id",
                        "Titulo",
                        "nameCultivo",
                        "formula",
                        "idProductor",
                        "idCampania",
                        "idCampo",
                        "idLote",
                        "idCategory"}, "idProductor = " + idProductor + " AND idCampania = " + idCampania + " AND idCampo = " + idCampo + " AND idLote = " + idLote+ " AND idCategory = " + idCategoria+ " AND id = " + idMonitoreo,
                null, null, null, null, null);

        // Moving to the first row here lets callers read columns straight away without calling
        // moveToFirst themselves.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * DISTINCT on the single column means each id_monitoring_data in the lot appears once, however
     * many rows share it. The cursor comes back already on its first row.
     */
    public Cursor getData(int idProductor, int idCampania, int idCampo, int idLote) throws SQLException {

        Cursor mCursor;
        mCursor = db.query(true, "datas",
                new String[]{"id_monitoring_data"}, "idProductor = " + idProductor + " AND idCampo = " + idCampo + " AND idCampania = " + idCampania + " AND idLote = " + idLote,
                null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * Same filter as getMonitoreoV2, but without DISTINCT and with the cursor left before the
     * first row. Callers must move it before reading.
     */
    public Cursor getMonitoreosItemV2(int idProductor, int idCampo, int idLote, int idCampania, int idCategory, int idMonitoreo) {
        return db.query("monitoreos", new String[]{"id",
                        "Titulo",
                        "nameCultivo",
                        "formula",
                        "idProductor",
                        "idCampania",
                        "idCampo",
                        "idLote",
                        "idCategory"}, "idProductor = " + idProductor + " AND idCampania = " + idCampania + " AND idCampo = " + idCampo+ " AND idCategory = " + idCategory + " AND id = " + idMonitoreo + " AND idLote = " + idLote,
                null, null, null, null);
    }

    /**
     * id_monitoring_data is a String, so it is bound through "?" instead of being joined into the
     * text. The int ids are joined in as plain numbers, and negative values stay valid SQL. A null
     * id is bound as the text "null".
     */
    public Cursor getDataMonitoreosDirigidosV2(int idProductor, int idCampo, int idLote, int idCampania, String id_monitoring_data) {
        return db.query("datas", new String[]{"id_monitoring_data",
                        "title",
                        "estimacion_total",
                        "rasterUuid",
                        "latitud",
                        "longitud",
                        "originpoint",
                        "FechaAlta",
                        "idMonitoreo",
                        "idProductor",
                        "idCampania",
                        "idCampo",
                        "idLote",
                        "idCategory",
                        "iduser"
                }, "idProductor = " + idProductor + " AND idCampania = " + idCampania + " AND idCampo = " + idCampo  + " AND id_monitoring_data = ? AND idLote = " + idLote,
                new String[]{String.valueOf(id_monitoring_data)}, null, null, null);
    }

    /**
     * Matches only rows whose id_monitoring_data is 0, within the given monitoring, producer,
     * field, category and lot.
     */
    public Cursor getDataMonitoreosV2(int idProductor, int idCampania, int idCampo, int idLote, int idCategory, int idMonitoreo) {
        return db.query("datas", new String[]{
                        "id_monitoring_data",
                        "title",
                        "estimacion_total",
                        "rasterUuid",
                        "latitud",
                        "longitud",
                        "originpoint",
                        "FechaAlta",
                        "idMonitoreo",
                        "idProductor",
                        "idCampania",
                        "idCampo",
                        "idLote",
                        "idCategory",
                        "iduser"
                }, "idMonitoreo = " + idMonitoreo +
                        " AND idProductor = " + idProductor + " AND idCampo = " + idCampo + " AND idCategory = "+ idCategory + " AND id_monitoring_data = 0  AND idLote = " + idLote,
                null, null, null, null);
    }

    /**
     * Filters on id_monitoring_data alone, so it matches rows of every producer, campaign, field
     * and lot that share the id.
     */
    public Cursor getDataMonitoreosV2(String id_monitoring_data) {
        return db.query("datas", new String[]{
                        "id_monitoring_data",
                        "title",
                        "estimacion_total",
                        "rasterUuid",
                        "latitud",
                        "longitud",
                        "originpoint",
                        "FechaAlta",
                        "idMonitoreo",
                        "idProductor",
                        "idCampania",
                        "idCampo",
                        "idLote",
                        "idCategory",
                        "iduser"
                }, "id_monitoring_data = ?",
                new String[]{String.valueOf(id_monitoring_data)}, null, null, null);
    }

    /**
     * Every row of the lot except the one with the given id_monitoring_data, ordered by FechaAlta
     * descending.
     */
    public Cursor getDataMonitoreosV2Creados(int idProductor, int idCampania, int idCampo, int idLote, int id_monitoring_data) {
        return db.query("datas", new String[]{
                        "id_monitoring_data",
                        "title",
                        "estimacion_total",
                        "rasterUuid",
                        "latitud",
                        "longitud",
                        "originpoint",
                        "FechaAlta",
                        "idMonitoreo",
                        "idProductor",
                        "idCampania",
                        "idCampo",
                        "idLote",
                        "idCategory",
                        "iduser"},
                "idProductor = " + idProductor + " AND idCampania = " + idCampania + " AND idCampo = " + idCampo + " AND id_monitoring_data != " + id_monitoring_data + " AND idLote = " + idLote,
                null, null, null, "FechaAlta DESC ");
    }

    /**
     * Rows waiting to be sent: only those whose estado is one of the two markers. The markers are
     * in double quotes, which SQLite reads as string literals only while no column has those
     * names.
     */
    public Cursor getDataMonitoreosV2Sincronizar() {
        return db.query("datas", new String[]{
                        "id_monitoring_data",
                        "title",
                        "estimacion_total",
                        "rasterUuid",
                        "latitud",
                        "longitud",
                        "originpoint",
                        "FechaAlta",
                        "idMonitoreo",
                        "idProductor",
                        "idCampania",
                        "idCampo",
                        "idLote",
                        "idCategory",
                        "iduser"
                }, "estado = \"NUEVO_DISPOSITIVO\" OR estado = \"UPDATE_EN_DISPOSITIVO\"",
                null, null, null, null);
    }

    /**
     * Points of one monitoring data set. The string id is bound and the other ids are joined in as
     * numbers.
     */
    public Cursor getPointsMonitoreosV2(int idProductor, int idCampo, int idLote, int idCampania, int idCategory, int idMonitoreo, String idMonitoringData) {
        return db.query("puntos", new String[]{
                        "id",
                        "description",
                        "nameCultivo",
                        "fecha",
                        "createdby",
                        "createdby_name",
                        "id_grupo_template_original",
                        "origen",
                        "formula",
                        "esNuevoMonitoreo",
                        "latitud",
                        "longitud",
                        "id_monitoring_data",
                        "idMonitoreo",
                        "idProductor",
                        "idCampania",
                        "idCampo",
                        "idLote",
                        "idCategory",
                        "titulo",
                        "synchronized"
                }, "id_monitoring_data = ?" + " AND idMonitoreo = " + idMonitoreo + " AND idProductor = " + idProductor + " AND idCampo = " + idCampo + " AND idLote = " + idLote + " AND idCategory = " + idCategory,
                new String[]{String.valueOf(idMonitoringData)}, null, null, null);
    }

    /**
     * Runs the same filter as the overload above.
     */
    public Cursor getPointsMonitoreosV2(int idProductor, int idCampo, int idLote, int idCategory, int idMonitoreo , String id_monitoring_data) {
        return db.query("puntos", new String[]{
                        "id",
                        "description",
                        "nameCultivo",
                        "fecha",
                        "createdby",
                        "createdby_name",
                        "id_grupo_template_original",
                        "origen",
                        "formula",
                        "esNuevoMonitoreo",
                        "latitud",
                        "longitud",
                        "id_monitoring_data",
                        "idMonitoreo",
                        "idProductor",
                        "idCampania",
                        "idCampo",
                        "idLote",
                        "idCategory",
                        "titulo",
                        "synchronized"
                }, "id_monitoring_data = ?" + " AND idMonitoreo = " + idMonitoreo + " AND idProductor = " + idProductor + " AND idCampo = " + idCampo + " AND idLote = " + idLote + " AND idCategory = " + idCategory,
                new String[]{String.valueOf(id_monitoring_data)}, null, null, null);
    }

    /**
     * Variables attached to point "id", within the full scope of the monitoring data set.
     */
    public Cursor getVariable(int id, String id_monitoring_data, int idMonitoreo, int idProductor, int idCampania,int idCampo, int idLote, int idCategory) {
        return db.query("variables", new String[]{
                "id",
                "name",
                "tipo",
                "allow_multiple",
                "min",
                "max",
                "unit_id",
                "unitStr",
                "min2",
                "max2",
                "unit_id2",
                "unitStr2",
                "idPunto",
                "categoria_id",
                "id_monitoring_data",
                "idMonitoreo",
                "idProductor",
                "idCampania",
                "idCampo",
                "idLote",
                "idCategory"
        }, "idPunto = " + id + " " + "AND id_monitoring_data = ?" + " AND idMonitoreo = " + idMonitoreo + " AND idProductor = " + idProductor + " AND idCampania = " + idCampania + " AND idCampo = "+idCampo+" AND idLote = "+idLote+" AND idCategory = " + idCategory,
                new String[]{String.valueOf(id_monitoring_data)}, null, null, null);
    }

    /**
     * Options of one variable at one point, ordered by group_select ascending so grouped options
     * come back together.
     */
    public Cursor getSelectV2(int idPunto, String id_monitoring_data, int idMonitoreo, int idProductor, int idCampania, int idCampo, int idLote, int idCategory, int idVariable) {
        return db.query("select_monitoreos", new String[]{
                "id",
                "valor",
                "group_select",
                "idVariable",
                "idPunto",
                "id_monitoring_data",
                "idMonitoreo",
                "idProductor",
                "idCampania",
                "idCampo",
                "idLote",
                "idCategory"
        }, "idPunto = " + idPunto + " AND id_monitoring_data = ?"+ " AND idVariable = " + idVariable + " AND idMonitoreo = " + idMonitoreo + " AND idProductor = " + idProductor+ " AND idCampania = " + idCampania+ " AND idCampo = "+idCampo+" AND idLote = "+idLote+" AND idCategory = "+idCategory,
                new String[]{String.valueOf(id_monitoring_data)}, null, null, "group_select ASC ");
    }

    /**
     * Values come back in _id order, and rows with equal _id are then ordered by
     * monitoring_data_values_parent_id.
     */
    public Cursor getValueV2(int idPunto, String id_monitoring_data, int idMonitoreo, int idProductor, int idCampania,int idCampo, int idLote, int idCategory, int idVariable) {
        return db.query("values_monitoreos", new String[]{
                "_id",
                "id",
                "variable_value_id",
                "variable_value_parent_id",
                "value",
                "monitoring_data_values_parent_id",
                "idVariable",
                "idPunto",
                "id_monitoring_data",
                "idMonitoreo",
                "idProductor",
                "idCampania",
                "idCampo",
                "idLote",
                "idCategory",
                "val_numeric_order"
        }, "idPunto = " + idPunto + " AND id_monitoring_data = ?" + " AND idVariable = " + idVariable + " AND idMonitoreo = " + idMonitoreo + " AND idProductor = " + idProductor+ " AND idCampania = " + idCampania+ " AND idCampo = "+idCampo+" AND idLote = "+idLote+" AND idCategory = "+idCategory,
                new String[]{String.valueOf(id_monitoring_data)}, null, null, "_id ASC , monitoring_data_values_parent_id ASC ");
    }

    /**
     * "id" is matched against idSelect. idPunto is written as a quoted literal while the other ids
     * are bare numbers, so how it compares depends on that column's affinity.
     */
    public Cursor getVariablesDinamicas(int id, int idPunto, String id_monitoring_data, int idMonitoreo, int idProductor, int idCampania,int idCampo, int idLote, int idCategory, int idVariable) {
        return db.query("variable_dinamica", new String[]{
                "_id",
                "id",
                "titulo",
                "tipo",
                "valor_permitido",
                "unidad",
                "opciones",
                "idSelect",
                "idVariable",
                "idPunto",
                "id_monitoring_data",
                "idMonitoreo",
                "idProductor",
                "idCampania",
                "idCampo",
                "idLote",
                "idCategory"
        }, "idSelect = " + id + " AND idPunto = '" + idPunto + "'" + " AND id_monitoring_data = ?" + " AND idMonitoreo = " + idMonitoreo + " AND idProductor = " + idProductor+ " AND idCampania = " + idCampania+ " AND idCampo = "+idCampo+" AND idLote = "+idLote+ " AND idVariable = " + idVariable + " AND idCategory = "+idCategory,
                new String[]{String.valueOf(id_monitoring_data)}, null, null, null);
    }

    /**
     * The single attribute id_atributo of one sheet in the lot.
     */
    public Cursor getAtributoTemplateSheets(int id_productor, int id_campania, int id_campo, int id_lote, int idSheets, int id_atributo) {
        return db.query("atributos_sheets", new String[]{
                "id_atributo",
                "type",
                "name",
                "custom_name",
                "orden",
                "idSheets",
                "formula",
                "attribute_dependant_id"
        }, "id_productor = " + id_productor + " AND id_campania = " + id_campania + " AND id_campo = " + id_campo + " AND idSheets = " + idSheets + " AND id_atributo = " + id_atributo+ " AND id_lote = "+ id_lote,
                null, null, null, null);
    }

    /**
     * Attributes whose attribute_dependant_id points at the given parent attribute, in the same
     * sheet and lot.
     */
    public Cursor getAtributoHijosTemplateSheets(int id_productor, int id_campania, int id_campo, int id_lote, int idSheets, int attribute_dependant_id) {
        return db.query("atributos_sheets", new String[]{
                "id_atributo",
                "type",
                "name",
                "custom_name",
                "orden",
                "idSheets",
                "formula",
                "attribute_dependant_id"
        }, "id_productor = " + id_productor + " AND id_campania = " + id_campania + " AND id_campo = " + id_campo + " AND idSheets = " + idSheets + " AND attribute_dependant_id = " + attribute_dependant_id+ " AND id_lote = "+ id_lote,
                null, null, null, null);
    }

    /**
     * Rows are sorted by id_cultivo, then by environment rank (ALTO 1, MEDIO 2, BAJO 3, UNICO 4,
     * NC 5, any other value 6), then orden, then rows shown in the viewer before hidden ones, then
     * leyenda. The two bound strings fill the placeholders in order: id_tipo_ambiente first, then
     * nombre_atributo. Because "!=" against NULL is not true in SQL, rows with a NULL
     * id_tipo_ambiente are also left out.
     */
    public Cursor getAtributosxLoteySheet(int idProductor, int idCampania, int idCampo, int id_lote, int idSheets, String nombre_atributo, String id_tipo_ambiente) {
        return db.query("atributos", new String[]{"uuid", "id_productor", "id_campania", "id_campo", "id_lote", "id_lote_campania_capa_cab", "id_tipo_ambiente", "id_atributo_campania", "id_cultivo",
                        "valor_numerico", "valor_fecha", "valor_texto", "createdby", "updatedby", "deletedby", "createddatetime", "updateddatetime", "deleteddatetime", "agregado_manualmente",
                        "nombre_atributo", "leyenda", "mostrar_en_visualizador", "id_tipo_atributo", "id_lista_seleccion", "id_tipo_calculo", "id_atributo_categoria", "creado_desde_template", "estado",
                        "synctime", "orden", "formula", "idSheets", "Id", "Id_Attributes_value", "estado_datos"}, "id_productor = " + idProductor + " AND id_campania = " + idCampania + " AND id_campo = " + idCampo + " AND id_tipo_ambiente != ?" + " AND nombre_atributo = ?" + " AND deleteddatetime IS NULL " + " AND idSheets = " + idSheets + " AND id_lote = "+ id_lote,
                new String[]{String.valueOf(id_tipo_ambiente), String.valueOf(nombre_atributo)}, null, null, "id_cultivo, " +
                        "CASE " +
                        "     WHEN id_tipo_ambiente = 'ALTO' THEN 1 " +
                        "     WHEN id_tipo_ambiente = 'MEDIO' THEN 2 " +
                        "     WHEN id_tipo_ambiente = 'BAJO' THEN 3 " +
                        "     WHEN id_tipo_ambiente = 'UNICO' THEN 4 " +
                        "     WHEN id_tipo_ambiente = 'NC' THEN 5 " +
                        "     ELSE 6 " +
                        "END , orden ASC, mostrar_en_visualizador DESC , leyenda ASC ");
    }

    /**
     * Same ordering as the overload above, matched on id_atributo_campania. Soft-deleted rows
     * (deleteddatetime set) are excluded.
     */
    public Cursor getAtributosxLoteySheet(int idProductor, int idCampania, int idCampo, int id_lote, int idSheets, int id_atributo_campania) {
        return db.query("atributos", new String[]{"uuid", "id_productor", "id_campania", "id_campo", "id_lote", "id_lote_campania_capa_cab", "id_tipo_ambiente", "id_atributo_campania", "id_cultivo",
                        "valor_numerico", "valor_fecha", "valor_texto", "createdby", "updatedby", "deletedby", "createddatetime", "updateddatetime", "deleteddatetime", "agregado_manualmente",
                        "nombre_atributo", "leyenda", "mostrar_en_visualizador", "id_tipo_atributo", "id_lista_seleccion", "id_tipo_calculo", "id_atributo_categoria", "creado_desde_template", "estado",
                        "synctime", "orden", "formula", "idSheets", "Id", "Id_Attributes_value", "estado_datos"}, "id_productor = " + idProductor + " AND id_campania = " + idCampania + " AND id_campo = " + idCampo + " AND id_atributo_campania = " + id_atributo_campania + " AND deleteddatetime IS NULL " + " AND idSheets = " + idSheets + " AND id_lote = "+ id_lote,
                null, null, null, "id_cultivo, " +
                        "CASE " +
                        "     WHEN id_tipo_ambiente = 'ALTO' THEN 1 " +
                        "     WHEN id_tipo_ambiente = 'MEDIO' THEN 2 " +
                        "     WHEN id_tipo_ambiente = 'BAJO' THEN 3 " +
                        "     WHEN id_tipo_ambiente = 'UNICO' THEN 4 " +
                        "     WHEN id_tipo_ambiente = 'NC' THEN 5 " +
                        "     ELSE 6 " +
                        "END , orden ASC, mostrar_en_visualizador DESC , leyenda ASC ");
    }

    /**
     * Every attribute of the sheet in the lot that is not soft-deleted, with the same ordering as
     * the overloads above.
     */
    public Cursor getAtributosxLoteySheet(int id_productor, int id_campania, int id_campo, int id_lote, int idSheets) {
        return db.query("atributos", new String[]{"uuid", "id_productor", "id_campania", "id_campo", "id_lote", "id_lote_campania_capa_cab", "id_tipo_ambiente", "id_atributo_campania", "id_cultivo",
                        "valor_numerico", "valor_fecha", "valor_texto", "createdby", "updatedby", "deletedby", "createddatetime", "updateddatetime", "deleteddatetime", "agregado_manualmente",
                        "nombre_atributo", "leyenda", "mostrar_en_visualizador", "id_tipo_atributo", "id_lista_seleccion", "id_tipo_calculo", "id_atributo_categoria", "creado_desde_template", "estado",
                        "synctime", "orden", "formula", "idSheets", "Id", "Id_Attributes_value", "estado_datos"}, "id_productor = " + id_productor + " AND id_campania = " + id_campania + " AND id_campo = " + id_campo + " AND deleteddatetime IS NULL " + " AND idSheets = " + idSheets + " AND id_lote = "+ id_lote,
                null, null, null, "id_cultivo, " +
                        "CASE " +
                        "     WHEN id_tipo_ambiente = 'ALTO' THEN 1 " +
                        "     WHEN id_tipo_ambiente = 'MEDIO' THEN 2 " +
                        "     WHEN id_tipo_ambiente = 'BAJO' THEN 3 " +
                        "     WHEN id_tipo_ambiente = 'UNICO' THEN 4 " +
                        "     WHEN id_tipo_ambiente = 'NC' THEN 5 " +
                        "     ELSE 6 " +
                        "END , orden ASC, mostrar_en_visualizador DESC , leyenda ASC ");
    }

    /**
     * The table uses the column names IdProductor, IdCampana, IdCampo and IdLote, and results are
     * sorted by idSheets.
     */
    public Cursor getSheetsxLote(int idProductor, int idCampania, int idCampo, int idLote) {
        return db.query("sheet", new String[]{"idSheets", "idSheets_categories", "nameCategoria", "IdProductor", "IdCampo", "IdLote", "IdCampana"}, "IdProductor = " + idProductor + " AND IdCampana = " + idCampania + " AND IdCampo = " + idCampo + " AND IdLote = " + idLote,
                null, null, null, "idSheets");
    }

    /**
     * sb must hold the text after VALUES, such as "(?,...),(?,...)", with 35 placeholders per row
     * in the column order listed. atributoList supplies one value per placeholder in that same
     * order, so two rows take 70 values. Errors are logged under this tag and not rethrown.
     */
    public void insertAtributos(StringBuilder sb, Object[] atributoList) {
        try {
            db.execSQL("INSERT INTO atributos ( uuid , id_productor , id_campania , id_campo , id_lote , id_lote_campania_capa_cab , id_tipo_ambiente , id_atributo_campania , id_cultivo , valor_numerico ,valor_fecha , valor_texto , createdby , updatedby , deletedby , createddatetime , updateddatetime , deleteddatetime , agregado_manualmente , nombre_atributo , leyenda , mostrar_en_visualizador , id_tipo_atributo , id_lista_seleccion , id_tipo_calculo , id_atributo_categoria , creado_desde_template , estado , synctime , orden , formula , idSheets, Id, Id_Attributes_value, estado_datos) VALUES " + sb.toString(), (Object[]) atributoList);
        } catch (Exception e) {
            Log.e("PumaViewerDBAdapter", e.getLocalizedMessage());
        }
    }

    /**
     * sb holds the row groups after VALUES, with 12 placeholders per row in the listed column
     * order. atributoList holds the values for all rows in that same order. Errors are logged and
     * not rethrown.
     */
    public void insertAtributosTemplateSheets(StringBuilder sb, Object[] atributoList) {
        try {
            db.execSQL("INSERT INTO atributos_sheets ( idSheets , id_productor , id_campania , id_campo , id_lote , id_atributo , type , name , custom_name , orden, formula, attribute_dependant_id ) VALUES " + sb.toString(), (Object[]) atributoList);
        } catch (Exception exception) {
            Log.e("PumaViewerDBAdapter", exception.getLocalizedMessage());
        }
    }

    /**
     * Same contract with 9 placeholders per row, so three rows take 27 values. Errors are logged
     * and not rethrown.
     */
    public void insertAtributosValueTemplateSheets(StringBuilder sb, Object[] atributoList) {
        try {
            db.execSQL("INSERT INTO atributos_values ( idSheets , id_productor , id_campania , id_campo , id_lote , id_Atributo_value , value , id_Atributo , attribute_value_dependant_id) VALUES " + sb.toString(), (Object[]) atributoList);
        } catch (Exception exception) {
            Log.e("PumaViewerDBAdapter", exception.getLocalizedMessage());
        }
    }

    /**
     * All stored values of one attribute in a sheet of the lot, with no ordering.
     */
    public Cursor buscarAtributosValueTemplateSheets(int id_productor, int id_campania, int id_campo, int id_lote, int idSheets, int atributo_id) {
        return db.query("atributos_values", new String[]{"id_Atributo_value", "value", "id_Atributo", "idSheets", "id_productor", "id_campania", "id_campo", "id_lote", "attribute_value_dependant_id"}, "id_productor = " + id_productor + " AND id_campania = " + id_campania + " AND id_campo = " + id_campo + " AND idSheets = " + idSheets + " AND id_Atributo = " + atributo_id+ " AND id_lote = "+ id_lote,
                null, null, null, null);
    }

    /**
     * Narrows the values to those whose attribute_value_dependant_id equals atributo_hijo_id.
     */
    public Cursor buscarAtributosValueTemplateSheets(int id_productor, int id_campania, int id_campo, int id_lote, int idSheets, int atributo_id, int atributo_hijo_id) {
        return db.query("atributos_values", new String[]{"id_Atributo_value", "value", "id_Atributo", "idSheets", "id_productor", "id_campania", "id_campo", "id_lote", "attribute_value_dependant_id"}, "id_productor = " + id_productor + " AND id_campania = " + id_campania + " AND id_campo = " + id_campo + " AND idSheets = " + idSheets + " AND attribute_value_dependant_id = " + atributo_hijo_id + " AND id_Atributo = " + atributo_id + " AND id_lote = "+ id_lote,
                null, null, null, null);
    }

    public long insertIntoAtributo(Atributo atributo) {
        try {
            // The array order must match the 31 columns in the INSERT below, one value per "?".
            // Boolean getters are bound as 1 or 0.
            java.lang.Object[] objArray = new java.lang.Object[]{atributo.getUuid(), atributo.getId_productor(), atributo.getId_campania(), atributo.getId_campo(), atributo.getId_lote(), atributo.getId_capa_ambiente(), atributo.getId_tipo_ambiente(), atributo.getId_atributo(), atributo.getId_cultivo(), atributo.getValorNumero(), atributo.getValorFecha(), atributo.getValorTexto(), atributo.getCreatedBy(), atributo.getUpdatedBy(), atributo.getDeletedBy(), atributo.getCreatedDateTime(), atributo.getUpdatedDateTime(), atributo.getDeletedDateTime(), atributo.isAgregadoManualmente(), atributo.getNombreAtributo(), atributo.getLeyenda(), atributo.isMostrarVisualizador(), atributo.getIdTipoAtributo(), atributo.getIdListaSeleccion(), atributo.getIdTipoCalculo(), atributo.getIdCategoriaAtributo(), atributo.isCreadoDesdeTemplate(), atributo.getEstado(), atributo.getSyncTime(), atributo.getOrden(), atributo.getFormula()};
            // idSheets, Id, Id_Attributes_value and estado_datos are not in this column list, so
            // new rows get those columns' defaults. Errors are logged and not rethrown.
            db.execSQL("INSERT INTO atributos ( uuid , id_productor , id_campania , id_campo , id_lote , id_lote_campania_capa_cab , id_tipo_ambiente , id_atributo_campania , id_cultivo , valor_numerico ,valor_fecha , valor_texto , createdby , updatedby , deletedby , createddatetime , updateddatetime , deleteddatetime , agregado_manualmente , nombre_atributo , leyenda , mostrar_en_visualizador , id_tipo_atributo , id_lista_seleccion , id_tipo_calculo , id_atributo_categoria , creado_desde_template , estado , synctime , orden , formula ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ", objArray);
        } catch (Exception e) {
            Log.e("PumaViewerDBAdapter", e.getLocalizedMessage());
        }
        return 1;
    }

}
