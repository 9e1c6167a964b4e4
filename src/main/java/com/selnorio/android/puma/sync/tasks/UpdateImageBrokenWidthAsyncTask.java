/*
 * Downloads again the images of layers that the local database lists as having a wrong width,
 * saves them as PNG and shows progress in a notification. Each layer gets up to three GET
 * attempts, and a saved image is written by uuid with the read operation code. The preference flag
 * is set only if every layer was saved, so a partial run leaves it unset. The database helper is
 * closed in finally on every exit path, including the early return when the list is null.
 */
package com.selnorio.android.puma.sync.tasks;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.selnorio.android.R;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.LoginModel;
import com.selnorio.android.servicios.net.HttpBaseConnector;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class UpdateImageBrokenWidthAsyncTask extends AsyncTask<String, Void, String>
{
	private static final String TAG = "puma";
	private Context mParent;
	private int mPorcentajeCompletado  = 0;
	/**
	 * This id differs from the other image task's, so the two notifications do not replace each
	 * other.
	 */
	private int ID_NOTIFICATION = 557994;
	private LoginModel mLogin;

	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();

		Log.d("Hi","Inicio Actualizando imágenes");
		mPorcentajeCompletado = 0;
	}

	public UpdateImageBrokenWidthAsyncTask( Context mParent, LoginModel login)
	{
		this.mParent = mParent;
		this.mLogin = login;
	}

	@Override
	protected String doInBackground(String... arg0) 
	{
		PumaTransactionHelper dbHelper = null;
		try{
			dbHelper = new PumaTransactionHelper(mParent);

			// Obtener la lista de layer que tiene anchura mal colocada
			List<Layer> listaBrokenWidthLayers = dbHelper.getAllLayersWithBadWidth(); 
			// A null list returns before any notification is posted; the finally block still
			// closes the helper.
			if (listaBrokenWidthLayers == null)
				return "Finalizado - sin datos";

			int cantidadImagenesBrokenWidth = listaBrokenWidthLayers.size();

			NotificationManager nm = (NotificationManager)mParent.getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationCompat.Builder builder =  new NotificationCompat.Builder(mParent);
			builder.setContentTitle("PUMA - Actualización imágenes v1124").
			setContentText("Actualización de imágenes en progreso").setSmallIcon(R.drawable.logoimago);

			try
			{
				int cantidadImagenesSincronizadas = 0;
				boolean todasDescargadas = true;
				//Buscamos la información desde el webservice
				for (Layer layer: listaBrokenWidthLayers) 
				{
					// Same three-attempt rule: the counter drops before each try and is set to 0
					// after a successful save.
					int cantidadReintentos = 3;
					// Becomes true only after the image is saved; any layer left false clears
					// todasDescargadas.
					boolean descargada = false;

					while (cantidadReintentos > 0) 
					{
						// A new connector for each attempt, released in finally even when the
						// request throws.
						HttpBaseConnector httpClient = new HttpBaseConnector(mParent);

						try 
						{
							--cantidadReintentos;

							Log.i(TAG, "Downloading: " + layer.getUrl());

							HttpGet getRequest = new HttpGet(layer.getUrl());
							HttpResponse response = httpClient.execute(getRequest);

							HttpEntity getResponseEntity = response.getEntity();

							if (getResponseEntity != null) 
							{

								Bitmap imagenBitmap = BitmapFactory.decodeStream(getResponseEntity.getContent());
								ByteArrayOutputStream stream = new ByteArrayOutputStream();

								imagenBitmap.compress(Bitmap.CompressFormat.PNG, 
										100 /*ignorado para PNG*/,  stream);

								byte[] imagen = stream.toByteArray();

								if (imagen != null) 
								{
									layer.setImage(imagen);
									// OPERACION_LECTURA tags this write with the download
									// operation code from TaskSyncCallbacks.
									dbHelper.actualizarLayerImageByUuid(layer, TaskSyncCallbacks.OPERACION_LECTURA);
									cantidadReintentos = 0;
									descargada = true;
								}
							}

						} 
						catch (final Exception e) 
						{
							e.printStackTrace();
							Log.i(TAG, "downloadFileAsArrayBytesWithoutCompress: " + e);

						} 
						finally 
						{

							if (httpClient.getConnectionManager() != null) 
							{

								// remueve la conexión persistente asociada con nuestro cliente 
								httpClient.getConnectionManager().shutdown();
							}
						}
					}

					if (!descargada)
						todasDescargadas = false;

					cantidadImagenesSincronizadas++;
					// The divisor is the list size, so 4 layers give 25, 50, 75 and 100; an empty
					// list skips the loop, so no division runs and todasDescargadas stays true.
					mPorcentajeCompletado = cantidadImagenesSincronizadas * 100 / cantidadImagenesBrokenWidth;
					builder.setProgress(100, mPorcentajeCompletado, false);
					nm.notify(ID_NOTIFICATION, builder.build());
				}

				// Only a run where every layer was saved marks the work done, so any layer that
				// failed leaves the flag unset.
				if (todasDescargadas)
					PumaPreferences.getInstance().setAlreadyUpdatedBrokenWidthImages(mParent, true);

				// setProgress(0,0,false) removes the progress bar while keeping the final text.
				builder.setContentText("Actualización imágenes completa").setProgress(0,0,false);
				nm.notify(ID_NOTIFICATION, builder.build());
			}
			catch(Exception ex){
				Log.v("Ha ocurrido un error",ex.getMessage());
				builder.setContentText("Actualización imágenes finalizada con errores").setProgress(0,0,false);
				nm.notify(ID_NOTIFICATION, builder.build());
			}
		}
		catch(Exception ex){
			Log.v("Ha ocurrido un error",ex.getMessage());
		}
		finally 
		{
			// The helper can be null only if its constructor threw.
			if (dbHelper != null)
				dbHelper.close();
		}

		// Returned after all paths except the null-list early return.
		return "Finalizado!";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.d("Hi","Done Downloading.");

		mPorcentajeCompletado = 100;
	}
}
