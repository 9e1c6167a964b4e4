package com.selnorio.android.puma.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.selnorio.android.puma.model.POMInfoReq;
import com.selnorio.android.puma.model.POMInfoReqSelectOption;
import com.selnorio.android.puma.model.POMInfoReqVinculatedSelectOption;
import com.selnorio.android.puma.model.PuntoMonitoreo;
import com.selnorio.android.puma.model.SelectMonitoreo;
import com.selnorio.android.puma.model.TemplateCatDeMonitoreo;
import com.selnorio.android.puma.model.ValueMonitoreo;
import com.selnorio.android.puma.model.VariablesDinamicasMonitoreo;

/**
 * Insert methods return the new row id, or -1 when SQLite rejects the row. Update and delete
 * methods return true only when at least one row was affected.
 */
public class PumaDBAdapter {
    private SQLiteDatabase db;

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
}
