package com.selnorio.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selnorio.android.R;
import com.selnorio.android.puma.model.PuntoInteres;

public class PumaAlertDialog {
	/**
	 * Compared against the position of the tapped item in select_order_options_modify_delete,
	 * which is sent as Message.what.
	 */
	public static final int VIEW_ORDER_DIALOG_PRESS_MODIFY = 0;
	public static final int VIEW_ORDER_DIALOG_PRESS_DELETE = 2;
	
	/**
	 * Crear Ventana de error con un mensaje personalizado. 
	 * @param context actividad desde la cual se invoca
	 * @param mensaje mensaje
	 */
	public static void createSimpleAlertDialog(Context context,String mensaje){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);		
		builder.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.ui_dialog_warning_customized)
		.setMessage(mensaje);
		
		builder.create().show();
	}
	
	/**
	 * Crear Ventana de mensaje informativo con un mensaje personalizado. 
	 * @param context actividad desde la cual se invoca
	 * @param mensaje mensaje
	 */
	public static void createSimpleInfoDialog(Context context,String mensaje){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);		
		builder.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(R.string.ui_dialog_info_customized)
		.setMessage(mensaje);
		
		builder.create().show();
	}
	
	/**
	 * Crear Ventana de opciones (modificar / eliminar) para un punto de interes.
	 * La opcion elegida se envia al handler junto con el punto de interes.
	 * @param messageHandler handler que recibe la opcion elegida
	 * @param context actividad desde la cual se invoca
	 * @param objPuntoInteres punto de interes
	 */
	public static void createDialogPOIViewOrModify(final Handler messageHandler, Context context, final PuntoInteres objPuntoInteres){		
		new AlertDialog.Builder(context)
			.setTitle(context.getText(R.string.puma_lbl_options))		
			.setIcon(R.drawable.alert_dialog_icon)
			.setItems(R.array.select_order_options_modify_delete, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The handler tells the options apart by what, and reads the point of interest
					// from the bundle under "myPOI". Both sides must use the same key.
					Message m = new Message();
					m.what = which;
					Bundle b = new Bundle();
					b.putSerializable("myPOI", objPuntoInteres);
					m.setData(b);
					// With a null handler, a tap only closes the dialog.
					if (messageHandler != null)
						messageHandler.sendMessage(m);
				}
			})
			.create().show();
	}
		
}
