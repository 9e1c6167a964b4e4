package com.selnorio.android.puma.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.selnorio.android.utils.Encrypt;

/**
 * Holds the column names used across the app's SQLite tables and wraps a single writable
 * connection. Call open() before any query and close() when done. Each instance owns its own
 * connection and helper.
 */
public class PumaDBAdapter {
	
	// ID por defecto de las tablas
	public static final String DATA_ID_DEFAULT = "_id";
	public static final String DATA_LATITUD = "latitud";
	public static final String DATA_LONGITUD = "longitud";
	public static final String DATA_ORIGINPOINT = "originpoint";
	public static final String DATA_RASTER = "rasterUuid";
	public static final String DATA_TITLE = "title";

	//Tipos de gráficos
	public static final String TCTIPO = "tipo";

	// ID  de la tabla Puntos
	public static final String PUNTOS_ID_DEFAULT = "_id";
	/**
	 * "id" is a separate column from "_id" in this table. The two are not interchangeable.
	 */
	public static final String PUNTOS_ID = "id";
	public static final String PUNTOS_IDDATA = "id_monitoring_data";
	public static final String PUNTOS_IDMONITOREO = "idMonitoreo";
	public static final String PUNTOS_LATITUD = "latitud";
	public static final String PUNTOS_LONGITUD = "longitud";
	public static final String PUNTOS_TITULO = "titulo";
	public static final String PUNTOS_IDPRODUCTOR = "idProductor";
	public static final String PUNTOS_IDCAMPO = "idCampo";
	public static final String PUNTOS_IDLOTE = "idLote";
	public static final String PUNTOS_IDCAMPANIA = "idCampania";
	public static final String PUNTOS_FECHA = "fecha";
	public static final String PUNTOS_DESCRIPTION = "description";
	public static final String PUNTOS_ORIGEN = "origen";
	public static final String PUNTOS_CREATEBY = "createdby";
	public static final String PUNTOS_CREATEBY_NAME = "createdby_name";
	public static final String PUNTOS_SYNCHRONIZED = "synchronized";
	public static final String PUNTOS_FORMULA = "formula";
	public static final String PUNTOS_NAMECULTIVO = "nameCultivo";
	public static final String PUNTOS_IDCATEGORIA = "idCategory";
    public static final String PUNTOS_ES_NUEVO= "esNuevoMonitoreo";
    public static final String PUNTOS_ID_GRUPO_TEMPLATE_ORIGINAL= "id_grupo_template_original";

	// ID  de la tabla Variables
	public static final String VARIABLES_ID_DEFAULT = "_id";
	public static final String VARIABLES_ID = "id";
	public static final String VARIABLES_IDDATA = "id_monitoring_data";
    public static final String VARIABLES_IDMONITOREO = "idMonitoreo";
	public static final String VARIABLES_IDPUNTO = "idPunto";
	public static final String VARIABLES_IDCATEGORIA = "idCategory";
	public static final String VARIABLES_IDPRODUCTOR = "idProductor";
	public static final String VARIABLES_IDCAMPO = "idCampo";
	public static final String VARIABLES_IDLOTE = "idLote";
	public static final String VARIABLES_IDCAMPANIA = "idCampania";
	public static final String VARIABLES_UNIT_STR = "unitStr";
	public static final String VARIABLES_UNIT_STR2 = "unitStr2";
	public static final String VARIABLES_UNIT_ID = "unit_id";
	public static final String VARIABLES_UNIT_ID2 = "unit_id2";
	public static final String VARIABLES_TIPO = "tipo";
	public static final String VARIABLES_MIN = "min";
	public static final String VARIABLES_MAX = "max";
	public static final String VARIABLES_MIN2 = "min2";
	public static final String VARIABLES_MAX2 = "max2";
    public static final String VARIABLES_NAME = "name";
	public static final String VARIABLES_CATEGORIAID = "categoria_id";
	public static final String VARIABLES_ALLOW_MULTIPLE = "allow_multiple";
	
	// ID  de la tabla Values
	public static final String VALUES_ID_DEFAULT = "_id";
	public static final String VALUES_ID = "id";
	public static final String VALUES_IDDATA = "id_monitoring_data";
    public static final String VALUES_IDMONITOREO = "idMonitoreo";
	public static final String VALUES_IDPUNTO = "idPunto";
	public static final String VALUES_IDCATEGORIA = "idCategory";
	public static final String VALUES_IDVARIABLE = "idVariable";
	public static final String VALUES_IDPRODUCTOR = "idProductor";
	public static final String VALUES_IDCAMPO = "idCampo";
	public static final String VALUES_IDLOTE = "idLote";
	public static final String VALUES_IDCAMPANIA = "idCampania";
	public static final String VALUES_MONITORINGID = "monitoring_data_values_parent_id";
	public static final String VALUES_VARIABLEVALUEID = "variable_value_id";
	public static final String VALUES_VARIABLEVALUEPARENTID = "variable_value_parent_id";
	public static final String VALUES_VALUE = "value";
	public static final String VALUES_NUMERIC_ORDER = "val_numeric_order";
	
	// ID  de la tabla SelectOption
	public static final String SELECT_ID_DEFAULT = "_id";
	public static final String SELECT_ID = "id";
	public static final String SELECT_IDDATA = "id_monitoring_data";
    public static final String SELECT_IDMONITOREO = "idMonitoreo";
	public static final String SELECT_IDPUNTO = "idPunto";
	public static final String SELECT_IDVARIABLE = "idVariable";
	public static final String SELECT_IDCATEGORIA = "idCategory";
	public static final String SELECT_IDPRODUCTOR = "idProductor";
	public static final String SELECT_IDCAMPO = "idCampo";
	public static final String SELECT_IDLOTE = "idLote";
	public static final String SELECT_IDCAMPANIA = "idCampania";
	public static final String SELECT_VALOR = "valor";
	public static final String SELECT_GROUP = "group_select";

	// campos de las variables dinamicas
	public static final String VARIABLE_DINAMICA_ID_DEFAULT = "_id";
	public static final String VARIABLE_DINAMICA_ID = "id";
	public static final String VARIABLE_DINAMICA_IDVARIABLE = "idVariable";
	public static final String VARIABLE_DINAMICA_IDSELECT = "idSelect";
	public static final String VARIABLE_DINAMICA_OPCIONES = "opciones";
	public static final String VARIABLE_DINAMICA_TITULO = "titulo";
	public static final String VARIABLE_DINAMICA_TIPO = "tipo";
	public static final String VARIABLE_DINAMICA_VALORPERMITIDO = "valor_permitido";
	public static final String VARIABLE_DINAMICA_UNIDAD = "unidad";
	public static final String VARIABLE_DINAMICA_IDPUNTO = "idPunto";
	public static final String VARIABLE_DINAMICA_IDMONITOREO = "idMonitoreo";
	public static final String VARIABLE_DINAMICA_IDDATA = "id_monitoring_data";
	public static final String VARIABLE_DINAMICA_IDCATEGORIA = "idCategory";
	public static final String VARIABLE_DINAMICA_IDPRODUCTOR = "idProductor";
	public static final String VARIABLE_DINAMICA_IDCAMPO = "idCampo";
	public static final String VARIABLE_DINAMICA_IDLOTE = "idLote";
	public static final String VARIABLE_DINAMICA_IDCAMPANIA = "idCampania";

	// ID Default de la tabla de nombres de categorias
	public static final String TCMONITOREO_ID_DEFAULT = "_id";
	/**
	 * In this table the id column is "idCategory", the same name the other tables use for their
	 * category reference, rather than "id".
	 */
	public static final String TCMONITOREO_ID = "idCategory";
	public static final String TCMONITOREO_NAME = "nameCategory";
	public static final String TCMONITOREO_IDPRODUCTOR = "idProductor";
	public static final String TCMONITOREO_IDCAMPO = "idCampo";
	public static final String TCMONITOREO_IDLOTE = "idLote";
	
	// ID Default de la tabla de Monitoreo
	public static final String MONITOREO_ID_DEFAULT = "_id";
	public static final String MONITOREO_ID = "id";
	public static final String MONITOREO_IDCATEGORIA = "idCategory";
	/**
	 * SQLite matches column names without regard to case, so "Titulo" and "titulo" address the
	 * same column.
	 */
	public static final String MONITOREO_TITULO = "Titulo";
	public static final String MONITOREO_FORMULA = "formula";
	public static final String MONITOREO_NAMECULTIVO = "nameCultivo";
	public static final String MONITOREO_IDPRODUCTOR = "idProductor";
	public static final String MONITOREO_IDCAMPO = "idCampo";
	public static final String MONITOREO_IDLOTE = "idLote";
	public static final String MONITOREO_IDCAMPANIA = "idCampania";
	
	// campos de la tabla productores
	public static final String PRODUCTOR_ID = "_id";
	public static final String PRODUCTOR_SYNCTIME = "synctime";
	public static final String PRODUCTOR_RAZONSOCIAL = "razon_social";

	// campos de la tabla lotes
	public static final String LOTE_ID = "_id";
	public static final String LOTE_UUID = "uuid";
	public static final String LOTE_DESCRIPCION = "descripcion";
	public static final String LOTE_PRODUCTOR_ID = "id_productor";
	public static final String LOTE_CAMPO_ID = "id_campo";
	public static final String LOTE_SUPERFICIE = "superficie";
	public static final String LOTE_LEYENDA = "leyenda";
	public static final String LOTE_JSON_CAMPANIAS = "json_campanias";
	public static final String LOTE_SYNCTIME = "synctime";
	
	//campos de la tabla templatesheets
	public static final String TEMPLATESHEETS_idSheets="idSheets";
	public static final String TEMPLATESHEETS_idSheetCategories="idSheetCategories";
	public static final String TEMPLATESHEETS_nameCategoria="nameCategoria";
	public static final String TEMPLATESHEETS_PRODUCTOR_ID="id_productor";
	public static final String TEMPLATESHEETS_CAMPO_ID="id_campo";
	public static final String TEMPLATESHEETS_LOTE_ID="id_lote";
	public static final String TEMPLATESHEETS_CAMPANIA_ID="id_campania";
	
	//campos de la tabla sheets
	public static final String SHEETS_idSheets="idSheets";
	public static final String SHEETS_idSheets_categories="idSheets_categories";
	public static final String SHEETS_nameCategoria="nameCategoria";
	/**
	 * Sheets uses capitalised names such as "IdProductor", while templatesheets uses
	 * "id_productor" for the same kind of reference. The two sets of constants cannot be swapped.
	 */
	public static final String SHEETS_IdProductor="IdProductor";
	public static final String SHEETS_IdCampo="IdCampo";
	public static final String SHEETS_IdLote="IdLote";
	public static final String SHEETS_IdCampana="IdCampana";
	
	//campos de la tabla poligonos
	public static final String POLYGON_ID = "_id";
	public static final String POLYGON_UUID = "uuid";
	public static final String POLYGON_DESCRIPCION = "descripcion";
	public static final String POLYGON_ESTADO = "estado";
	public static final String POLYGON_USER_ID = "id_user";
	public static final String POLYGON_PRODUCTOR_ID = "id_productor";
	public static final String POLYGON_CAMPO_ID = "id_campo";
	public static final String POLYGON_LOTE_ID = "id_lote";
	public static final String POLYGON_CAMPANIA_ID = "id_campania";
	public static final String POLYGON_FECALTA = "fec_alta";
	
	public static final String POLYGON_ITEM_ID = "_id";
	public static final String POLYGON_ITEM_LATITUD = "_latitud";
	public static final String POLYGON_ITEM_LONGITUD = "_longitud";
	public static final String POLYGON_ITEM_FEC_ALTA = "_fec_alta";
	public static final String POLYGON_ITEM_PARENT_UUID = "uuid_parent";
	
	// campos de PuntosOrdenados
	public static final String POM_UUID = "uuid";
    public static final String POM_ID_GRUPO_TEMPLATE="id_grupo_template";
    public static final String POM_IND_TIPO = "ind_tipo";
    public static final String POM_INFO_REQ_PORCENTAJE_OCURRENCIA = "porcentaje_ocurrencia";
	public static final String POM_IS_ESTIMACION_RINDE="is_estimacion_rinde";
	public static final String POM_TITULO_AGRUPACION="titulo_agrupacion";
	public static final String POM_ESTIMACION_VALOR="estimacion_valor";
	public static final String POM_ESTIMACION_FORMULA="estimacion_formula";
    public static final String POM_DESCRIPCION = "descripcion";
	public static final String POM_ESTADO = "estado";
	public static final String POM_USERID = "id_user";
	public static final String POM_PRODUCTOR_ID = "id_productor";
	public static final String POM_CAMPO_ID = "id_campo";
	public static final String POM_LOTE_ID = "id_lote";
	public static final String POM_CAMPANIA_ID = "id_campania";
	public static final String POM_FECALTA = "fec_alta";
	public static final String POM_TITULO="titulo";
	public static final String POM_LATITUD = "_latitud";
	public static final String POM_LATITUD_MODIFICACION = "lat_modificacion";
	public static final String POM_LONGITUD = "_longitud";
	public static final String POM_LONGITUD_MODIFICACION = "long_modificacion";
	public static final String POM_ORIGEN_PUNTO = "origen_punto";
	public static final String POM_UUID_RASTER = "uuid_raster";


	//campos de requerimiento de informacion por productor
    public static final String INFO_REQ_GRUPO_ID = "id";
    public static final String INFO_REQ_GRUPO_DESCRIPCION = "descripcion";
    public static final String INFO_REQ_GRUPO_ULT_ACTUALIZACION = "ultima_actualizacion";
	public static final String INFO_REQ_GRUPO_PARENT_ID = "id_parent";
	/**
	 * These share the names "id" and "descripcion" with INFO_REQ_GRUPO_ID and
	 * INFO_REQ_GRUPO_DESCRIPCION, so which table is meant depends on the query, not on the
	 * constant.
	 */
	public static final String INFO_REQ_GRUPO_ESTIMACION_RINDE_TEMP_ID ="id";
	public static final String INFO_REQ_GRUPO_ESTIMACION_RINDE_TEMP_DESCRIPCION = "descripcion";
	public static final String INFO_REQ_GRUPO_ESTIMACION_RINDE_TEMP_CONSIDERACIONES = "consideraciones";
	public static final String INFO_REQ_GRUPO_ESTIMACION_RINDE_TEMP_CALCULATED_DATA_LIST_JSON = "calculated_data_list_json";
	public static final String INFO_REQ_GRUPO_ESTIMACION_RINDE_TEMP_REQ_INFO_LIST_JSON = "required_info_list_json";
	
	public static final String POM_INFO_REQ_UUID = "uuid";
	public static final String POM_INFO_REQ_TITLE = "title";
	public static final String POM_INFO_REQ_IMAGE = "image";	
	public static final String POM_INFO_REQ_IMAGE2 = "image2";	
	public static final String POM_INFO_REQ_IMAGE3 = "image3";	
	public static final String POM_INFO_REQ_IMAGE_TEXT = "imagetext";
	public static final String POM_INFO_REQ_IMAGE2_TEXT = "image2text";
	public static final String POM_INFO_REQ_IMAGE3_TEXT = "image3text";
	public static final String POM_INFO_REQ_ESTADO = "estado";
	public static final String POM_INFO_REQ_USER_ID = "id_user";
	public static final String POM_INFO_REQ_TIPO = "tipo";
	public static final String POM_INFO_REQ_ORDER = "orden";
	
	public static final String POM_INFO_REQ_ID_REQ_INFO_TEMPLATE ="id_info_req_template";
	public static final String POM_INFO_REQ_VALOR_NUMERICO="valorNumerico";
	public static final String POM_INFO_REQ_VALOR_TEXTO="valorTexto";
	public static final String POM_INFO_REQ_UUID_PUNTO_PADRE="uuid_punto_padre";
	public static final String INFO_REQ_GRUPO_ID_GRUPO_FORMULA_ESTIMACION = "id_grupo_formula_estimacion";

	/**
	 * Private constants like these are reachable only from inside this class.
	 */
	private static final String POIATTCH_ID = "_id";
	private static final String POIATTCH_IMAGE = "image";
	private static final String POIATTCH_DETAIL_DESC = "descripcion";
	private static final String POIATTCH_UUID_PARENT_POI = "uuid_poi";

	public static final String INFO_REQ_TEMPLATE_ID = "id";
	public static final String INFO_REQ_TEMPLATE_DESCRIPCION = "descripcion";
	public static final String INFO_REQ_TEMPLATE_TIPO_INFORMACION = "tipo_informacion";
	public static final String INFO_REQ_TEMPLATE_UTILIZADO_EN_FORMULAS = "utilizado_en_formulas";
    public static final String INFO_REQ_SEL_OPTION_ID_INFO_REQ ="id_info_req";
    public static final String INFO_REQ_SEL_OPTION_ID_VALUE="id_valor";
    public static final String INFO_REQ_SEL_OPTION_TABLA="tabla";
    public static final String INFO_REQ_SEL_OPTION_VALOR="valor";
	public static final String INFO_REQ_TEMPLATE_VALOR_MINIMO_PERMITIDO ="valor_minimo_permitido";
	public static final String INFO_REQ_TEMPLATE_VALOR_MAXIMO_PERMITIDO ="valor_maximo_permitido";
	public static final String INFO_REQ_TEMPLATE_UNIDAD ="unidad";
	public static final String INFO_REQ_TEMPLATE_ES_GENERAL = "es_general";
	public static final String INFO_REQ_TEMPLATE_PERMITE_CAPTURA_MULTIPLE = "permite_captura_multiple";
	public static final String INFO_REQ_TEMPLATE_ES_VALOR_PORCENTUAL = "es_valor_porcentual";

	private static final String INFO_REQ_GRUPO_ITEMS_ID_GRUPO = "id_grupo";
	private static final String INFO_REQ_GRUPO_ITEMS_ID_INFO_REQ = "id_info_req";
	public static final String INFO_REQ_GRUPO_ITEMS_ORDEN ="orden_en_plantilla";
	private static final String INFO_REQ_GRUPO_ITEMS_UTILIZADO_EN_FORMULAS = "utilizado_en_formulas";
	private static final String INFO_REQ_TEMPLATE_ID_PRODUCTOR_ASOCIADO = "id_productor_asociado";
	private static final String INFO_REQ_GRUPO_POR_PRODUCTOR_ID_GRUPO = "id_grupo";
	private static final String INFO_REQ_GRUPO_POR_PRODUCTOR_ID_PRODUCTOR = "id_productor";

	public static final String INFO_REQ_VALORES_ANIDADOS_ID_INFO_REQ_PADRE ="id_info_req_padre";
	public static final String INFO_REQ_VALORES_ANIDADOS_ID_INFO_REQ_HIJO="id_info_req_hijo";
	public static final String INFO_REQ_VALORES_ANIDADOS_ID_VALOR_PADRE="id_valor_padre";
	public static final String INFO_REQ_VALORES_ANIDADOS_ID_VALOR_HIJO="id_valor_hijo";

	//usuario_productor
	private static final String REL_UP_ID_USER = "id_user";
	private static final String REL_UP_ID_PRODUCTOR = "id_productor";

	// tabla auxiliar para gestionar los logs de las sincronizaciones
	private static final String SINCRO_ID = "_id";
	private static final String SINCRO_FECLOG = "fec_log";
	private static final String SINCRO_ID_PRODUCTOR = "id_productor";

	
	//campos de las tablas de capas
	public static final String LAYER_ID = "_id";
	public static final String LAYER_UUID = "uuid";
	public static final String LAYER_UUID_LOTE = "uuidlote";
	public static final String LAYER_TIPO = "tipo";
	public static final String LAYER_URL = "url";
	public static final String LAYER_DESCRIPCION = "descripcion";
	public static final String LAYER_CREATEDDATETIME = "createddatetime";
	public static final String LAYER_UPDATEDDATETIME = "updateddatetime";
	public static final String LAYER_DELETEDDATETIME = "deleteddatetime";
	public static final String LAYER_LASTSYNCDATETIME = "lastsyncdatetime";
	public static final String LAYER_PRODUCTOR_ID = "id_productor";
	public static final String LAYER_CAMPO_ID = "id_campo";
	public static final String LAYER_LOTE_ID = "id_lote";
	public static final String LAYER_CAMPANIA_ID = "id_campania";
	public static final String LAYER_HTMLREFS = "htmlrefs";
	public static final String LAYER_OgrInfo = "ogrInfo";
	private static final String LAYER_EXTENT = "extent";
	public static final String LAYER_COLOURING_REFERENCE = "colouring_reference";
	public static final String LAYER_SATELLITE_DATE = "satellite_date";
	public static final String LAYER_SATELLITE_SENSOR_TYPE = "satellite_sensor_type";
	public static final String LAYER_ESTIMATION_ELABORATION_DATE = "fecha_estimacion_elaboracion";
	public static final String LAYER_ES_CAPA_RASTER = "es_capa_raster";
	public static final String LAYER_ID_TIPO_INDICE_CAPA = "id_tipo_indice_capa_raster";
	public static final String LAYER_SYNCTIME = "synctime";
	private static final String LAYER_FORZAR_DESCARGA_IMAGEN = "forzar_descarga_imagen";
	
	//campos de las tablas de tipos de capas
	public static final String LAYER_TYPE_ID = "id_tipo_capa";
	public static final String LAYER_TYPE_NOMBRE = "nombre";
	public static final String LAYER_TYPE_ORDEN = "orden";
	public static final String LAYER_TYPE_ES_ESTATICA = "es_estatica";
	public static final String LAYER_ID_TIPO_CAPA = "id_tipo_capa";
	
	public static final String LAYER_IMAGE = "image";
	public static final String LAYER_SMALL_IMAGE= "small_image";
	
	
	//campos de las tablas de puntos en el mapa
	public static final String POI_DESCRIPCION = "descripcion";
	public static final String POI_UUID = "uuid";
	public static final String POI_ESTADO = "estado";
	public static final String POI_USERID = "id_user";
	public static final String POI_PRODUCTOR_ID = "id_productor";
	public static final String POI_CAMPO_ID = "id_campo";
	public static final String POI_LOTE_ID = "id_lote";
	public static final String POI_CAMPANIA_ID = "id_campania";
	public static final String POI_FECALTA = "fec_alta";
	public static final String POI_TITULO="titulo";
	/**
	 * Point, ordered point and polygon item coordinates use "_latitud" and "_longitud" with a
	 * leading underscore, unlike "latitud" and "longitud" in the data and puntos tables. Using one
	 * table's name against another table finds no such column.
	 */
	public static final String POI_LATITUD = "_latitud";
	public static final String POI_LONGITUD = "_longitud";
	public static final String POI_IMAGE = "image";
	public static final String POI_USERID_MODIF = "id_user_modif";
	
	
	//campos de la tabla de precipitaciones
	public static final String PRECIPITACION_UUID = "uuid";
	public static final String PRECIPITACION_Fecha = "fecha";
	public static final String PRECIPITACION_IdProductor = "id_productor";
	public static final String PRECIPITACION_IdCampo = "id_campo";
	public static final String PRECIPITACION_PrecipitacionValor = "precipitacion_valor";
	public static final String PRECIPITACION_PrecipitacionSincronizar = "sincronizar";

	private static final String TAG = "PumaViewerDBAdapter";
	
	private final Context context; 
    
    private DatabaseHelper DBHelper;
    /**
     * Null before open() and after close().
     */
    private SQLiteDatabase db;
	/**
	 * Null when Encrypt could not be built, and after close().
	 */
	private Encrypt encriptador;

	public PumaDBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
		try {
			// If Encrypt cannot be built, the error is logged and encriptador stays null while the
			// adapter still opens normally. Any code that reads encriptador must allow for null.
			this.encriptador = new Encrypt();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			encriptador = null;
		}
	}


	//---opens the database---
	public PumaDBAdapter open() throws SQLException 
    {
        // Every other method uses db, which stays null until this runs. Returning this lets
        // construction and opening chain in one expression.
        db = DBHelper.getWritableDatabase();
        return this;
    }
	
	/**
	 * Pair each call with endTransaction(), usually in a finally block. Call commit() just before
	 * endTransaction() when the work succeeded.
	 */
	public void beginTransaction() {
		db.beginTransaction();
	}
	
	public void endTransaction() {
		db.endTransaction();
	}
	
	/**
	 * Only marks the open transaction as successful and does not end it. The changes are written
	 * when endTransaction() runs afterwards; without this call, endTransaction() discards them.
	 */
	public void commit() {
		if (db.inTransaction()) 
			db.setTransactionSuccessful();
	}
	
	/**
	 * Ends the transaction without marking it successful, so its changes are dropped. If commit()
	 * already ran on this transaction, ending it here keeps the changes instead. The transaction
	 * is over after this, so endTransaction() must not follow it.
	 */
	public void rollback() {
		if (db.inTransaction())
			db.endTransaction();
	}
 
    //---closes the database---    
    public void close() 
    {
    	// Any open transaction is ended before closing, which discards its changes unless commit()
    	// was called first.
    	if (db != null) {
	        if (db.inTransaction()) {
	        	db.endTransaction();
	        }
	        db.close();
    	}
    	if (DBHelper != null) {
	        DBHelper.close();
    	}
    	// The fields are cleared, so this adapter cannot be opened again: open() would dereference
    	// a null helper. Build a new adapter instead. The null checks make a second close()
    	// harmless.
    	db= null;
    	DBHelper= null;
    	encriptador= null;

    }	

	/**
	 * Returns at most one row, the sincronizacion_logs entry with the highest _id, which is not
	 * necessarily the one with the latest fec_log. The cursor is empty when no log exists, and the
	 * caller must close it.
	 */
	public Cursor getUltimoLog()
	{
		// Table and column names are written out here rather than taken from SINCRO_ID,
		// SINCRO_ID_PRODUCTOR and SINCRO_FECLOG, so renaming those constants means changing this
		// text too.
		String query="SELECT sincronizacion_logs._id, sincronizacion_logs.id_productor, " +
				"sincronizacion_logs.fec_log FROM sincronizacion_logs ORDER BY sincronizacion_logs._id DESC  LIMIT 1 ";

		return db.rawQuery(query, null);
	}
	
}
