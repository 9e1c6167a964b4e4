/*
 * Describes one menu entry: title, subtitle, icon resource, Intent to launch and a result code. It
 * turns lists of entries into the key/value maps that a SimpleAdapter binds, as PumaMain does. The
 * map keys form a contract with the click handler, which reads "intent" and "id_result" back out
 * of the row. The static constants number the main-menu entries from 0 to 11.
 */
package com.selnorio.android.common;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuOpcion {
	public static final int MENU_PRINCIPAL_LOGO = 0;
	public static final int MENU_PRINCIPAL_LOGIN = 1;
	public static final int MENU_PRINCIPAL_PUMAOPTIONS = 2;
	public static final int MENU_PRINCIPAL_PREFERENCIAS = 3;
	public static final int MENU_PRINCIPAL_STATUS = 4;
	public static final int MENU_PRINCIPAL_AYUDA = 5;
	public static final int MENU_PRINCIPAL_CUENTAS = 6;
	public static final int MENU_PRINCIPAL_SINCRONIZAR = 7;
	public static final int MENU_PRINCIPAL_LISTA_INFORMACION = 8;
	public static final int MENU_PRINCIPAL_SINCRONIZAR_ZIP = 9;
	public static final int MENU_PRINCIPAL_ALARMA_MALEZAS = 10;
	public static final int MENU_PRINCIPAL_ALARMA_LOTES = 11;	
	
	String titulo;
	String subtitulo;
	int icono;
	Intent accion;
	/**
	 * Request code for the launched activity; any value above 0 means the caller should start it
	 * for a result.
	 */
	int result;
	int id;
	
	public MenuOpcion(int id, String titulo, String subtitulo, int icono, Intent accion, int result)
	{
		this.id = id;
		this.titulo = titulo;
		this.subtitulo = subtitulo;
		this.icono = icono;
		this.accion = accion;
		this.result = result;
	}
	
	
	
	public String getTitulo() {
		return titulo;
	}



	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}



	public String getSubtitulo() {
		return subtitulo;
	}



	public void setSubtitulo(String subtitulo) {
		this.subtitulo = subtitulo;
	}



	public int getIcono() {
		return icono;
	}



	public void setIcono(int icono) {
		this.icono = icono;
	}



	public Intent getAccion() {
		return accion;
	}



	public void setAccion(Intent accion) {
		this.accion = accion;
	}



	public int getResult() {
		return result;
	}



	public void setResult(int result) {
		this.result = result;
	}



	public int getId() {
	    return id;
	}
	
	public Map<String, Object> toHash(){
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("title", this.titulo);
		m.put("subtitle", this.subtitulo);
		m.put("intent", this.accion);
		// Derived from result: 100 gives true and 0 gives false. id_result keeps the raw code
		// boxed as an Integer, which PumaMain casts back.
		m.put("wait_result", this.result > 0);
		m.put("id_result", this.result);
		m.put("icon", this.icono);
		return m;
	}
	
	/**
	 * Keeps the input order, one map per entry; an empty list gives an empty list.
	 */
	public static List<Map<String, Object>> toListItemHashMap(List<MenuOpcion> opciones){
		  List<Map<String, Object>> listaOpciones = new ArrayList<Map<String, Object>>();
		  for(MenuOpcion obj: opciones){
			  listaOpciones.add(obj.toHash());
		  }
		  return listaOpciones;
	}
	
	/**
	 * Linear scan in which the first entry with a matching id wins among duplicates; returns null
	 * when no id matches.
	 */
	public static MenuOpcion findById(int idOpcion, List<MenuOpcion> opciones){
		for(MenuOpcion obj: opciones){
			if (obj.id == idOpcion) return obj;
		}
		return null;
	}
}
