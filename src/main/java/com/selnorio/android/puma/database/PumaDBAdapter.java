package com.selnorio.android.puma.database;

/**
 * Holds the table names, column-name constants and CREATE TABLE / CREATE INDEX statements for one
 * SQLite database. Everything is static. Column names appear twice: once in a constant and once
 * written literally inside a CREATE string. Nothing links the two, so they must be edited
 * together.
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
	
}
