package com.selnorio.android.puma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;
import com.selnorio.android.puma.model.Ambiente;
import com.selnorio.android.puma.model.Atributo;
import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.DataMonitoreo;
import com.selnorio.android.puma.model.EstimacionRindeTemplate;
import com.selnorio.android.puma.model.GrupoInformacionRequerida;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.LayerType;
import com.selnorio.android.puma.model.Lote;
import com.selnorio.android.puma.model.MonitoreosV2;
import com.selnorio.android.puma.model.POMInfoReq;
import com.selnorio.android.puma.model.POMInfoReqSelectOption;
import com.selnorio.android.puma.model.POMInfoReqVinculatedSelectOption;
import com.selnorio.android.puma.model.PointsMonitoreo;
import com.selnorio.android.puma.model.Precipitacion;
import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.puma.model.PuntoInteres;
import com.selnorio.android.puma.model.PuntoMonitoreo;
import com.selnorio.android.puma.model.RequiredInfoPOITemplate;
import com.selnorio.android.puma.model.SelectMonitoreo;
import com.selnorio.android.puma.model.Sheets;
import com.selnorio.android.puma.model.TemplateCatDeMonitoreo;
import com.selnorio.android.puma.model.TemplateSheets;
import com.selnorio.android.puma.model.Track;
import com.selnorio.android.puma.model.TrackPoint;
import com.selnorio.android.puma.model.ValueMonitoreo;
import com.selnorio.android.puma.model.VariablesDinamicasMonitoreo;
import com.selnorio.android.puma.model.VariablesMonitoreo;
import com.selnorio.android.utils.Encrypt;
import com.selnorio.android.utils.ImageUtilities;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds the table names, column-name constants and CREATE TABLE / CREATE INDEX statements for one
 * SQLite database. Everything is static. Column names appear twice: once in a constant and once
 * written literally inside a CREATE string. Nothing links the two, so they must be edited
 * together.
 */
/**
 * Holds the column names used across the app's SQLite tables and wraps a single writable
 * connection. Call open() before any query and close() when done. Each instance owns its own
 * connection and helper.
 */
/**
 * @se Este es el acceso a todas las operaciones sobre SqLite.
 */
/**
 * Each method runs one statement on one table, except deleteCampaignTemplateSheets, which deletes
 * from three. Every returned Cursor belongs to the caller and must be closed there.
 */
/**
 * Wraps the app database. Every Cursor returned here is left open, and the caller must close it.
 */
/**
 * Reads and writes the local monitoring, sheet and attribute tables. Most queries are scoped by
 * producer, campaign, field and lot ids. Every returned Cursor belongs to the caller, who must
 * close it.
 */
/**
 * Data access for the local SQLite store. Rows are found by composite keys of productor, campania,
 * campo, lote and, for attributes, layer, ambiente type, attribute, sheet and cultivo, not by a
 * single id.
 */
/**
 * Thin query and insert layer over the SQLite handle in db, which must already be open when any
 * method runs. Every returned Cursor belongs to the caller, who must close it. Column order
 * differs between methods that read the same table (fec_alta, origen_punto and the estimacion
 * columns move around), so callers should look columns up by name, not by fixed index.
 */
/**
 * Insert methods return the new row id, or -1 when SQLite rejects the row. Update and delete
 * methods return true only when at least one row was affected.
 */
public class PumaDBAdapter 
{
	/**
	 * Several tables share the same column strings ("_id", "uuid", "id_productor"). Each constant
	 * only mirrors its own table's CREATE string below, and renaming a constant does not rename
	 * any column.
	 */
	public static final String CAMPANIA_ID = "_id";	
	public static final String CAMPANIA_PRODUCTOR_ID = "id_productor";
	public static final String CAMPANIA_CAMPO_ID = "id_campo";
	public static final String CAMPANIA_LOTE_ID = "id_lote";
	public static final String CAMPANIA_NOMBRE = "nombre";
	public static final String CAMPANIA_ANIO = "anio";
	public static final String CAMPANIA_UUID = "uuid";
	
	private static final int DATABASE_VERSION = 1212;
	
	public static final String CACHEDISK_ID = "_id";
	public static final String CACHEDISK_COMP_ID = "comp_id";
	public static final String CACHEDISK_CONTENT = "content";
	
	public static final String CAMPO_ID = "_id";	
	public static final String CAMPO_PRODUCTOR_ID = "id_productor";
	public static final String CAMPO_DESCRIPCION = "descripcion";
	public static final String CAMPO_UUID = "uuid";
	public static final String CAMPO_SYNCTIME = "synctime";
	
	public static final String ATRIBUTO_UUID = "uuid";	
	/**
	 * SQLite column names are case-insensitive, so "Id" matches the trailing "Id integer" column
	 * of atributos and would equally match "id". The same applies to id_Atributo in
	 * atributos_values.
	 */
	public static final String ATRIBUTO_ID = "Id";	
	public static final String ATRIBUTO_PRODUCTOR_ID = "id_productor";
	public static final String ATRIBUTO_CAMPANIA_ID = "id_campania";
	public static final String ATRIBUTO_CAMPO_ID = "id_campo";
	public static final String ATRIBUTO_CULTIVO_ID = "id_cultivo";
	public static final String ATRIBUTO_LOTE_ID = "id_lote";
	public static final String ATRIBUTO_LOTE_CAMPANIA_CAPA_CAB_ID = "id_lote_campania_capa_cab";
	public static final String ATRIBUTO_TIPO_AMBIENTE = "id_tipo_ambiente";
	public static final String ATRIBUTO_ID_EN_CAMPANIA = "id_atributo_campania";
	public static final String ATRIBUTO_VALOR_NUMERO = "valor_numerico";
	public static final String ATRIBUTO_VALOR_TEXTO = "valor_texto";
	public static final String ATRIBUTO_VALOR_FECHA = "valor_fecha";
	public static final String ATRIBUTO_CREATEDBY = "createdby";
	public static final String ATRIBUTO_UPDATEDBY = "updatedby";
	public static final String ATRIBUTO_DELETEDBY = "deletedby";
	public static final String ATRIBUTO_CREATEDDATETIME = "createddatetime";
	public static final String ATRIBUTO_UPDATEDDATETIME = "updateddatetime";
	public static final String ATRIBUTO_DELETEDDATETIME = "deleteddatetime";
	public static final String ATRIBUTO_AGREGADO_MANUALMENTE = "agregado_manualmente";
	public static final String ATRIBUTO_NOMBRE = "nombre_atributo";
	public static final String ATRIBUTO_LEYENDA = "leyenda";
	public static final String ATRIBUTO_MOSTRAR_EN_VISUALIZADOR = "mostrar_en_visualizador";
	public static final String ATRIBUTO_TIPO_ATRIBUTO_ID = "id_tipo_atributo";
	public static final String ATRIBUTO_LISTA_SELECCION_ID = "id_lista_seleccion";
	public static final String ATRIBUTO_TIPO_CALCULO_ID = "id_tipo_calculo";
	public static final String ATRIBUTO_CATEGORIA_ID = "id_atributo_categoria";
	public static final String ATRIBUTO_CREADO_DESDE_TEMPLATE = "creado_desde_template";
	public static final String ATRIBUTO_ESTADO = "estado";
	public static final String ATRIBUTO_SYNCTIME = "synctime";
	public static final String ATRIBUTO_ORDEN = "orden";
	public static final String ATRIBUTO_FORMULA = "formula";
	public static final String ATRIBUTO_ESTADO_DATOS = "estado_datos";
	public static final String ATRIBUTO_IDSHEETS = "idSheets";
	public static final String ATRIBUTO_IDATTRIBUTESVALUE = "Id_Attributes_value";
	
	/**
	 * This maps to the text column id_monitoring_data, not to the autoincrement _id, so its values
	 * are stored and compared as strings.
	 */
	public static final String DATA_ID = "id_monitoring_data";
	public static final String DATA_FECHAALTA = "FechaAlta";	
	public static final String DATA_IDUSER = "iduser";
	public static final String DATA_IDPRODUCTOR = "idProductor";
	public static final String DATA_IDCAMPO = "idCampo";
	public static final String DATA_IDLOTE = "idLote";
	public static final String DATA_IDCAMPANIA = "idCampania";
	public static final String DATA_IDMONITOREO = "idMonitoreo";
	public static final String DATA_IDCATEGORIA = "idCategory";
	public static final String DATA_ESTIMACION = "estimacion_total";
	public static final String DATA_ESTADO = "estado";
	
	/**
	 * These constants name columns of atributos_sheets (DATABASE_CREATE_ATRIBUTOSTEMPLATESHEETS),
	 * where id_campania is int. They do not refer to template_sheets, where id_campania is
	 * declared text.
	 */
	public static final String ATRIBUTOSTEMPLATESHEETS_idSheets= "idSheets";
	public static final String ATRIBUTOSTEMPLATESHEETS_id_atributo= "id_atributo";
	public static final String ATRIBUTOSTEMPLATESHEETS_custom_name= "custom_name";
	public static final String ATRIBUTOSTEMPLATESHEETS_order= "orden";
	public static final String ATRIBUTOSTEMPLATESHEETS_formula= "formula";
	public static final String ATRIBUTOSTEMPLATESHEETS_name= "name";
	public static final String ATRIBUTOSTEMPLATESHEETS_type= "type";
	public static final String ATRIBUTOSTEMPLATESHEETS_attribute_dependant_id= "attribute_dependant_id";
	public static final String ATRIBUTOSTEMPLATESHEETS_PRODUCTOR_ID = "id_productor";
	public static final String ATRIBUTOSTEMPLATESHEETS_CAMPANIA_ID = "id_campania";
	public static final String ATRIBUTOSTEMPLATESHEETS_CAMPO_ID = "id_campo";
	public static final String ATRIBUTOSTEMPLATESHEETS_LOTE_ID = "id_lote";
	
	public static final String ATRIBUTOSVALUES_value= "value";
	public static final String ATRIBUTOSVALUES_idSheets= "idSheets";
	public static final String ATRIBUTOSVALUES_id_Atributo_value= "id_Atributo_value";
	public static final String ATRIBUTOSVALUES_id_Atributo= "id_Atributo";
	public static final String ATRIBUTOSVALUES_attribute_value_dependant_id= "attribute_value_dependant_id";
	public static final String ATRIBUTOSVALUES_PRODUCTOR_ID = "id_productor";
	public static final String ATRIBUTOSVALUES_CAMPANIA_ID = "id_campania";
	public static final String ATRIBUTOSVALUES_CAMPO_ID = "id_campo";
	public static final String ATRIBUTOSVALUES_LOTE_ID = "id_lote";
	
	/**
	 * These AMBIENTE_* constants name columns of the ambientes table. AMBIENTE_IDTIPO is text
	 * there, while the other ids are int.
	 */
	public static final String AMBIENTE_ID_DEFAULT = "_id";
	public static final String AMBIENTE_IDTIPO = "IdTipoAmbiente";
	public static final String AMBIENTE_IDPRODUCTOR = "idProductor";
	public static final String AMBIENTE_IDCAMPO = "idCampo";
	public static final String AMBIENTE_IDCAMPANIA = "idCampania";
	public static final String AMBIENTE_IDLOTE = "idLote";
	
	/**
	 * _id is INTEGER PRIMARY KEY AUTOINCREMENT, which makes it an alias of the rowid.
	 * AUTOINCREMENT means ids of deleted rows are never handed out again. comp_id is not unique,
	 * so one key can have several cached rows.
	 */
	static private final String DATABASE_CREATE_CACHE_DISK = 
			"create table cache_disk " +
			" (" +
			"_id integer primary key autoincrement, " +	
			"comp_id text not null, " +
			" content blob);";
	
	/**
	 * _id here is a plain int, not a primary key, so nothing in the schema stops two rows from
	 * sharing an _id. The same holds for campo, productor, lote and layers. The indexes created on
	 * these ids are not unique either.
	 */
	static private final String DATABASE_CREATE_CAMPANIAS = 
			"create table campanias " +
			" ( " +
			" _id int not null, " +
			"uuid text, " +
			"id_productor integer not null    " +
			", id_campo integer not null    " +
			", id_lote integer not null    " +
			", nombre text not null, anio int not null, jsonAtributos text" + 
			");";
	
	static private final String DATABASE_CREATE_CAMPO = 
			"create table campo " +
			" (id_productor integer not null, " +
			"uuid text, " +
			"_id integer not null, descripcion text not null, synctime text " +
			"); ";
	
	static private final String DATABASE_CREATE_CAMPO_INDEX =
			" CREATE INDEX campo_idx ON campo (_id); ";
	
	/**
	 * This index is declared before DATABASE_CREATE_PRODUCTOR, but it must be executed after it,
	 * because creating an index on a table that does not exist fails. The order in which these
	 * constants are declared has no effect. The same rule holds for the campo, lote, pom,
	 * pom_grupo and pom_template indexes.
	 */
	static private final String DATABASE_CREATE_PRODUCTOR_INDEX =
			" CREATE INDEX productor_idx ON productor (_id); ";
	
	static private final String DATABASE_CREATE_PRODUCTOR = 
			"create table productor " +
			" (_id integer not null, razon_social text not null, synctime text " +
			"); ";
	
	/**
	 * This is a composite index. SQLite can use it for filters on id_productor, on id_productor
	 * with id_campo, or on all three columns. It cannot use it for a lookup on _id alone.
	 */
	static private final String DATABASE_CREATE_LOTE_INDEX =
			" CREATE INDEX lote_idx ON lote (id_productor,id_campo,_id); ";
	
	static private final String DATABASE_CREATE_LOTE = 
			"create table lote " +
			" (id_productor integer not null, id_campo integer not null, uuid text, _id integer not null,  " +
			"descripcion text not null, leyenda text not null, json_campanias text not null, synctime text,superficie text" +
			"); ";
		
	static private final String DATABASE_TABLE_CACHE_DISK = "cache_disk";
	
	static private final String DATABASE_TABLE_CAMPO = "campo";
	
	static private final String DATABASE_TABLE_CAMPANIAS = "campanias";
	
	static private final String DATABASE_TABLE_PRODUCTOR = "productor";
	
	static private final String DATABASE_TABLE_LOTE = "lote";
	
	private static final String DATABASE_TABLE_DATA = "datas";
	
	/**
	 * IF NOT EXISTS lets this statement run against a database that already has a datas table
	 * without raising an error, and it leaves that table's existing columns unchanged. CREATE
	 * strings without this clause throw an error if their table already exists. puntos and
	 * ambientes use the clause too.
	 */
	private static final String DATABASE_CREATE_DATA =
			"create table IF NOT EXISTS datas " +
			" (_id integer primary key autoincrement," +
			"id_monitoring_data text, title text, estimacion_total text, rasterUuid text, latitud text, longitud text, originpoint text, FechaAlta text, " +
	   " idMonitoreo int, iduser int, estado text, " +
	   " idProductor int, idCampania int, idCampo int, idLote int, " +
	   " idCategory int); ";
	
	private static final String DATABASE_TABLE_TEMPLATESHEETS = "template_sheets";
	
	private static final String DATABASE_CREATE_TEMPLATESHEETS =
			"create table template_sheets " +
			" (idSheetCategories int, nameCategoria text, idSheets int, id_productor int, id_campania text, id_campo int, id_lote int);";
	
	private static final String DATABASE_TABLE_SHEETS = "sheet";
	
	private static final String DATABASE_CREATE_SHEET =
			"create table sheet " +
			" (idSheets text not null, idSheets_categories text, nameCategoria text, IdProductor text, IdCampo text,IdLote text,IdCampana text); ";
	
	private static final String DATABASE_TABLE_TCMONITOREO = "template_cat_monitoreo";
	
	private static final String DATABASE_CREATE_TCMONITOREO =
			"create table template_cat_monitoreo " +
			" (_id integer primary key autoincrement,idCategory int not null, nameCategory text, idProductor int, idCampo int, idLote int, tipo text); ";
	
	private static final String DATABASE_TABLE_MONITOREOS = "monitoreos";
	
	private static final String DATABASE_CREATE_MONITOREO =
			"create table monitoreos " +
					" (_id integer primary key autoincrement,id int not null, Titulo text, nameCultivo text, formula text, " +
					"idProductor int, idCampania int, idCampo int, idLote int, " +
					" idCategory int, tipo text); ";
	
	private static final String DATABASE_TABLE_PUNTO = "puntos";
	private static final String DATABASE_CREATE_PUNTO =
			"create table IF NOT EXISTS puntos " +
				" (_id integer primary key autoincrement,id int not null, description text, nameCultivo text, fecha text, createdby int, createdby_name text, id_grupo_template_original int, origen text, formula text, esNuevoMonitoreo boolean, latitud text, longitud text, id_monitoring_data text, idMonitoreo int, " +
				"idProductor int, idCampania int, idCampo int, idLote int, " +
				" idCategory int, synchronized text, titulo text); ";
	
	
	private static final String DATABASE_TABLE_VARIABLE = "variables";
	
	private static final String DATABASE_CREATE_VARIABLE =
			"create table variables " +
					" (_id integer primary key autoincrement,id int not null, name text, tipo text, " +
					"allow_multiple int, min2 int, max2 int, unit_id2 int, unitStr2 text, min int, max int, unit_id int, unitStr text, idPunto int, " +
					"id_monitoring_data text, idMonitoreo int, " +
					"idProductor int, idCampania int, idCampo int, idLote int, " +
					"idCategory int, categoria_id int); ";
	
	
	private static final String DATABASE_TABLE_SELECT = "select_monitoreos";
	
	private static final String DATABASE_CREATE_SELECT =
			"create table select_monitoreos " +
					" (_id integer primary key autoincrement,id int not null, valor text, group_select int, " +
					"idVariable int, idPunto int, " +
					"id_monitoring_data text, idMonitoreo int, " +
					"idProductor int, idCampania int, idCampo int, idLote int, " +
					"idCategory int); ";
	
	private static final String DATABASE_TABLE_VARIABLE_DINAMICA= "variable_dinamica";
	
	private static final String DATABASE_CREATE_VARIABLE_DINAMICA =
			"create table variable_dinamica " +
					" (_id integer primary key autoincrement,id int not null, titulo text, tipo text, " +
					" valor_permitido text, unidad text, opciones text, idSelect text, " +
					" idVariable int, idPunto int, " +
					"id_monitoring_data text, idMonitoreo int, " +
					"idProductor int, idCampania int, idCampo int, idLote int, " +
					"idCategory int); ";				

	
	private static final String DATABASE_TABLE_VALUES= "values_monitoreos";
	
	private static final String DATABASE_CREATE_VALUES =
			"create table values_monitoreos " +
					" (_id integer primary key autoincrement,id int not null, variable_value_id int, variable_value_parent_id int, " +
					"value text, monitoring_data_values_parent_id text, idVariable int, idPunto int, " +
					"id_monitoring_data text, idMonitoreo int, " +
					"idProductor int, idCampania int, idCampo int, idLote int, " +
					"idCategory int, val_numeric_order int); ";
	
	
	static private final String DATABASE_TABLE_ATRIBUTOS = "atributos";
	
	private static final String DATABASE_TABLE_ATRIBUTOSTEMPLATESHEETS = "atributos_sheets";
	
	private static final String DATABASE_CREATE_ATRIBUTOSTEMPLATESHEETS =
			"create table atributos_sheets " +
					" (id_atributo int, type text, name text, custom_name text, orden int,  formula text,  id_productor int, id_campania int, id_campo int,id_lote int, idSheets int,  attribute_dependant_id int); ";
	
	private static final String DATABASE_TABLE_ATTRIBUTOSVALUES = "atributos_values";
	
	/**
	 * idSheets is text here but int in atributos_sheets. When this column is compared with a
	 * column of integer affinity, SQLite first applies numeric affinity to the text side, so a
	 * stored "12" matches 12 in such a comparison.
	 */
	private static final String DATABASE_CREATE_ATRIBUTOSVALUES =
			"create table atributos_values " +
					" (id_Atributo_value int, value text, id_Atributo int, idSheets text,  id_productor int, id_campania int, id_campo int,id_lote int,attribute_value_dependant_id int); ";
	
	/**
	 * Declared types here follow SQLite affinity rules, not their sizes. "character" gets TEXT
	 * affinity with no length limit. "numeric(12,5)" gets NUMERIC affinity and does not round to
	 * five decimals. "boolean" also gets NUMERIC affinity, so the schema does not restrict those
	 * columns to 0 and 1.
	 */
	static private final String DATABASE_CREATE_ATRIBUTOS = 
			"create table atributos (" +
			" uuid text not null, " + 				// NOT NULL		   	
			" id_productor integer not null, "+ 	// NOT NULL
			" id_campania integer not null, " + 	// NOT NULL
			" id_campo integer not null, " + 		// NOT NULL
			" id_lote integer not null, " + 		// NOT NULL
			" id_lote_campania_capa_cab integer not null, " + // NOT NULL
			" id_tipo_ambiente character not null, " + // NOT NULL
			" id_atributo_campania integer not null, " +  // NOT NULL
			" id_cultivo integer not null, " + 		// NOT NULL
			" valor_numerico numeric(12,5), " + 
			" valor_fecha text, " +
			" valor_texto text, " +
			" createdby integer not null, " + 		// NOT NULL
			" updatedby integer not null, " + 		// NOT NULL
			" deletedby integer, " +
			" createddatetime text not null, " + 	// NOT NULL
			" updateddatetime text not null, " + 	// NOT NULL
			" deleteddatetime text, " +
			" agregado_manualmente boolean, " +
			" nombre_atributo character not null, " + // NOT NULL
			" leyenda text not null, " + 			// NOT NULL
			" mostrar_en_visualizador boolean not null, " + // NOT NULL
			" id_tipo_atributo integer not null, " + 	// NOT NULL
			" id_lista_seleccion integer, " +
			" id_tipo_calculo integer, " +
			" id_atributo_categoria integer, " +
			" creado_desde_template boolean, " +
			"estado text, " +
			"synctime text, orden integer, formula text, estado_datos text, idSheets integer, Id_Attributes_value integer, Id integer" + 
			");";
	
	static private final String DATABASE_TABLE_LAYERS = "layers";
	
	/**
	 * Every descriptive column up to extent is NOT NULL. image and small_image are optional blobs,
	 * so a layer row can exist without any stored image.
	 */
	static private final String DATABASE_CREATE_LAYERS = 
			"create table layers " +
			" (id_campania integer not null, id_productor integer not null, " + 
			" id_campo integer not null, id_lote integer not null, " +
			" _id integer not null, uuid text, " +
			" url text not null, descripcion text not null, tipo text not null, " + 
			" extent text not null, image blob, " +
			" small_image blob, synctime text, " +
			" createddatetime text, " +
			" updateddatetime text, " +
			" lastsyncdatetime text, " +
			" deleteddatetime text, " + 
			"htmlrefs text," +
			"ogrInfo text, uuidlote text ," + 
			"id_tipo_capa int, es_capa_raster int, forzar_descarga_imagen int, satellite_date text, " +
			"satellite_sensor_type text, " +
			" colouring_reference text, " +
			" id_tipo_indice_capa_raster integer, " +
			"fecha_estimacion_elaboracion text" +
			 "); ";
	
	private final static String DATABASE_TABLE_POIATTCH = "poi_attachments";
	
	/**
	 * The tab after uuid_poi is ordinary whitespace to SQLite, so the column is still text not
	 * null.
	 */
	private static final String DATABASE_CREATE_POIATTCHAMENTS        = "create table poi_attachments (_id integer primary key autoincrement, uuid_poi\ttext not null, image blob" +
			", descripcion text not null);";
	
	private final static String DATABASE_TABLE_POM_INFO_REQ = "pom_info_req";
	
	/**
	 * uuid is a text primary key, so inserting a second row with the same uuid fails the
	 * uniqueness constraint. SQLite does not imply NOT NULL for non-integer primary keys, so rows
	 * with a null uuid are accepted and several of them can coexist. The same applies to pom and
	 * poi.
	 */
	private static final String DATABASE_CREATE_POM_INFO_REQ        = "create table pom_info_req (uuid text primary key, " + 
																" id_user int not null, " +
																"uuid_punto_padre text, " +
																"title text, " +
																"tipo text, " +
																" valorTexto text, " +
																"valorNumerico numeric(16,12), " +
																" image blob, " +
																"image2 blob, " +
																"image3 blob, " +
																" estado text, " +
																"imagetext text, " + 
																"image2text text, " + 
																"image3text text, " + 
																"id_info_req_template int, " + 
																"orden int, porcentaje_ocurrencia int" + 
															");";
	
	private final static String DATABASE_TABLE_POM = "pom";
	
	/**
	 * id_campo and id_lote may be null here, but id_productor and id_campania may not. Rows
	 * without a campaign are rejected.
	 */
	private static final String DATABASE_CREATE_POM        = "create table pom (uuid text primary key, " + 
															" id_user int not null, " +
															"id_productor int not null, "+
															"id_campo integer, " +
															"id_lote integer, " +
															"id_campania integer not null, " +
															" descripcion text not null, "  + 
															"fec_alta text not null, " +
															"ind_tipo text, " +
															"_latitud text, " +
															"_longitud text, " + 
															" estado text, " + 
															"titulo text, " +
															"titulo_agrupacion text, " +
															"lat_modificacion text, " +
															"long_modificacion text, " +
															"origen_punto text, " +
															" id_grupo_template boolean, " +
															"uuid_raster text, " + 
															"is_estimacion_rinde boolean, " + 
															"estimacion_formula text, " +
															"estimacion_valor text" + 
														");";
	
	private static final String DATABASE_CREATE_POM_INDEX =
			" CREATE INDEX pom_idx ON pom (id_campania); ";
	
	private final static String DATABASE_TABLE_POM_INFO_REQ_GRUPO = "punto_monitoreo_info_req_grupo";
	
	
	private static final String DATABASE_CREATE_POM_GRUPO        = "CREATE TABLE punto_monitoreo_info_req_grupo (  " + 
													" id integer," +
													"  descripcion text," + 
													"  id_grupo_formula_estimacion integer," +
													"  ultima_actualizacion text" + 
													");";
	
	private static final String DATABASE_CREATE_POM_GRUPO_INDEX =
			" CREATE INDEX pom_grupo_idx ON punto_monitoreo_info_req_grupo (id); ";
	
	private final static String DATABASE_TABLE_POM_INFO_REQ_GRUPO_ITEMS = "punto_monitoreo_info_req_grupo_items";
	
	private static final String DATABASE_CREATE_POM_GRUPO_ITEMS        = "CREATE TABLE punto_monitoreo_info_req_grupo_items (" + 
																"  id_grupo integer, " + 
																" id_info_req integer, " + 
																" utilizado_en_formulas boolean, "  + 
																"  orden_en_plantilla integer" + 
																")";
	
	private final static String DATABASE_TABLE_POM_INFO_REQ_GRUPO_POR_PRODUCTOR = "punto_monitoreo_info_req_grupo_por_productor";
	
	private static final String DATABASE_CREATE_POM_GRUPO_POR_PRODUCTOR        = "CREATE TABLE punto_monitoreo_info_req_grupo_por_productor (    " +
															"        id_grupo integer,"+
															" id_productor integer" +
															")";
	
	private final static String DATABASE_TABLE_POM_INFO_REQ_TEMPLATE = "punto_monitoreo_info_requerida_template";
	
	/**
	 * The "unidad" column has no declared type, so it gets BLOB affinity and keeps each value in
	 * the storage class it was inserted with. For example, "3" inserted as text and 3 inserted as
	 * a number are stored differently and do not compare equal.
	 */
	private static final String DATABASE_CREATE_POM_TEMPLATE        = "CREATE TABLE punto_monitoreo_info_requerida_template (" +
																"  id integer," + 
																"  descripcion text," +
																"  tipo_informacion text," +
																"  id_productor_asociado integer," +
																"  es_general boolean," +
																"  utilizado_en_formulas boolean," +
																"  es_valor_porcentual boolean, " + 
																"  unidad, " + 
																"  valor_minimo_permitido integer, " + 
																"  valor_maximo_permitido integer," + 
																"  permite_captura_multiple boolean" + 
																")";
	
	private static final String DATABASE_CREATE_POM_TEMPLATE_INDEX =
			" CREATE INDEX pom_template_idx ON punto_monitoreo_info_requerida_template (id); ";

	
	private static final String DATABASE_CREATE_POM_GRUPO_ESTIMACION_RINDE_TEMPLATE        = "CREATE TABLE punto_monitoreo_info_req_grupo_estimacion_rinde_template (" + 
														"  id integer," + 
														"  descripcion text," +
														"  required_info_list_json text," +
														"  calculated_data_list_json text," +
														"  consideraciones text" + 
														");";
	
	private final static String DATABASE_TABLE_POM_INFO_REQ_SEL_OPTIONS = "pom_info_req_sel_options";
	
	/**
	 * The embedded newline is whitespace to SQLite and does not change the table definition.
	 */
	private static final String DATABASE_CREATE_POM_INFO_REQ_SEL_OPTIONS        = "CREATE TABLE pom_info_req_sel_options (\n" + 
																"  id_info_req int, " + 
																" id_valor int, " +
																" valor text, " +
																" tabla text" + 
															");";
	
	private final static String DATABASE_TABLE_POM_INFO_REQ_VALORES_ANIDADOS = "punto_monitoreo_info_req_valores_anidados";
	
	/**
	 * All four columns are NOT NULL, so a row missing any of them is rejected. There is no key, so
	 * identical rows can repeat.
	 */
	private static final String DATABASE_CREATE_INFO_REQ_VALORES_ANIDADOS        = "CREATE TABLE punto_monitoreo_info_req_valores_anidados (" + 
																" id_info_req_padre INTEGER NOT NULL," + 
																" id_valor_padre INTEGER NOT NULL," +
																" id_info_req_hijo INTEGER NOT NULL," +
																" id_valor_hijo INTEGER NOT NULL" + 
															");";
	
	private final static String DATABASE_TABLE_POM_INFO_REQ_GRUPO_ESTIMACION_RINDE_TEMPLATE = "punto_monitoreo_info_req_grupo_estimacion_rinde_template";
	  
	private final static String DATABASE_TABLE_TIPO_CAPA = "tipo_capa";
	
	private static final String DATABASE_CREATE_TIPO_CAPA        = "CREATE TABLE tipo_capa (\n" + 
																"  id_tipo_capa int, " + 
																" nombre text, " +
																" es_estatica int, " +
																" orden int" + 
															");";
	
	
	private final static String DATABASE_TABLE_POLYGON_LOTE = "polygon_lote";
	
	/**
	 * uuid is NOT NULL but not unique. _id is still the rowid alias even though it is declared in
	 * the middle of the column list.
	 */
	private final static String DATABASE_CREATE_POLYGON_LOTE        = "create table polygon_lote (" + "uuid text not null, " + 
																"id_user int not null, " + 
																"id_productor integer not null, " + 
																"id_campo integer not null, " + 
																"id_lote integer not null, " + 
																"id_campania int not null, " +  
																" _id integer primary key autoincrement, " + 
																"fec_alta text not null, descripcion text not null, estado text" + 
															")";
	
	

	private final static String DATABASE_TABLE_POLYGON_LOTE_ITEMS = "polygon_lote_items";
	
	/**
	 * No foreign key is declared on uuid_parent, so the schema neither checks its value nor
	 * removes these rows when other rows are deleted.
	 */
	private static final String DATABASE_CREATE_POLYGON_LOTE_ITEMS        = "create table polygon_lote_items (_id integer primary key autoincrement, uuid_parent text not null, " + 
																"_latitud text, _longitud text, _fec_alta text" + 
															")";

	

	private final static String DATABASE_TABLE_PRECIPITACION = "precipitacion";
	/**
	 * id_productor and id_campo have TEXT affinity here, unlike the integer columns of the same
	 * name elsewhere. A value bound as the number 7 is stored as the text "7".
	 */
	private final static String DATABASE_CREATE_PRECIPITACION        = "create table precipitacion " +
																" (id_productor text not null, " + 
																"id_campo text, "  +
																"fecha text, "  +
																"precipitacion_valor text," +
																"sincronizar text, " +
																"uuid text" +
																"); ";
	
	
	private final static String DATABASE_TABLE_DATASYNC_LAST = "datasync_last";
	
	/**
	 * DATASYNC_ID and DATASYNC_LAST_CONTENT name these two columns. Inserting a row without
	 * last_content fails.
	 */
	private final static String DATABASE_CREATE_DATASYNC_LAST = "create table datasync_last (" +
    		    "_id integer primary key autoincrement, " +
    		    "last_content text not null)";
	
	
    private final static String DATASYNC_ID = "_id";
	private final static String DATASYNC_LAST_CONTENT = "last_content";

	
	private static final String DATABASE_TABLE_SINCRONIZACION_LOGS = "sincronizacion_logs";
	
	private static final String DATABASE_CREATE_SINCRONIZACION_LOGS =
			"create table sincronizacion_logs " +
			" (_id integer primary key autoincrement, id_productor int not null, " +
			" fec_log \t\ttext not null);";
	
    
    private static final String DATABASE_TABLE_AMBIENTES = "ambientes";

	
	private static final String DATABASE_CREATE_AMBIENTE =
			"create table IF NOT EXISTS ambientes " +
			" (_id integer primary key autoincrement,IdTipoAmbiente text, idProductor int, idCampania int, idCampo int, idLote int); ";
	
	
    private static final String DATABASE_NAME = "puma_viewer_v1";
    
    private static final String DATABASE_TABLE_POI = "poi";
    
    private static final String DATABASE_CREATE_POI        = "create table poi (uuid text primary key, " + 
															" id_user int not null, " +
															"id_productor int not null, " +
															"id_campo integer, " +
															"id_lote integer, " +
															"id_campania integer not null, " +
															" descripcion text not null, " +
															"fec_alta text not null, " +
															"image blob, " +
															"image2 blob, " +
															" image3 blob, " +
															"_latitud text, " +
															"_longitud text, " +
															" estado text, " +
															"comentario text, " +
															"titulo text, " +
															"id_user_modif int" +
														");";
    
    private final static String DATABASE_TABLE_REL_USUARIO_PRODUCTOR = "rel_user_producer";
	
	/**
	 * There is no key or unique constraint, so the same user and producer pair can be inserted
	 * more than once.
	 */
	private final static String DATABASE_CREATE_RELATION_USER_PRODUCER = "create table rel_user_producer (id_user integer not null, id_productor integer not null);";
	
	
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
     *   Acceso a la base de datos local de esta aplicacion.
     */
    /**
     * Every method uses this handle directly, so it must be open before any method is called.
     */
    /**
     * Every method uses this handle, so it must be open before any call.
     */
    /**
     * Every method calls this handle directly, so it must be open before any call.
     */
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
	


    /**
     * Create a new table entry using the parameters provided.
     * If the entry is successfully created return the new rowId for that note, 
     *  otherwise return a -1 to indicate failure.
     */
    public long insertSincronizacionLog(
            int id_productor,
            String fec_log)
    {
        ContentValues initialValues = new ContentValues();
        
        initialValues.put("id_productor",id_productor);
        initialValues.put("fec_log",fec_log);
        
        return db.insert("sincronizacion_logs", null, initialValues);
    }
    
    
    // Sync data 
    
    public long insertSyncContent(String content)
    {
        ContentValues initialValues = new ContentValues();
        
        initialValues.put("last_content",content);
        
        return db.insert("datasync_last", null, initialValues);
    }
    
    
    /**
     * This overload writes to cache_disk keyed by compId, not to datasync_last.
     */
    public long insertSyncContent(String compId, byte[] content)
    {
        ContentValues initialValues = new ContentValues();
        
        initialValues.put("comp_id",compId);
        initialValues.put("content",content);
        
        return db.insert("cache_disk", null, initialValues);
    }
    
    public boolean deleteLastSyncContent()
    {
        // Removes every row of datasync_last, not only the newest one that getLastSyndContent
        // reads. Returns true when at least one row was deleted.
        return db.delete("datasync_last", null, null) > 0;
    }
    
    public Cursor getLastSyndContent()
    {
        // Returns only the newest row by _id. An empty table gives an empty cursor.
        String sql =  "SELECT " 
                    + "datasync_last._id"
                    + ", "
                    + "datasync_last.last_content"
                    + " "
                    + "FROM "
                    + "datasync_last"
                    + " "
                    + "ORDER BY " 
                    + "datasync_last._id" 
                    + " DESC "
                    + " LIMIT 1 ";
        
        
        return db.rawQuery(sql, null);
    }
    
    // Puntos de observación 
    
    
    /**
     * Return a Cursor over the list of all poi in the database
     * 
     * @return Cursor over all poi
     */
    public Cursor getAllPoisNotDeletedxCamp(int userId, int productorId, int campoId, int loteId, int campaniaId) {

        // Rows in ELIMINADO_DISPOSITIVO are excluded. Unlike getAllPoisExtended, the campaign
        // condition always applies, so a campaniaId of 0 matches only poi stored with campania 0.
        return db.query("poi",
                new String[] { "uuid",
                               "id_user",
                               "id_user_modif",
                               "id_productor", 
                               "id_campo", 
                               "id_lote", 
                               "id_campania", 
                               "titulo",
                               "descripcion", 
                               "fec_alta", 
                               "image",
                               "_latitud", 
                               "_longitud",
                               "estado"},
                               "id_productor" + "=" + productorId
                             + " AND " + "id_campo" + "=" + campoId 
                             + " AND " + "id_lote" + "=" + loteId 
                             + " AND " + "poi.estado" + " not in " + "('" + "ELIMINADO_DISPOSITIVO" + "')"
                             + " AND " + "id_campania" + " = " + campaniaId,
                             null, null, null, null);
    }
    
    /**
     * Return a Cursor over the list of all poi in the database
     * 
     * @return Cursor over all poi
     */
    public Cursor getAllPoisNotDeletedxCampLightWeight(
    		int userId, 
    		int productorId, 
    		int campoId, 
    		int loteId,
    		int campaniaId) 
    {
    	// Same filter as getAllPoisNotDeletedxCamp but without the image column.
    	return db.query("poi",
    			new String[] { "uuid",
    			"id_user",
    			"id_user_modif",
    			"id_productor", 
    			"id_campo", 
    			"id_lote", 
    			"id_campania", 
    			"titulo",
    			"descripcion", 
    			"fec_alta", 
    			"_latitud", 
    			"_longitud",
    			"estado"},
    			"id_productor" + "=" + productorId
    			+ " AND " + "id_campo" + "=" + campoId 
    			+ " AND " + "id_lote" + "=" + loteId 
    			+ " AND " + "poi.estado" + " not in " + "('" + "ELIMINADO_DISPOSITIVO" + "')"
				+ " AND " + "id_campania" + " = " + campaniaId,
				null, null, null, null);
    }
    
    /**
     * Return a Cursor over the list of all poi in the database
     * 
     * @return Cursor over all poi
     */
    public Cursor getAllPoisNotDeleted(
    		int userId, 
    		int productorId, 
    		int campoId, 
    		int loteId) 
    {
    	// Same filter as getAllPoisNotDeletedxCamp but with no campaign condition, so every
    	// campaign of the lote is returned.
    	return db.query("poi",
    			new String[] { 
    	"uuid",
    	"id_user",
    	"id_user_modif",
    	"id_productor", 
    	"id_campo", 
    	"id_lote", 
    	"id_campania", 
    	"titulo",
    	"descripcion", 
    	"fec_alta", 
    	"image",
    	"_latitud", 
    	"_longitud",
    	"estado"},
    	"id_productor" + "=" + productorId
    			+ " AND " + "id_campo" + "=" + campoId 
    			+ " AND " + "id_lote" + "=" + loteId 
    			+ " AND " + "poi.estado" + " not in " + "('" + "ELIMINADO_DISPOSITIVO" + "')",
    			null, null, null, null);
    }
    
    /**
     * Return a Cursor over the list of all poi in the database
     * 
     * @return Cursor over all poi
     */
    public Cursor getAllPoisNotDeletedLightWeight(
    		int userId, 
    		int productorId, 
    		int campoId, 
    		int loteId) 
    {
    	// Same filter as getAllPoisNotDeleted but without the image column.
    	return db.query("poi",
    			new String[] { 
    	"uuid",
    	"id_user",
    	"id_user_modif",
    	"id_productor", 
    	"id_campo", 
    	"id_lote", 
    	"id_campania", 
    	"titulo",
    	"descripcion", 
    	"fec_alta", 
    	"_latitud", 
    	"_longitud",
    	"estado"},
    	"id_productor" + "=" + productorId
    			+ " AND " + "id_campo" + "=" + campoId 
    			+ " AND " + "id_lote" + "=" + loteId 
    			+ " AND " + "poi.estado" + " not in " + "('" + "ELIMINADO_DISPOSITIVO" + "')",
    			null, null, null, null);
    }
    
    
    /**
     * Return a Cursor over the list of all poi in the database
     * 
     * @return Cursor over all poi
     */
    public Cursor getAllPoisExtended(
    		int productorId, 
    		int campoId, 
    		int loteId,
    		int campaniaId) {
    	
    	// Se a agregado strftime('%s', '2004-01-01 02:34:56')  = 1072924496 en SQLITE 
    	String CAMPO_DESCRIPCION = "CAMPO_DESCRIPCION";
    	String LOTE_DESCRIPCION = "LOTE_DESCRIPCION";
    	
    	
    	// The join is done in the WHERE clause, so a poi whose productor, campo or lote row is
    	// missing locally is not returned. The campo and the lote must also belong to productorId.
    	// A campaniaId of 0 or less drops the campaign filter and returns every campaign of the
    	// lote. Sorting on strftime('%s', fec_alta) orders by seconds rather than by text. A
    	// fec_alta that strftime cannot parse gives NULL, and those rows come last in DESC order.
    	String selectAllExtendedPois = "SELECT " 
    			+ "poi.uuid" + ", "
    			+ "poi.id_user" + ", "
    			+ "poi.id_user_modif" + ", "
    			+ "poi.id_productor" + ", "
    			+ "poi.id_campo" + ", "
    			+ "poi.id_lote" + ", "
    			+ "poi.id_campania" + ", "
    			+ "poi.titulo" + ", "
    			+ "poi.descripcion" + ", "
    			+ "poi._latitud" + ", "
    			+ "poi._longitud" + ", "
    			+ "poi.estado" + ", "
    			+ "poi.fec_alta" + ", "
    			+ "poi.image" + ", "
    			+ "productor." + "razon_social" + ", "
    			+ "campo." + "descripcion" + " as " + CAMPO_DESCRIPCION + ", "
    			+ "lote." + "descripcion" + " as " + LOTE_DESCRIPCION
    			+ "  "
    			+ " FROM " + "poi" + ", " + "productor" + ", " + "campo" + ", " + "lote" + " "
    			+ "WHERE "
    			+ "     " + "productor." + "_id" + " = " + "poi." + "id_productor" 
    			+ " AND " + "campo." + "_id" + " = " + "poi." + "id_campo"
    			+ " AND " + "lote." + "_id" + " = " + "poi." + "id_lote"
    			+ " AND " + "productor" + "." + "_id" + " = " + productorId
    			+ " AND " + "campo" + "." + "id_productor" + " = " + productorId 
    			+ " AND " + "campo" + "." + "_id" + " = " + campoId
    			+ " AND " + "lote" + "." + "id_productor" + " = " + productorId 
    			+ " AND " + "lote" + "." + "id_campo" + " = " + campoId
    			+ " AND " + "lote" + "." + "_id" + " = " + loteId
    			+ ((campaniaId > 0) ? " AND " +  "poi." + "id_campania" + " = " + campaniaId : "")
    			+ " AND " + "poi" + "." + "estado" + " not in " + "('" + "ELIMINADO_DISPOSITIVO" + "')"
    			+ " ORDER BY " + "strftime('%s', poi" + "." + "fec_alta" + ") DESC";
    	
    	return db.rawQuery(selectAllExtendedPois, null);
    }
    
    
    /**
     * Return a Cursor over the list of all poi in the database
     * 
     * @return Cursor over all poi
     */
    public Cursor getAllPoisExtendedLightWeight(
    		int productorId, 
    		int campoId, 
    		int loteId,
    		int campaniaId) {
    	
    	// Se a agregado strftime('%s', '2004-01-01 02:34:56')  = 1072924496 en SQLITE 
    	String CAMPO_DESCRIPCION = "CAMPO_DESCRIPCION";
    	String LOTE_DESCRIPCION = "LOTE_DESCRIPCION";
    	
    	
    	// Same query as getAllPoisExtended but without the image column, so this cursor has no
    	// "image" to read. The image comes from getPoiImage or getImageInChunks.
    	String selectAllExtendedPois = "SELECT " 
    			+ "poi.uuid" + ", "
    			+ "poi.id_user" + ", "
    			+ "poi.id_user_modif" + ", "
    			+ "poi.id_productor" + ", "
    			+ "poi.id_campo" + ", "
    			+ "poi.id_lote" + ", "
    			+ "poi.id_campania" + ", "
    			+ "poi.titulo" + ", "
    			+ "poi.descripcion" + ", "
    			+ "poi._latitud" + ", "
    			+ "poi._longitud" + ", "
    			+ "poi.estado" + ", "
    			+ "poi.fec_alta" + ", "
    			+ "productor." + "razon_social" + ", "
    			+ "campo." + "descripcion" + " as " + CAMPO_DESCRIPCION + ", "
    			+ "lote." + "descripcion" + " as " + LOTE_DESCRIPCION
    			+ "  "
    			+ " FROM " + "poi" + ", " + "productor" + ", " + "campo" + ", " + "lote" + " "
    			+ "WHERE "
    			+ "     " + "productor." + "_id" + " = " + "poi." + "id_productor" 
    			+ " AND " + "campo." + "_id" + " = " + "poi." + "id_campo"
    			+ " AND " + "lote." + "_id" + " = " + "poi." + "id_lote"
    			+ " AND " + "productor" + "." + "_id" + " = " + productorId
    			+ " AND " + "campo" + "." + "id_productor" + " = " + productorId 
    			+ " AND " + "campo" + "." + "_id" + " = " + campoId
    			+ " AND " + "lote" + "." + "id_productor" + " = " + productorId 
    			+ " AND " + "lote" + "." + "id_campo" + " = " + campoId
    			+ " AND " + "lote" + "." + "_id" + " = " + loteId
    			+ ((campaniaId > 0) ? " AND " +  "poi." + "id_campania" + " = " + campaniaId : "")
    			+ " AND " + "poi" + "." + "estado" + " not in " + "('" + "ELIMINADO_DISPOSITIVO" + "')"
    			+ " ORDER BY " + "strftime('%s', poi" + "." + "fec_alta" + ") DESC";
    	
    	return db.rawQuery(selectAllExtendedPois, null);
    }
    
    
    /**
     * Return a Cursor over the list of all poi in the database SIn sincronizar
     * 
     * @return Cursor over all poi) SIn sincronizar)
     */
    public Cursor getAllPoisExtendedSinSincronizar(
    		int productorId, 
    		int campoId, 
    		int loteId,
    		int campaniaId) {
    	
    	// Se a agregado strftime('%s', '2004-01-01 02:34:56')  = 1072924496 en SQLITE 
    	String CAMPO_DESCRIPCION = "CAMPO_DESCRIPCION";
    	String LOTE_DESCRIPCION = "LOTE_DESCRIPCION";
    	
    	
    	// Same joins, campaign rule and order as getAllPoisExtended, further limited to estado
    	// NUEVO_DISPOSITIVO or UPDATE_EN_DISPOSITIVO. These are the defaults that insertPoi and
    	// updatePoi write.
    	String selectAllExtendedPois = "SELECT " 
    			+ "poi.uuid" + ", "
    			+ "poi.id_user" + ", "
    			+ "poi.id_user_modif" + ", "
    			+ "poi.id_productor" + ", "
    			+ "poi.id_campo" + ", "
    			+ "poi.id_lote" + ", "
    			+ "poi.id_campania" + ", "
    			+ "poi.titulo" + ", "
    			+ "poi.descripcion" + ", "
    			+ "poi._latitud" + ", "
    			+ "poi._longitud" + ", "
    			+ "poi.estado" + ", "
    			+ "poi.fec_alta" + ", "
    			+ "poi.image" + ", "
    			+ "productor." + "razon_social" + ", "
    			+ "campo." + "descripcion" + " as " + CAMPO_DESCRIPCION + ", "
    			+ "lote." + "descripcion" + " as " + LOTE_DESCRIPCION
    			+ "  "
    			+ " FROM " + "poi" + ", " + "productor" + ", " + "campo" + ", " + "lote" + " "
    			+ "WHERE "
    			+ "     " + "productor." + "_id" + " = " + "poi." + "id_productor" 
    			+ " AND " + "campo." + "_id" + " = " + "poi." + "id_campo"
    			+ " AND " + "lote." + "_id" + " = " + "poi." + "id_lote"
    			+ " AND " + "productor" + "." + "_id" + " = " + productorId
    			+ " AND " + "campo" + "." + "id_productor" + " = " + productorId 
    			+ " AND " + "campo" + "." + "_id" + " = " + campoId
    			+ " AND " + "lote" + "." + "id_productor" + " = " + productorId 
    			+ " AND " + "lote" + "." + "id_campo" + " = " + campoId
    			+ " AND " + "lote" + "." + "_id" + " = " + loteId
    			+ ((campaniaId > 0) ? " AND " +  "poi." + "id_campania" + " = " + campaniaId : "")
    			+ " AND " + "poi" + "." + "estado" + " not in " + "('" + "ELIMINADO_DISPOSITIVO" + "')"
    			+ " AND " + "poi" + "." + "estado" + " in " + "('" + "NUEVO_DISPOSITIVO" + "', '" + "UPDATE_EN_DISPOSITIVO" + "')"
    			+ " ORDER BY " + "strftime('%s', poi" + "." + "fec_alta" + ") DESC"
    			;
    	
    	return db.rawQuery(selectAllExtendedPois, null);
    }
    
    /**
     * Return a Cursor over the list of all poi in the database SIn sincronizar
     * 
     * @return Cursor over all poi) SIn sincronizar)
     */
    public Cursor getAllPoisExtendedSinSincronizarLightWeight(
    		int productorId, 
    		int campoId, 
    		int loteId,
    		int campaniaId) {
    	
    	// Se a agregado strftime('%s', '2004-01-01 02:34:56')  = 1072924496 en SQLITE 
    	String CAMPO_DESCRIPCION = "CAMPO_DESCRIPCION";
    	String LOTE_DESCRIPCION = "LOTE_DESCRIPCION";
    	
    	
    	// Same query as getAllPoisExtendedSinSincronizar but without the image column.
    	String selectAllExtendedPois = "SELECT " 
    			+ "poi.uuid" + ", "
    			+ "poi.id_user" + ", "
    			+ "poi.id_user_modif" + ", "
    			+ "poi.id_productor" + ", "
    			+ "poi.id_campo" + ", "
    			+ "poi.id_lote" + ", "
    			+ "poi.id_campania" + ", "
    			+ "poi.titulo" + ", "
    			+ "poi.descripcion" + ", "
    			+ "poi._latitud" + ", "
    			+ "poi._longitud" + ", "
    			+ "poi.estado" + ", "
    			+ "poi.fec_alta" + ", "
    			+ "productor." + "razon_social" + ", "
    			+ "campo." + "descripcion" + " as " + CAMPO_DESCRIPCION + ", "
    			+ "lote." + "descripcion" + " as " + LOTE_DESCRIPCION
    			+ "  "
    			+ " FROM " + "poi" + ", " + "productor" + ", " + "campo" + ", " + "lote" + " "
    			+ "WHERE "
    			+ "     " + "productor." + "_id" + " = " + "poi." + "id_productor" 
    			+ " AND " + "campo." + "_id" + " = " + "poi." + "id_campo"
    			+ " AND " + "lote." + "_id" + " = " + "poi." + "id_lote"
    			+ " AND " + "productor" + "." + "_id" + " = " + productorId
    			+ " AND " + "campo" + "." + "id_productor" + " = " + productorId 
    			+ " AND " + "campo" + "." + "_id" + " = " + campoId
    			+ " AND " + "lote" + "." + "id_productor" + " = " + productorId 
    			+ " AND " + "lote" + "." + "id_campo" + " = " + campoId
    			+ " AND " + "lote" + "." + "_id" + " = " + loteId
    			+ ((campaniaId > 0) ? " AND " +  "poi." + "id_campania" + " = " + campaniaId : "")
    			+ " AND " + "poi" + "." + "estado" + " not in " + "('" + "ELIMINADO_DISPOSITIVO" + "')"
    			+ " AND " + "poi" + "." + "estado" + " in " + "('" + "NUEVO_DISPOSITIVO" + "', '" + "UPDATE_EN_DISPOSITIVO" + "')"
    			+ " ORDER BY " + "strftime('%s', poi" + "." + "fec_alta" + ") DESC"
    			;
    	
    	return db.rawQuery(selectAllExtendedPois, null);
    }
    
    
    /**
     * Return a Cursor over the list of all poi in the database
     * 
     * @return Cursor over all poi
     */
    public Cursor getAllPoisFromDate(
    		Date fec_alta) {
    	
    	// Se a agregado strftime('%s', '2004-01-01 02:34:56')  = 1072924496 en SQLITE 
    	
    	
    	SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");    	
    	
    	// With a null fec_alta every poi is returned, including those in ELIMINADO_DISPOSITIVO,
    	// since this query applies no state filter. With a date, the format keeps only the day, so
    	// every poi from 00:00:00 of that day on is returned, whatever the time part of the
    	// argument. The day is formatted in the device's default time zone.
    	String allPois = "SELECT " 
    			+ "poi.uuid" + ", "
    			+ "poi.id_user" + ", "
    			+ "poi.id_user_modif" + ", "
    			+ "poi.id_productor" + ", "
    			+ "poi.id_campo" + ", "
    			+ "poi.id_lote" + ", "
    			+ "poi.id_campania" + ", "
    			+ "poi.titulo" + ", "
    			+ "poi.descripcion" + ", "
    			+ "poi._latitud" + ", "
    			+ "poi._longitud" + ", "
    			+ "poi.estado" + ", "
    			+ "poi.fec_alta" + ", "
    			+ "poi.image" + "  "
    			+ " FROM " + "poi"
    			+ (fec_alta != null? " WHERE " 
    			+ "strftime('%s', " + "poi" + "." + "fec_alta" + ")" + " >= "
    			+ "strftime('%s', '" + formater.format(fec_alta) + " 00:00:00" + "')" : "")
    			+ " ORDER BY " 
    			+ "strftime('%s', " + "poi" + "." + "fec_alta" + ") DESC";
    	
    	return db.rawQuery(allPois, null);
    }
    
    /**
     * Return a Cursor positioned at the poi that matches the given uuid
     * 
     * @param uuid uuid of the poi to retrieve
     * @return Cursor positioned to matching poi, if found
     * @throws SQLException if poi could not be found/retrieved
     */
    public Cursor getPoi(String uuid) throws SQLException {

        Cursor mCursor =
                db.query(true, 
                		"poi", 
                		new String[] 
                		{ 
                		"uuid",
                		"id_user",
                		"id_user_modif",
                		"id_productor", 
            			"id_campo", 
            			"id_lote", 
            			"id_campania", 
            			"titulo",
            			"descripcion", 
            			"fec_alta", 
            			"image",
            			"_latitud", 
            			"_longitud",
            			"estado"
            			
                		},
                		"uuid" + " = ?",  
                		new String[] { String.valueOf(uuid) },
                		null,
                		null,
                		null,
                		null);
        // moveToFirst returns false on an empty cursor, and the cursor is returned anyway. A
        // missing uuid therefore yields an empty cursor rather than an exception, and callers must
        // check it before reading columns.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Return a Cursor positioned at the image of the poi that matches the given uuid
     * 
     * @param uuid uuid of the poi to retrieve
     * @return Cursor positioned to matching poi, if found
     * @throws SQLException if poi could not be found/retrieved
     */
    public Cursor getPoiImage(
    		String uuid) throws SQLException {

        // Returns only the image column, positioned the same way as getPoi. getImageInChunks reads
        // the same column in 100 KB pieces.
        Cursor mCursor =
                db.query(true, 
                		"poi", 
                		new String[] 
                		{ 
                		"image"
            			},
            		"uuid" + " = ?",  
                		new String[] { String.valueOf(uuid) },
                		null,
                		null,
                		null,
                		null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Lee la columna blob en bloques de 100 KB y devuelve el contenido completo.
     * Si falla la lectura de un bloque, devuelve lo leido hasta ese momento.
     */
    public byte[] getImageInChunks(String rowId, String columnName, String table) throws SQLException
    {
        int totalSize = 0;
        // Each substr query returns at most 100 KB, so the cursor never has to hold a whole large
        // image as one value.
        int chunkSize = 1024*100;
        
        // LENGTH gives the size to split. When no row has this uuid, totalSize stays 0, the loop
        // never runs and an empty array is returned. If several rows matched, the length of the
        // last one read is kept.
        String sql = "SELECT LENGTH(" + columnName + ") FROM " + table + " WHERE " + "uuid" + " = ?";
        Cursor cursorImage = db.rawQuery(sql, new String[] { String.valueOf(rowId) });

        if (cursorImage != null)
        {
            while (cursorImage.moveToNext())
            {
                totalSize = cursorImage.getInt(0);
            }

            cursorImage.close();
        }        

        ByteArrayOutputStream memorystream = new ByteArrayOutputStream();  
        byte[] imgBuffer = null;
        // Stays at chunkSize for every read but the last, which asks only for the bytes still
        // left.
        int innerChunck = chunkSize;
        // Reads the blob in chunkSize pieces through SQLite substr, whose offsets start at 1. For
        // a 256000 byte image: offset 1 length 102400, then offset 102401 length 102400, then
        // offset 204801 length 51200, after which totalSize reaches 0 and the loop ends.
        for (int i = 1; totalSize > 0; i++) 
        {
            if (totalSize > chunkSize) 
            {
                totalSize = totalSize - chunkSize;
            } 
            else 
            {
                innerChunck = totalSize;
                totalSize = 0;
            }
            String qry = "SELECT substr(" + columnName + ", " + ((chunkSize * (i-1)) + 1) + ", " + innerChunck + ") FROM " + table + " WHERE " + "uuid" + " = ?";
            cursorImage = db.rawQuery(qry, new String[] { String.valueOf(rowId) });
            // Any failure while reading a chunk, including a null blob that write cannot take,
            // ends the loop. The bytes read before it are still returned, so a caller can receive
            // a truncated image without an exception.
            try
            {
                if(cursorImage != null)
                {
                    cursorImage.moveToFirst();
                    byte[] readedBytes = cursorImage.getBlob(0);
                    memorystream.write(readedBytes);
                }
            } 
            catch (Exception e) 
            {
                Log.e("PumaViewerDBAdapter", "blob chunk read exception", e);
                break;
            } 
            finally
            {
                // A new cursor is opened on every pass, so each one is closed here whether or not
                // its read succeeded.
                cursorImage.close();
            }
        }
    
        imgBuffer = memorystream.toByteArray();

        try
        {
            memorystream.flush();
            memorystream.close();
        }
        catch (IOException e)
        {
           Log.e("PumaViewerDBAdapter", " io exception", e);
        }

        return imgBuffer;
    }
    
    
    /**
     * Return a Cursor positioned at the poi that matches the given uuid
     * 
     * @param uuid uuid of the poi to retrieve
     * @return Cursor positioned to matching poi, if found
     * @throws SQLException if poi could not be found/retrieved
     */
    public Cursor getPoiLightWeight(String uuid) throws SQLException {

        // Same as getPoi but without the image column.
        Cursor mCursor =
                db.query(true, 
                		"poi", 
                		new String[] 
                		{ 
                		"uuid",
                		"id_user",
                		"id_user_modif",
                		"id_productor", 
            			"id_campo", 
            			"id_lote", 
            			"id_campania", 
            			"titulo",
            			"descripcion", 
            			"fec_alta", 
            			"_latitud", 
            			"_longitud",
            			"estado"
            			
                		},
                		"uuid" + " = ?",  
                		new String[] { String.valueOf(uuid) },
                		null,
                		null,
                		null,
                		null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    public Cursor getPoiAttachment(int id) throws SQLException {

        Cursor mCursor =
                db.query(true, 
                		"poi_attachments", 
                		new String[] 
                		{ 
                		"_id",
                		"uuid_poi",
                		"descripcion",
                		"image"
       			},
                		"_id" + " = " + id,
                		null,
                		null,
                		null,
                		null,
                		null);
        // An unknown id leaves this cursor empty, and it is still returned, so callers must check
        // it before reading.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    
    /**
     * Devuelve todos los adjuntos del poi indicado.
     */
    public Cursor getAllPoisAttachmentsByParent(String uuidPoi) 
	{
		// No ORDER BY is given, so the attachment order is whatever SQLite returns.
		return db.query("poi_attachments", new String[] 
				{
				"_id",
				"uuid_poi",
				"descripcion", 
				"image", 
				},
				"uuid_poi" + " = ?", 
				new String[] { String.valueOf(uuidPoi) },
				null, // no group by
				null, // no having
				null); // no order
	}
    
    
    /**
     * getAllPoisForSync
     * 
     * obtiene los poi nuevos o modificados en el dispositivo por el usuario -> es para actualizar servidor
     * 
     * @return Cursor over all points para sincronizar
     */
    
    public Cursor getAllPoisForSync(int userId) 
    {

        // Returns only poi whose last modifier is userId and whose estado is one of the two device
        // states. A poi changed on this device by another user is not included.
        return db.query("poi",
                new String[] 
                {
                		"uuid",
                		"id_user",
                		"id_user_modif",
                		"id_productor", 
                		"id_campo", 
                		"id_lote", 
                		"id_campania", 
                		"titulo",
                		"descripcion", 
                		"fec_alta", 
                		"image",
                		"_latitud", 
                		"_longitud",
                		"estado"
                		},
                		
                		"estado" + " in " + "('" + "NUEVO_DISPOSITIVO" + "', '" + "UPDATE_EN_DISPOSITIVO" + "')"
                		
                + " AND " + "id_user_modif" + " = " + userId, null, null, null,
                null);
    }
    
    /**
     * getAllPoisForSyncLightWeight
     * 
     * obtiene los poi nuevos o modificados en el dispositivo por el usuario -> es para actualizar servidor
     * 
     * @return Cursor over all points para sincronizar
     */
    
    public Cursor getAllPoisForSyncLightWeight(int userId) 
    {
    	// Same selection as getAllPoisForSync but without the image column.
    	return db.query("poi",
    			new String[] 
                		{
    			"uuid",
    			"id_user",
    			"id_user_modif",
    			"id_productor", 
    			"id_campo", 
    			"id_lote", 
    			"id_campania", 
    			"titulo",
    			"descripcion", 
    			"fec_alta", 
    			"_latitud", 
    			"_longitud",
    			"estado"
    	},
    	
    	"estado" + " in " + "('" + "NUEVO_DISPOSITIVO" + "', '" + "UPDATE_EN_DISPOSITIVO" + "')"
    	
    	+ " AND " + "id_user_modif" + " = " + userId, null, null, null,
	null);
    }
    
    /**
     * Create a new poi using the parameters provided. If the poi is
     * successfully created return the new rowId for that poi, otherwise return
     * a -1 to indicate failure.
     * 
     * @param poi the poi to insert
     * @return rowId or -1 if failed
     */
    public long insertPoi(
    		PuntoInteres poi)
    {
        ContentValues initialValues = new ContentValues();
        
        initialValues.put("uuid",poi.getUuid());
        initialValues.put("id_user",poi.getUserId());
        initialValues.put("id_user_modif",poi.getUserIdModif());
        initialValues.put("id_productor",poi.getProductorId());
        initialValues.put("id_campo",poi.getCampoId());
        initialValues.put("id_lote",poi.getLoteId());
        initialValues.put("id_campania",poi.getCampaniaId());
        initialValues.put("titulo",poi.getTitulo());
        initialValues.put("descripcion",poi.getDescripcion());
        initialValues.put("fec_alta",poi.getFecAlta());
        initialValues.put("image", (poi.getImageBytes()!= null? poi.getImageBytes() : null));
        // A missing latitude or longitude is stored as "0", so such a poi gets coordinates 0,0
        // instead of NULL.
        initialValues.put("_latitud",(poi.getLatitud()!= null? poi.getLatitud() : "0"));
        initialValues.put("_longitud",(poi.getLongitud() != null? poi.getLongitud() : "0"));
        
        // New poi default to NUEVO_DISPOSITIVO, one of the two states getAllPoisForSync picks up.
        initialValues.put("estado",(poi.getEstado() != null? poi.getEstado() : "NUEVO_DISPOSITIVO"));
        
        return db.insert("poi", null, initialValues);
    }
    
    
    public long insertPoiAttch(
    		String uuid_poi,
    		String descripcion,
    		byte[] image)
    {
        ContentValues initialValues = new ContentValues();
        
        initialValues.put("uuid_poi",uuid_poi);
        initialValues.put("descripcion",descripcion);
        initialValues.put("image", (image == null ? null : image));

        return db.insert("poi_attachments", null, initialValues);
    }
    
    
    public boolean updatePoiStatusOK(String uuidPOI, String estado) 
    {
        ContentValues args = new ContentValues();
        
        args.put("estado", estado);
        
        return db.update("poi", args, 
        		"uuid" + "= ?", new String[] { String.valueOf(uuidPOI) }) > 0;
    }
    
    /**
     * Update the estado of the poi with the given uuid.
     * 
     * @param uuidPOI, uuid of the poi to update
     * @param estado, new estado value of the poi
     * 
     * @return true if the poi was successfully updated, false otherwise
     */
    public boolean updatePoiState(String uuidPOI, String estado) {
        ContentValues args = new ContentValues();
        args.put("estado", estado);
        // Returns false when no poi has that uuid.
        return db.update("poi", args, "uuid" + " = ?", new String[] { String.valueOf(uuidPOI) }) > 0;
    }
    
    
    /**
     * Update the poi using the details provided. The poi to be updated is specified using the uuid
     * 
     */
    public boolean updatePoi(PuntoInteres poi) 
    {
        ContentValues args = new ContentValues();
        
        args.put("uuid", poi.getUuid());
        args.put("titulo",poi.getTitulo());
        args.put("descripcion",poi.getDescripcion());
        args.put("fec_alta",poi.getFecAlta());
        args.put("id_campania", poi.getCampaniaId());
        // The image is written only when bytes are present, so an update without an image keeps
        // the stored one.
        if (poi.getImageBytes()!= null)
        {
        	args.put("image",poi.getImageBytes());
		}
        args.put("_latitud", (poi.getLatitud() != null? poi.getLatitud() : "0"));
        args.put("_longitud", (poi.getLongitud() != null? poi.getLongitud() : "0"));
        args.put("id_user", poi.getUserId());
        args.put("id_user_modif", poi.getUserIdModif());
        // Defaults to UPDATE_EN_DISPOSITIVO so that an edited poi is picked up by
        // getAllPoisForSync. An explicit estado on the object overrides this default.
        args.put("estado", (poi.getEstado() != null? poi.getEstado() : "UPDATE_EN_DISPOSITIVO"));
        
        // Matches on uuid. Returns false when no poi has that uuid, and no row is inserted in that
        // case.
        return db.update("poi", args, "uuid" + "=?", new String[] { String.valueOf(poi.getUuid()) }) > 0;
    }
    
    
    /**
     * Update the attachment using the details provided. The attachment to be updated is specified using the _id
     * 
     */
    public boolean updatePoiAttch(
    		long _ID,
    		String descripcion,
    		byte[] image) 
    {
        ContentValues args = new ContentValues();
        
        args.put("_id", _ID);
        args.put("descripcion",descripcion);
        // Unlike updatePoi, a null image here writes NULL and clears the stored attachment image.
        args.put("image", (image == null ? null : image));

        return db.update("poi_attachments", args, 
        		"_id" + " = " + _ID, null) > 0;
    }
    
    /**
     * Delete all poi of a productor.
     * 
     * @param id_productor id of the productor
     * @return true if deleted, false otherwise
     */
    public boolean deleteAllPois(int id_productor) {

        // Only poi rows of this productor are removed. Their poi_attachments rows are left as they
        // are.
        return db.delete("poi", "id_productor" + "=" + id_productor, null) > 0;
    }
    
    public boolean deleteAllPois() {
    	// Attachments are deleted first and their count is ignored. The result only reports
    	// whether any poi row was removed, so false can follow the deletion of attachments.
    	db.delete("poi_attachments", null, null);  
    	return db.delete("poi", null, null) > 0;

    }
    /**
     * Delete the attachment with the given id.
     * 
     * @param id id of the attachment to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteAllPoisAttachmentsById(long id) {

        return db.delete("poi_attachments", "_id" + " = " + id, null) > 0;
    }
    
    /**
     * Delete all attachments of a poi.
     * 
     * @param uuid_poi uuid of the poi
     * @return true if deleted, false otherwise
     */
    public boolean deleteAllPoisAttachmentsByParent(String uuid_poi) {

        return db.delete("poi_attachments", "uuid_poi" + " = ?", new String[] { String.valueOf(uuid_poi) }) > 0;
    }
    

    /**
     * Delete the poi with the given uuid
     * 
     * @param uuidPOI uuid of the poi to delete
     * @return true if deleted, false otherwise
     */
    public boolean deletePoi(String uuidPOI) {

        return db.delete("poi", "uuid" + "= ?", new String[] { String.valueOf(uuidPOI) }) > 0;
    
    }
    
    // Grupos de Informacion requerida requeridas e incluidas (plantillas) 
    
    public Cursor getGrupoInformacionRequeridaById(int id)
    {
        return db.query(
                "punto_monitoreo_info_req_grupo",
                new String[] {
                                "id",
                                "descripcion",
                                "id_grupo_formula_estimacion",
                                "ultima_actualizacion",
                            },
                                "id"
                            + " = " 
                            + "'" + id + "'",
                            null, null, null, null);
    }
    public Cursor getGrupoInformacionRequeridaByProducer(int id)
    {
    	// The productor condition sits in the ON clause of an INNER JOIN, which filters the same
    	// way a WHERE condition would. Only groups linked to this productor are returned, one row
    	// per link row.
    	String selectAllGrupo = "SELECT " 
    			 + "a." + "id" + ", "
    			 + "a." + "descripcion" + ", " 
    			 + "a." + "ultima_actualizacion" + ", "
    			 + "a." + "id_grupo_formula_estimacion" 
    			 + " FROM " + "punto_monitoreo_info_req_grupo" + " " + "a "
    			 + " INNER JOIN "
    			 + "punto_monitoreo_info_req_grupo_por_productor" + " " + "b "
    			 + " ON a." + "id" + " = "  + "b." + "id_grupo"
    			 + " AND "  +"b." + "id_productor" + " = " + id
    			 ;
    			 
    	return db.rawQuery(selectAllGrupo, null);

    }
    
    public long insertAsociacionGrupoInformacionRequeridaPorProductor(
            int idGrupo,
            int idProductor
            )
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id_grupo", idGrupo);
        initialValues.put("id_productor", idProductor);
        
        return db.insert("punto_monitoreo_info_req_grupo_por_productor", null, initialValues);
    }
    
    /**
     * Delete the group associations of the given productor
     * 
     * @param idProductor id of the productor
     * @return true if deleted, false otherwise
     */
    public boolean deleteAsociacionGrupoInformacionRequeridaPorProductor(int idProductor) 
    {
        return db.delete(
        		"punto_monitoreo_info_req_grupo_por_productor", 
            	"id_productor" + " = " + idProductor, null) > 0;
    }
    
    /**
     * Delete the template items of the given group
     * 
     * @param idGrupo id of the group
     * @return true if deleted, false otherwise
     */
    public boolean deleteAsociacionPOITemplateConGrupo(int idGrupo) 
    {
        return db.delete(
        		"punto_monitoreo_info_req_grupo_items", 
            	"id_grupo" + " = " + idGrupo, null) > 0;
    }
    
    
    /**
     * Delete the nested values of the given template, limited to the given parents when any
     * 
     * @return true if deleted, false otherwise
     */
    public boolean deleteInfoReqVinculatedSelOptions(
    		RequiredInfoPOITemplate pointOfInterestRequiredInfoTemplateItem,
    		List<Integer> idsInfoReqEnPMNoVinculados) 
    {
    	
    	// Example: ids 3 and 7 give " AND id_info_req_padre IN (3,7)". An empty list adds no
    	// parent filter, so every nested value of the template item is deleted.
    	String idInfReqPadreString = TextUtils.join(",", idsInfoReqEnPMNoVinculados);
    	
    	if (   idInfReqPadreString == null
    		|| idInfReqPadreString.isEmpty()
    		)
    	{
    		idInfReqPadreString = "";
    	}
    	else
    	{
    		idInfReqPadreString = " AND " + "id_info_req_padre" + " IN " + "(" + idInfReqPadreString + ")";
    	}
    			
        return db.delete("punto_monitoreo_info_req_valores_anidados", 
        		
            	"id_info_req_hijo" + " = " 
        			+ pointOfInterestRequiredInfoTemplateItem.getId() 
            		+ idInfReqPadreString, 
            		
            	null) > 0;
    }
    
    
    public long insertGrupoInformacionRequerida(GrupoInformacionRequerida grupoInformacionRequerida)
    {
        ContentValues initialValues = new ContentValues();
        
        initialValues.put("id", grupoInformacionRequerida.getId());
        initialValues.put("descripcion", grupoInformacionRequerida.getDescripcion());
        initialValues.put("ultima_actualizacion", grupoInformacionRequerida.getUltActualizacion());
        
        // The estimation formula id is written only when it is positive. A null or 0 leaves the
        // column unset on insert.
        if (   grupoInformacionRequerida.getIdEstimationYield() != null
        	&& grupoInformacionRequerida.getIdEstimationYield().intValue() > 0 
        	)
        {
        	initialValues.put("id_grupo_formula_estimacion", grupoInformacionRequerida.getIdEstimationYield());
		}
        
        
        return db.insert("punto_monitoreo_info_req_grupo", null, initialValues);
    }
    
    public boolean updateGrupoInformacionRequerida(GrupoInformacionRequerida grupoInformacionRequerida) 
    {
        ContentValues args = new ContentValues();
        
        args.put("descripcion", grupoInformacionRequerida.getDescripcion());
        args.put("ultima_actualizacion", grupoInformacionRequerida.getUltActualizacion());
        
        // A null or non-positive formula id leaves the stored value unchanged, so this method
        // cannot clear it.
        if (   grupoInformacionRequerida.getIdEstimationYield() != null
        	&& grupoInformacionRequerida.getIdEstimationYield().intValue() > 0) 
        {
        	args.put("id_grupo_formula_estimacion", grupoInformacionRequerida.getIdEstimationYield());
		}
        
        // Rows are matched on id, and the id itself is never changed here. Returns false when no
        // group has that id.
        return db.update("punto_monitoreo_info_req_grupo", args,
        		
        		"id" + " = " + grupoInformacionRequerida.getId(), null) > 0;
    }
    
    // Informacion Plantillas 
    
    public Cursor getRequiredInfoPOITemplateById(int idInfoReq)
    {
        return db.query(
                "punto_monitoreo_info_requerida_template",
                new String[] {
                				"id",
                                "descripcion",
                                "es_general",
                                "id_productor_asociado",
                                "tipo_informacion",
                                "utilizado_en_formulas",
                                "es_valor_porcentual",
                                "unidad",
                                "valor_minimo_permitido",
                                "valor_maximo_permitido",
                                "permite_captura_multiple",
                            },
                            "id" + " = " + "'" + idInfoReq + "'",
                            null, null, null, null);
    }
    
    /**
     * Returns an empty cursor when the template item is not linked to the group.
     */
    public Cursor getAsociacionRequiredInfoPOITemplateConGrupo(int idInfoReq, int idGrupo)
    {
        return db.query(
                "punto_monitoreo_info_req_grupo_items",
                new String[] {
                		"id_grupo",
                		"id_info_req",
                		"utilizado_en_formulas",
                		"orden_en_plantilla",
                            },
                            
                            "id_grupo" + " = " + idGrupo
                            + " AND "
                            + "id_info_req" + " = " + idInfoReq,
                            null, null, null, null);
    }
    


	/*POINTS*/

    public long insertAsociacionRequiredInfoPOITemplateConGrupo(int idRequiredInfo, int idGroupPOIInfoReqTemplate, boolean usaEnFormulas, int ordenEnTemplate) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id_grupo", idGroupPOIInfoReqTemplate);
        initialValues.put("id_info_req", idRequiredInfo);
        initialValues.put("utilizado_en_formulas", usaEnFormulas);
        initialValues.put("orden_en_plantilla", ordenEnTemplate);

        return db.insert("punto_monitoreo_info_req_grupo_items", null, initialValues);
    }

    /**
     * The group and info pair is the key. It is used only in the where clause and is never
     * rewritten, so only the formula flag and order change. Returns false when the pair is not
     * linked.
     */
    public boolean updateAsociacionRequiredInfoPOITemplateConGrupo(int idRequiredInfo, int idGroupPOIInfoReqTemplate, boolean usaEnFormulas, int ordenEnTemplate) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("utilizado_en_formulas", usaEnFormulas);
        initialValues.put("orden_en_plantilla", ordenEnTemplate);

        int rowsAffected = this.db.update("punto_monitoreo_info_req_grupo_items", initialValues, "id_grupo = " + idGroupPOIInfoReqTemplate + " AND id_info_req = " + idRequiredInfo, null);

        return (rowsAffected > 0);
    }

    /**
     * The group filter is part of the INNER JOIN condition, so only templates linked to idGrupo
     * are returned. There is no ORDER BY. orden_en_plantilla is returned so the caller can order
     * the rows.
     */
    public Cursor getRequiredInfoPOITemplateByGrupoInfReq(int idGrupo) {
        return db.rawQuery("SELECT " +
                "info_req.id, " +
                "info_req.descripcion, " +
                "info_req.tipo_informacion, " +
                "info_req.id_productor_asociado, " +
                "info_req.es_general, " +
                "info_req.utilizado_en_formulas, " +
                "info_req.es_valor_porcentual, " +
                "info_req.unidad, " +
                "info_req.valor_minimo_permitido, " +
                "info_req.valor_maximo_permitido, " +
                "info_req.permite_captura_multiple, " +
                "grupo_items.orden_en_plantilla " +
                "FROM punto_monitoreo_info_requerida_template info_req "  +
                " INNER JOIN punto_monitoreo_info_req_grupo_items grupo_items "  +
                " ON info_req.id = grupo_items.id_info_req" +
                " AND grupo_items.id_grupo = " + idGrupo, null);
    }

    /**
     * The id comes from the model rather than being generated by SQLite. Inserting an id that
     * already exists makes insert return -1.
     */
    public long insertRequiredInfoPOITemplate(RequiredInfoPOITemplate requiredInfoPOITemplate) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", requiredInfoPOITemplate.getId());
        initialValues.put("descripcion", requiredInfoPOITemplate.getDescription());
        initialValues.put("tipo_informacion", requiredInfoPOITemplate.getType());
        initialValues.put("es_general", requiredInfoPOITemplate.isGlobal());
        initialValues.put("utilizado_en_formulas", requiredInfoPOITemplate.isUsedInFormulas());
        initialValues.put("es_valor_porcentual", requiredInfoPOITemplate.isPorcentualValue());
        initialValues.put("unidad", requiredInfoPOITemplate.getUnit());
        initialValues.put("valor_minimo_permitido", requiredInfoPOITemplate.getMinValue());
        initialValues.put("valor_maximo_permitido", requiredInfoPOITemplate.getMaxValue());
        initialValues.put("permite_captura_multiple", requiredInfoPOITemplate.isAllowMultipleCaptures());

        return db.insert("punto_monitoreo_info_requerida_template", null, initialValues);
    }

    /**
     * The id selects the row and is not rewritten. Returns false when no template has this id.
     */
    public boolean updateRequiredInfoPOITemplate(RequiredInfoPOITemplate requiredInfoPOITemplate) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("descripcion", requiredInfoPOITemplate.getDescription());
        initialValues.put("tipo_informacion", requiredInfoPOITemplate.getType());
        initialValues.put("es_general", requiredInfoPOITemplate.isGlobal());
        initialValues.put("utilizado_en_formulas", requiredInfoPOITemplate.isUsedInFormulas());
        initialValues.put("es_valor_porcentual", requiredInfoPOITemplate.isPorcentualValue());
        initialValues.put("unidad", requiredInfoPOITemplate.getUnit());
        initialValues.put("valor_minimo_permitido", requiredInfoPOITemplate.getMinValue());
        initialValues.put("valor_maximo_permitido", requiredInfoPOITemplate.getMaxValue());
        initialValues.put("permite_captura_multiple", requiredInfoPOITemplate.isAllowMultipleCaptures());

        int rowsAffected = this.db.update("punto_monitoreo_info_requerida_template", initialValues, "id = " + requiredInfoPOITemplate.getId(), null);

        return (rowsAffected > 0);
    }

    /**
     * The template row is looked up by an id equal to the group id passed in. The id is written as
     * a quoted literal. Returns an empty cursor when no template exists for the group.
     */
    public Cursor getEstimacionRindeTemplate(int idGrupoPOIInfoReq) {
        Cursor estimacionRindeTemplate = this.db.query("punto_monitoreo_info_req_grupo_estimacion_rinde_template",
                new String[]{"id",
                        "descripcion",
                        "calculated_data_list_json",
                        "consideraciones",
                        "required_info_list_json"},
                "id" + " = " + "'" + idGrupoPOIInfoReq + "'", null,
                null, null, null);
        return estimacionRindeTemplate;
    }

    public long insertEstimacionRindeTemplate(EstimacionRindeTemplate estimacionRindeTemplate) {
        ContentValues initialValues = new ContentValues();
        //TODO: validar
        initialValues.put("id", estimacionRindeTemplate.getId());
        initialValues.put("descripcion", estimacionRindeTemplate.getDescripcion());
        initialValues.put("calculated_data_list_json", estimacionRindeTemplate.getExpresionesDatoJson());
        initialValues.put("consideraciones", estimacionRindeTemplate.getConsideraciones());
        initialValues.put("required_info_list_json", estimacionRindeTemplate.getRequiredInfoListJson());

        return db.insert("punto_monitoreo_info_req_grupo_estimacion_rinde_template", null, initialValues);
    }

    /**
     * The id is written again with the same value used in the where clause, so the key does not
     * change.
     */
    public boolean updateEstimacionRindeTemplate(EstimacionRindeTemplate estimacionRindeTemplate) {
        ContentValues initialValues = new ContentValues();
        //TODO: validar
        initialValues.put("id", estimacionRindeTemplate.getId());
        initialValues.put("descripcion", estimacionRindeTemplate.getDescripcion());
        initialValues.put("calculated_data_list_json", estimacionRindeTemplate.getExpresionesDatoJson());
        initialValues.put("consideraciones", estimacionRindeTemplate.getConsideraciones());
        initialValues.put("required_info_list_json", estimacionRindeTemplate.getRequiredInfoListJson());

        int rowsAffected = this.db.update("punto_monitoreo_info_req_grupo_estimacion_rinde_template", initialValues, "id = " + estimacionRindeTemplate.getId(), null);

        return (rowsAffected > 0);
    }

	/*
	 *	CACHE DISK TABLE
	 */

    public Cursor getCacheDiskByCompositeId(String request) {

        // comp_id is bound as an argument. Returns an empty cursor when no entry has this
        // composite id.
        Cursor mCursor = db.query("cache_disk", new String[]{
                        "_id", "comp_id", "content",

                }, "comp_id = ?"
                , new String[]{String.valueOf(request)}, null, null, null);
        return mCursor;
    }

    public long insertCacheDisk(int id, String compositrid, byte[] content) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("comp_id", compositrid);
        // Casting to String picks one put overload. Without the cast, a bare null would match
        // several overloads. A null content is stored as SQL NULL.
        if (content == null) initialValues.put("content", (String) null);
        else initialValues.put("content", content);

        return db.insert("cache_disk", null, initialValues);
    }

    public boolean updateCacheDisk(String Composite_id, byte[] content) {
        ContentValues args = new ContentValues();
        args.put("comp_id", Composite_id);
        // Unlike insertCacheDisk, a null content leaves the stored content unchanged and only
        // rewrites comp_id to the same value. Returns false when no row has this comp_id.
        if (content != null) {
            args.put("content", content);
        }
        return db.update("cache_disk", args, "comp_id=?", new String[]{String.valueOf(Composite_id)}) > 0;
    }

    /**
     * Returns false when the table was already empty.
     */
    public boolean deleteAllCacheDisk() {
        int doneDelete = db.delete("cache_disk", null, null);
        return doneDelete > 0;
    }

	/*
	 *	 END CACHE DISK TABLE
	 */
    /*
     * PRODUCTOR TABLE
     */

    public Cursor getProductor(int idProductor) {

        Cursor mCursor =
                db.query("productor", new String[]{

                        "_id", "razon_social", "synctime",

                }, "_id" + " = " + idProductor
                        , null, null, null, null);

        return mCursor;
    }

    /**
     * Producers are reached through rel_user_producer. A producer not linked to user_id is never
     * returned.
     */
    public Cursor getProductoresxUserId(int user_id) {
        Cursor mCursor=db.rawQuery("SELECT productor._id, productor.razon_social, productor.synctime " +
                "  FROM  productor, rel_user_producer " +
                "WHERE rel_user_producer.id_user = "+user_id+
                " AND   (rel_user_producer.id_productor = productor._id)",null);
        return mCursor;
    }

    public long insertProductor(Productor productor) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("_id", productor.getId());
        initialValues.put("razon_social", productor.getRazonSocial());
        initialValues.put("synctime", productor.getSynctime());

        return db.insert("productor", null, initialValues);
    }

    /**
     * _id is rewritten with the value used in the where clause. Returns false when the producer
     * row does not exist.
     */
    public boolean updateProductor(Productor productor) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("_id", productor.getId());
        initialValues.put("razon_social", productor.getRazonSocial());
        initialValues.put("synctime", productor.getSynctime());

        return db.update("productor", initialValues, "_id=" + productor.getId(), null) > 0;
    }

    public boolean deleteProductor(int id2) {
        int doneDelete = db.delete("productor", "_id= " + id2, null);
        return doneDelete > 0;
    }

    /*
     * END PRODUCTOR TABLE
     */

	/*
	 *	PRECIPITACIONS TABLE
	 */

    public Cursor getPrecipitacion(int idProductor, int idCampo) {
        // Unlike getPrecipitacionLocal, this returns uuid, so callers can match a record by uuid
        // in updatePrecipitacion and deletePrecipitacion.
        return this.db.query("precipitacion",

                new String[]{"id_productor", "id_campo", "fecha", "precipitacion_valor", "sincronizar", "uuid"},
                "id_productor = " + idProductor + " AND id_campo = " + idCampo, null, null, null, null);
    }

    /**
     * sincronizar is compared as the text 'false'. updatePrecipitacionSincronizar writes the text
     * "true", so these two values must stay in step. This query does not return uuid.
     */
    public Cursor getPrecipitacionLocal() {
        return this.db.query("precipitacion",
                new String[]{"id_productor", "id_campo", "fecha", "precipitacion_valor", "sincronizar"},
                "sincronizar = 'false'", null, null, null, null);
    }

    public long insertPrecipitacion(Precipitacion precipitacion) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id_productor", precipitacion.getIdProductor());
        initialValues.put("id_campo", precipitacion.getIdCampo());
        initialValues.put("fecha", precipitacion.getFecha());
        initialValues.put("precipitacion_valor", precipitacion.getPrecipitacionValor());
        initialValues.put("sincronizar", precipitacion.getSincronizar());
        initialValues.put("uuid", precipitacion.getUuid());

        return db.insert("precipitacion", null, initialValues);
    }

    // Marks every stored rainfall record as synchronized
    public boolean updatePrecipitacionSincronizar() {
        ContentValues initialValues = new ContentValues();
        initialValues.put("sincronizar", "true");

        // A null where clause updates every row. The result is false only when the table has no
        // rows.
        return this.db.update("precipitacion", initialValues, null, null) > 0;

    }

    /**
     * Only precipitacion_valor is changed. Without a uuid, the row is found by producer, field and
     * date. With a uuid, only rows still marked sincronizar 'false' are updated, so an already
     * synchronized record is left as it is and false is returned.
     */
    public boolean updatePrecipitacion(Precipitacion precipitacion) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("precipitacion_valor", precipitacion.getPrecipitacionValor());

        if (precipitacion.getUuid() == null) {
            return this.db.update("precipitacion", initialValues, "id_productor= '" + precipitacion.getIdProductor() + "' AND id_campo= '" + precipitacion.getIdCampo() + "' AND fecha= ?", new String[]{String.valueOf(precipitacion.getFecha())}) > 0;
        } else {
            return this.db.update("precipitacion", initialValues, "uuid = ? AND sincronizar = 'false'", new String[]{precipitacion.getUuid()}) > 0;
        }
    }

    /**
     * Uses the same matching as updatePrecipitacion. A record with a uuid is deleted only while it
     * is still unsynchronized. A record without a uuid is deleted by producer, field and date,
     * whatever its sync state.
     */
    public boolean deletePrecipitacion(Precipitacion precipitacion) {

        if (precipitacion.getUuid() == null) {
            return db.delete("precipitacion", "id_productor= '" + precipitacion.getIdProductor() + "' AND id_campo= '" + precipitacion.getIdCampo() + "' AND fecha= ?", new String[]{String.valueOf(precipitacion.getFecha())}) > 0;
        } else {
            return db.delete("precipitacion", "uuid = ? AND sincronizar = 'false'", new String[]{precipitacion.getUuid()}) > 0;
        }
    }

    /**
     * Returns false when the table was already empty.
     */
    public boolean deletePrecipitacionAll() {
        int doneDelete = db.delete("precipitacion", null, null);
        return doneDelete > 0;
    }

	/*
	 * END PRECIPITACIONS TABLE
	 */

	/*
	 *  SHEET TABLE
	 */


    /**
     * Get the sheets of a plot
     *
     * @return Cursor
     */

    public Cursor getSheets(int idProductor, int idCampo, int idLote) {
        Cursor mCursor = this.db.query("sheet",
                new String[]{"idSheets", "idSheets_categories", "nameCategoria"},
                "IdProductor = " + idProductor + " AND IdCampo = " + idCampo + " AND IdLote = " + idLote, null, null, null, null);
        return mCursor;
    }


    /**
     * Returns false when the table was already empty.
     */
    public boolean deleteSheetsAll() {
        int doneDelete = db.delete("sheet", null, null);
        return doneDelete > 0;
    }

    /**
     * Removes only the sheets of one campaign of one lot. Returns false when none matched.
     */
    public boolean deleteCampaignSheets(int idProductor, int idCampo, int idLote, final int idCampaign) {
        int doneDelete = db.delete("sheet", "IdProductor="+idProductor+" AND IdCampana="+idCampaign+" AND IdLote="+idLote+" AND IdCampo="+idCampo, null);
        return doneDelete > 0;
    }

    /**
     * Rows and values are deleted first and the header row last, all with the same producer,
     * field, lot and campaign filter. The result reflects only the template_sheets delete. It is
     * false when no header existed, even if rows or values were removed.
     */
    public boolean deleteCampaignTemplateSheets(int idProductor, int idCampo, int idLote, final int idCampaign) {
        int doneDeleteCell;

        //ELIMINA LAS FILAS
        db.delete("atributos_sheets", "id_productor="+idProductor+" AND id_campania="+idCampaign+" AND id_lote="+idLote+" AND id_campo="+idCampo, null);

        //ELIMINA LAS COLUMNAS
        db.delete("atributos_values", "id_productor="+idProductor+" AND id_campania="+idCampaign+" AND id_lote="+idLote+" AND id_campo="+idCampo, null);

        //ELIMINA EL SHEET CABECERA DE LA TABLA
        doneDeleteCell = db.delete("template_sheets", "id_productor="+idProductor+" AND id_campania="+idCampaign+" AND id_lote="+idLote+" AND id_campo="+idCampo, null);

        return doneDeleteCell > 0;
    }

	/*
	 *	 END SHEETS TABLE
	 */

	/*
	 *	 CAMPOS TABLE
	 */

	public Cursor getCampo(int idProductor, int idCampo) {

		Cursor mCursor =
                db.query("campo", new String[] {

                    "id_productor",
                    "_id",
                    "uuid",
                    "descripcion",
                    "synctime"

                    }, "id_productor" + " = " + idProductor +
                       " and _id = " + idCampo,
						 		null, null, null, null);
		return mCursor;
	}

	/**
	 * Fields come back ordered by descripcion.
	 */
	public Cursor getCamposxProductor(int id) {
        return db.query("campo",
                new String[]{"id_productor", "_id", "uuid", "descripcion", "synctime"},
                "id_productor = " + id, null, null, null,"descripcion ASC");
	}

	public long insertCampo(Campo campo) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("id_productor", campo.getId_productor());
        initialValues.put("_id", campo.getId());
        initialValues.put("uuid", campo.getUuid());
		initialValues.put("descripcion", campo.getDescripcion());
		initialValues.put("synctime", campo.getSynctime());

		return db.insert("campo", null, initialValues);
	}
	
	/**
	 * Both key columns are rewritten with the values used in the where clause.
	 */
	public boolean updateCampo(Campo campo) {
		ContentValues initialValues = new ContentValues();
        initialValues.put("id_productor", campo.getId_productor());
        initialValues.put("_id", campo.getId());
        initialValues.put("uuid", campo.getUuid());
		initialValues.put("descripcion", campo.getDescripcion());
		initialValues.put("synctime", campo.getSynctime());
		
		
		return db.update("campo",  initialValues, "id_productor" + " = " + campo.getId_productor() +
											" and "+
											"_id" + " = " + campo.getId(), null) > 0;
	}

	public boolean deleteCampo(int id_productor, int id_campo) {
		int doneDelete = db.delete("campo", "id_productor" + " = " + id_productor +
				                                " and " +
				                                "_id" + " = " + id_campo,
				                                      null);
		return doneDelete > 0;
	}

    /**
     * Deletes the producer's fields whose synctime differs from the given stamp, so rows not
     * stamped by that sync are removed. Rows whose synctime is NULL never match "<> ?" and are
     * kept. A null stamp is bound as the text "null".
     */
    public boolean deleteCampoBySyncNotUsed(int id_productor, String synctime) {
        int doneDelete = db.delete("campo", "id_productor" + " = " + id_productor +
                " AND "+
                "synctime"+" <> ?",
                new String[]{String.valueOf(synctime)});
        return doneDelete > 0;
    }




	/*
	 *  END CAMPOS TABLE	
	 */
	/*
	 *	LOTE TABLE	
	 */

    public Cursor getLotesxProductorCampo(int id,int id_campo) {
        // Lots are ordered by descripcion, then leyenda.
        return db.query("lote",
                new String[]{"id_productor", "id_campo", "_id", "uuid", "descripcion", "superficie", "leyenda", "json_campanias", "synctime"},
                "id_productor = " + id + " and id_campo = " + id_campo, null, null, null, "descripcion, leyenda");
    }

    /**
     * Same rows and order as getLotesxProductorCampo, but without json_campanias.
     */
    public Cursor getLotesxProductorCampoLight(int id_productor, int id_campo) {
        return db.query("lote",
                new String[]{"id_productor", "id_campo", "_id", "uuid", "descripcion", "superficie", "leyenda", "synctime"},
                "id_productor = " + id_productor + " and id_campo = " + id_campo, null, null, null, "descripcion, leyenda");
    }

	public Cursor getLote(int id_productor,int id_campo, int id_lote) {

		Cursor mCursor =
                db.query("lote", new String[] {

                    "id_productor",
                    "id_campo",
                    "_id",
                    "uuid",
                    "descripcion",
                    "superficie",
                    "leyenda",
                    "json_campanias",
                    "synctime"

                    }, "id_productor" + " = " + id_productor +
                           " and id_campo" + " = " + id_campo +
                           " and _id" + " = " + id_lote,
						  		null, null, null, null);
		return mCursor;
	}

	public long insertLote(Lote lote) {

		ContentValues initialValues = new ContentValues();
		initialValues.put("id_productor", lote.getId_productor());
		initialValues.put("id_campo", lote.getId_campo());
        initialValues.put("uuid", lote.getUuid());
		initialValues.put("_id", lote.getId());
		initialValues.put("superficie", lote.getSuperficie());
		initialValues.put("descripcion", lote.getDescripcion());
		initialValues.put("leyenda", lote.getLeyenda());
        initialValues.put("json_campanias", lote.getJsonCampanias());
		initialValues.put("synctime", lote.getSynctime());

		return db.insert("lote", null, initialValues);
	}
	
	
	/**
	 * The key columns are rewritten with the same values used in the where clause, so the row
	 * keeps its identity.
	 */
	public boolean updateLote(Lote lote) {
		
		ContentValues initialValues = new ContentValues();
        initialValues.put("id_productor", lote.getId_productor());
		initialValues.put("id_campo", lote.getId_campo());
		initialValues.put("_id", lote.getId());
		initialValues.put("superficie", lote.getSuperficie());
        initialValues.put("uuid", lote.getUuid());
		initialValues.put("descripcion", lote.getDescripcion());
		initialValues.put("leyenda", lote.getLeyenda());
		initialValues.put("leyenda", lote.getLeyenda());
        initialValues.put("json_campanias", lote.getJsonCampanias());
		initialValues.put("synctime", lote.getSynctime());

		return db.update("lote",  initialValues, "id_productor" + " = " + lote.getId_productor() +
											" and " +
						"id_campo" + " = " + lote.getId_campo() +
											" and " +
						"_id" + " = " + lote.getId() , null) > 0;
	}

	public boolean deleteLote(int id_productor,int id_campo, int id) {
		int doneDelete = db.delete("lote", "id_productor" + " = " + id_productor +
						              " and " +
						              "id_campo" + " = " + id_campo +
						              " and " +
						              "_id" + " = " + id,
						                    null);		
		return doneDelete > 0;
	}

    /**
     * Matches the lot by uuid within its producer and field. A null uuid is bound as the text
     * "null".
     */
    public boolean deleteLote(int id_productor,int id_campo, String uuid) {
        int doneDelete = db.delete("lote", "id_productor" + " = " + id_productor +
                        " and " +
                        "id_campo" + " = " + id_campo +
                        " and " +
                        "uuid" + " = ?",
                new String[]{String.valueOf(uuid)});
        return doneDelete > 0;
    }

	/*
	 *	END LOTE TABLE	
	 */

	/*
	 *	LAYERS TABLE
	 */

    public Cursor getLayersxProductorCampoLote(int id_productor,int id_campo, int id_lote) {
        return db.query("layers", new String[] {

                "id_productor",
                "id_campo",
                "id_lote",
                "_id",
                "uuid",
                "descripcion",
                "extent",
                "image",
                "small_image",
                "tipo",
                "url",
                "id_campania",
                "synctime",
                "createddatetime",
                "updateddatetime",
                "deleteddatetime",
                "lastsyncdatetime",
                "htmlrefs",
                "ogrInfo",
                "uuidlote",
                "id_tipo_capa",
                "es_capa_raster",
                "satellite_date",
                "satellite_sensor_type",
                "colouring_reference",
                "id_tipo_indice_capa_raster",
                "fecha_estimacion_elaboracion"

        }, "id_productor" + " = " + id_productor +
                " and " +
                "id_campo" + " = " + id_campo +
                " and " +
                "id_lote" + " = " + id_lote,
                null, null, null, "es_capa_raster, satellite_date, tipo");
    }

    /**
     * The perimeter layer has campaign 0 and tipo 'SHAPE_PERIMETRO'. No ordering is given, so if
     * several rows match, the caller cannot rely on which comes first.
     */
    public Cursor getLayersxProductorCampoLotePerimetro(int id_productor,int id_campo, int id_lote) {
        return db.query("layers", new String[] {		
        		
        		"id_productor",
        		"id_campo",
        		"id_lote",
        		"_id",
                "uuid",
        		"descripcion",
                "extent",
                "image",
                "small_image",
        		"tipo",
        		"url",
                "id_campania",
        		"synctime",
                "createddatetime",
                "updateddatetime",
                "deleteddatetime",
                "lastsyncdatetime",
                "htmlrefs",
                "ogrInfo",
        		"uuidlote",
        		"id_tipo_capa",
        		"es_capa_raster",
                "satellite_date",
                "satellite_sensor_type",
                "colouring_reference",
                "id_tipo_indice_capa_raster",
		        "fecha_estimacion_elaboracion"

        		}, "id_productor" + " = " + id_productor +
        				   " and " +
        				   "id_campo" + " = " + id_campo +
        				   " and " +
        				   "id_lote" + " = " + id_lote +
                            " and " +
                            "id_campania" + " = 0" +
                            " and " +
                            "tipo" + " = 'SHAPE_PERIMETRO'",
                            null, null, null, null);
	}

    /**
     * Returns the lot's layers for the listed campaigns plus the layers with campaign 0. If the id
     * list is empty, SQLite accepts the empty IN list and only the campaign 0 rows can match.
     */
    public Cursor getLayersxProductorCampoLoteCampanias(int id_productor,int id_campo, int id_lote, String jsonCampaniasIds) {
        return db.query("layers", new String[] {

                "id_productor",
                "id_campo",
                "id_lote",
                "_id",
                "uuid",
                "descripcion",
                "extent",
                "image",
                "small_image",
                "tipo",
                "url",
                "id_campania",
                "synctime",
                "createddatetime",
                "updateddatetime",
                "deleteddatetime",
                "lastsyncdatetime",
                "htmlrefs",
                "ogrInfo",
                "uuidlote",
                "id_tipo_capa",
                "es_capa_raster",
                "satellite_date",
                "satellite_sensor_type",
                "colouring_reference",
                "id_tipo_indice_capa_raster",
                "fecha_estimacion_elaboracion"

        }, "id_productor" + " = " + id_productor +
                " and " +
                "id_campo" + " = " + id_campo +
                " and " +
                "id_lote" + " = " + id_lote +
                " and " +
                "(id_campania" + " IN  ( " + toIdList(jsonCampaniasIds) + " ) or id_campania = 0 )",
                null, null, null, "es_capa_raster, satellite_date, tipo");
    }

    /**
     * Turns a comma-separated id string into a SQL list of plain numbers. For example " 3, ,12"
     * gives "3, 12". Blank parts are skipped and null gives an empty string. Each part goes
     * through Long.parseLong, so only parsed numbers are written into the clause. A part that is
     * not a number throws NumberFormatException, and no query is run.
     */
    private static String toIdList(String ids) {
        StringBuilder list = new StringBuilder();
        if (ids == null) {
            return list.toString();
        }
        for (String part : ids.split(",")) {
            String value = part.trim();
            if (value.isEmpty()) {
                continue;
            }
            if (list.length() > 0) {
                list.append(", ");
            }
            list.append(Long.parseLong(value));
        }
        return list.toString();
    }


        /**
         * Returns the same columns as getLayersxProductorCampoLote. The difference is that within
         * each es_capa_raster group the newest satellite_date comes first.
         */
        public Cursor getLayersxProductorCampoLoteLight(int id_productor,int id_campo, int id_lote) {
            return db.query("layers", new String[] {

                "id_productor",
                    "id_campo",
                    "id_lote",
                    "_id",
                    "uuid",
                    "descripcion",
                    "extent",
                    "tipo",
                    "url",
                    "id_campania",
                    "synctime",
                    "createddatetime",
                    "updateddatetime",
                    "deleteddatetime",
                    "lastsyncdatetime",
                    "htmlrefs",
                    "ogrInfo",
                    "uuidlote",
                    "id_tipo_capa",
                    "es_capa_raster",
                    "image",
                    "small_image",
                    "satellite_date",
                    "satellite_sensor_type",
                    "colouring_reference",
                    "id_tipo_indice_capa_raster",
		            "fecha_estimacion_elaboracion"

            }, "id_productor" + " = " + id_productor +
                    " and " +
                    "id_campo" + " = " + id_campo +
                    " and " +
                    "id_lote" + " = " + id_lote,
                    null, null, null, "es_capa_raster, satellite_date DESC , tipo");
        }

        public Cursor getAllLayers() {
            return db.query("layers", new String[]{

                    "id_productor",
                    "id_campo",
                    "id_lote",
                    "_id",
                    "uuid",
                    "descripcion",
                    "extent",
                    "image",
                    "small_image",
                    "tipo",
                    "url",
                    "id_campania",
                    "synctime",
                    "createddatetime",
                    "updateddatetime",
                    "deleteddatetime",
                    "lastsyncdatetime",
                    "htmlrefs",
                    "ogrInfo",
                    "uuidlote",
                    "id_tipo_capa",
                    "es_capa_raster",
                    "satellite_date",
                    "satellite_sensor_type",
                    "colouring_reference",
                    "id_tipo_indice_capa_raster",
		            "fecha_estimacion_elaboracion"

            }, null, null, null, null, null);
        }


        /**
         * Returns only the layers flagged with forzar_descarga_imagen = 1.
         */
        public Cursor getAllLayersWithBadWidth() {
        return db.query("layers", new String[] {		
        		
        		"id_productor",
        		"id_campo",
        		"id_lote",
        		"_id",
                "uuid",
        		"descripcion",
                "extent",
                "image",
                "small_image",
        		"tipo",
        		"url",
                "id_campania",
        		"synctime",
                "createddatetime",
                "updateddatetime",
                "deleteddatetime",
                "lastsyncdatetime",
                "htmlrefs",
                "ogrInfo",
        		"uuidlote",
        		"id_tipo_capa",
        		"es_capa_raster",
                "satellite_date",
                "satellite_sensor_type",
                "colouring_reference",
                "id_tipo_indice_capa_raster",
		        "fecha_estimacion_elaboracion"

        		}, "forzar_descarga_imagen = 1", null, null, null, null);
    }

    public Cursor getLayer(String uuid) {
        return db.query("layers", new String[] {

                "id_productor",
                "id_campo",
                "id_lote",
                "_id",
                "uuid",
                "descripcion",
                "extent",
                "image",
                "small_image",
                "tipo",
                "url",
                "id_campania",
                "synctime",
                "createddatetime",
                "updateddatetime",
                "deleteddatetime",
                "lastsyncdatetime",
                "htmlrefs",
                "ogrInfo",
                "uuidlote",
                "id_tipo_capa",
                "es_capa_raster",
                "satellite_date",
                "satellite_sensor_type",
                "colouring_reference",
                "id_tipo_indice_capa_raster",
                "fecha_estimacion_elaboracion"

        }, "uuid = ?", new String[]{String.valueOf(uuid)}, null, null, null);
    }

	/*
	 *  END LAYERS TABLE
	 * 
	*/

    
 	
    //---insert a layer into the database---
    public long insertLayer(Layer layer)
   {            
    	// Set up our key/value pairs for inserting into the database
        ContentValues newLayer = new ContentValues();                
        newLayer.put("id_productor", layer.getId_productor());
        newLayer.put("id_campo", layer.getId_campo());
        newLayer.put("id_lote", layer.getId_lote());
        // _id is taken from the layer, not assigned by SQLite. insert returns the new row id, or
        // -1 when the insert fails.
        newLayer.put("_id", layer.getId());
        newLayer.put("uuid", layer.getUuid());
        newLayer.put("descripcion", layer.getDescripcion()); 
        // getExtent() must not be null, or this line throws before anything is inserted.
        newLayer.put("extent", layer.getExtent().getOriginalStringExtent()); 
        newLayer.put("tipo", layer.getTipo()); 
        newLayer.put("url", layer.getUrl()); 
        // If DefaultImage throws, the exception is only printed and both image columns are left
        // out of the values, so the row is still inserted without them. This differs from the
        // update methods, which let the IOException reach the caller.
        try{
        	newLayer.put("image", ImageUtilities.DefaultImage(context));
        	newLayer.put("small_image", ImageUtilities.DefaultImage(context));
        } catch ( Exception ex ){
    		ex.printStackTrace();
    	}
        newLayer.put("id_campania", layer.getId_campania());
        newLayer.put("synctime", layer.getSyncTime());
        newLayer.put("createddatetime", layer.getCreatedDateTime());
        newLayer.put("updateddatetime", layer.getUpdatedDateTime());
        newLayer.put("deleteddatetime", layer.getDeletedDateTime());
        newLayer.put("lastsyncdatetime", layer.getLastSyncDateTime());
        newLayer.put("htmlrefs", layer.getHtmlRefs());
        newLayer.put("ogrInfo", layer.getOgrInfo());
        newLayer.put("uuidlote", layer.getUuidLote());
        newLayer.put("id_tipo_capa", layer.getId_tipo_capa());
        newLayer.put("es_capa_raster", layer.is_capa_raster());
        newLayer.put("satellite_date", layer.getSatelliteDate());
        newLayer.put("satellite_sensor_type", layer.getSatelliteSensorType());
        newLayer.put("colouring_reference", layer.getColouringReference());
        newLayer.put("id_tipo_indice_capa_raster", layer.getId_tipo_indice_capa());
        newLayer.put("fecha_estimacion_elaboracion", layer.getEstimationElaborationDate());
        // Insert it into the database.
        return db.insert("layers", null, newLayer);
   }
    
    /**
     * The row is found by uuid. id_productor, id_campo, id_lote, _id, tipo and the image columns
     * are not in the values and keep their stored values.
     */
    public boolean updateLayer(Layer layer) {
    	ContentValues newLayer = new ContentValues();                
        
        newLayer.put("uuid", layer.getUuid());
        newLayer.put("descripcion", layer.getDescripcion()); 
        newLayer.put("extent", layer.getExtent().getOriginalStringExtent()); 
        newLayer.put("url", layer.getUrl()); 
        newLayer.put("id_campania", layer.getId_campania());
        newLayer.put("synctime", layer.getSyncTime());
        newLayer.put("createddatetime", layer.getCreatedDateTime());
        newLayer.put("updateddatetime", layer.getUpdatedDateTime());
        newLayer.put("deleteddatetime", layer.getDeletedDateTime());
        newLayer.put("lastsyncdatetime", layer.getLastSyncDateTime());
        newLayer.put("htmlrefs", layer.getHtmlRefs());
        newLayer.put("ogrInfo", layer.getOgrInfo());
        newLayer.put("uuidlote", layer.getUuidLote());
        newLayer.put("id_tipo_capa", layer.getId_tipo_capa());
        newLayer.put("es_capa_raster",layer.is_capa_raster());
        newLayer.put("satellite_date", layer.getSatelliteDate());
        newLayer.put("satellite_sensor_type", layer.getSatelliteSensorType());
        newLayer.put("colouring_reference", layer.getColouringReference());
        newLayer.put("id_tipo_indice_capa_raster", layer.getId_tipo_indice_capa());
        newLayer.put("fecha_estimacion_elaboracion", layer.getEstimationElaborationDate());
        String where = "uuid = ?";                
        return db.update("layers", newLayer, where, new String[] {String.valueOf(layer.getUuid())}) > 0;
    }    
    
    /**
     * The match uses all six key columns, so a layer whose es_capa_raster differs is left
     * untouched. The ints are joined into the SQL text directly, and the boolean becomes 1 or 0,
     * the integer form SQLite keeps for the boolean put by insertLayer.
     */
    public boolean updateLayerImage(int id_productor, int id_campo, int id_lote, int id, boolean esCapaRaster,
    		int id_campania, byte[] _image) throws IOException {
    	ContentValues newImage = new ContentValues();                
        
        // With no image, both columns get the default image. Otherwise small_image is a reduced
        // copy made from the given bytes. An IOException from either helper leaves the row
        // unchanged.
        if( _image != null ){
        	newImage.put("image", _image);
        	newImage.put("small_image", ImageUtilities.CompressImage(_image, 128, 128, 20));
        }else{
        	newImage.put("image", ImageUtilities.DefaultImage(context));
        	newImage.put("small_image", ImageUtilities.DefaultImage(context));
        }
        
        String where = "id_productor" + " = " + id_productor + " and " + "id_campo" + " = " + id_campo
            + " and " + "id_lote" + " = " + id_lote + " and " + "_id" + " = " + id
        	+ " and " + "id_campania" + " = " + id_campania
        	+ " and " + "es_capa_raster" + " = " + (esCapaRaster ? 1 : 0);
        return db.update("layers", newImage, where, null) > 0;
    }
    
    public boolean updateLayerImageByUuid(String uuid, byte[] _image) throws IOException {
    	ContentValues newImage = new ContentValues();                
        
        if( _image != null ){
        	newImage.put("image", _image);
        	newImage.put("small_image", ImageUtilities.CompressImage(_image, 128, 128, 20));
        }else{
        	newImage.put("image", ImageUtilities.DefaultImage(context));
        	newImage.put("small_image", ImageUtilities.DefaultImage(context));
        }
        
        String where = "uuid = ?";
        // uuid is a String, so String.valueOf turns null into the text "null". That matches only a
        // row holding that text, never a NULL uuid.
        return db.update("layers", newImage, where, new String[] {String.valueOf(uuid)}) > 0;
    }
    
    public boolean updateLayerImageByUuid(String uuid, byte[] _image, int _forzarDescarga) throws IOException {
    	ContentValues newImage = new ContentValues();                
        
        if( _image != null ){
        	newImage.put("image", _image);
        	newImage.put("small_image", ImageUtilities.CompressImage(_image, 128, 128, 20));
        	// forzar_descarga_imagen is written in both branches, so it is updated even when the
        	// default image is stored.
        	newImage.put("forzar_descarga_imagen", _forzarDescarga);
        }else{
        	newImage.put("image", ImageUtilities.DefaultImage(context));
        	newImage.put("small_image", ImageUtilities.DefaultImage(context));
        	newImage.put("forzar_descarga_imagen", _forzarDescarga);
        }
        
        String where = "uuid = ?";
        return db.update("layers", newImage, where, new String[] {String.valueOf(uuid)}) > 0;
    }
    
    public boolean deleteLayer(String uuid){
    	int result1 = 0;
    	String where = "uuid = ?";
    	// Returns true only when at least one row was removed. A null uuid is bound as the text
    	// "null".
    	result1 = db.delete("layers", where, new String[] {String.valueOf(uuid)});
    	
        return (result1 > 0);
	}
    
    public boolean deleteLayerByUuidLote(String uuid){
    	int result1 = 0;
    	String where = "uuidlote = ?";
    	result1 = db.delete("layers", where, new String[] {String.valueOf(uuid)});
    	
        return (result1 > 0);
	}    
    
    public boolean deleteAllDataForIdUserProducer(int idUser){
    	int result1 = 0;
    	// Removes only rows in rel_user_producer. Layers, tracks and campaigns of that user stay
    	// in their tables.
    	String where = "id_user" + " = " + idUser;
    	result1 = db.delete("rel_user_producer", where, null);
    	
        return (result1 > 0);
	}
    
    //---insert a user/producer relation into the database---
    public long insertUserProducerRelation(int idUser, int idProductor)
   {            
    	// Set up our key/value pairs for inserting into the database
        ContentValues newTitleValues = new ContentValues();                
    	
    	// No duplicate check happens here. A pair that is already present is inserted again unless
    	// a table constraint rejects it, in which case -1 is returned.
    	newTitleValues.put("id_user", idUser);
    	newTitleValues.put("id_productor", idProductor);
    	    	
    	// Insert it into the database.
        return db.insert("rel_user_producer", null, newTitleValues);
   }  
    
    public Cursor getTrack(String uuid){
        return db.query("polygon_lote",
                         new String[] {"uuid",
        								"id_user",
        								"id_productor",
        								"id_campo",
        								"id_lote",
        								"id_campania",
        								"_id",
        								"fec_alta",
        								"descripcion",
        								"estado"},
        								"uuid = ?", new String[] {String.valueOf(uuid)},
        								null, null, null);
    }    
    
    //---insert a track into the database---
    public long insertTrack(Track track){            
    	// Set up our key/value pairs for inserting into the database
        ContentValues newTitleValues = new ContentValues();                
    	
    	// _id is not set here, so its value is left to the table.
    	newTitleValues.put("uuid", track.getUuid());
    	newTitleValues.put("id_user", track.getId_user());
    	newTitleValues.put("id_productor", track.getId_productor());
    	newTitleValues.put("id_campo", track.getId_campo()); 
    	newTitleValues.put("id_lote", track.getId_lote());
    	newTitleValues.put("id_campania", track.getId_campania());
    	newTitleValues.put("fec_alta", track.getFecAlta());
    	newTitleValues.put("descripcion", track.getDescripcion());
    	newTitleValues.put("estado", track.getEstado());
    	    	
    	// Insert it into the database.
        return db.insert("polygon_lote", null, newTitleValues);
   }   
    
    public boolean updateTrack(Track track) {
    	ContentValues newTrack = new ContentValues();                
        
    	// uuid is only the match key and is never rewritten. Returns false when no track has that
    	// uuid.
    	newTrack.put("id_user", track.getId_user());
        newTrack.put("id_productor", track.getId_productor());
        newTrack.put("id_campo", track.getId_campo());
        newTrack.put("id_lote", track.getId_lote()); 
        newTrack.put("id_campania", track.getId_campania());
        newTrack.put("fec_alta", track.getFecAlta());
        newTrack.put("descripcion", track.getDescripcion());
        newTrack.put("estado", track.getEstado());
        //---update ---
        String where = "uuid = ?";                
        return db.update("polygon_lote", newTrack, where, new String[] {String.valueOf(track.getUuid())}) > 0;
    }  
    
    //---insert a track point into the database---
    public long insertTrackPoint(TrackPoint trkPtn){            
    	// Set up our key/value pairs for inserting into the database
        ContentValues newTitleValues = new ContentValues();                
    	
    	newTitleValues.put("uuid_parent", trkPtn.getParentUuid());
    	// Latitude and longitude are stored as their decimal text, so readers must parse them back
    	// to numbers. Ordering or comparing them in SQL follows text order.
    	newTitleValues.put("_latitud", String.valueOf(trkPtn.getLatitud()));
    	newTitleValues.put("_longitud", String.valueOf(trkPtn.getLongitud())); 
    	newTitleValues.put("_fec_alta", trkPtn.getFechaHoraAlta());
    	    	
    	// Insert it into the database.
        return db.insert("polygon_lote_items", null, newTitleValues);
   }  
    
    public boolean deleteAllDataByTrack(String uuid){
    	int result1 = 0, result2 = 0;
    	String where = "uuid_parent = ?";
    	result1 = db.delete("polygon_lote_items", where, new String[] {String.valueOf(uuid)});
    	
    	where = "uuid = ?";
    	result2 = db.delete("polygon_lote", where, new String[] {String.valueOf(uuid)});
    	
        // True only when both deletes removed rows, so a track header with no points is deleted
        // and still reports false. Points go first so none are left pointing at a removed header.
        return ((result1 > 0) && (result2 > 0));
	}
    
    public Cursor getAllTracksxCamp( int id_user, int id_productor, int id_campo, int id_lote, int id_campania){
        return db.query("polygon_lote",
                         new String[] {"uuid",
        								"id_user",
        								"id_productor",
        								"id_campo",
        								"id_lote",
        								"id_campania",
        								"_id",
        								"fec_alta",
        								"descripcion",
        								"estado"},
        								"id_user" + " = " + id_user
        								+ " AND " + "id_productor" + " = " + id_productor
        								+ " AND " + "id_campo" + " = " + id_campo
        								+ " AND " + "id_lote" + " = " + id_lote
        								+ " AND " + "id_campania" + " = " + id_campania,
        								null, 
        								null, null, null);
    }
    
    /**
     * Only tracks whose estado is exactly 'NUEVO_DISPOSITIVO' are listed. A track leaves this
     * result once updateTrackState writes any other estado.
     */
    public Cursor getAllTracksForSync( int id_user ){
        return db.query("polygon_lote",
                         new String[] {"uuid",
        								"id_user",
        								"id_productor",
        								"id_campo",
        								"id_lote",
        								"id_campania",
        								"_id",
        								"fec_alta",
        								"descripcion",
        								"estado"},
        								"estado" + " = 'NUEVO_DISPOSITIVO' AND "+
        								"id_user" + " = " + id_user,
        								null, 
        								null, null, null);
    }
    
    public Cursor getTrackPoints(String uuid_parent){
    	Cursor result = db.query("polygon_lote_items",
                new String[] {"uuid_parent",
								"_id",
								"_latitud",
								"_longitud",
								"_fec_alta"},
								"uuid_parent = ?", new String[] {String.valueOf(uuid_parent)},
								null, null, null);
    	return result;
    }
    
    public boolean updateTrackState(String uuid, String estado){
    	ContentValues newUpdate = new ContentValues();
    	newUpdate.put("estado", estado);
    	String where = "uuid = ?";
    	
    	return db.update("polygon_lote", newUpdate, where, new String[] {String.valueOf(uuid)}) > 0;
    }
    
    /**
     * Same filter and columns as getAllTracksxCamp.
     */
    public Cursor getTrackCabxLotexCamp(int id_user, int id_productor, int id_campo, int id_lote, int id_campania) {
    	return db.query("polygon_lote",
                new String[] {"uuid",
								"id_user",
								"id_productor",
								"id_campo",
								"id_lote",
								"id_campania",
								"_id",
								"fec_alta",
								"descripcion",
								"estado"},
								"id_user" + " = " + id_user +
								" AND " + "id_productor" + " = " + id_productor +
								" AND " + "id_campo" + " = " + id_campo +
								" AND " + "id_lote" + " = " + id_lote +
								" AND " + "id_campania" + " = " + id_campania,
								null,
								null, null, null);
    }
    
    
    /**
     * No id_campania filter, so tracks from every campaign of the lot are returned.
     */
    public Cursor getTrackCabxLote(int id_user, int id_productor, int id_campo, int id_lote) {
    	return db.query("polygon_lote",
                new String[] {"uuid",
								"id_user",
								"id_productor",
								"id_campo",
								"id_lote",
								"id_campania",
								"_id",
								"fec_alta",
								"descripcion",
								"estado"},
								"id_user" + " = " + id_user +
								" AND " + "id_productor" + " = " + id_productor +
								" AND " + "id_campo" + " = " + id_campo +
								" AND " + "id_lote" + " = " + id_lote,
								null,
								null, null, null);
    }
    
    
    //---retrieves a campaign---
    public Cursor getCampania(int _id, int id_productor, int id_campo, int id_lote) {
        return db.query("campanias", new String[] {
        		"_id",
        		"uuid",
        		"id_productor",
        		"id_campo",
        		"id_lote",
                "nombre",
                "anio"}, 
                "_id" + " = " + _id + " AND " + "id_productor" + " = " + id_productor + " AND " + "id_campo" + " = " + id_campo + " AND " + "id_lote" + " = " + id_lote, 
                null,
                null, null, null);
    }
    
    //---retrieves a campaign---
    public Cursor getCampaniaPorUuid(String uuid) {
        return db.query("campanias", new String[] {
        		"_id",
        		"uuid",
        		"id_productor",
        		"id_campo",
        		"id_lote",
                "nombre",
                "anio"}, 
                "uuid = ?",
                new String[] {String.valueOf(uuid)},
                null, null, null);
    }
    
    //---retrieves the campaigns of a producer---
    public Cursor getCampaniasPorProductor(int id_productor) {
        // The query is distinct and omits id_campo and id_lote, so a campaign stored once per lot
        // with the same _id, uuid, nombre and anio comes back as one row. Results are ordered by
        // nombre.
        return db.query(true, "campanias", new String[] {
        		"_id",
        		"uuid",
        		"id_productor",
                "nombre",
                "anio"}, 
                "id_productor" + " = " + id_productor, 
                null, null, null,
                "nombre", null);
    }
    
    
    //---retrieves the campaigns of a lot---
    public Cursor getCampaniasxLote(int id_productor, int id_campo, int id_lote) {
    	return db.query("campanias", new String[] {
        		"_id",
        		"uuid",
        		"id_productor",
        		"id_campo",
        		"id_lote",
                "nombre",
                "anio"}, 
                "id_productor" + " = " + id_productor + " AND " + "id_campo" + " = " + id_campo + " AND " + "id_lote" + " = " + id_lote, 
                null,
                null, null, null);
    }
    
    public Cursor getLastTwoCampaniasxLote(int id_productor, int id_campo, int id_lote) {
    
    	// Newest year first, with ties on anio broken by nombre descending. Example: (anio 5,
    	// "A"), (6, "B"), (6, "C") returns (6, "C") then (6, "B"). A lot with fewer than two
    	// campaigns returns one row or none.
    	Cursor cursorLastTwo =  db.rawQuery("SELECT " +
    			"campanias" + "." + "_id" +
    			", " + "campanias" + "." + "uuid" +
    			", " + "campanias" + "." + "id_productor" +
    			", " + "campanias" + "." + "id_campo" +
    			", " + "campanias" + "." + "id_lote" +
    			", " + "campanias" + "." + "nombre" +
    			", " + "campanias" + "." + "anio" +
    			" " +

    		   " FROM " + "campanias" +

    		   " WHERE " + "campanias" + "." + "id_productor" + "=" + id_productor +
    					" AND " + "campanias" + "." + "id_campo" + "=" + id_campo +
    					" AND " + "campanias" + "." + "id_lote" + "=" + id_lote +
    					" ORDER BY " + "campanias" + "." + "anio" + " DESC , " +
    								   "campanias" + "." + "nombre" + " DESC " +
    							" LIMIT  2", null);
    	
    	return cursorLastTwo;
    			
    }
    
    
    //---insert a campaign into the database---
    public long insertCampania(int _id, int id_productor, int id_campo, int id_lote, String nombre, int anio, String uuid)
   {            
        // Set up our key/value pairs for inserting into the database
        ContentValues newTitleValues = new ContentValues();                
        // _id is supplied by the caller. Campaign rows are identified by _id together with
        // producer, field and lot, as getCampania and updateCampania match them.
        newTitleValues.put("_id", _id);
        newTitleValues.put("id_productor", id_productor);
        newTitleValues.put("id_campo", id_campo);
        newTitleValues.put("id_lote", id_lote); 
        newTitleValues.put("nombre", nombre); 
        newTitleValues.put("anio", anio); 
        newTitleValues.put("uuid", uuid); 
        // Insert it into the database.
        return db.insert("campanias", null, newTitleValues);
   }    
    
    //---update a campaign---
    public boolean updateCampania(int _id, int id_productor, int id_campo, int id_lote, String nombre, int anio, String uuid) {
            ContentValues args = new ContentValues();
            args.put("id_productor", id_productor);
            args.put("id_campo", id_campo);
            args.put("id_lote", id_lote); 
            args.put("nombre", nombre);
            args.put("anio", anio);
            args.put("uuid", uuid);
            // The key columns used in the match are written back with the same values. Only
            // nombre, anio and uuid can actually change.
            return db.update("campanias", args, 
                                "_id" + " = " + _id + " AND " + 
                                "id_productor" + " = " + id_productor + " AND " + 
                                "id_campo" + " = " + id_campo + " AND " + 
                                "id_lote" + " = " + id_lote, null) > 0;
    }

    
    public Cursor getAtributoxUuid(String _uuid) {
    	Cursor allRowsA = db.query("atributos", new String[] {
                        "uuid",
                        "id_productor",
                        "id_campania",
                        "id_campo",
                        "id_lote",
                        "id_lote_campania_capa_cab",
                        "id_tipo_ambiente",
                        "id_atributo_campania",
                        "id_cultivo",
                        "valor_numerico",
                        "valor_fecha",
                        "valor_texto",
                        "createdby",
                        "updatedby",
                        "deletedby",
                        "createddatetime",
                        "updateddatetime",
                        "deleteddatetime",
                        "agregado_manualmente",
                        "nombre_atributo",
                        "leyenda",
                        "mostrar_en_visualizador",
                        "id_tipo_atributo",
                        "id_lista_seleccion",
                        "id_tipo_calculo",
                        "id_atributo_categoria",
                        "creado_desde_template",
                        "estado",
                        "synctime",
                        "orden",
                        "formula",
                        "idSheets",
                        "Id",
                        "Id_Attributes_value",
                        "estado_datos"}, 
                        "uuid = ?", 
                        new String[] {String.valueOf(_uuid)},
                        null, null, null);
        return allRowsA;
    }
    
    public Cursor getAtributoxVarios(int id_productor, int id_campania, int id_campo, int id_atributo_campania, String id_tipo_ambiente, int _idSheets, int id_lote) {

    	// id_tipo_ambiente is bound as an argument, while the int keys are joined into the SQL
    	// text. Only the sheet given in _idSheets is read, and deleted rows are included.
    	Cursor allRowsA = db.query("atributos", new String[] {
                        "uuid",
                        "id_productor",
                        "id_campania",
                        "id_campo",
                        "id_lote",
                        "id_lote_campania_capa_cab",
                        "id_tipo_ambiente",
                        "id_atributo_campania",
                        "id_cultivo",
                        "valor_numerico",
                        "valor_fecha",
                        "valor_texto",
                        "createdby",
                        "updatedby",
                        "deletedby",
                        "createddatetime",
                        "updateddatetime",
                        "deleteddatetime",
                        "agregado_manualmente",
                        "nombre_atributo",
                        "leyenda",
                        "mostrar_en_visualizador",
                        "id_tipo_atributo",
                        "id_lista_seleccion",
                        "id_tipo_calculo",
                        "id_atributo_categoria",
                        "creado_desde_template",
                        "estado",
                        "synctime",
                        "orden",
                        "formula",
                        "idSheets",
                        "Id",
                        "Id_Attributes_value",
                        "estado_datos"}, 
                        "id_productor" + " = " + id_productor + " AND " +
                        "id_campania" + " = " + id_campania + " AND " +
                        "id_campo" + " = " + id_campo + " AND " +
                        "id_atributo_campania" + " = " + id_atributo_campania + " AND " +
                        "id_tipo_ambiente" + " = ? AND " +
                        "id_lote" + " = " + id_lote + " AND " +
                        "idSheets" + " = " + _idSheets, 
                        new String[] {String.valueOf(id_tipo_ambiente)},
                        null, null, null);
    	return allRowsA;
    }
    
    
    public Cursor getAtributosxLote(int id_productor, int id_campania, int id_campo, int id_lote) {

        Cursor allRowsA = db.query("atributos", new String[] {
                        "uuid",
                        "id_productor",
                        "id_campania",
                        "id_campo",
                        "id_lote",
                        "id_lote_campania_capa_cab",
                        "id_tipo_ambiente",
                        "id_atributo_campania",
                        "id_cultivo",
                        "valor_numerico",
                        "valor_fecha",
                        "valor_texto",
                        "createdby",
                        "updatedby",
                        "deletedby",
                        "createddatetime",
                        "updateddatetime",
                        "deleteddatetime",
                        "agregado_manualmente",
                        "nombre_atributo",
                        "leyenda",
                        "mostrar_en_visualizador",
                        "id_tipo_atributo",
                        "id_lista_seleccion",
                        "id_tipo_calculo",
                        "id_atributo_categoria",
                        "creado_desde_template",
                        "estado",
                        "synctime",
                        "orden",
                        "formula",
                        "idSheets",
                        "Id",
                        "Id_Attributes_value",
                        "estado_datos"}, 
                "id_productor" + " = " + id_productor + " AND " + 
                "id_campania" + " = " + id_campania + " AND " +
                "id_campo" + " = " + id_campo +
                " AND " + "deleteddatetime" + " IS NULL " + " AND " + "idSheets" + " = " + 0 + " AND " + 
                "id_lote" + " = " + id_lote,
                null,
                null, null,
                // order by crop, then by environment type (ALTO, MEDIO, BAJO, UNICO, NC, others)
                "id_cultivo" + ", " +
                "CASE " +
                "     WHEN " + "id_tipo_ambiente" + " = 'ALTO' THEN 1 " +
                "     WHEN " + "id_tipo_ambiente" + " = 'MEDIO' THEN 2 " +
                "     WHEN " + "id_tipo_ambiente" + " = 'BAJO' THEN 3 " +
                "     WHEN " + "id_tipo_ambiente" + " = 'UNICO' THEN 4 " +
                "     WHEN " + "id_tipo_ambiente" + " = 'NC' THEN 5 " +
                "     ELSE 6 " +
                "END " +
                ", " + "orden" + " ASC, " + "mostrar_en_visualizador" + " DESC , " + "leyenda" + " ASC ");

        return allRowsA;
    }
    
    
    public Cursor getAtributosTemplateSheets(int id_productor, int id_campania, int id_campo, int id_lote, int _idSheets) {

   // Rows are picked by the same producer, campaign, field and lot keys as the attributes, plus
   // the sheet id.
   Cursor allSheets = db.query("atributos_sheets",new String[] {
                   "id_atributo",
                   "type",
                   "name",
                   "custom_name",
                   "orden",
                   "idSheets",
                   "formula",
                   "attribute_dependant_id"
                   }, "id_productor" + " = " + id_productor + " AND " + 
                   "id_campania" + " = " + id_campania + " AND " +
                   "id_campo" + " = " + id_campo + " AND " +
                   "idSheets" + " = " + _idSheets + " AND " + 
                   "id_lote" + " = " + id_lote, 
                   null,
                   null, null, null);
   
   return allSheets;
 }
   
    
    public Cursor getAmbiente(int id_productor, int id_campania, int id_campo, int id_lote, String _id) {

        Cursor allRowsA = db.query("ambientes", new String[] {
                        "IdTipoAmbiente",
                        "idProductor",
                        "idCampania",
                        "idCampo",
                        "idLote"}, 
                "idProductor" + " = " + id_productor + " AND " + 
                "idCampania" + " = " + id_campania + " AND " +
                "idCampo" + " = " + id_campo
                + " AND " + "IdTipoAmbiente" + " != ?" +
                " AND " + "idLote" + " = " + id_lote, 
                new String[] {String.valueOf(_id)},
                null, null, null);
        return allRowsA;
    }
    
    public Cursor getAmbiente(int id_productor, int id_campania, int id_campo, int id_lote) {

        Cursor allRowsA = db.query("ambientes", new String[] {
                        "IdTipoAmbiente",
                        "idProductor",
                        "idCampania",
                        "idCampo",
                        "idLote"}, 
                "idProductor" + " = " + id_productor + " AND " + 
                "idCampania" + " = " + id_campania + " AND " +
                "idCampo" + " = " + id_campo + 
                " AND " + "idLote" + " = " + id_lote,
                null,
                null, null, null);
        return allRowsA;
    }
    
    
    public Cursor getTemplateCatDeMonitoreoAll(int id_productor,  int id_campo, int id_lote) {
          // Unlike getTemplateCatDeMonitoreo, this is neither distinct nor moved to the first row.
          return db.query("template_cat_monitoreo", new String[] {
        		  "_id",
        		  "idCategory",
        		  "nameCategory",
        		  
        		  "idProductor",
        		  "idCampo",
        		  "idLote",
                  }, "idProductor" + " = " + id_productor +
        		  " AND " + "idCampo" + " = " + id_campo +
        		  " AND " + "idLote" + " = " + id_lote, 
                  null,
                  null, null, null);
    }
    
    
    //---retrieves a particular monitoring category---
  public Cursor getTemplateCatDeMonitoreo(int idCategory,int id_productor,  int id_campo, int id_lote) throws SQLException 
  {
        Cursor mCursor =
                db.query(true, "template_cat_monitoreo", new String[] {
                		 	"_id",
                		 	"idCategory",
                		 	"nameCategory",
                		 	
                		 	"idProductor",
                		 	"idCampo",
                		 	"idLote"
                		 	}, 
                		 	"idProductor" + " = " + id_productor +
                		 	" AND " + "idCampo" + " = " + id_campo +
                		 	" AND " + "idLote" + " = " + id_lote +
                		 	" AND " + "idCategory" + " = " + idCategory,
                		 	null, null, null, null, null);
        if (mCursor != null) {
            // The cursor is returned already on its first row, so a caller that loops with
            // moveToNext() skips that row. On an empty result moveToFirst() fails and the cursor
            // holds no row to read.
            mCursor.moveToFirst();
        }
        return mCursor;
    }
  
  
  
  public Cursor getMonitoreosV2d(int id_productor, int id_campania, int id_campo, int id_lote ) {

      Cursor c =     db.rawQuery(
              "SELECT *  FROM " +
              "monitoreos" , null);
      return c;
  }
  
  
  public Cursor getMonitoreosListV2(int id_productor, int id_campania, int id_campo, int id_lote) throws SQLException 
  {
        // Covers every category of the lot and campaign, with no idCategory filter.
        Cursor mCursor =
                db.query(true, "monitoreos", new String[] {
                		 	"id",
                		 	"Titulo",
                		 	"nameCultivo",
                		 	"formula",
                		 	
                		 	"idProductor",
                		 	"idCampania",
                		 	"idCampo",
                		 	"idLote",
                		 	
                		 	"idCategory"
                			}, 
                		 	
                		 	"idProductor" + " = " + id_productor +
                		 	" AND " + "idCampo" + " = " + id_campo +
                		 	" AND " + "idCampania" + " = " + id_campania +
                		 	" AND " + "idLote" + " = " + id_lote,
                		 	null, null, null, null, null);
        if (mCursor != null) {
            // Returned already on the first row, like getTemplateCatDeMonitoreo. With distinct
            // set, fully identical rows collapse to one.
            mCursor.moveToFirst();
        }
        return mCursor;
    }
  
  
  public Cursor getMonitoreosV2(int id_productor, int id_campania, int id_campo, int id_lote, int idCategory, int _isFormula) {
	  
	  // without formula: keep only the monitorings whose formula is stored as "null"
	  String _where ="";
	  // Any value other than 0 adds no formula filter, so rows with and without a formula are both
	  // returned. A formula held as SQL NULL never equals the text "null" and is excluded when 0
	  // is passed.
	  if(_isFormula == 0){
	 	  _where =  " AND " + "formula" + " == " + "\"null\" " ;
	  }
          return db.query("monitoreos", new String[] {
        		  "id",
        		  "Titulo",
        		  "nameCultivo",
        		  "formula",
        		  
        		  "idProductor",
        		  "idCampania",
        		  "idCampo",
        		  "idLote",
        		  
        		  "idCategory"}, 
        		  
        		  "idProductor" + " = " + id_productor +
        		  " AND " + "idCampania" + " = " + id_campania +
        		  " AND " + "idCampo" + " = " + id_campo +
        		  " AND " + "idCategory" + " = " + idCategory+
        		  _where +
        		  " AND " + "idLote" + " = " + id_lote, 
                  null,
                  null, null, null);
  }
  
  public Cursor getMonitoreosDirigidosV2(int id_productor, int id_campania, int id_campo, int id_lote, int id_monitoreos) {
     // Filters by the monitoring id, not by category as getMonitoreosV2 does.
     return db.query("monitoreos", new String[] {
    		 	"id",
        		"Titulo",
        		"nameCultivo",
        		"formula",
        		
        		"idProductor",
        		"idCampania",
        		"idCampo",
        		"idLote",
        		
        		"idCategory"}, 
        		
        		"idProductor" + " = " + id_productor +
        		  " AND " + "idCampania" + " = " + id_campania +
        		  " AND " + "idCampo" + " = " + id_campo +
        		  " AND " + "id" + " = " + id_monitoreos +
        		  " AND " + "idLote" + " = " + id_lote, 
                  null,
                  null, null, null);
	}
	
	/**
	 * The arguments come in the order productor, campo, lote, campania, unlike the other
	 * monitoring queries. Only points with the text 'false' in synchronized and origen
	 * 'PLATAFORMA' are returned, so the columns must hold exactly those texts.
	 */
	public Cursor getPointMonitoreosDirigidosV2(int id_productor, int id_campo, int id_lote,int id_campania, int _isFormula) {
		
		// without formula: keep only the points whose formula is stored as "null"
		String _where ="";
		  // Same rule as getMonitoreosV2: 0 keeps only points whose formula is the text "null",
		  // and any other value skips the formula filter.
		  if(_isFormula == 0){
		 	  _where =  " AND " + "formula" + " == " + "\"null\" " ;
		  }

	     return db.query("puntos", new String[] {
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
        		
        		"synchronized"}, 
        		
        		"idProductor" + " = " + id_productor +
        		  " AND " + "idCampania" + " = " + id_campania +
        		  " AND " + "idCampo" + " = " + id_campo +
        		  " AND " + "idLote" + " = " + id_lote +
        		  _where +
        		  " AND " + "synchronized" + " = " + "'false'" +
        		  " AND " + "origen" + " = " + "'PLATAFORMA'",
        		  
                  null,
                  null, null, null);
	}
	
	
	public Cursor getMonitoreosV2Campania(int id_monitoreo, int id_productor, int id_campo, int id_lote, int id_campania) throws SQLException 
	  {
	        Cursor mCursor =
	                db.query(true, "monitoreos", new String[] {
	                		 	"id",
	                		 	"Titulo",
	                		 	"nameCultivo",
	                		 	"formula",
	                		 	
	                		 	"idProductor",
	                		 	"idCampania",
	                		 	"idCampo",
	                		 	"idLote",
	                		 	
	                		 	"idCategory"
	                			}, 
	                		 	
	                		 	"idProductor" + " = " + id_productor +
	                		 	" AND " + "idCampo" + " = " + id_campo +
	                		 	" AND " + "idLote" + " = " + id_lote +
	                		 	" AND " + "idCampania" + " = " + id_campania +
	                		 	" AND " + "id" + " = " + id_monitoreo,
	                		 	null, null, null, null, null);
	        if (mCursor != null) {
	            // Returned positioned on the first row. moveToFirst() fails when no monitoring
	            // matches, so callers must check the count or the position before reading.
	            mCursor.moveToFirst();
	        }
	        return mCursor;
	    }
    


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
            return -1;
        }
        return 1;
    }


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


    /*
     * Devuelve las poms insertadas despues de una fecha determinada
     * inclusive esta comprableda
     * Ordenadas por fecha de alta descendentes
     * Casting a formato unix timestamp para poder hacer el order by.
     */
    public Cursor getAllPomsFromDate(Date date) 
    {
    	final String POM = "pom";
    	// A null date drops the WHERE clause and returns every point. Otherwise only the day part
    	// of the date is kept and compared from midnight, so the whole day is included: a Date at
    	// 15:30 becomes 'yyyy-MM-dd 00:00:00' for that day, and points created earlier that same
    	// day still match. Both sides go through strftime('%s') so the comparison is on unix
    	// seconds rather than on text. The day is taken in the device's default time zone.
    	String dateCondition = date != null ? " WHERE strftime('%s', "+POM+"."+"fec_alta) >= strftime('%s', '"+new SimpleDateFormat("yyyy-MM-dd").format(date)+" 00:00:00')":"";
    	// If strftime cannot parse a fec_alta value it yields NULL. Such rows fail the >= filter,
    	// and with no date filter they sort last under DESC.
    	String orderCondition = " ORDER BY strftime('%s', "+POM+"."+"fec_alta) DESC";
    	
    	StringBuilder strSql1 = new StringBuilder();
    	   strSql1.append("SELECT pom.uuid, pom.id_user, pom.id_productor, pom.id_campo, pom.id_lote, pom.id_campania, pom.titulo, pom.descripcion, pom._latitud, pom._longitud, pom.estado, pom.fec_alta, pom.ind_tipo, pom.titulo_agrupacion, pom.lat_modificacion, pom.long_modificacion, pom.origen_punto, pom.estimacion_valor, pom.estimacion_formula  ")
    	   .append(" FROM pom")
    	   .append(dateCondition)
    	   .append(orderCondition);
    	
        // There are no selection args because the date is already written into the SQL text.
        return db.rawQuery(strSql1.toString(), null);
    }

	/**
	 * Get data info requirement by data requirement id
	 */
	
	public Cursor getAllInfoReqSelOptionsByInfoReq(int inforeq_id) {

		String strSql = "SELECT pom_info_req_sel_options.id_info_req, pom_info_req_sel_options.id_valor, pom_info_req_sel_options.valor,tabla "
				+ " FROM pom_info_req_sel_options" + " WHERE pom_info_req_sel_options.id_info_req=" + inforeq_id
				+ " ORDER BY pom_info_req_sel_options.valor";
		return db.rawQuery(strSql, null);
	}
	
	/**
     * Retorna un punto determinado por su id
     */
    public Cursor getPom(String id_pom) throws SQLException {
    	// DISTINCT over the selected columns. If nothing matches the uuid, moveToFirst returns
    	// false and the cursor has no row. Callers must test that before reading.
    	Cursor mCursor =db.query(true, "pom", 
    			new String[] { "uuid", "id_user", "id_productor", "id_campo", "id_lote", "id_campania", "titulo", "descripcion", "fec_alta", "_latitud", "_longitud", "estado", "ind_tipo", "titulo_agrupacion", "lat_modificacion", "long_modificacion", "origen_punto", "id_grupo_template", "estimacion_valor", "estimacion_formula" },
    			"uuid" + " = ?", 
    			new String[] { String.valueOf(id_pom) }, 
    			null, null, null, null);
        
    	if (mCursor != null) {
            // The cursor comes back already on its first row. A caller that loops with while
            // (moveToNext()) would skip that row.
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Retorna el info req determinado por su id
     */
    public Cursor getPomInfoReq(String id_inforeq) throws SQLException {
    	Cursor mCursor = db.query(true, "pom_info_req", 
    			new String[] { "uuid", "uuid_punto_padre", "estado", "image", "image2", "image3", "tipo", "title", "id_user","valorNumerico","valorTexto","imagetext","image2text","image3text","id_info_req_template","orden", "porcentaje_ocurrencia" },
    			"uuid" + " = ?", 
    			new String[] { String.valueOf(id_inforeq) }, 
    			null, null, null, null);
        
    	if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Retorna el info req determinado por su id, sin las columnas de imagen
     */
    public Cursor getPomInfoReqLightWeight(String id_inforeq) throws SQLException {
    	// Same row as getPomInfoReq but without the image, image2 and image3 columns. The *text
    	// columns are still returned.
    	Cursor mCursor = db.query(true, "pom_info_req", 
    			new String[] { "uuid", "uuid_punto_padre", "estado", "tipo", "title", "id_user","valorNumerico","valorTexto","imagetext","image2text","image3text","id_info_req_template","orden", "porcentaje_ocurrencia" },
    			"uuid" + " = ?", 
    			new String[] { String.valueOf(id_inforeq) }, 
    			null, null, null, null);
        
    	if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
       
    /**
     * Retorna la opción seleccionada para el requerimientode información dado
     */
    public Cursor getPomInfoReqSelOption(int id_inforeq, int id_valor) throws SQLException 
    {
    	// Both ids are ints written straight into the selection, so no selection args are passed.
    	Cursor mCursor = db.query(true, "pom_info_req_sel_options", 
    			new String[] { "id_info_req", "id_valor", "valor","tabla" }, 
    			"id_info_req" + " = " + id_inforeq + " AND " + "id_valor" + " = " + id_valor,
    			null,
    			null, null, null, null);
        
    	if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Retorna la opción seleccionada de un select vinculado entre dos padres e hijos especificos
     */
    public Cursor getPomInfoReqVinculatedSelOption(int id_inforeq_padre, int id_valor_padre, int id_inforeq_hijo, int id_valor_hijo) throws SQLException 
    {
    	// Every selected column is fixed by the WHERE, and DISTINCT is on. The result therefore
    	// has at most one row, and getCount() of 0 or 1 works as an existence test for the
    	// parent/child pair.
    	Cursor mCursor = db.query(true, "punto_monitoreo_info_req_valores_anidados", 
    			new String[] { "id_info_req_padre", "id_valor_padre", "id_info_req_hijo","id_valor_hijo" }, 
    			"id_info_req_padre" + " = " + id_inforeq_padre + " AND " + "id_valor_padre" + " = " + id_valor_padre + " AND " + "id_info_req_hijo" + " = " + id_inforeq_hijo + " AND " + "id_valor_hijo" + " = " + id_valor_hijo,
    			null,
    			null, null, null, null);
        
    	if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Retorna la opción seleccionada de un select vinculado entre padre
     * para un determinado id infor req hijo
     */
    public Cursor getPomInfoReqVinculatedSelOptionByChildren(int id_inforeq_hijo) throws SQLException 
    {
    	// This can return several rows, one for each parent and value pair linked to the child.
    	Cursor mCursor = db.query(true, "punto_monitoreo_info_req_valores_anidados", 
    			new String[] { "id_info_req_padre", "id_valor_padre", "id_info_req_hijo","id_valor_hijo" }, 
    			"id_info_req_hijo" + " = " + id_inforeq_hijo,
    			null,
    			null, null, null, null);
        
    	if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    public Cursor getAllPomInfoReqVinculatedSelOption() throws SQLException 
    {
    	// Returns the whole table, with duplicates collapsed by DISTINCT, already moved to the
    	// first row.
    	Cursor mCursor = db.query(true, "punto_monitoreo_info_req_valores_anidados", 
    			new String[] { "id_info_req_padre", "id_valor_padre", "id_info_req_hijo","id_valor_hijo" }, 
    			null,
    			null,
    			null, null, null, null);
        
    	if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
	
    //Del template
     public Cursor getAllPomsInfoReqByGroupId(int group_id) 
     {
         String conjuntoEstados1 ="('ORIGINAL_PLATAFORMA')";
         String conjuntoOrigenPunto 	= "'DIRIGIDO_PLATAFORMA'";
         
         
         // Unlike the single-row getters, this cursor is not moved and starts before the first
         // row. It matches only estado ORIGINAL_PLATAFORMA together with origen_punto
         // DIRIGIDO_PLATAFORMA.
         return db.query("pom", 
     			new String[] { "uuid", "id_user", "id_productor", "id_campo", "id_lote", "id_campania", "titulo", "descripcion", "fec_alta", "ind_tipo", "_latitud", "_longitud", "estado", "titulo_agrupacion", "lat_modificacion", "long_modificacion", "origen_punto","id_grupo_template", "estimacion_formula", "estimacion_valor"}, 
     			"estado in "+conjuntoEstados1+" AND origen_punto = "+conjuntoOrigenPunto+" AND "+"id_grupo_template"+" = "+group_id, 
     			null, null, null, null);
     }
     
     //Del template
    public Cursor getAllPomsRelevadosInfoReqByGroupId(int group_id) {
        String conjuntoEstados	= "('ORIGINAL_PLATAFORMA','YA_SINCRONIZADO')";
    	String conjuntoOrigenPasado	= "('PLATAFORMA','MOBILE')";
        // Wider than getAllPomsInfoReqByGroupId: it takes both estados and both origins,
        // PLATAFORMA and MOBILE.
        return db.query("pom", 
    			new String[] { "uuid", "id_user", "id_productor", "id_campo", "id_lote", "id_campania", "titulo", "descripcion", "fec_alta", "ind_tipo", "_latitud", "_longitud", "estado", "titulo_agrupacion", "lat_modificacion", "long_modificacion", "estimacion_formula", "estimacion_valor", "origen_punto","id_grupo_template"},
    			"estado in "+conjuntoEstados+" AND origen_punto in "+conjuntoOrigenPasado+" AND "+"id_grupo_template"+" = "+group_id, 
    			null, null, null, null);
    }
    
    //Relevados desde MOBILE
	public Cursor getAllPomsEnMobileRelevadosInfoReqByGroupId(int group_id) {
		String conjuntoEstados = "('ORIGINAL_PLATAFORMA','YA_SINCRONIZADO')";
		String conjuntoOrigenPasado = "('MOBILE')";
		// The same filter as getAllPomsRelevadosInfoReqByGroupId, limited to origen_punto MOBILE.
		// It is a subset of that method's result.
		return db.query("pom",
				new String[] { "uuid", "id_user", "id_productor", "id_campo",
						"id_lote", "id_campania", "titulo", "descripcion",
						"fec_alta", "ind_tipo", "_latitud", "_longitud",
						"estado", "titulo_agrupacion", "lat_modificacion",
						"long_modificacion", "estimacion_formula",
						"estimacion_valor", "origen_punto", "id_grupo_template" },
				"estado in " + conjuntoEstados + " AND origen_punto in "
						+ conjuntoOrigenPasado + " AND " + "id_grupo_template"
						+ " = " + group_id, null, null, null, null);
	}
     
    public Cursor getAllPomsInfoReqByParent(String parent_id) 
    {
        // The cursor is not positioned and holds every info req of the point, including the image
        // columns.
        return db.query("pom_info_req", 
				new String[] { "uuid", "uuid_punto_padre", "estado", "image", "image2", "image3", "tipo", "title", "id_user","valorNumerico","valorTexto","imagetext","image2text","image3text","id_info_req_template","orden", "porcentaje_ocurrencia"},
    			"uuid_punto_padre"+" = ?", 
    			new String[] { String.valueOf(parent_id) }, null, null, null);
    }

    public Cursor getAllPomsInfoReqByParentLightWeight(String parent_id) {
        // The same rows as getAllPomsInfoReqByParent without the image columns.
        return db.query("pom_info_req", 
				new String[] { "uuid", "uuid_punto_padre", "estado", "tipo", "title", "id_user","valorNumerico","valorTexto","imagetext","image2text","image3text","id_info_req_template","orden", "porcentaje_ocurrencia"},
    			"uuid_punto_padre"+" = ?", 
    			new String[] { String.valueOf(parent_id) }, null, null, null);
    }

     
    public Cursor getAllPomsForSync(int id_user) 
    {
        String conjuntoEstados ="('NUEVO_DISPOSITIVO')";
        String conjuntoOrigenPunto 	= "'MOBILE'";
    	
    	// Only points still marked NUEVO_DISPOSITIVO, created on MOBILE by this user. This is the
    	// only pom query here that also returns uuid_raster and is_estimacion_rinde.
    	Cursor mCursor = db.query("pom", 
    			new String[] { "uuid", "id_user", "id_productor", "id_campo", "id_lote", "id_campania", "titulo", "descripcion", "fec_alta", "ind_tipo", "_latitud", "_longitud", "estado","titulo_agrupacion", "lat_modificacion", "long_modificacion", "origen_punto", "id_grupo_template", "uuid_raster", "is_estimacion_rinde", "estimacion_formula", "estimacion_valor"},
    			"estado in "+conjuntoEstados+" AND origen_punto = "+conjuntoOrigenPunto+" AND id_user = "+id_user, 
    			null, null, null, null);
    	return mCursor;
    }
    
    public Cursor getPomInfoReqCapturedImagesSize(String uuid) 
    {
    	// Counts how many of the three image columns are non-NULL, giving a value from 0 to 3. For
    	// example, image and image3 set with image2 NULL gives total = 2. An empty value that is
    	// not NULL still counts. An unknown uuid returns no row at all, not a row holding 0, and
    	// the cursor is not positioned.
    	String strSql = "SELECT " +
    			"CASE WHEN image IS NOT NULL THEN 1 ELSE 0 END "+
 				"+  "+
				"CASE WHEN image2 IS NOT NULL THEN 1 ELSE 0 END "+
				"+  "+ 
				"CASE WHEN image3 IS NOT NULL THEN 1 ELSE 0 END "+
				"AS total "+
				" FROM pom_info_req WHERE uuid = ? ";
     return db.rawQuery(strSql, new String[] { String.valueOf(uuid) });
    }


	public long insertMonitoreos(MonitoreosV2 monitoreo, String tipo) {
		ContentValues initialValues = new ContentValues();		
		initialValues.put("Titulo", monitoreo.getTitulo());
		initialValues.put("id", monitoreo.getId());
		initialValues.put("nameCultivo", monitoreo.getNameCultivo());
		initialValues.put("formula", monitoreo.getFormula());
		initialValues.put("idProductor",monitoreo.getIdProductor());
		initialValues.put("idCampania",monitoreo.getIdCampania());
		initialValues.put("idCampo",monitoreo.getIdCampo());
		initialValues.put("idLote",monitoreo.getIdLote());
		initialValues.put("idCategory", monitoreo.getIdCategory());
		initialValues.put("tipo",tipo);
		
		// insert returns the new row id, or -1 if the insert fails.
		return db.insert("monitoreos", null, initialValues); 
	}


	public boolean updateMonitoreos(MonitoreosV2 monitoreo, String tipo) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("Titulo", monitoreo.getTitulo());
		initialValues.put("nameCultivo", monitoreo.getNameCultivo());
		initialValues.put("formula", monitoreo.getFormula());
		initialValues.put("idCategory", monitoreo.getIdCategory());
		initialValues.put("tipo",tipo);
		// Only the title, crop, formula, category and tipo are changed. The id is matched as a
		// quoted text literal. The method returns false when no row has that id.
		return db.update("monitoreos", initialValues, "id=" 
				+ "'"+ monitoreo.getId()+"'", null) > 0;
	}


	public long insertDataMonitoreos(DataMonitoreo dataMonitoreo) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("id_monitoring_data", dataMonitoreo.getIdMonitoring_data());
		initialValues.put("title", dataMonitoreo.getTitle());
		initialValues.put("estimacion_total", dataMonitoreo.getEstimacion());
		initialValues.put("rasterUuid", dataMonitoreo.getRasterUuid());
		initialValues.put("latitud", dataMonitoreo.getLatitud());
		initialValues.put("longitud", dataMonitoreo.getLongitud());
		initialValues.put("originpoint", dataMonitoreo.getOriginpoint());
		initialValues.put("FechaAlta", dataMonitoreo.getFechaAlta());
		initialValues.put("idMonitoreo",dataMonitoreo.getIdMonitoreo());
		initialValues.put("idProductor",dataMonitoreo.getIdProductor());
		initialValues.put("idCampania",dataMonitoreo.getIdCampania());
		initialValues.put("idCampo",dataMonitoreo.getIdCampo());
		initialValues.put("idLote",dataMonitoreo.getIdLote());
		initialValues.put("idCategory", dataMonitoreo.getIdCategory());
		initialValues.put("iduser", dataMonitoreo.getIduser());
		initialValues.put("estado", dataMonitoreo.getEstado());
				
		return db.insert("datas", null, initialValues); 
	}



	public long insertDataMonitoreos(DataMonitoreo dataMonitoreo, String TYPE) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("id_monitoring_data", dataMonitoreo.getIdMonitoring_data());
		initialValues.put("title", dataMonitoreo.getTitle());
		initialValues.put("estimacion_total", dataMonitoreo.getEstimacion());
		initialValues.put("rasterUuid", dataMonitoreo.getRasterUuid());
		initialValues.put("latitud", dataMonitoreo.getLatitud());
		initialValues.put("longitud", dataMonitoreo.getLongitud());
		initialValues.put("originpoint", dataMonitoreo.getOriginpoint());
		initialValues.put("FechaAlta", dataMonitoreo.getFechaAlta());
		initialValues.put("idMonitoreo",dataMonitoreo.getIdMonitoreo());
		initialValues.put("idProductor",dataMonitoreo.getIdProductor());
		initialValues.put("idCampania",dataMonitoreo.getIdCampania());
		// TYPE is compared case-sensitively, and a null TYPE throws. For "tema", idCampo and
		// idLote are stored as 0 whatever the model holds, so later lookups for these rows must
		// use 0.
		if(TYPE.toString().equals("tema")){
			initialValues.put("idCampo",0);
			initialValues.put("idLote",0);
		}
		else{
		initialValues.put("idCampo",dataMonitoreo.getIdCampo());
		initialValues.put("idLote",dataMonitoreo.getIdLote());
		}
		initialValues.put("idCategory", dataMonitoreo.getIdCategory());
		initialValues.put("iduser", dataMonitoreo.getIduser());
		initialValues.put("estado", dataMonitoreo.getEstado());
				
		return db.insert("datas", null, initialValues); 
	}


	public boolean updateDataMonitoreos(String uuid, int idMonitoreo, int idProductor,
			int mCampaign, int idCampo, int idLote, int mCategory, String estado,
			String estimacion_total) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("estado", estado);
		initialValues.put("estimacion_total", estimacion_total);
		// The uuid is bound as an argument, while the six ids are written into the text. Only
		// estado and estimacion_total change. Rows inserted with TYPE "tema" have idCampo and
		// idLote of 0, so the caller must pass 0 for both to match them.
		return db.update("datas", initialValues, "id_monitoring_data = ? and idMonitoreo = "+idMonitoreo+" and idProductor = "+idProductor+" and "
				+"idCampania = "+mCampaign+" and idCampo = "+idCampo+" and idLote = "+idLote+" and idCategory = "+mCategory, new String[] { String.valueOf(uuid) }) > 0;
	}


	public long insertPoints(PointsMonitoreo point) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("id", point.getId());
		initialValues.put("description", point.getDescription());
		initialValues.put("nameCultivo", point.getNameCultivo());
		initialValues.put("fecha", point.getFecha());
		initialValues.put("createdby", point.getCreatedby());
		initialValues.put("createdby_name", point.getCreatedby_name());
		initialValues.put("id_grupo_template_original", point.getId_grupo_template_original());
		initialValues.put("origen", point.getOrigen());
		initialValues.put("formula", point.getFormula());
		initialValues.put("esNuevoMonitoreo", point.getEsNuevoMonitoreo());
		initialValues.put("latitud", point.getLatitud());
		initialValues.put("longitud", point.getLongitud());
		initialValues.put("id_monitoring_data", point.getIdData());
		initialValues.put("idMonitoreo",point.getIdMonitoreo());
		initialValues.put("idProductor",point.getIdProductor());
		initialValues.put("idCampania",point.getIdCampania());
		initialValues.put("idCampo",point.getIdCampo());
		initialValues.put("idLote",point.getIdLote());
		initialValues.put("idCategory", point.getIdCategory());
		// synchronized is stored as the text "true" or "false", not as 1/0. Any query on it must
		// compare against those strings.
		if (point.getSynchronize() == true){

			initialValues.put("synchronized", "true");
		}
		else{
			initialValues.put("synchronized", "false");
		}
		initialValues.put("titulo", point.getTitulo());
		return db.insert("puntos", null, initialValues); 
	}

	public long insertPoints(PointsMonitoreo point, String TYPE) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("id", point.getId());
		initialValues.put("description", point.getDescription());
		initialValues.put("nameCultivo", point.getNameCultivo());
		initialValues.put("fecha", point.getFecha());
		initialValues.put("createdby", point.getCreatedby());
		initialValues.put("createdby_name", point.getCreatedby_name());
		initialValues.put("id_grupo_template_original", point.getId_grupo_template_original());
		initialValues.put("origen", point.getOrigen());
		initialValues.put("formula", point.getFormula());
		initialValues.put("esNuevoMonitoreo", point.getEsNuevoMonitoreo());
		initialValues.put("latitud", point.getLatitud());
		initialValues.put("longitud", point.getLongitud());
		initialValues.put("id_monitoring_data", point.getIdData());
		initialValues.put("idMonitoreo",point.getIdMonitoreo());
		initialValues.put("idProductor",point.getIdProductor());
		initialValues.put("idCampania",point.getIdCampania());
		// Same "tema" rule as insertDataMonitoreos: idCampo and idLote are forced to 0.
		if(TYPE.toString().equals("tema")){
			initialValues.put("idCampo",0);
			initialValues.put("idLote",0);
		}
		else{
			initialValues.put("idCampo",point.getIdCampo());
			initialValues.put("idLote",point.getIdLote());
			}
		initialValues.put("idCategory", point.getIdCategory());
		if (point.getSynchronize() == true){

			initialValues.put("synchronized", "true");
		}
		else{
			initialValues.put("synchronized", "false");
		}
		initialValues.put("titulo", point.getTitulo());
		
		return db.insert("puntos", null, initialValues); 
	}


	/* Variables Monitoreo */

	public long insertVariables(VariablesMonitoreo variable) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("id", variable.getId());
		initialValues.put("name", variable.getName());
		initialValues.put("tipo", variable.getTipo());
		initialValues.put("allow_multiple", variable.getAllow_multiple());
		initialValues.put("min", variable.getMin());
		initialValues.put("max", variable.getMax());
		initialValues.put("unit_id", variable.getUnit_id());
		initialValues.put("unitStr", variable.getUnitStr());
		initialValues.put("min2", variable.getMin2());
		initialValues.put("max2", variable.getMax2());
		initialValues.put("unit_id2", variable.getUnit_id2());
		initialValues.put("unitStr2", variable.getUnitStr2());
		initialValues.put("idPunto", variable.getIdPunto());
		initialValues.put("categoria_id", variable.getCategoria_id());
		initialValues.put("id_monitoring_data", variable.getIdData());
		initialValues.put("idMonitoreo",variable.getIdMonitoreo());
		initialValues.put("idProductor",variable.getIdProductor());
		initialValues.put("idCampania",variable.getIdCampania());
		initialValues.put("idCampo",variable.getIdCampo());
		initialValues.put("idLote",variable.getIdLote());
		initialValues.put("idCategory", variable.getIdCategory());
		
		return db.insert("variables", null, initialValues); 


	}

	public long insertVariables(VariablesMonitoreo variable, String TYPE) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("id", variable.getId());
		initialValues.put("name", variable.getName());
		initialValues.put("tipo", variable.getTipo());
		initialValues.put("allow_multiple", variable.getAllow_multiple());
		initialValues.put("min", variable.getMin());
		initialValues.put("max", variable.getMax());
		initialValues.put("unit_id", variable.getUnit_id());
		initialValues.put("unitStr", variable.getUnitStr());
		initialValues.put("min2", variable.getMin2());
		initialValues.put("max2", variable.getMax2());
		initialValues.put("unit_id2", variable.getUnit_id2());
		initialValues.put("unitStr2", variable.getUnitStr2());
		initialValues.put("idPunto", variable.getIdPunto());
		initialValues.put("categoria_id", variable.getCategoria_id());
		initialValues.put("id_monitoring_data", variable.getIdData());
		initialValues.put("idMonitoreo",variable.getIdMonitoreo());
		initialValues.put("idProductor",variable.getIdProductor());
		initialValues.put("idCampania",variable.getIdCampania());
		// Same "tema" rule: idCampo and idLote are forced to 0 for variables belonging to a theme.
		if(TYPE.toString().equals("tema")){
			initialValues.put("idCampo",0);
			initialValues.put("idLote",0);
		}
		else{
		initialValues.put("idCampo",variable.getIdCampo());
		initialValues.put("idLote",variable.getIdLote());
		}
		initialValues.put("idCategory", variable.getIdCategory());
		
		return db.insert("variables", null, initialValues); 

	}


	/**
	 * This method has no TYPE overload, so it always stores the model's own idCampo and idLote,
	 * even for theme data.
	 */
	public long insertSelect(SelectMonitoreo valorSelect) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("id", valorSelect.getId());
		initialValues.put("valor", valorSelect.getValor());
		initialValues.put("group_select", valorSelect.getGroup());
		initialValues.put("idVariable", valorSelect.getIdVariable());
		initialValues.put("idPunto", valorSelect.getIdPunto());
		initialValues.put("id_monitoring_data", valorSelect.getIdData());
		initialValues.put("idMonitoreo",valorSelect.getIdMonitoreo());
		initialValues.put("idProductor",valorSelect.getIdProductor());
		initialValues.put("idCampania",valorSelect.getIdCampania());
		initialValues.put("idCampo",valorSelect.getIdCampo());
		initialValues.put("idLote",valorSelect.getIdLote());
		initialValues.put("idCategory", valorSelect.getIdCategory());
		
		return db.insert("select_monitoreos", null, initialValues); 
	}

    public long insertSelect(SelectMonitoreo s, String tipo) {
    	 ContentValues values = new ContentValues();
    	 values.put("id", s.getId());
    	 values.put("valor", s.getValor());
    	 values.put("group_select", s.getGroup());
    	 values.put("idVariable", s.getIdVariable());
    	 values.put("idPunto", s.getIdPunto());
    	 values.put("id_monitoring_data", s.getIdData());
		 values.put("idMonitoreo", s.getIdMonitoreo());
		 values.put("idProductor", s.getIdProductor());
	     values.put("idCampania", s.getIdCampania());

		// For "tema" the campo and lote are always stored as 0, whatever the model holds. A null
		// tipo throws here.
		if(tipo.toString().equals("tema")){
			values.put("idCampo", 0);
			values.put("idLote", 0);

		}else{
			values.put("idCampo", s.getIdCampo());
			values.put("idLote", s.getIdLote());
		}
		values.put("idCategory", s.getIdCategory());
		return db.insert("select_monitoreos", null, values);
   	 	
    }

    /**
     * Campo and lote always come from the model here.
     */
    public long insertVariableDinamicas(VariablesDinamicasMonitoreo v) {
   	 	ContentValues values = new ContentValues();
   	 	values.put("id", v.getId());
   	 	values.put("titulo", v.getTitulo());
   	 	values.put("tipo", v.getTipo());
   	 	values.put("valor_permitido", v.getValorPermitido());
   	 	values.put("unidad", v.getUnidad());
   	 	values.put("opciones", v.getOpciones());
   	 	values.put("idSelect", v.getIdSelect());
   	 	values.put("idVariable", v.getIdVariable());
   	 	values.put("idPunto", v.getIdPunto());
   	 	values.put("id_monitoring_data", v.getIdData());
   	 	values.put("idMonitoreo", v.getIdMonitoreo());
   	 	values.put("idProductor", v.getIdProductor());
   	 	values.put("idCampania", v.getIdCampania());
   	 	values.put("idCampo", v.getIdCampo());
   	 	values.put("idLote", v.getIdLote());
   	 	values.put("idCategory", v.getIdCategory());
   	 	return db.insert("variable_dinamica", null, values);
   	 	
    }

	/**
	 * This behaves like the overload without tipo, except that "tema" rows get campo and lote
	 * forced to 0.
	 */
	public long insertVariableDinamicas(VariablesDinamicasMonitoreo v, String tipo) {
		ContentValues values = new ContentValues();
		values.put("id", v.getId());
		values.put("titulo", v.getTitulo());
		values.put("tipo", v.getTipo());
		values.put("valor_permitido", v.getValorPermitido());
		values.put("unidad", v.getUnidad());
		values.put("opciones", v.getOpciones());
		values.put("idSelect", v.getIdSelect());
		values.put("idVariable", v.getIdVariable());
		values.put("idPunto", v.getIdPunto());
		values.put("id_monitoring_data", v.getIdData());
		values.put("idMonitoreo", v.getIdMonitoreo());
		values.put("idProductor", v.getIdProductor());
		values.put("idCampania", v.getIdCampania());
		if(tipo.toString().equals("tema")){
			values.put("idCampo", 0);
			values.put("idLote", 0);

		}else{
			values.put("idCampo", v.getIdCampo());
			values.put("idLote", v.getIdLote());
		}

		values.put("idCategory", v.getIdCategory());
		return db.insert("variable_dinamica", null, values);

	}
    public long insertValue(ValueMonitoreo v) {
	  	 ContentValues values = new ContentValues();
	  	 values.put("id", v.getId());
	  	 values.put("variable_value_id", v.getVariable_value_id());
	  	 values.put("variable_value_parent_id", v.getVariable_value_parent_id());
	  	 values.put("value", v.getValue());
	  	 values.put("monitoring_data_values_parent_id", v.getMonitoring_data_values_parent_id());
	  	 values.put("idVariable", v.getIdVariable());
	  	 values.put("idPunto", v.getIdPunto());
	  	 values.put("id_monitoring_data", v.getIdData());
	  	 values.put("idMonitoreo", v.getIdMonitoreo());
	  	 values.put("idProductor", v.getIdProductor());
	  	 values.put("idCampania", v.getIdCampania());
	  	 values.put("idCampo", v.getIdCampo());
	  	 values.put("idLote", v.getIdLote());
	  	 values.put("idCategory", v.getIdCategory());
	  	 values.put("val_numeric_order", v.getVal_numeric_order());
	  	 return db.insert("values_monitoreos", null, values);
    }
    /**
     * A row is removed only when all eight keys match. Returns false when nothing matched.
     */
    public boolean deleteValues(int idPunto, String idData, int idMonitoreo, int idProductor, int idCampania, int idCampo, int idLote, int idCategory) {
  		return db.delete("values_monitoreos", 
  		"idPunto=" + idPunto +
  		" AND id_monitoring_data = ?" +
  		"  AND idMonitoreo = " + idMonitoreo +
  		" AND idProductor = " + idProductor +
  		" AND idCampania = " + idCampania +
  		" AND idCampo = " + idCampo +
  		" AND idLote = " + idLote +
  		" AND idCategory = " + idCategory 
  				, new String[] { String.valueOf(idData) }) > 0;	
  	}
    
    public long insertTemplateCatDeMonitoreo(TemplateCatDeMonitoreo t, String tipo) {
    	 ContentValues values = new ContentValues();
    	 values.put("idCategory", t.getIdCategory());
    	 values.put("nameCategory", t.getNameCategory());
    	 values.put("idProductor", t.getIdProductor());
		 values.put("idCampo", t.getIdCampo());
		 values.put("idLote", t.getIdLote());
		 values.put("tipo", tipo);
    	 return db.insert("template_cat_monitoreo", null, values);
    	 
    }
    
    /**
     * Only the name and tipo change, matched by idCategory. Productor, campo and lote keep their
     * stored values.
     */
    public boolean updateTemplateCatDeMonitoreo(TemplateCatDeMonitoreo t, String tipo) {
	  	 ContentValues values = new ContentValues();
	  	 values.put("nameCategory", t.getNameCategory());
	  	 values.put("tipo", tipo);
	    return db.update("template_cat_monitoreo", values,
	  	 			"idCategory='" + t.getIdCategory() + "'", null) > 0;	
	}
    
    /**
     * Null coordinates are stored as the text "0", and a null estado as NUEVO_DISPOSITIVO.
     */
    public long insertPom(PuntoMonitoreo p) {
    	
    	ContentValues values = new ContentValues();
        values.put("uuid", p.getUuid());
        values.put("id_user", p.getUserId());
        values.put("id_productor", p.getProductorId());
        values.put("id_campo", p.getCampoId());
        values.put("id_lote", p.getLoteId());
        values.put("id_campania", p.getCampaniaId());
        values.put("titulo", p.getTitulo());
        values.put("descripcion", p.getDescripcion());
        values.put("fec_alta", p.getFecAlta());
        values.put("ind_tipo", p.getInd_Tipo());
        values.put("_latitud", p.getLatitud() != null ? p.getLatitud() : "0");
        values.put("_longitud", p.getLongitud() != null ? p.getLongitud(): "0");
        values.put("estado", p.getEstado() != null ? p.getEstado() : "NUEVO_DISPOSITIVO");
        values.put("titulo_agrupacion", p.getTituloAgrupacion());
		values.put("lat_modificacion", p.getLatModificacion() != null ? p.getLatModificacion() : "0");
		values.put("long_modificacion", p.getLongModificacion() != null ? p.getLongModificacion() : "0");
		values.put("origen_punto", p.getOrigenPunto());
        values.put("id_grupo_template", p.getIdGrupoTemplate());
		values.put("uuid_raster", p.getRasterUuid());
		values.put("is_estimacion_rinde", p.isEstimacionDeRendimiento());
		values.put("estimacion_formula", p.getEstimacionFormula());
		values.put("estimacion_valor", p.getEstimacionValor());
    	return db.insert("pom", null, values);
    }


	/**
	 * The valorTexto rules are checked in order. Tipo "C" joins text, percentage and second text,
	 * e.g. "a", 30, "b" gives "a|*|30|*|b". Otherwise a null percentage stores the text as it is.
	 * Only after that are the T/L rules reached, so for T/L the "" substitution happens only when
	 * a percentage is present. Any other tipo gets the percentage appended. getTipo must not be
	 * null.
	 */
	public long insertPomInfoReq(POMInfoReq pomIReq) {
		ContentValues values = new ContentValues();
		values.put("uuid", pomIReq.getUuid());
		values.put("id_user", pomIReq.getUserId());
		values.put("uuid_punto_padre", pomIReq.getUuidPuntoPadre());
		values.put("title", pomIReq.getTitle());
		values.put("tipo", pomIReq.getTipo());
		// valorTexto guarda el texto y el porcentaje de ocurrencia separados por "|*|"
		if(pomIReq.getTipo().toString().equals("C")){
			values.put("valorTexto", pomIReq.getValorTexto() + "|*|" + pomIReq.getPorcentajeOcurrencia() + "|*|" +pomIReq.getValorTexto2());
		} else if (pomIReq.getPorcentajeOcurrencia() == null) {
			values.put("valorTexto", pomIReq.getValorTexto());
		} else if(pomIReq.getTipo().toString().equals("T") || pomIReq.getTipo().toString().equals("L")){
			if (pomIReq.getValorTexto() == null) {
				values.put("valorTexto", "");
			} else {
				// The separator is escaped because | and * are regex metacharacters. The
				// percentage is appended only when the text already holds a separator and the
				// template allows multiple captures; both inner branches that append require that.
				// For example "maiz|*|20" with 40 gives "maiz|*|20|*|40". The template must not be
				// null on this path.
				String[] valorTextoSplitted = pomIReq.getValorTexto().split("\\|\\*\\|");
				if (valorTextoSplitted.length > 1) {
					boolean isValorTextoPorcentual = pomIReq.getRequiredInfoPOITemplate().isPorcentualValue() && pomIReq.getRequiredInfoPOITemplate().isAllowMultipleCaptures();
					if (isValorTextoPorcentual) {
						values.put("valorTexto", pomIReq.getValorTexto() + "|*|" + pomIReq.getPorcentajeOcurrencia());
					} else {
						if (pomIReq.getRequiredInfoPOITemplate().isAllowMultipleCaptures()) {
							values.put("valorTexto", pomIReq.getValorTexto() + "|*|" + pomIReq.getPorcentajeOcurrencia());
						} else {
							values.put("valorTexto", pomIReq.getValorTexto());
						}
					}
				} else {
					values.put("valorTexto", pomIReq.getValorTexto());
				}
			}
		} else {
			values.put("valorTexto", pomIReq.getValorTexto() + "|*|" + pomIReq.getPorcentajeOcurrencia());
		}
		values.put("valorNumerico", pomIReq.getValorNumerico());
		values.put("image", pomIReq.getImage());
		values.put("image2", pomIReq.getImage2());
		values.put("image3", pomIReq.getImage3());
		values.put("tipo", pomIReq.getTipo());
		values.put("imagetext", pomIReq.getImageDescription());
		values.put("image2text", pomIReq.getImageDescription2());
		values.put("image3text", pomIReq.getImageDescription3());
		// A null estado is stored as NUEVO_DISPOSITIVO.
		values.put("estado", pomIReq.getEstado() != null ? pomIReq.getEstado() : "NUEVO_DISPOSITIVO");
		values.put("id_info_req_template", pomIReq.getIdRequiredInfoTemplate());
		values.put("orden", pomIReq.getOrder());
		values.put("porcentaje_ocurrencia", pomIReq.getPorcentajeOcurrencia());
		return db.insert("pom_info_req", null, values);
	}

	public long insertPomInfoReqSelOption(POMInfoReqSelectOption option) {
		ContentValues values = new ContentValues();
		values.put("id_info_req", option.getIdInfoReq());
		values.put("id_valor", option.getIdValor());
		values.put("valor", option.getValor());
		values.put("tabla", option.getTabla());
		return db.insert("pom_info_req_sel_options", null, values);
	}

    public long insertPomInfoReqVinculatedSelOption(POMInfoReqVinculatedSelectOption option) {
        ContentValues values = new ContentValues();
        values.put("id_info_req_padre", option.getIdRequiredInfoParent());
        values.put("id_valor_padre", option.getIdValueParent());
        values.put("id_info_req_hijo", option.getIdRequiredInfoChildren());
        values.put("id_valor_hijo", option.getIdValueChildren());
        return db.insert("punto_monitoreo_info_req_valores_anidados", null, values);
    }

	/**
	 * This sets estado on the point with this uuid and returns false when no row matched.
	 */
	public boolean updatePomStatusOK(String uuid, String estado) {
		
	   ContentValues values = new ContentValues();
       values.put("estado", estado);
       return db.update("pom", values, 
    		   			 "uuid= ?", new String[] { String.valueOf(uuid) }) > 0;	
	}
	
	
	// Marca el punto con algun estado. 
	public boolean updatePomState(String uuidPunto, String estado) {
			
		   ContentValues values = new ContentValues();
		   values.put("estado", estado);
	       return db.update("pom", values, 
	    		   			 "uuid = ?", new String[] { String.valueOf(uuidPunto) }) > 0;	
		}
	
	/**
	 * A null estado becomes UPDATE_EN_DISPOSITIVO, not NUEVO_DISPOSITIVO. Null coordinates are
	 * stored as "0", but the modification coordinates are written as given, so null stays NULL.
	 * Productor, campo, lote, grupo template, raster and the estimation flag are left unchanged.
	 */
	public boolean updatePom(PuntoMonitoreo p) {
		
	   ContentValues values = new ContentValues();
       values.put("uuid", p.getUuid());
       values.put("titulo", p.getTitulo());
       values.put("descripcion", p.getDescripcion());
       values.put("fec_alta", p.getFecAlta());
       values.put("id_campania", p.getCampaniaId());
       values.put("_latitud", p.getLatitud() != null ? p.getLatitud(): "0");
       values.put("_longitud", p.getLongitud() != null ? p.getLongitud(): "0");
       values.put("id_user", p.getUserId());
       values.put("estado", p.getEstado() != null ? p.getEstado() : "UPDATE_EN_DISPOSITIVO");
       values.put("ind_tipo", p.getInd_Tipo());
	   values.put("titulo_agrupacion", p.getTituloAgrupacion());
	   values.put("lat_modificacion", p.getLatModificacion());
	   values.put("long_modificacion", p.getLongModificacion());
	   values.put("origen_punto", p.getOrigenPunto());
	   values.put("estimacion_valor", p.getEstimacionValor());
	   values.put("estimacion_formula", p.getEstimacionFormula());
       return db.update("pom", values, 
    		   			 "uuid=?", new String[] { String.valueOf(p.getUuid()) }) > 0;	
	}

	/**
	 * The row is matched by uuid. Estado, parent uuid and user are not touched, and it returns
	 * false when no row has that uuid.
	 */
	public boolean updatePomInfoReq(POMInfoReq pomIReq) {
		ContentValues values = new ContentValues();
		values.put("title", pomIReq.getTitle());
		values.put("valorNumerico", pomIReq.getValorNumerico());
		values.put("image", pomIReq.getImage());
		values.put("image2", pomIReq.getImage2());
		values.put("image3", pomIReq.getImage3());
		values.put("tipo", pomIReq.getTipo());
		values.put("imagetext", pomIReq.getImageDescription());
		values.put("image2text", pomIReq.getImageDescription2());
		values.put("image3text", pomIReq.getImageDescription3());
		values.put("id_info_req_template", pomIReq.getIdRequiredInfoTemplate());
		values.put("orden", pomIReq.getOrder());
		values.put("porcentaje_ocurrencia", pomIReq.getPorcentajeOcurrencia());

		// Unlike the insert, T/L is checked before the null percentage test. So for T/L a null
		// text always becomes "" here, and the percentage is appended only when the rules below
		// say so.
		if(pomIReq.getTipo().toString().equals("C")){
			values.put("valorTexto", pomIReq.getValorTexto() + "|*|" + pomIReq.getPorcentajeOcurrencia() + "|*|" +pomIReq.getValorTexto2());
		} else if(pomIReq.getTipo().toString().equals("T") || pomIReq.getTipo().toString().equals("L")){
			if (pomIReq.getValorTexto() == null) {
				values.put("valorTexto", "");
			} else {
				// Same splitting rule as the insert: the percentage is appended only to text that
				// already has a separator and when multiple captures are allowed.
				String[] valorTextoSplitted = pomIReq.getValorTexto().split("\\|\\*\\|");
				if (valorTextoSplitted.length > 1) {
					boolean isValorTextoPorcentual = pomIReq.getRequiredInfoPOITemplate().isPorcentualValue() && pomIReq.getRequiredInfoPOITemplate().isAllowMultipleCaptures();
					if (isValorTextoPorcentual) {
						values.put("valorTexto", pomIReq.getValorTexto() + "|*|" + pomIReq.getPorcentajeOcurrencia());
					} else {
						if (pomIReq.getRequiredInfoPOITemplate().isAllowMultipleCaptures()) {
							values.put("valorTexto", pomIReq.getValorTexto() + "|*|" + pomIReq.getPorcentajeOcurrencia());
						} else {
							values.put("valorTexto", pomIReq.getValorTexto());
						}
					}
				} else {
					values.put("valorTexto", pomIReq.getValorTexto());
				}
			}
		} else if (pomIReq.getPorcentajeOcurrencia() != null) {
			values.put("valorTexto", pomIReq.getValorTexto() + "|*|" + pomIReq.getPorcentajeOcurrencia());
		} else {
			values.put("valorTexto", pomIReq.getValorTexto());
		}
		System.out.println("valorGuardar "+pomIReq.getValorTexto());
		System.out.println("valorGuardar "+pomIReq.getValorNumerico());
		System.out.println("valorGuardar "+pomIReq.getTipo().toString());

		return db.update("pom_info_req", values,
				"uuid = ?", new String[] { String.valueOf(pomIReq.getUuid()) }) > 0;
	}

	/**
	 * The row is matched by the pair id_info_req and id_valor; only valor and tabla change.
	 */
	public boolean updatePomInfoReqSelOption(POMInfoReqSelectOption option) {
		ContentValues values = new ContentValues();
		values.put("valor", option.getValor());
		values.put("tabla", option.getTabla());

		return db.update("pom_info_req_sel_options", values,
				"id_info_req = " + option.getIdInfoReq() + " AND " +
				"id_valor = " + option.getIdValor(), null) > 0;
	}
    /**
     * Only pom rows are removed for this productor; their pom_info_req rows stay.
     */
    public boolean deleteAllPoms(int idProductor) {
   		return db.delete("pom",
   				"id_productor=" + idProductor, null) > 0;

    }

    /**
     * Child rows in pom_info_req are removed first. The result reflects only the pom deletion, so
     * it is false when pom was already empty.
     */
    public boolean deleteAllPoms() {
		db.delete("pom_info_req", null, null);
		return db.delete("pom", null, null) > 0;
	}

	/**
	 * The numeric value is compared as quoted text against pom_info_req.uuid.
	 */
	public boolean deleteAllPomsInfoReqById(long uuidPuntoMonitoreo) {
		return db.delete("pom_info_req",
				"uuid = '" + uuidPuntoMonitoreo + "'", null) > 0;
	}

	public boolean deleteAllPomsInfoReqByParent(String uuidPuntoPadre) {
		return db.delete("pom_info_req",
				"uuid_punto_padre = ?", new String[] { String.valueOf(uuidPuntoPadre) }) > 0;
	}

	/**
	 * All four ids must match for the link to be removed.
	 */
	public boolean deleteInfoReqVinculatedSelOptionByIds(int idInfoReqPadre, int idValorPadre, int idInfoReqHijo, int idValorHijo) {
		return db.delete("punto_monitoreo_info_req_valores_anidados",
				"id_info_req_padre = " + idInfoReqPadre + " AND " +
				"id_valor_padre = " + idValorPadre + " AND " +
				"id_info_req_hijo = " + idInfoReqHijo + " AND " +
				"id_valor_hijo = " + idValorHijo, null) > 0;
	}

	public boolean deletePomInfoReqSelOptions(int idInfoReq) {
		return db.delete("pom_info_req_sel_options",
				"id_info_req = " + idInfoReq, null) > 0;
	}

	public boolean deletePomInfoReqByUuidPadre(String uuidPuntoPadre) {
		return db.delete("pom_info_req",
				"uuid_punto_padre = ?", new String[] { String.valueOf(uuidPuntoPadre) }) > 0;
	}

	public boolean deletePom(String uuidPunto) {
    	
    	return db.delete("pom",
   				"uuid= ?", new String[] { String.valueOf(uuidPunto) }) > 0;

    }
    
    // Devuelve, por cada agrupacion y titulo, solo el punto con la fecha de alta mas reciente
    public Cursor getAllPomsExtended(int idProductor, int idCampo, int idLote, int idCampania) {
    final String SPACE = " ";
    
    // Rows are returned only when the productor, campo and lote rows all exist and match, because
    // the joins are inner joins. An idCampania of zero or less drops the campaign filter, so every
    // campaign is included.
    String query = 
    		"SELECT " + 
    		"pom.uuid, " + 
    		"pom.id_user, " +
    		"pom.id_productor, " +
    		"pom.id_campo, " +
    		"pom.id_lote, " +
    		"pom.id_campania, " +
    		"pom.titulo, " +
    		"pom.descripcion, " + 
    		"pom._latitud, " + 
    		"pom._longitud, " +
    		"pom.estado, " +
    		"pom.fec_alta, " + 
    		"pom.ind_tipo, " +
    		"pom.titulo_agrupacion, " +
    		"pom.lat_modificacion, " +
    		"pom.long_modificacion, " +
    		"pom.origen_punto, " +
    		"pom.id_grupo_template, " +
    		"pom.estimacion_formula, " +
    		"pom.estimacion_valor, " +
    		"productor.razon_social, " +
    		"campo.descripcion as CAMPO_DESCRIPCION, " +
    		"lote.descripcion as LOTE_DESCRIPCION " +
   	 		" FROM pom, productor, campo, lote" +
   	 		" WHERE " + 
    		"productor._id = pom.id_productor AND " + 
    		"campo._id = pom.id_campo AND " +
    		"lote._id = pom.id_lote AND " + 
    		"productor._id = " + idProductor + SPACE +
    		"AND" + SPACE + "campo.id_productor = " + idProductor + SPACE + 
    		"AND" + SPACE + "campo._id = " + idCampo + 
    		SPACE + "AND" + SPACE + "lote.id_productor = " + idProductor +
    		SPACE + "AND" + SPACE + "lote.id_campo = " + idCampo + 
    		SPACE + "AND" + SPACE + "lote._id = " + idLote +
    		(idCampania > 0 ? " AND pom.id_campania = " + idCampania : "") +
    		" AND pom.estado not in ('ELIMINADO_DISPOSITIVO') " + 
    		" AND strftime('%Y-%m-%d %H:%M:%S', pom.fec_alta) " +
    		" = ( " +
    		"        SELECT  MAX(strftime('%Y-%m-%d %H:%M:%S', m2.fec_alta)) " + 
    		"        FROM    pom as m2 "+ 
    		"        WHERE   m2.id_productor = pom.id_productor " + 
    		"        AND     m2.id_campo = pom.id_campo" +
    		"        AND     m2.id_lote = pom.id_lote" + 
    		"        AND     m2.id_campania = pom.id_campania" +
    		"        AND     m2.titulo_agrupacion = pom.titulo_agrupacion " +  
    		"        AND     m2.titulo = pom.titulo " +    		
    		"    ) " + 
    		" ORDER BY " + 
    		"pom.titulo_agrupacion ASC " + 
    		"         , pom.titulo ASC " + 
    		"         , strftime('%Y-%m-%d %H:%M:%S', pom.fec_alta) DESC";
   		
    // The caller owns the returned cursor and must close it.
    return db.rawQuery(query, null);  
            	    
    } 



	// ----------- LOCAL POM methods

	public Cursor getLocalPomsExtended(int idProductor, int idCampo, int idLote, int idCampania) {
		// si ingreso campania
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append("pom.uuid");
		sb.append(", pom.id_user");
		sb.append(", pom.id_productor");
		sb.append(", pom.id_campo");
		sb.append(", pom.id_lote");
		sb.append(", pom.id_campania");
		sb.append(", pom.titulo");
		sb.append(", pom.descripcion");
		sb.append(", pom._latitud");
		sb.append(", pom._longitud");
		sb.append(", pom.estado");
		sb.append(", pom.fec_alta");
		sb.append(", pom.ind_tipo");
		sb.append(", pom.titulo_agrupacion");
		sb.append(", pom.lat_modificacion");
		sb.append(", pom.long_modificacion");
		sb.append(", pom.origen_punto");
		sb.append(", pom.id_grupo_template");
		sb.append(", pom.estimacion_formula");
		sb.append(", pom.estimacion_valor");
		sb.append(", productor.razon_social");
		sb.append(", campo.descripcion as CAMPO_DESCRIPCION");
		sb.append(", lote.descripcion as LOTE_DESCRIPCION");
		sb.append(" ");
		sb.append("  FROM ");
		sb.append("pom, productor, campo, lote");
		sb.append(" WHERE ");
		sb.append("     productor._id = pom.id_productor");
		sb.append(" AND campo._id = pom.id_campo");
		sb.append(" AND lote._id = pom.id_lote");
		sb.append(" AND productor._id = " + idProductor);
		sb.append(" AND campo.id_productor = " + idProductor);
		sb.append(" AND campo._id = " + idCampo);
		sb.append(" AND lote.id_productor = " + idProductor);
		sb.append(" AND lote.id_campo = " + idCampo);
		sb.append(" AND lote._id = " + idLote);
		// Only a positive idCampania adds this filter. 0 and negative values mean all campaigns.
		if(idCampania > 0){
			sb.append(" AND pom.id_campania = " + idCampania);
		}
		sb.append(" AND pom.estado not in ('ELIMINADO_DISPOSITIVO') AND pom.origen_punto = ('DIRIGIDO_PLATAFORMA')");
		return db.rawQuery(sb.toString(), null);
	}


	/**
	 * Same join and filters as the local query, but for points whose origin is MOBILE, sorted by
	 * group title, then title, then newest date.
	 */
	public Cursor getRelevatedPomsExtended(int idProductor, int idCampo, int idLote, int idCampania) {
		// si ingreso campania
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append("pom.uuid");
		sb.append(", pom.id_user");
		sb.append(", pom.id_productor");
		sb.append(", pom.id_campo");
		sb.append(", pom.id_lote");
		sb.append(", pom.id_campania");
		sb.append(", pom.titulo");
		sb.append(", pom.descripcion");
		sb.append(", pom._latitud");
		sb.append(", pom._longitud");
		sb.append(", pom.estado");
		sb.append(", pom.fec_alta");
		sb.append(", pom.ind_tipo");
		sb.append(", pom.titulo_agrupacion");
		sb.append(", pom.lat_modificacion");
		sb.append(", pom.long_modificacion");
		sb.append(", pom.origen_punto");
		sb.append(", pom.id_grupo_template");
		sb.append(", pom.estimacion_formula");
		sb.append(", pom.estimacion_valor");
		// This extra column sits before razon_social, so readers that fetch columns by index see
		// razon_social and the two descriptions one position later than in the other two pom
		// queries.
		sb.append(", pom.is_estimacion_rinde");
		sb.append(", productor.razon_social");
		sb.append(", campo.descripcion as CAMPO_DESCRIPCION");
		sb.append(", lote.descripcion as LOTE_DESCRIPCION");
		sb.append(" ");
		sb.append("  FROM ");
		sb.append("pom, productor, campo, lote");
		sb.append(" WHERE ");
		sb.append("     productor._id = pom.id_productor");
		sb.append(" AND campo._id = pom.id_campo");
		sb.append(" AND lote._id = pom.id_lote");
		sb.append(" AND productor._id = " + idProductor);
		sb.append(" AND campo.id_productor = " + idProductor);
		sb.append(" AND campo._id = " + idCampo);
		sb.append(" AND lote.id_productor = " + idProductor);
		sb.append(" AND lote.id_campo = " + idCampo);
		sb.append(" AND lote._id = " + idLote);
		if(idCampania > 0){
			sb.append(" AND pom.id_campania = " + idCampania);
		}
		// origen_punto is unqualified but only pom has that column among the four joined tables,
		// so it resolves to pom.
		sb.append(" AND pom.estado not in ('ELIMINADO_DISPOSITIVO') AND origen_punto = 'MOBILE'");
		// Within the same group and title, the newest fec_alta comes first. strftime yields NULL
		// for a date it cannot parse, and SQLite sorts NULL lowest, so such rows end up last under
		// DESC.
		sb.append(" ORDER BY "
				+ "pom.titulo_agrupacion" + " ASC "
				+ "         , " + "pom.titulo" + " ASC "
				+ "         , strftime('%Y-%m-%d %H:%M:%S', " + "pom.fec_alta" + ")" + " DESC");

		return db.rawQuery(sb.toString(), null);
	}

	/**
	 * Same as the MOBILE query but narrowed to one uuid. Because pom.uuid is the primary key, at
	 * most one row comes back.
	 */
	public Cursor getRelevatedxPomExtended(int idProductor, int idCampo, int idLote, int idCampania, String uuidMatrixGuidedPom) {
		// si ingreso campania
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append("pom.uuid");
		sb.append(", pom.id_user");
		sb.append(", pom.id_productor");
		sb.append(", pom.id_campo");
		sb.append(", pom.id_lote");
		sb.append(", pom.id_campania");
		sb.append(", pom.titulo");
		sb.append(", pom.descripcion");
		sb.append(", pom._latitud");
		sb.append(", pom._longitud");
		sb.append(", pom.estado");
		sb.append(", pom.fec_alta");
		sb.append(", pom.ind_tipo");
		sb.append(", pom.titulo_agrupacion");
		sb.append(", pom.lat_modificacion");
		sb.append(", pom.long_modificacion");
		sb.append(", pom.origen_punto");
		sb.append(", pom.id_grupo_template");
		sb.append(", pom.estimacion_formula");
		sb.append(", pom.estimacion_valor");
		sb.append(", productor.razon_social");
		sb.append(", campo.descripcion as CAMPO_DESCRIPCION");
		sb.append(", lote.descripcion as LOTE_DESCRIPCION");
		sb.append(" ");
		sb.append("  FROM ");
		sb.append("pom, productor, campo, lote");
		sb.append(" WHERE ");
		sb.append("     productor._id = pom.id_productor");
		sb.append(" AND campo._id = pom.id_campo");
		sb.append(" AND lote._id = pom.id_lote");
		sb.append(" AND productor._id = " + idProductor);
		sb.append(" AND campo.id_productor = " + idProductor);
		sb.append(" AND campo._id = " + idCampo);
		sb.append(" AND lote.id_productor = " + idProductor);
		sb.append(" AND lote.id_campo = " + idCampo);
		sb.append(" AND lote._id = " + idLote);
		// String.valueOf turns a null uuid into the text 'null', which is then quoted. A null
		// argument therefore matches only a row whose uuid is literally 'null'.
		sb.append(" AND pom.uuid = " + DatabaseUtils.sqlEscapeString(String.valueOf(uuidMatrixGuidedPom)));
		if(idCampania > 0){
			sb.append(" AND pom.id_campania = " + idCampania);
		}
		sb.append(" AND pom.estado not in ('ELIMINADO_DISPOSITIVO') AND origen_punto = 'MOBILE'");
		sb.append(" ORDER BY "
				+ "pom.titulo_agrupacion" + " ASC "
				+ "         , " + "pom.titulo" + " ASC "
				+ "         , strftime('%Y-%m-%d %H:%M:%S', " + "pom.fec_alta" + ")" + " DESC");

		return db.rawQuery(sb.toString(), null);
	}


	/**
	 * Returns one row per distinct id_grupo_template in ascending order. There is no join and no
	 * origin filter, so points of both origins count, even when their productor, campo or lote row
	 * is absent. id_grupo_template is declared boolean, which gives it numeric affinity, so
	 * numeric text is stored and compared as a number.
	 */
	public Cursor getTitulosAgrupacionPoms(int idProductor, int idCampo, int idLote, int idCampania){
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT DISTINCT "+"pom.id_grupo_template");
		sb.append(" ");
		sb.append("  FROM ");
		sb.append("pom");
		sb.append(" WHERE ");
		sb.append("     pom.id_productor = " + idProductor);
		sb.append(" AND pom.id_campo = " + idCampo);
		sb.append(" AND pom.id_lote = " + idLote);
		if(idCampania > 0){
			sb.append(" AND pom.id_campania = " + idCampania);
		}
		sb.append(" AND pom.estado not in ('ELIMINADO_DISPOSITIVO')");
		sb.append(" GROUP BY pom.id_grupo_template");
		sb.append(" ORDER BY pom.id_grupo_template"+" ASC ");

		return db.rawQuery(sb.toString(), null);
	}



	/**
	 * Returns null, not an empty cursor, when no layer row matches, so callers must check for null
	 * before reading. Each id list is pasted as-is inside IN (...) and must be a comma-separated
	 * list of numbers. An empty or null list drops the type filter from its half, so that half
	 * matches every layer of the lote.
	 */
	public Cursor getMinLastSyncDateSelectedLayers(int idProductor, int idCampo, int idLote, String idsLayersVectorialItera, String idsLayersRasterItera){
		String query=" SELECT layers.lastsyncdatetime FROM layers"
				+ " WHERE layers.id_productor = " + idProductor
				+ " AND layers.id_campo = " + idCampo
				+ " AND layers.id_lote = " + idLote
				+ (StringUtils.isNotEmpty(idsLayersVectorialItera)? " AND ( es_capa_raster = 0 AND id_tipo_capa IN ("+idsLayersVectorialItera+")) " : "")
				+ " UNION SELECT layers.lastsyncdatetime FROM layers"
				+ " WHERE layers.id_productor = " + idProductor
				+ " AND layers.id_campo = " + idCampo
				+ " AND layers.id_lote = " + idLote
				+ (StringUtils.isNotEmpty(idsLayersRasterItera)? " AND ( es_capa_raster = 1 AND id_tipo_capa IN ("+idsLayersRasterItera+") ) " : "");

		Cursor cursor = null;
		// This cursor is only used to learn whether any row exists. The second query runs only
		// when the count is above zero.
		Cursor layersCursor=db.rawQuery(query, null);
		if(layersCursor!=null && layersCursor.getCount()>0){
			// The union is reused as a subquery so MIN sees rows from both halves. UNION drops
			// duplicate dates first, which does not change the minimum. lastsyncdatetime is a text
			// column, so MIN compares by string order. For example, '2' sorts after '10'.
			query="SELECT MIN(lastsyncdatetime) as lastsyncdatetime FROM (" + query + ") as AUX ";
			cursor=db.rawQuery(query, null);
		}

		// The probe cursor is closed here whether or not the MIN query ran. Only the second cursor
		// is handed to the caller.
		if (layersCursor != null) {
			layersCursor.close();
		}

		return cursor;
	}

	/**
	 * productor must be non-null. All lote columns are returned unsorted.
	 */
	public Cursor getLotesToSync(Productor productor) {
		String sql =  "SELECT * FROM lote WHERE id_productor = "  + productor.getId();
		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	}

	public Cursor getLayerTypes() throws SQLException {
		Cursor cursor =
				db.query(true, "tipo_capa", new String[] {
								"id_tipo_capa", "nombre", "orden", "es_estatica"}, null, null, null, null, null,
						null);
		// The cursor comes back already on its first row. A caller looping with while
		// (moveToNext()) skips that row. On an empty table moveToFirst returns false, so check
		// getCount first.
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}


	/**
	 * Returns the rows for one id, positioned on the first one. tipo_capa has no unique key, so
	 * more than one row can match.
	 */
	public Cursor getLayerType(int id) throws SQLException {
		Cursor cursor =
				db.query(true, "tipo_capa", new String[] {
								"id_tipo_capa", "nombre", "orden", "es_estatica"}, "id_tipo_capa = " + id, null, null, null, null,
						null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Returns the new rowid, or -1 when the insert fails. Because id_tipo_capa is not unique,
	 * inserting an existing id adds a second row rather than failing.
	 */
	public long insertTipoCapa( LayerType layerType) {
		ContentValues cVals = new ContentValues();
		cVals.put("id_tipo_capa", layerType.getId());
		cVals.put("nombre", layerType.getDescripcion());
		cVals.put("orden", layerType.getOrden());
		cVals.put("es_estatica", layerType.isStaticLayer());

		return db.insert("tipo_capa", null, cVals);
	}

	public boolean updateTipoCapa(LayerType layerType) {
		ContentValues cVals = new ContentValues();
		cVals.put("id_tipo_capa", layerType.getId());
		cVals.put("nombre", layerType.getDescripcion());
		cVals.put("orden", layerType.getOrden());
		cVals.put("es_estatica", layerType.isStaticLayer());

		// Every row carrying this id is rewritten. The result is true when at least one row
		// changed and false when the id is absent.
		return db.update("tipo_capa", cVals, "id_tipo_capa = " + layerType.getId(), null) > 0;
	}


	public boolean deleteTipoCapa(int idLayerTypes){
		// Removes every row with this id. Returns false when none existed.
		return db.delete("tipo_capa", "id_tipo_capa = " + idLayerTypes, null) > 0;
	}





	/**
	 * onCreate runs only when the database file does not exist yet. Raising the version number in
	 * the constructor is what makes an existing install go through the upgrade path instead.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// The file name and version together identify the schema on disk. Changing the name
			// starts a fresh, empty database and leaves the old file behind.
			super(context, "puma_viewer_v1", null, 1212);
		}

		/**
		 * Seeds tipo_capa with fixed ids. The orden values do not follow the ids (id 3 has orden
		 * 14), so any ordered listing must sort on orden itself.
		 */
		private static void insertDefaultLayerTypes(SQLiteDatabase db) {
			db.execSQL("INSERT INTO tipo_capa (id_tipo_capa, nombre, es_estatica, orden) VALUES (1, 'Ambiente', 0, 1);");
			db.execSQL("INSERT INTO tipo_capa (id_tipo_capa, nombre, es_estatica, orden) VALUES (3, 'Perímetro', 1, 14);");
			db.execSQL("INSERT INTO tipo_capa (id_tipo_capa, nombre, es_estatica, orden) VALUES (4, 'Topografía', 1, 5);");
			db.execSQL("INSERT INTO tipo_capa (id_tipo_capa, nombre, es_estatica, orden) VALUES (5, 'Tosca', 1, 6);");
			db.execSQL("INSERT INTO tipo_capa (id_tipo_capa, nombre, es_estatica, orden) VALUES (6, 'Altimetría', 1, 7);");
			db.execSQL("INSERT INTO tipo_capa (id_tipo_capa, nombre, es_estatica, orden) VALUES (7, 'Rendimiento', 0, 2);");
			db.execSQL("INSERT INTO tipo_capa (id_tipo_capa, nombre, es_estatica, orden) VALUES (8, 'Mapa de Ambiente', 0, 3);");
			db.execSQL("INSERT INTO tipo_capa (id_tipo_capa, nombre, es_estatica, orden) VALUES (9, 'Erosión', 1, 8);");
			db.execSQL("INSERT INTO tipo_capa (id_tipo_capa, nombre, es_estatica, orden) VALUES (10, 'Escurrimiento', 1, 9);");
			db.execSQL("INSERT INTO tipo_capa (id_tipo_capa, nombre, es_estatica, orden) VALUES (11, 'Ambiente General', 1, 10);");
			db.execSQL("INSERT INTO tipo_capa (id_tipo_capa, nombre, es_estatica, orden) VALUES (12, 'Mapa de Rinde', 1, 11);");
			db.execSQL("INSERT INTO tipo_capa (id_tipo_capa, nombre, es_estatica, orden) VALUES (13, 'Pendiente', 1, 12);");
			db.execSQL("INSERT INTO tipo_capa (id_tipo_capa, nombre, es_estatica, orden) VALUES (14, 'Riesgo Hídrico', 1, 13);");
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table " + "productor"
					+ "  (_id integer not null, " + "razon_social" + " text not null, "
					+ "synctime text " + "); ");

			db.execSQL("create table precipitacion "
					+ " (id_productor text not null, id_campo text, fecha text, precipitacion_valor text,sincronizar text, uuid text); ");

			db.execSQL("create table select_monitoreos "
					+ " (_id integer primary key autoincrement,id int not null, valor text, group_select int, idVariable int, idPunto int, id_monitoring_data text, idMonitoreo int, idProductor int, idCampania int, idCampo int, idLote int, idCategory int); ");

			db.execSQL("create table values_monitoreos "
					+ " (_id integer primary key autoincrement,id int not null, variable_value_id int, variable_value_parent_id int, value text, monitoring_data_values_parent_id text, idVariable int, idPunto int, id_monitoring_data text, idMonitoreo int, idProductor int, idCampania int, idCampo int, idLote int, idCategory int, val_numeric_order int); ");

			db.execSQL("create table IF NOT EXISTS ambientes "
					+ " (_id integer primary key autoincrement,IdTipoAmbiente text, idProductor int, idCampania int, idCampo int, idLote int); ");

			db.execSQL("create table variables "
					+ " (_id integer primary key autoincrement,id int not null, name text, tipo text, allow_multiple int, min2 int, max2 int, unit_id2 int, unitStr2 text, min int, max int, unit_id int, unitStr text, idPunto int, id_monitoring_data text, idMonitoreo int, idProductor int, idCampania int, idCampo int, idLote int, idCategory int, categoria_id int); ");

			db.execSQL("create table variable_dinamica "
					+ " (_id integer primary key autoincrement,id int not null, titulo text, tipo text,  valor_permitido text, unidad text, opciones text, idSelect text,  idVariable int, idPunto int, id_monitoring_data text, idMonitoreo int, idProductor int, idCampania int, idCampo int, idLote int, idCategory int); ");

			db.execSQL("create table IF NOT EXISTS puntos "
					+ " (_id integer primary key autoincrement,id int not null, description text, nameCultivo text, fecha text, createdby int, createdby_name text, id_grupo_template_original int, origen text, formula text, esNuevoMonitoreo boolean, latitud text, longitud text, id_monitoring_data text, idMonitoreo int, idProductor int, idCampania int, idCampo int, idLote int,  idCategory int, synchronized text, titulo text); ");

			db.execSQL("create table IF NOT EXISTS datas "
					+ " (_id integer primary key autoincrement,id_monitoring_data text, title text, estimacion_total text, rasterUuid text, latitud text, longitud text, originpoint text, FechaAlta text,  idMonitoreo int, iduser int, estado text,  idProductor int, idCampania int, idCampo int, idLote int,  idCategory int); ");

			db.execSQL("create table monitoreos "
					+ " (_id integer primary key autoincrement,id int not null, Titulo text, nameCultivo text, formula text, idProductor int, idCampania int, idCampo int, idLote int,  idCategory int, tipo text); ");

			db.execSQL("create table template_cat_monitoreo "
					+ " (_id integer primary key autoincrement,idCategory int not null, nameCategory text, idProductor int, idCampo int, idLote int, tipo text); ");

			db.execSQL("create table sheet "
					+ " (idSheets text not null, idSheets_categories text, nameCategoria text, IdProductor text, IdCampo text,IdLote text,IdCampana text); ");

			db.execSQL("create table atributos_values "
					+ " (id_Atributo_value int, value text, id_Atributo int, idSheets text,  id_productor int, id_campania int, id_campo int,id_lote int,attribute_value_dependant_id int); ");

			db.execSQL("create table atributos_sheets "
					+ " (id_atributo int, type text, name text, custom_name text, orden int,  formula text,  id_productor int, id_campania int, id_campo int,id_lote int, idSheets int,  attribute_dependant_id int); ");

			db.execSQL("create table template_sheets "
					+ " (idSheetCategories int, nameCategoria text, idSheets int, id_productor int, id_campania text, id_campo int, id_lote int);");

			db.execSQL("create table " + "campo"
					+ "  (id_productor integer not null, "
					+ "uuid text, " + "_id integer not null, "
					+ "descripcion" + " text not null, " + "synctime text " + "); ");

			db.execSQL("create table " + "lote"
					+ "  (id_productor integer not null, "
					+ "id_campo integer not null, " + "uuid text, "
					+ "_id integer not null, " + " descripcion text not null, "
					+ "leyenda text not null, " + "json_campanias text not null, "
					+ "synctime text," + "superficie text" + "); ");

			db.execSQL("create table " + "layers"
					+ "  (id_campania integer not null, "
					+ "id_productor integer not null, "
					+ " id_campo integer not null, "
					+ "id_lote integer not null, "
					+ " _id integer not null, " + "uuid text, "
					+ " url text not null, "
					+ "descripcion text not null, " + "tipo text not null, "
					+ " extent text not null, " + "image blob, "
					+ " small_image blob, " + "synctime text, "
					+ " createddatetime text, "
					+ " updateddatetime text, " + " lastsyncdatetime text, "
					+ " deleteddatetime text, " + "htmlrefs text,"
					+ "ogrInfo text, uuidlote text ,"
					+ "id_tipo_capa int, es_capa_raster int, forzar_descarga_imagen int, "
					+ "satellite_date text, "
					+ "satellite_sensor_type text, "
					+ " colouring_reference text, "
					+ " id_tipo_indice_capa_raster integer, "
					+ "fecha_estimacion_elaboracion text); ");

			db.execSQL("create table poi (uuid text primary key, "
					+ " id_user int not null, id_productor int not null, id_campo integer, id_lote integer, id_campania integer not null, "
					+ " descripcion text not null, fec_alta text not null, image blob, image2 blob, "
					+ " image3 blob, _latitud text, _longitud text, "
					+ " estado text, comentario text, titulo text, id_user_modif int);");

			db.execSQL("create table poi_attachments (_id integer primary key autoincrement, "
					+ "uuid_poi" + "\ttext not null, "
					+ "image" + " blob, "
					+ "descripcion" + " text not null" + ");");

			db.execSQL("create table sincronizacion_logs  (_id integer primary key autoincrement, " +
					"id_productor int not null, " +
					" fec_log \t\ttext not null" +
					");");

			db.execSQL("create table datasync_last (_id integer primary key autoincrement, " +
					"last_content text not null" +
					")");

			db.execSQL("create table cache_disk  (_id integer primary key autoincrement, " +
					"comp_id text not null, " +
					" content blob" +
					");");

			db.execSQL("create table rel_user_producer (id_user integer not null, id_productor integer not null);");

			db.execSQL("create table polygon_lote (" +
					"uuid text not null, " +
					"id_user int not null, " +
					"id_productor integer not null, " +
					"id_campo integer not null, " +
					"id_lote integer not null, " +
					"id_campania int not null, " +
					" _id integer primary key autoincrement, " +
					"fec_alta text not null, " +
					"descripcion text not null, " +
					"estado text" +
					")");

			db.execSQL("create table polygon_lote_items ("
					+ "_id integer primary key autoincrement, "
					+ "uuid_parent text not null, "
					+ "_latitud text, "
					+ "_longitud text, "
					+ "_fec_alta text" +
					")");

			db.execSQL("create table " + "campanias" + "  "
					+ "(  _id int not null, "
					+ "uuid text, "
					+ "id_productor" + " integer not null    "
					+ ", " + "id_campo" + " integer not null    "
					+ ", " + "id_lote" + " integer not null    "
					+ ", " + "nombre text not null, " + "anio int not null, " + "jsonAtributos text);");

			db.execSQL("create table " + "atributos" + " ( "
					+ "uuid" + " text not null,  "
					+ "id_productor" + " integer not null,  "
					+ "id_campania" + " integer not null,  "
					+ "id_campo" + " integer not null,  "
					+ "id_lote" + " integer not null,  "
					+ "id_lote_campania_capa_cab" + " integer not null,  "
					+ "id_tipo_ambiente" + " character not null,  "
					+ "id_atributo_campania" + " integer not null,  "
					+ "id_cultivo" + " integer not null,  "
					+ "valor_numerico" + " numeric(12,5),  "
					+ "valor_fecha" + " text,  "
					+ "valor_texto" + " text,  "
					+ "createdby" + " integer not null,  "
					+ "updatedby" + " integer not null,  "
					+ "deletedby" + " integer,  "
					+ "createddatetime" + " text not null,  "
					+ "updateddatetime" + " text not null,  "
					+ "deleteddatetime" + " text,  "
					+ "agregado_manualmente" + " boolean,  "
					//ultimos campos
					+ "nombre_atributo" + " character not null,  "
					+ "leyenda" + " text not null,  "
					+ "mostrar_en_visualizador" + " boolean not null,  "
					+ "id_tipo_atributo" + " integer not null,  "
					+ "id_lista_seleccion" + " integer,  "
					+ "id_tipo_calculo" + " integer,  "
					+ "id_atributo_categoria" + " integer,  "
					+ "creado_desde_template" + " boolean,  "
					+ "estado" + " text,  "
					+ "synctime" + " text,  "
					+ "orden" + " integer,  "
					+ "formula" + " text,  "
					+ "estado_datos" + " text,  "
					+ "idSheets" + " integer,  "
					+ "Id_Attributes_value" + " integer,  "
					+ "Id" + " integer"
					+ ");");

			// uuid is the primary key here, so insertions with an existing uuid fail unless a
			// conflict clause is used.
			db.execSQL("create table " + "pom" + " ("
					+ "uuid" + " text primary key,  "
					+ "id_user" + " int not null, "
					+ "id_productor" + " int not null, "
					+ "id_campo" + " integer, "
					+ "id_lote" + " integer, "
					+ "id_campania" + " integer not null,  "
					+ "descripcion" + " text not null, "
					+ "fec_alta" + " text not null, "
					+ "ind_tipo" + " text, "
					+ "_latitud" + " text, "
					+ "_longitud" + " text,  "
					+ "estado" + " text, "
					+ "titulo" + " text, "
					+ "titulo_agrupacion" + " text, "
					+ "lat_modificacion" + " text, "
					+ "long_modificacion" + " text, "
					+ "origen_punto" + " text,  "
					+ "id_grupo_template" + " boolean, "
					+ "uuid_raster" + " text, "
					+ "is_estimacion_rinde" + " boolean, "
					+ "estimacion_formula" + " text, "
					+ "estimacion_valor" + " text" + ");");

			db.execSQL("create table " + "pom_info_req" + " ("
					+ "uuid" + " text primary key,  "
					+ "id_user" + " int not null, "
					+ "uuid_punto_padre" + " text, "
					+ "title" + " text, "
					+ "tipo" + " text,  "
					+ "valorTexto" + " text, "
					+ "valorNumerico" + " numeric(16,12),  "
					+ "image" + " blob, "
					+ "image2" + " blob, "
					+ "image3" + " blob,  "
					+ "estado" + " text, "
					+ "imagetext" + " text, "
					+ "image2text" + " text, "
					+ "image3text" + " text, "
					+ "id_info_req_template" + " int, "
					+ "orden int, "
					+ "porcentaje_ocurrencia int"
					+ ");");

			// No primary key or unique constraint, so uniqueness of id_tipo_capa depends entirely
			// on the callers.
			db.execSQL("CREATE TABLE " + "tipo_capa" + " (\n"   +
					"  id_tipo_capa int," +
					"  nombre text," +
					"  es_estatica int," +
					"  orden int);");

			db.execSQL("CREATE TABLE pom_info_req_sel_options (\n" +
					"  id_info_req int," +
					"  id_valor int," +
					"  valor text," +
					"  tabla text);");

			db.execSQL("CREATE TABLE punto_monitoreo_info_req_valores_anidados ("  +
					" id_info_req_padre INTEGER NOT NULL,"  +
					" id_valor_padre INTEGER NOT NULL,"  +
					" id_info_req_hijo INTEGER NOT NULL,"  +
					" id_valor_hijo INTEGER NOT NULL"  +
					");");

			db.execSQL("CREATE TABLE punto_monitoreo_info_req_grupo ("  +
					"   id integer,"  +
					"  descripcion text,"  +
					"  id_grupo_formula_estimacion integer,"  +
					"  ultima_actualizacion text"  +
					");");

			db.execSQL("CREATE TABLE punto_monitoreo_info_requerida_template ("  +
					"  id integer,"  +
					"  descripcion text,"  +
					"  tipo_informacion text,"  +
					"  id_productor_asociado integer,"  +
					"  es_general boolean,"  +
					"  utilizado_en_formulas boolean,"  +
					"  es_valor_porcentual boolean,"  +
					"   unidad,"  +
					"   valor_minimo_permitido integer,"  +
					"   valor_maximo_permitido integer,"  +
					"  permite_captura_multiple boolean"  +
					")");

			db.execSQL("CREATE TABLE punto_monitoreo_info_req_grupo_estimacion_rinde_template ("  +
					"  id integer,"  +
					"  descripcion text,"  +
					"  required_info_list_json text,"  +
					"  calculated_data_list_json text,"  +
					"  consideraciones text"  +
					");");

			db.execSQL("CREATE TABLE punto_monitoreo_info_req_grupo_items ("  +
					"  id_grupo integer,"  +
					"  id_info_req integer,"  +
					"  utilizado_en_formulas boolean,"  +
					"   orden_en_plantilla integer"  +
					")");

			db.execSQL("CREATE TABLE punto_monitoreo_info_req_grupo_por_productor ("+
					"            id_grupo integer,"+
					" id_productor integer"+
					")");

			db.execSQL(" CREATE INDEX " + "productor" + "_idx ON " + "productor" + " (_id); ");
			// This column order matches the lote filters in the pom queries, which test
			// id_productor, id_campo and _id together.
			db.execSQL(" CREATE INDEX " + "lote" + "_idx ON " + "lote" + " (id_productor,id_campo,_id); ");
			// Index names share one namespace per database, which is why these indexes on the
			// punto_monitoreo tables need names distinct from pom_idx.
			db.execSQL(" CREATE INDEX " + "pom" + "_grupo_idx ON " + "punto_monitoreo_info_req_grupo" + " (id); ");
			db.execSQL(" CREATE INDEX " + "pom" + "_template_idx ON " + "punto_monitoreo_info_requerida_template" + " (id); ");

			db.execSQL(" CREATE INDEX " + "campo" + "_idx ON " + "campo" + " (_id); ");
			db.execSQL(" CREATE INDEX " + "pom" + "_idx ON " + "pom" + " (" + "id_campania" + "); ");

			// This has to run after tipo_capa is created above. Being inside the same transaction,
			// a failed insert also undoes the tables.
			insertDefaultLayerTypes(db);
		}


		/**
		 * Each step must stay runnable from the schema the step before it leaves, since databases
		 * may start at any old version. A new change needs a new, higher case, not an edit to an
		 * old one.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			Log.w("PumaViewerDBAdapter", "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");

			// Apply every migration step between the old and the new version, in order
			for (int version = oldVersion + 1; version <= newVersion; version++) {
				// Cases run in the order of the loop, not the order they appear in the source. So
				// 1124 still runs before 1125 even though it is written below it. Version numbers
				// with no case, such as 107 to 109 or everything between 111 and 1112, pass
				// through as no-ops. Going from 111 to 1112 walks about a thousand empty
				// iterations.
				switch (version) {
					case 100: {
						Log.w("PumaViewerDBAdapter", "Upgrading a version 100 - POI");
						// ADD COLUMN leaves titulo null in every existing row. So the next UPDATE
						// copies descripcion into the title of every row present at this point.
						database.execSQL("ALTER TABLE poi ADD COLUMN titulo text;");
						database.execSQL("UPDATE poi SET titulo = descripcion WHERE titulo is null;");
						Log.w("PumaViewerDBAdapter", "Upgrading a version 100 - campos de POI -OK");
					} break;
					case 101: {
						// pom and pom_info_req are created here with columns that later steps also
						// add with ALTER. Examples are id_grupo_template, uuid_raster, the
						// estimacion columns, orden, imagetext and porcentaje_ocurrencia. On a
						// database coming from below 101, those later ALTERs hit an existing
						// column.
						String createTableStatementPoms = "create table pom (uuid text primary key,  id_user int not null, id_productor int not null, id_campo integer, id_lote integer, id_campania integer not null,  descripcion text not null, fec_alta text not null, ind_tipo text, _latitud text, _longitud text,  estado text, titulo text, titulo_agrupacion text, lat_modificacion text, long_modificacion text, origen_punto text,  id_grupo_template boolean, uuid_raster text, is_estimacion_rinde boolean, estimacion_formula text, estimacion_valor text);";
						database.execSQL(createTableStatementPoms);
						
						String createTableStatementPomInfoReq = "create table pom_info_req (uuid text primary key,  id_user int not null, uuid_punto_padre text, title text, tipo text,  valorTexto text, valorNumerico numeric(16,12),  image blob, image2 blob, image3 blob,  estado text, imagetext text, image2text text, image3text text, id_info_req_template int, orden int, porcentaje_ocurrencia int);";
						database.execSQL(createTableStatementPomInfoReq);
						Log.w("PumaViewerDBAdapter", "Upgrading a version 101 - Agregado de POMs");
					} break;
					case 102: {
						Log.w("PumaViewerDBAdapter", "Upgrading a version 102 - campos de layers, fechas");
						database.execSQL("ALTER TABLE layers ADD COLUMN createddatetime text;");
						database.execSQL("ALTER TABLE layers ADD COLUMN updateddatetime text;");
						database.execSQL("ALTER TABLE layers ADD COLUMN deleteddatetime text;");
						Log.w("PumaViewerDBAdapter", "Upgrading a version 102 - campos de layers, fechas  -OK");
					} break;
					case 103: {
						Log.w("PumaViewerDBAdapter", "Upgrading a version 103 - campos de descripcion en pictures de pom");
						try {
							database.execSQL("ALTER TABLE pom_info_req ADD COLUMN imagetext text;");
							database.execSQL("ALTER TABLE pom_info_req ADD COLUMN image2text text;");
							database.execSQL("ALTER TABLE pom_info_req ADD COLUMN image3text text;");
						} catch (Exception ex) {
							Log.e("PumaViewerDBAdapter", "Error actualizando tabla pom_info_req (ya actualizado?)");
						}
						Log.w("PumaViewerDBAdapter", "Upgrading a version 103 - campos de descripcion en pictures de pom - OK");
					} break;
					case 104: {
						Log.w("PumaViewerDBAdapter", "Upgrading a version 104");
						database.execSQL("ALTER TABLE poi ADD COLUMN id_user_modif int;");
						Log.w("PumaViewerDBAdapter", "Upgrading a version 104 - ok");
					} break;
					case 105: {
						Log.w("PumaViewerDBAdapter", "Upgrading a version 105");
						database.execSQL("ALTER TABLE atributos ADD COLUMN orden integer;");
						Log.w("PumaViewerDBAdapter", "Upgrading a version 105 - ok");
					} break;
					case 106: {
						Log.w("PumaViewerDBAdapter", "Upgrading a version 106");
						database.execSQL("ALTER TABLE layers ADD COLUMN htmlrefs text;");						
						Log.w("PumaViewerDBAdapter", "Upgrading a version 106 - ok");
					} break;
					case 110: {
						Log.v("PumaViewerDBAdapter", "Upgrading a version 110");
						// Existing rows in these four tables get a null uuid.
						database.execSQL("ALTER TABLE campo ADD COLUMN uuid text");
						database.execSQL("ALTER TABLE lote ADD COLUMN uuid text");
						database.execSQL("ALTER TABLE layers ADD COLUMN uuid text");
						database.execSQL("ALTER TABLE campanias ADD COLUMN uuid text");
						Log.w("PumaViewerDBAdapter", "Upgrading a version 110 - ok");
					} break;
					case 111: {
						Log.v("PumaViewerDBAdapter", "Upgrading a version 111");
						// There is no WHERE, so every row gets 'P', including rows added later
						// that had another tipo. 1122 does the same again.
						database.execSQL("UPDATE pom_info_req SET tipo = 'P' ");
						Log.w("PumaViewerDBAdapter", "Upgrading a version 111 - ok");
					} break;
					case 1112: {
						Log.v("PumaViewerDBAdapter", "Upgrading a version 1112");
						database.execSQL("ALTER TABLE layers ADD COLUMN lastsyncdatetime text ");
						Log.w("PumaViewerDBAdapter", "Upgrading a version 1112 - ok");
					} break;
					case 1115: {
						Log.v("PumaViewerDBAdapter", "Upgrading a version 1115");
						database.execSQL("ALTER TABLE layers ADD COLUMN uuidlote text");
					} break;
					case 1117: {
						Log.v("PumaViewerDBAdapter", "Upgrading a version 1117");
						
						// The table must exist before insertDefaultLayerTypes runs on the next
						// line. The layers columns below must exist before the UPDATEs that fill
						// them.
						database.execSQL("CREATE TABLE tipo_capa (\n  id_tipo_capa int,  nombre text,  es_estatica int,  orden int);");
						insertDefaultLayerTypes(database);
						
						database.execSQL("ALTER TABLE layers ADD COLUMN id_tipo_capa int ");
						database.execSQL("ALTER TABLE layers ADD COLUMN es_capa_raster int ");

						// Migration for default layers
						database.execSQL(
								"UPDATE layers SET id_tipo_capa = CASE "
										+ "WHEN tipo = 'SHAPE_AMBIENTE' THEN 1 "
										+ "WHEN tipo = 'SHAPE_INCIDENCIA' THEN 2 "
										+ "WHEN tipo = 'SHAPE_PERIMETRO' THEN 3 "
										+ "WHEN tipo = 'SHAPE_TOPOGRAFIA' THEN 4 "
										+ "WHEN tipo = 'SHAPE_TOSCA' THEN 5 "
										+ "WHEN tipo = 'SHAPE_ALTIMETRIA' THEN 6 "
										+ "WHEN tipo = 'SHAPE_RENDIMIENTO' THEN 7 "
										+ "WHEN tipo = 'SHAPE_FILTRADO' THEN 8 "
										+ "WHEN tipo = 'SHAPE_EROSION' THEN 9 "
										+ "WHEN tipo = 'SHAPE_ESCURRIMIENTO' THEN 10 "
										+ "WHEN tipo = 'SHAPE_AMBIENTE_GENERAL' THEN 11 "
										+ "WHEN tipo = 'SHAPE_CURVA_DE_NIVEL' THEN 12 "
										+ "WHEN tipo = 'SHAPE_PENDIENTE' THEN 13 "
										+ "WHEN tipo = 'SHAPE_RIESGO_HIDRICO' THEN 14 "
										+ "ELSE null END;");

						// RASTER
						database.execSQL("UPDATE layers SET es_capa_raster = 0 WHERE id_tipo_capa is not null ");
						// The order of these three updates matters. Raster layers are the ones
						// left with a null type after the CASE mapping, so es_capa_raster must be
						// set before the next line fills those nulls with 1. After that, null no
						// longer tells raster rows apart.
						database.execSQL("UPDATE layers SET es_capa_raster = 1 WHERE id_tipo_capa is null ");
						// Raster layers share type 1 with SHAPE_AMBIENTE. Only es_capa_raster
						// tells them apart.
						database.execSQL("UPDATE layers SET id_tipo_capa = 1 WHERE id_tipo_capa is null ");
						
						Log.v("PumaViewerDBAdapter", "Upgrading a version 1117 - OK ");
					} break;
					case 1118: {
						Log.v("PumaViewerDBAdapter", "Upgrading a version 1118");
						// Moves type 12 to 15 in tipo_capa and layers in the same step, so layers
						// keep pointing at an existing tipo_capa row. After 1117, only
						// SHAPE_CURVA_DE_NIVEL layers have 12. Raster layers have 1 and are not
						// touched.
						String SQL_UPDATE_COMB_SIEMBRA_ALL = "UPDATE tipo_capa SET id_tipo_capa = 15 WHERE id_tipo_capa = 12 ";
						database.execSQL(SQL_UPDATE_COMB_SIEMBRA_ALL);
						
						String SQL_UPDATE_COMB_SIEMBRA_ALL_LAYER = "UPDATE layers SET id_tipo_capa = 15 WHERE id_tipo_capa = 12 ";
						database.execSQL(SQL_UPDATE_COMB_SIEMBRA_ALL_LAYER);
					} break;
					case 1122: {
						Log.v("PumaViewerDBAdapter", "Upgrading a version 1122");
						String SQL_UPDATE_POM_INFO_REQ_TIPO_TO_P = "UPDATE pom_info_req SET tipo = 'P' ";
						database.execSQL(SQL_UPDATE_POM_INFO_REQ_TIPO_TO_P);
						Log.w("PumaViewerDBAdapter", "Upgrading a version 1122 - ok");
					} break;
					case 1125: {
						Log.v("PumaViewerDBAdapter", "Upgrading a version 1124");
						String SQL_UPDATE_LAYER_ADD_COLUMN_FORZAR_DESCARGA = "ALTER TABLE layers ADD COLUMN forzar_descarga_imagen int ";
						
						try {
							// When 1124 already ran in the same upgrade, the column exists and
							// this ALTER throws. The catch only logs, and the upgrade goes on. The
							// log text here names 1124.
							database.execSQL(SQL_UPDATE_LAYER_ADD_COLUMN_FORZAR_DESCARGA);
						}
						catch (Exception ex)
						{
							Log.w("PumaViewerDBAdapter", "Upgrading a version 1124 - error");
						}
						
						Log.w("PumaViewerDBAdapter", "Upgrading a version 1124 - ok");
					} break;

					case 1124: {
						Log.v("PumaViewerDBAdapter", "Upgrading a version 1124");
						String SQL_UPDATE_LAYER_ADD_COLUMN_FORZAR_DESCARGA = "ALTER TABLE layers ADD COLUMN forzar_descarga_imagen int ";
						
						// This statement sits outside any try, so a failure here leaves onUpgrade
						// with an exception. SQLiteOpenHelper then rolls back the upgrade
						// transaction and keeps the old version number, so the whole upgrade is
						// tried again on the next open.
						database.execSQL(SQL_UPDATE_LAYER_ADD_COLUMN_FORZAR_DESCARGA);
						
						try {
							// Resets every row to 0 first, so only rows matched by the next
							// statement end up with 1.
							String SQL_UPDATE_LAYER_SET_FORZAR_DESCARGA = "UPDATE layers SET forzar_descarga_imagen = 0 ";
							// Flags layers whose url has a number after "HEIGHT" above 2048. instr
							// finds where "HEIGHT" starts, and the +7 skips its six letters plus
							// one separator. For "...&HEIGHT=4096&X=1" the substring starts at
							// "4096&X=1", and CAST reads the leading digits, giving 4096 > 2048,
							// so the flag is 1. With no "HEIGHT" in the url, instr returns 0 and
							// the substring starts at character 7. That text usually has no
							// leading digits, so CAST gives 0 and the row keeps 0. instr is case
							// sensitive, so "height" does not match.
							String SQL_UPDATE_LAYER_SET_FORZAR_DESCARGA2 = "UPDATE layers SET forzar_descarga_imagen = 1 "
								+ " WHERE CAST(SUBSTR(url, instr(url, 'HEIGHT') + 7) as integer) > 2048 ";
							
							database.execSQL(SQL_UPDATE_LAYER_SET_FORZAR_DESCARGA);
							database.execSQL(SQL_UPDATE_LAYER_SET_FORZAR_DESCARGA2);
						} catch (Exception ex)
						{
							Log.w("PumaViewerDBAdapter", "Upgrading a version 1124 - error");
						}
						
						Log.w("PumaViewerDBAdapter", "Upgrading a version 1124 - ok");
					} break;
					case 1127: {
						Log.w("PumaViewerDBAdapter", "Upgrading a version 1126 - Agregado de POMs SEL VALUES");
						try {
							// Wrapped in try, so a table left by an earlier install only logs an
							// error. The ALTER below still runs because it is in its own try.
							String createTableStatementSelOptions = "CREATE TABLE pom_info_req_sel_options (\n  id_info_req int,  id_valor int,  valor text,  tabla text);";
							database.execSQL(createTableStatementSelOptions);
						} catch (Exception ex) {
							// The stray semicolons after these catch blocks are empty statements
							// and change nothing.
							Log.e("PumaViewerDBAdapter", "Error creando tabla SEL OPTIONS (ya creada?)");
						};
						
						try {
							String sqlUpdTablaPomInfoReq = "ALTER TABLE pom_info_req ADD COLUMN id_info_req_template int;";
							database.execSQL(sqlUpdTablaPomInfoReq);
						} catch (Exception ex) {
							Log.e("PumaViewerDBAdapter", "Error actualizando tabla pom_info_req (ya actualizado?)");
						};
					} break;
					case 1128: {
						try {
							String sqlCrearTablaRelValores = "CREATE TABLE punto_monitoreo_info_req_valores_anidados ( id_info_req_padre INTEGER NOT NULL, id_valor_padre INTEGER NOT NULL, id_info_req_hijo INTEGER NOT NULL, id_valor_hijo INTEGER NOT NULL);";
							database.execSQL(sqlCrearTablaRelValores);
						} catch (Exception ex) {
							Log.e("PumaViewerDBAdapter", "Error creando tabla punto_monitoreo_info_req_valores_anidados");
						}
					} break;
					case 1129: {
						try {
							String sqlUpdTablaPomInfoReq = "ALTER TABLE pom_info_req ADD COLUMN orden int;";
							database.execSQL(sqlUpdTablaPomInfoReq);
						} catch (Exception ex) {
							Log.e("PumaViewerDBAdapter", "Error actualizando tabla pom_info_req (ya actualizado?)");
						};
					} break;
					case 1130: {
						try {
							String updTableLayers = "ALTER TABLE layers ADD COLUMN satellite_date text;";
							database.execSQL(updTableLayers);
							updTableLayers = "ALTER TABLE layers ADD COLUMN satellite_sensor_type text;";
							database.execSQL(updTableLayers);
						} catch (Exception ex) {
							Log.e("PumaViewerDBAdapter", "Error actualizando tabla layers (ya actualizado?)");
						};
					} break;

					case 1131: {
						// From here on, each step wraps its SQL in one try. The first statement
						// that throws skips every statement after it in the same block. Put
						// statements that may find their column or table already present last, so
						// the ones before them still run.
						try {
							String updTableLayers = "ALTER TABLE layers ADD COLUMN colouring_reference text; ";
							database.execSQL(updTableLayers);
						} catch (Exception ex) {
							Log.e("PumaViewerDBAdapter", "Error actualizando tabla layers (ya actualizada?)");
						};
					} break;
					case 1132: {
						try {
							// These CREATE TABLEs have no IF NOT EXISTS. If one of the tables
							// already exists, the rest of this block is skipped, including the
							// tables after it.
							String sqlCrearTablas = "CREATE TABLE punto_monitoreo_info_req_grupo (   id integer,  descripcion text,  id_grupo_formula_estimacion integer,  ultima_actualizacion text);";
							database.execSQL(sqlCrearTablas);

							sqlCrearTablas = "CREATE TABLE punto_monitoreo_info_requerida_template (  id integer,  descripcion text,  tipo_informacion text,  id_productor_asociado integer,  es_general boolean,  utilizado_en_formulas boolean,  es_valor_porcentual boolean,   unidad,   valor_minimo_permitido integer,   valor_maximo_permitido integer,  permite_captura_multiple boolean)";
							database.execSQL(sqlCrearTablas);

							sqlCrearTablas = "CREATE TABLE punto_monitoreo_info_req_grupo_estimacion_rinde_template (  id integer,  descripcion text,  required_info_list_json text,  calculated_data_list_json text,  consideraciones text);";
							database.execSQL(sqlCrearTablas);
								
							sqlCrearTablas = "CREATE TABLE punto_monitoreo_info_req_grupo_items (  id_grupo integer,  id_info_req integer,  utilizado_en_formulas boolean,   orden_en_plantilla integer)";
							database.execSQL(sqlCrearTablas);
							
							sqlCrearTablas = "CREATE TABLE punto_monitoreo_info_req_grupo_por_productor (            id_grupo integer, id_productor integer)";
							database.execSQL(sqlCrearTablas);
							
							// pom already has id_grupo_template when the database went through
							// 101, so this ALTER can throw. Because it is last in the block, the
							// five CREATE TABLEs above still take effect.
							String updTableLayers = "ALTER TABLE pom ADD COLUMN id_grupo_template boolean;";
							database.execSQL(updTableLayers);
							
						} catch (Exception ex) {
							Log.e("PumaViewerDBAdapter", "Error actualizando tablas GRUPOS MONITOREOS ");
						};
					} break;
					case 1133: {
						try {
							String updPolygonLoteItems = "ALTER TABLE polygon_lote_items ADD COLUMN _fec_alta text";
							database.execSQL(updPolygonLoteItems);
						} catch (Exception ex) {
							Log.e("PumaViewerDBAdapter", "Error actualizando track_point (_fec_alta)");
						}
					} break;
					case 1134: {
						try {
							String updTableEstimacionRinde = "ALTER TABLE punto_monitoreo_info_req_grupo_estimacion_rinde_template ADD COLUMN consideraciones text;";
							database.execSQL(updTableEstimacionRinde);
						} catch (Exception ex) {
							Log.e("PumaViewerDBAdapter", "Error actualizando punto_monitoreo_info_req_grupo_estimacion_rinde_template");
						};
					} break;
					case 1137: {
						try {
							String updTableGruposItems = "ALTER TABLE punto_monitoreo_info_req_grupo_items ADD COLUMN orden_en_plantilla integer;";
							database.execSQL(updTableGruposItems);
						} catch (Exception ex) {
							Log.e("PumaViewerDBAdapter", "Error actualizando punto_monitoreo_info_req_grupo_items");
						};
					} break;
					case 1138: {
						try {
							// The template table from 1132 already has es_valor_porcentual, so its
							// first ALTER throws and ends this block: pom_info_req goes first.
							String updTablePOMInfoReq = "ALTER TABLE pom_info_req ADD COLUMN porcentaje_ocurrencia int;";
							database.execSQL(updTablePOMInfoReq);

							String updTableRequiredInfoTemplates = "ALTER TABLE punto_monitoreo_info_requerida_template ADD COLUMN es_valor_porcentual boolean;";
							database.execSQL(updTableRequiredInfoTemplates);

							updTableRequiredInfoTemplates = "ALTER TABLE punto_monitoreo_info_requerida_template ADD COLUMN valor_minimo_permitido integer;";
							database.execSQL(updTableRequiredInfoTemplates);

							updTableRequiredInfoTemplates = "ALTER TABLE punto_monitoreo_info_requerida_template ADD COLUMN valor_maximo_permitido integer;";
							database.execSQL(updTableRequiredInfoTemplates);

							updTableRequiredInfoTemplates = "ALTER TABLE punto_monitoreo_info_requerida_template ADD COLUMN permite_captura_multiple boolean;";
							database.execSQL(updTableRequiredInfoTemplates);
						} catch (Exception ex) {
							Log.e("PumaViewerDBAdapter", "Error actualizando punto_monitoreo_info_req_template");
						};
					} break;
					case 1139: {
						try {
							String updTableInfoReq = "ALTER TABLE punto_monitoreo_info_req_grupo ADD COLUMN ultima_actualizacion;";
							database.execSQL(updTableInfoReq);
						} catch (Exception ex) {
							Log.e("PumaViewerDBAdapter", "Error actualizando punto_monitoreo_info_req_grupo");
						};
					} break;
					case 1140: {
						try {
							String updTableLotes = "ALTER TABLE atributos ADD COLUMN formula;";
							database.execSQL(updTableLotes);
						} catch (Exception ex) {
							Log.e("PumaViewerDBAdapter", "Error actualizando punto_monitoreo_info_req_grupo");
						};						
					} break;
					case 1141: {
						try {
							// pom created in 101 already has all four of these columns. So on that
							// path the first ALTER throws and the other three are skipped.
							String updTablePuntosTrabajo = "ALTER TABLE pom ADD COLUMN uuid_raster;";
							database.execSQL(updTablePuntosTrabajo);

							updTablePuntosTrabajo = "ALTER TABLE pom ADD COLUMN is_estimacion_rinde;";
							database.execSQL(updTablePuntosTrabajo);

							updTablePuntosTrabajo = "ALTER TABLE pom ADD COLUMN estimacion_formula;";
							database.execSQL(updTablePuntosTrabajo);

							updTablePuntosTrabajo = "ALTER TABLE pom ADD COLUMN estimacion_valor;";
							database.execSQL(updTablePuntosTrabajo);
						} catch (Exception ex) {
							Log.e("PumaViewerDBAdapter", "Error actualizando database pom");
						}					
					} break;
					case 1161: {
						try {
							database.execSQL("ALTER TABLE layers ADD COLUMN id_tipo_indice_capa_raster;");
							database.execSQL("ALTER TABLE layers ADD COLUMN fecha_estimacion_elaboracion;");
						} catch (Exception ex) {
							Log.e("PumaViewerDBAdapter", "Error actualizando database pom");
						}
					} break;
					case 1193: {
						try{
							// CREATE INDEX has no IF NOT EXISTS. If one index already exists, the
							// indexes listed after it are not created.
							String indexStatement=" CREATE INDEX productor_idx ON productor (_id); ";
							database.execSQL(indexStatement);
							indexStatement=" CREATE INDEX lote_idx ON lote (id_productor,id_campo,_id); ";
							database.execSQL(indexStatement);
							indexStatement=" CREATE INDEX pom_grupo_idx ON punto_monitoreo_info_req_grupo (id); ";
							database.execSQL(indexStatement);
							indexStatement=" CREATE INDEX pom_template_idx ON punto_monitoreo_info_requerida_template (id); ";
							database.execSQL(indexStatement);
							indexStatement=" CREATE INDEX campo_idx ON campo (_id); ";
							database.execSQL(indexStatement);
							indexStatement=" CREATE INDEX pom_idx ON pom (id_campania); ";
							database.execSQL(indexStatement);

						}catch (Exception ex){
							Log.e("PumaViewerDBAdapter", "Error creando database index");
						}
					} break;
					case 1194: {
						try {
							String updTableLotes = "ALTER TABLE punto_monitoreo_info_requerida_template ADD COLUMN unidad text;";
							database.execSQL(updTableLotes);
						} catch (Exception ex) {
							Log.e("PumaViewerDBAdapter", "Error actualizando punto_monitoreo_info_req_template (Unidad)");
						}
					} break;
					case 1195: {
						try{
							// This table already has uuid, so the ALTERs in 1196 and 1206 throw on
							// databases that went through this step and are only logged.
							String createTablePrecipitacion = "create table precipitacion  (id_productor text not null, id_campo text, fecha text, precipitacion_valor text,sincronizar text, uuid text); ";
							database.execSQL(createTablePrecipitacion);

						}catch (Exception ex){
							Log.e("PumaViewerDBAdapter", "Error creando precipitacion");
						}
					} break;
					case 1196:{
						try{
							String updTablePrecipitacion = "ALTER TABLE precipitacion ADD COLUMN uuid text;";
							database.execSQL(updTablePrecipitacion);
						}catch (Exception ex){
							Log.e("PumaViewerDBAdapter", "Error actualizar precipitacion");
						}

					}break;
					case 1197:{

						try{
							// These plain create tables throw if the table exists. That would skip
							// the ALTERs on atributos at the end of the block.
							String createSheetTable = "create table sheet  (idSheets text not null, idSheets_categories text, nameCategoria text, IdProductor text, IdCampo text,IdLote text,IdCampana text); ";
							database.execSQL(createSheetTable);

							String createAttributeValueTable = "create table atributos_values  (id_Atributo_value int, value text, id_Atributo int, idSheets text,  id_productor int, id_campania int, id_campo int,id_lote int,attribute_value_dependant_id int); ";
							database.execSQL(createAttributeValueTable);

							String createAttributeTable = "create table atributos_sheets  (id_atributo int, type text, name text, custom_name text, orden int,  formula text,  id_productor int, id_campania int, id_campo int,id_lote int, idSheets int,  attribute_dependant_id int); ";
							database.execSQL(createAttributeTable);


							String createTempSheetTable = "create table template_sheets  (idSheetCategories int, nameCategoria text, idSheets int, id_productor int, id_campania text, id_campo int, id_lote int);";
							database.execSQL(createTempSheetTable);

							// ambientes is created with IF NOT EXISTS here and again in 1198 and
							// 1199, so repeating it never throws. Unlike the plain create tables
							// around it, a failure there cannot skip the ALTERs that follow.
							String createAmbientTable = "create table IF NOT EXISTS ambientes  (_id integer primary key autoincrement,IdTipoAmbiente text, idProductor int, idCampania int, idCampo int, idLote int); ";
							database.execSQL(createAmbientTable);


							String createTableUpdate = "ALTER TABLE atributos ADD COLUMN idSheets int;";
							database.execSQL(createTableUpdate);

							createTableUpdate = "ALTER TABLE atributos ADD COLUMN Id_Attributes_value int;";
							database.execSQL(createTableUpdate);

							createTableUpdate = "ALTER TABLE atributos ADD COLUMN Id int;";
							database.execSQL(createTableUpdate);


						}catch (Exception ex){
							Log.e("PumaViewerDBAdapter", "Error creando precipitacion");
						}
					}break;
					case 1198: {
						//select y values de monitoreos template
						try {
							String createTableSelectMonitoreos = "create table select_monitoreos  (_id integer primary key autoincrement,id int not null, valor text, group_select int, idVariable int, idPunto int, id_monitoring_data text, idMonitoreo int, idProductor int, idCampania int, idCampo int, idLote int, idCategory int); ";
							database.execSQL(createTableSelectMonitoreos);

							String createTableValuesMonitoreos = "create table values_monitoreos  (_id integer primary key autoincrement,id int not null, variable_value_id int, variable_value_parent_id int, value text, monitoring_data_values_parent_id text, idVariable int, idPunto int, id_monitoring_data text, idMonitoreo int, idProductor int, idCampania int, idCampo int, idLote int, idCategory int, val_numeric_order int); ";
							database.execSQL(createTableValuesMonitoreos);

							String createTableAmbientes = "create table IF NOT EXISTS ambientes  (_id integer primary key autoincrement,IdTipoAmbiente text, idProductor int, idCampania int, idCampo int, idLote int); ";
							database.execSQL(createTableAmbientes);

							String createTableVariables = "create table variables  (_id integer primary key autoincrement,id int not null, name text, tipo text, allow_multiple int, min2 int, max2 int, unit_id2 int, unitStr2 text, min int, max int, unit_id int, unitStr text, idPunto int, id_monitoring_data text, idMonitoreo int, idProductor int, idCampania int, idCampo int, idLote int, idCategory int, categoria_id int); ";
							database.execSQL(createTableVariables);

							String createTablePuntos = "create table IF NOT EXISTS puntos  (_id integer primary key autoincrement,id int not null, description text, nameCultivo text, fecha text, createdby int, createdby_name text, id_grupo_template_original int, origen text, formula text, esNuevoMonitoreo boolean, latitud text, longitud text, id_monitoring_data text, idMonitoreo int, idProductor int, idCampania int, idCampo int, idLote int,  idCategory int, synchronized text, titulo text); ";
							database.execSQL(createTablePuntos);

							String createTableDatas = "create table IF NOT EXISTS datas  (_id integer primary key autoincrement,id_monitoring_data text, title text, estimacion_total text, rasterUuid text, latitud text, longitud text, originpoint text, FechaAlta text,  idMonitoreo int, iduser int, estado text,  idProductor int, idCampania int, idCampo int, idLote int,  idCategory int); ";
							database.execSQL(createTableDatas);

							String createTableMonitoreos = "create table monitoreos  (_id integer primary key autoincrement,id int not null, Titulo text, nameCultivo text, formula text, idProductor int, idCampania int, idCampo int, idLote int,  idCategory int, tipo text); ";
							database.execSQL(createTableMonitoreos);

							
							String createTableCatMonitoreos = "create table template_cat_monitoreo  (_id integer primary key autoincrement,idCategory int not null, nameCategory text, idProductor int, idCampo int, idLote int, tipo text); ";
							database.execSQL(createTableCatMonitoreos);


						} catch (Exception ex) {
							Log.e("PumaViewerDBAdapter", "Error creando tablas");
						}
					}break;
					case 1199:{
						try{
							String createAmbientTable = "create table IF NOT EXISTS ambientes  (_id integer primary key autoincrement,IdTipoAmbiente text, idProductor int, idCampania int, idCampo int, idLote int); ";
							database.execSQL(createAmbientTable);

							String createTableUpdate = "ALTER TABLE template_cat_monitoreo ADD COLUMN tipo text;";
							database.execSQL(createTableUpdate);

							createTableUpdate = "ALTER TABLE monitoreos ADD COLUMN tipo text;";
							database.execSQL(createTableUpdate);

							createTableUpdate = "ALTER TABLE atributos_sheets ADD COLUMN formula text;";
							database.execSQL(createTableUpdate);


						}catch (Exception ex){
							Log.e("PumaViewerDBAdapter", "Error creando tabla de agregado de columna");
						}

					}break;

					case 1200:{
						try{

							// datas created in 1198 already has iduser, so on that path this ALTER
							// throws and is only logged.
							String createTableUpdate = "ALTER TABLE datas ADD COLUMN iduser int;";
							database.execSQL(createTableUpdate);

						}catch (Exception ex){
							Log.e("PumaViewerDBAdapter", "Error creando tabla de agregado de columna");
						}
					}break;
					case 1201:{
						try {
							String createTableUpdate = "ALTER TABLE atributos_sheets ADD COLUMN attribute_dependant_id int;";
							database.execSQL(createTableUpdate);
							createTableUpdate = "ALTER TABLE atributos_values ADD COLUMN attribute_value_dependant_id int;";
							database.execSQL(createTableUpdate);

						}catch (Exception ex){
							Log.e("PumaViewerDBAdapter", "Error creando tabla de agregado de columna");
						}
					}break;
					case 1202:{
						try{
							String createTableUpdate = "ALTER TABLE datas ADD COLUMN estado text;";
							database.execSQL(createTableUpdate);

							createTableUpdate = "ALTER TABLE datas ADD COLUMN estimacion_total text;";
							database.execSQL(createTableUpdate);


						}catch (Exception ex){
							Log.e("PumaViewerDBAdapter", "Error modificando tabla data en la columna estado");
						}

					}break;
					case 1203:{
						try{
							// puntos from 1198 already has titulo and synchronized. 1204 repeats
							// these same two ALTERs, so at most one of the two steps can succeed
							// for a given database.
							String createTableUpdate = "ALTER TABLE puntos ADD COLUMN titulo text;";
							database.execSQL(createTableUpdate);

							createTableUpdate = "ALTER TABLE puntos ADD COLUMN synchronized text;";
							database.execSQL(createTableUpdate);


						}catch (Exception ex){
							Log.e("PumaViewerDBAdapter", "Error modificando tabla PUNTO");
						}

					}break;

					case 1204:{
						try{
							String createTableUpdate = "ALTER TABLE puntos ADD COLUMN titulo text;";
							database.execSQL(createTableUpdate);

							createTableUpdate = "ALTER TABLE puntos ADD COLUMN synchronized text;";
							database.execSQL(createTableUpdate);


						}catch (Exception ex){
							Log.e("PumaViewerDBAdapter", "Error modificando tabla PUNTO");
						}

					}break;
					case 1205:{
					    try{
							String createTableUpdate = "ALTER TABLE datas ADD COLUMN rasterUuid text;";
							database.execSQL(createTableUpdate);

					    }catch (Exception ex){
							Log.e("PumaViewerDBAdapter", "Error modificando tabla PUNTO");
						}

					}break;

					case 1206:{

						try{

							String createTablePrecipitacion = "ALTER TABLE precipitacion ADD COLUMN uuid text;";
							database.execSQL(createTablePrecipitacion);

						}catch (Exception ex){
							Log.e("PumaViewerDBAdapter", "Error actualizar precipitacion");
						}
					}break;

					case 1207:{

						try{

							String createTableAtributos = "ALTER TABLE atributos ADD COLUMN estado_datos text;";
							database.execSQL(createTableAtributos);

						}catch (Exception ex){
							Log.e("PumaViewerDBAdapter", "Error actualizar atributos");
						}
					}break;

					case 1208:{

						try{

							String createTableAtributos = "ALTER TABLE layers ADD COLUMN ogrInfo text;";
							database.execSQL(createTableAtributos);

						}catch (Exception ex){
							Log.e("PumaViewerDBAdapter", "Error actualizar layers");
						}
					}break;

					case 1209:{

						try{

							// Put first so it still runs when the variables ALTER below throws on
							// an existing categoria_id.
							String createTableLote = "ALTER TABLE lote ADD COLUMN superficie text;";
							database.execSQL(createTableLote);

							String createTablevariable = "ALTER TABLE variables ADD COLUMN categoria_id int;";
							database.execSQL(createTablevariable);


						}catch (Exception ex){
							Log.e("PumaViewerDBAdapter", "Error agregar campo lote");
						}
					}break;

					case 1210:{

						try{

							// values_monitoreos and variables from 1198 already have all of these
							// columns. So on that path the first ALTER throws and the rest are
							// skipped.
							String createTableLote = "ALTER TABLE values_monitoreos ADD COLUMN val_numeric_order int;";
							database.execSQL(createTableLote);

							String createTableLote2 = "ALTER TABLE variables ADD COLUMN min2 int;";
							database.execSQL(createTableLote2);

							String createTableLote3 = "ALTER TABLE variables ADD COLUMN max2 int;";
							database.execSQL(createTableLote3);

							String createTableLote4 = "ALTER TABLE variables ADD COLUMN unit_id2 int;";
							database.execSQL(createTableLote4);

							String createTableLote5 = "ALTER TABLE variables ADD COLUMN unitStr2 text;";
							database.execSQL(createTableLote5);

						}catch (Exception ex){
							Log.e("PumaViewerDBAdapter", "Error agregar campo VALUES_NUMERIC_ORDER");
						}
					}break;

					case 1211:{
						try{
							String createTableVariableDin = "create table variable_dinamica  (_id integer primary key autoincrement,id int not null, titulo text, tipo text,  valor_permitido text, unidad text, opciones text, idSelect text,  idVariable int, idPunto int, id_monitoring_data text, idMonitoreo int, idProductor int, idCampania int, idCampo int, idLote int, idCategory int); ";
							database.execSQL(createTableVariableDin);

							// variables_monitoreos from 1198 already has variable_value_parent_id,
							// so this can throw. The table created above is kept either way. 1212
							// retries the same ALTER.
							String createTableUpdate = "ALTER TABLE values_monitoreos ADD COLUMN variable_value_parent_id int;";
							database.execSQL(createTableUpdate);

						}catch (Exception ex){
							Log.e("PumaViewerDBAdapter", "Error creando tablas 1211");
						}
					}break;
					case 1212:{
						try {

							String createTableUpdate = "ALTER TABLE values_monitoreos ADD COLUMN variable_value_parent_id int;";
							database.execSQL(createTableUpdate);

						}catch (Exception ex){
							Log.e("PumaViewerDBAdapter", "Error creando tablas 1212");
						}
					}
					break;


				}
			}
		}
	
	}

}
