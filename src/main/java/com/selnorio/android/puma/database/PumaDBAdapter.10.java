package com.selnorio.android.puma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.selnorio.android.puma.model.LayerType;
import com.selnorio.android.puma.model.Productor;

import org.apache.commons.lang3.StringUtils;

public class PumaDBAdapter {

	private SQLiteDatabase db;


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

	}

}
