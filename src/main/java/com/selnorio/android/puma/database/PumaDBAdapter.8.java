package com.selnorio.android.puma.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import com.selnorio.android.puma.model.DataMonitoreo;
import com.selnorio.android.puma.model.MonitoreosV2;
import com.selnorio.android.puma.model.PointsMonitoreo;
import com.selnorio.android.puma.model.SelectMonitoreo;
import com.selnorio.android.puma.model.VariablesMonitoreo;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Thin query and insert layer over the SQLite handle in db, which must already be open when any
 * method runs. Every returned Cursor belongs to the caller, who must close it. Column order
 * differs between methods that read the same table (fec_alta, origen_punto and the estimacion
 * columns move around), so callers should look columns up by name, not by fixed index.
 */
public class PumaDBAdapter 
{
    private SQLiteDatabase db;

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
}
