package com.selnorio.android.puma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.Track;
import com.selnorio.android.puma.model.TrackPoint;
import com.selnorio.android.utils.ImageUtilities;
import java.io.IOException;

/**
 * Wraps the app database. Every Cursor returned here is left open, and the caller must close it.
 */
public class PumaDBAdapter {
    
    /**
     * Every method uses this handle, so it must be open before any call.
     */
    private SQLiteDatabase db;
    private final Context context;
 	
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
                null, null, null,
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
  
  
  public Cursor getMonitoreosV2(int id_productor, int id_campania, int id_campo, int id_lote, int d_monitoreos, int _isFormula) {
	  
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
        		  " AND " + "idCategory" + " = " + d_monitoreos+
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
    
}
