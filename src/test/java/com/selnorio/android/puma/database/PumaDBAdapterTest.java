/*
 * Checks that PumaDBAdapter creates the current schema and upgrades older databases to the same
 * one. The first test builds an expected schema in memory from the adapter's own create statements
 * and compares tables, columns and indexes with the real file. The upgrade tests start from a
 * fresh file, strip it back to version 1124 or 100 by dropping later tables, columns and indexes,
 * then reopen it through the adapter. columns and indexNames read sqlite_master into sorted
 * collections, so comparisons do not depend on order.
 */
package com.selnorio.android.puma.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PumaDBAdapterTest {

	/**
	 * Must match the file name the adapter opens, since the tests reopen that file directly by
	 * this name.
	 */
	private static final String DB_NAME = "puma_viewer_v1";

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// With the file deleted, the adapter's open builds the database from scratch instead of
		// upgrading one left by an earlier test.
		context.deleteDatabase(DB_NAME);
	}

	@Test
	public void freshDatabaseHoldsEveryTableOfTheAdapter() throws Exception {
		// The adapter's own CREATE constants, run on an empty database, give the schema its queries
		// are written against.
		SQLiteDatabase expected = SQLiteDatabase.create(null);
		List<String> indexes = new ArrayList<String>();
		Set<String> tableNames = new TreeSet<String>();
		for (Field f : PumaDBAdapter.class.getDeclaredFields()) {
			// Only static String constants are read, so f.get(null) needs no instance;
			// setAccessible lets private constants be read.
			if (!Modifier.isStatic(f.getModifiers()) || f.getType() != String.class) {
				continue;
			}
			f.setAccessible(true);
			if (f.getName().startsWith("DATABASE_TABLE_")) {
				tableNames.add((String) f.get(null));
			} else if (f.getName().startsWith("DATABASE_CREATE_")) {
				String sql = (String) f.get(null);
				// Index statements wait until every table exists, because getDeclaredFields gives
				// no fixed order and an index needs its table.
				if (sql.toUpperCase().contains("CREATE INDEX")) {
					indexes.add(sql);
				} else {
					expected.execSQL(sql);
				}
			}
		}
		for (String sql : indexes) {
			expected.execSQL(sql);
		}

		SQLiteDatabase db = openFresh();

		assertEquals(1212, db.getVersion());
		// The 38 DATABASE_TABLE_ names must equal the set of tables actually present, with none
		// missing and none extra.
		assertEquals(38, tableNames.size());
		assertEquals(tableNames, columns(db).keySet());
		assertEquals(columns(expected), columns(db));
		assertEquals(indexNames(expected), indexNames(db));
		assertEquals(6, indexNames(db).size());
		// A fresh database is expected to be seeded with 13 tipo_capa rows.
		assertEquals(13, DatabaseUtils.queryNumEntries(db, "tipo_capa"));
		db.close();
		expected.close();
	}

	@Test
	public void databaseAtVersion1124UpgradesTo1212() {
		SQLiteDatabase db = openFresh();
		Map<String, Set<String>> freshColumns = columns(db);
		Set<String> freshIndexes = indexNames(db);

		dropAfter1124(db);
		// The row is written under the old schema, without superficie, to show that upgrading
		// keeps existing data and leaves the added column null.
		db.execSQL("INSERT INTO lote (_id, id_productor, id_campo, uuid, descripcion, leyenda, json_campanias) VALUES (30, 10, 20, 'u-30', 'Lote Norte', 'LN', '[]')");
		db.setVersion(1124);
		db.close();

		// Opening a file whose version is below 1212 runs the upgrade path.
		new PumaDBAdapter(context).open().close();

		db = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		assertEquals(1212, db.getVersion());
		assertEquals(freshColumns, columns(db));
		assertEquals(freshIndexes, indexNames(db));
		Cursor lote = db.rawQuery("SELECT descripcion, superficie FROM lote WHERE _id = 30", null);
		assertTrue(lote.moveToFirst());
		assertEquals("Lote Norte", lote.getString(0));
		assertTrue(lote.isNull(1));
		lote.close();
		db.close();
	}

	@Test
	public void databaseAtVersion100UpgradesTo1212() {
		SQLiteDatabase db = openFresh();
		Map<String, Set<String>> freshColumns = columns(db);
		dropAfter1124(db);
		// Version 100 also lacks these three tables and the columns below, so the upgrade must
		// create or add all of them.
		db.execSQL("DROP TABLE pom");
		db.execSQL("DROP TABLE pom_info_req");
		db.execSQL("DROP TABLE tipo_capa");
		String[][] laterColumns = {{"poi", "id_user_modif"}, {"atributos", "orden"}, {"campo", "uuid"}, {"lote", "uuid"},
				{"campanias", "uuid"}, {"layers", "createddatetime"}, {"layers", "updateddatetime"}, {"layers", "deleteddatetime"},
				{"layers", "htmlrefs"}, {"layers", "uuid"}, {"layers", "lastsyncdatetime"}, {"layers", "uuidlote"},
				{"layers", "id_tipo_capa"}, {"layers", "es_capa_raster"}, {"layers", "forzar_descarga_imagen"}};
		for (String[] column : laterColumns) {
			db.execSQL("ALTER TABLE " + column[0] + " DROP COLUMN " + column[1]);
		}
		db.setVersion(100);
		db.close();

		new PumaDBAdapter(context).open().close();

		db = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		assertEquals(1212, db.getVersion());
		assertEquals(freshColumns, columns(db));
		db.close();
	}

	private SQLiteDatabase openFresh() {
		// The adapter opens once so the file exists at the current schema; a raw handle is then
		// opened for direct SQL.
		new PumaDBAdapter(context).open().close();
		return SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	private static void dropAfter1124(SQLiteDatabase db) {
		// Back to the schema of version 1124: what the cases after 1124 create or add is taken away.
		for (String index : indexNames(db)) {
			db.execSQL("DROP INDEX " + index);
		}
		String[] laterTables = {"pom_info_req_sel_options", "punto_monitoreo_info_req_valores_anidados",
				"punto_monitoreo_info_req_grupo", "punto_monitoreo_info_requerida_template",
				"punto_monitoreo_info_req_grupo_estimacion_rinde_template", "punto_monitoreo_info_req_grupo_items",
				"punto_monitoreo_info_req_grupo_por_productor", "precipitacion", "sheet", "atributos_values",
				"atributos_sheets", "template_sheets", "ambientes", "select_monitoreos", "values_monitoreos",
				"variables", "puntos", "datas", "monitoreos", "template_cat_monitoreo", "variable_dinamica"};
		for (String table : laterTables) {
			db.execSQL("DROP TABLE " + table);
		}
		String[][] laterColumns = {
				{"pom_info_req", "id_info_req_template"}, {"pom_info_req", "orden"}, {"pom_info_req", "porcentaje_ocurrencia"},
				{"layers", "satellite_date"}, {"layers", "satellite_sensor_type"}, {"layers", "colouring_reference"},
				{"layers", "id_tipo_indice_capa_raster"}, {"layers", "fecha_estimacion_elaboracion"}, {"layers", "ogrInfo"},
				{"pom", "id_grupo_template"}, {"pom", "uuid_raster"}, {"pom", "is_estimacion_rinde"},
				{"pom", "estimacion_formula"}, {"pom", "estimacion_valor"}, {"polygon_lote_items", "_fec_alta"},
				{"atributos", "formula"}, {"atributos", "idSheets"}, {"atributos", "Id_Attributes_value"},
				{"atributos", "Id"}, {"atributos", "estado_datos"}, {"lote", "superficie"}};
		for (String[] column : laterColumns) {
			db.execSQL("ALTER TABLE " + column[0] + " DROP COLUMN " + column[1]);
		}
	}

	private static Map<String, Set<String>> columns(SQLiteDatabase db) {
		Map<String, Set<String>> tables = new TreeMap<String, Set<String>>();
		// android_metadata and sqlite_sequence are created by Android and by AUTOINCREMENT, not by
		// the adapter, so they are left out.
		Cursor t = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
				+ " AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
		while (t.moveToNext()) {
			Set<String> names = new TreeSet<String>();
			Cursor c = db.rawQuery("PRAGMA table_info(" + t.getString(0) + ")", null);
			while (c.moveToNext()) {
				// Only column names are compared; types, defaults and constraints are not.
				names.add(c.getString(c.getColumnIndex("name")));
			}
			c.close();
			tables.put(t.getString(0), names);
		}
		t.close();
		return tables;
	}

	private static Set<String> indexNames(SQLiteDatabase db) {
		Set<String> names = new TreeSet<String>();
		// sqlite_autoindex entries come from UNIQUE and PRIMARY KEY constraints rather than CREATE
		// INDEX, so they are skipped.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'index'"
				+ " AND name NOT LIKE 'sqlite_autoindex%'", null);
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		return names;
	}
}
