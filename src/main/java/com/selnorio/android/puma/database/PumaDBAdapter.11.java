package com.selnorio.android.puma.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PumaDBAdapter {

	private static class DatabaseHelper extends SQLiteOpenHelper {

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
						database.execSQL("ALTER TABLE pom_info_req ADD COLUMN imagetext text;");
						database.execSQL("ALTER TABLE pom_info_req ADD COLUMN image2text text;");
						database.execSQL("ALTER TABLE pom_info_req ADD COLUMN image3text text;");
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
							// The template table from 1132 already has es_valor_porcentual. On
							// that path the first ALTER throws, and the rest of this block,
							// including porcentaje_ocurrencia, is skipped.
							String updTableRequiredInfoTemplates = "ALTER TABLE punto_monitoreo_info_requerida_template ADD COLUMN es_valor_porcentual boolean;";
							database.execSQL(updTableRequiredInfoTemplates);

							updTableRequiredInfoTemplates = "ALTER TABLE punto_monitoreo_info_requerida_template ADD COLUMN valor_minimo_permitido integer;";
							database.execSQL(updTableRequiredInfoTemplates);

							updTableRequiredInfoTemplates = "ALTER TABLE punto_monitoreo_info_requerida_template ADD COLUMN valor_maximo_permitido integer;";
							database.execSQL(updTableRequiredInfoTemplates);

							updTableRequiredInfoTemplates = "ALTER TABLE punto_monitoreo_info_requerida_template ADD COLUMN permite_captura_multiple boolean;";
							database.execSQL(updTableRequiredInfoTemplates);

							String updTablePOMInfoReq = "ALTER TABLE pom_info_req ADD COLUMN porcentaje_ocurrencia int;";
							database.execSQL(updTablePOMInfoReq);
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
							String indexStatement ="";
							// CREATE INDEX has no IF NOT EXISTS. If one index already exists, the
							// indexes listed after it are not created.
							indexStatement=" CREATE INDEX productor_idx ON productor (_id); ";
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
