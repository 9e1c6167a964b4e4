package com.selnorio.android.puma.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.selnorio.android.puma.model.GrupoInformacionRequerida;
import com.selnorio.android.puma.model.PuntoInteres;
import com.selnorio.android.puma.model.RequiredInfoPOITemplate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @se Este es el acceso a todas las operaciones sobre SqLite.
 */
public class PumaDBAdapter {

    /**
     *   Acceso a la base de datos local de esta aplicacion.
     */
    private SQLiteDatabase db;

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
    
}
