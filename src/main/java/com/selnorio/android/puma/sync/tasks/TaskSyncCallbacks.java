package com.selnorio.android.puma.sync.tasks;

import android.os.Message;

/**
 * Workers deben implementar esta interfaz
 */
public interface TaskSyncCallbacks {

	/**
	 * Message kinds sent from the worker thread to onProgressUpdate. Values 1 to 10 must stay
	 * distinct so the receiver can tell them apart.
	 */
	public final static int MENSAJE_ERROR                       = 1;
	public final static int MENSAJE_INCREMENTAR_PROGRESO        = 2;
	public final static int MENSAJE_TOAST                		= 3;
	public final static int MENSAJE_CERRAR_DIALOGO              = 4;
	public final static int MENSAJE_ACTUALIZAR_TITULO   	    = 5;
	public final static int MENSAJE_ACTUALIZAR_DINAMICO         = 6;  // Ej mensaje del problema 
	public final static int MENSAJE_NUEVO_LOGIN_REQUERIDO    	= 7;  // Informa que se tiene que hacer un relogin
	public final static int MENSAJE_CUSTOMIZADO    	            = 8;  // Customizado puede ser un toast o alerta, ya viene listo el mensaje desde la clase que lee los datos
	public final static int MENSAJE_RESET_PROGRESO    			= 9;  // Resetear el progreso a la posición 0
	public final static int MENSAJE_RESULT    			        = 10;  // Cuando necesitaba devolver el resultado

	/**
	 * Direction of a sync operation. These values overlap the message kinds (1 is both
	 * OPERACION_ACTUALIZAR and MENSAJE_ERROR), so the two sets must not share one field.
	 */
	public final static int OPERACION_LECTURA    				= 0;  // Donwload de info desde el webservices
	public final static int OPERACION_ACTUALIZAR    			= 1;  // Envio de datos al servidor


	/**
	 * Mensaje desde el hilo secundario que va actualizando tipo y titulo del mensaje del problema
	 */
	public abstract void onProgressUpdate(Message message);

	/**
	 * Tareas a realizar antes de ejecutar el proceso
	 */
	public abstract void onPreExecute();

	/**
	 * Tasks a realizar despues de terminar el proceso
	 */
	public abstract void onPostExecute();


	/**
	 * Por si se cancela la ejecucion
	 */
	public abstract void onCancelled();
}
