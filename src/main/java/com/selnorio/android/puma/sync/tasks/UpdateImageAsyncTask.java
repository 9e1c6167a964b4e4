/*
 * Downloads the layer images for the lots of the logged-in user's producers, saves them as PNG
 * bytes in the local database and shows progress in a system notification. doInBackground reads
 * each producer's fields from the local database and fetches each field's lots from the
 * webservice. For every layer it makes up to three GET attempts and saves the decoded image by
 * uuid. Progress is measured against the number of layers stored locally. If the whole loop
 * finishes without an uncaught exception, a preference flag records that images were updated;
 * otherwise the notification reports errors.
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
import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.LoginModel;
import com.selnorio.android.puma.model.Lote;
import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.servicios.net.HttpBaseConnector;
import com.selnorio.android.servicios.net.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class UpdateImageAsyncTask extends AsyncTask<String, Void, String> {
	private static final String TAG = "puma";
	private Context mParent;
	/**
	 * Percentage from 0 to 100 of layers processed; reset before the run and set to 100 after it.
	 */
	private int mPorcentajeCompletado  = 0;
	/**
	 * Every notify call in this task uses this id, so each progress update replaces the same
	 * notification instead of adding a new one.
	 */
	private int ID_NOTIFICATION = 557894;
	private LoginModel mLogin;


	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		Log.d("Hi","Inicio Actualizando imágenes");
		mPorcentajeCompletado = 0;
	}

	/**
	 * The login supplies the producers, the login id and the auth token used by the webservice
	 * calls.
	 */
	public UpdateImageAsyncTask( Context mParent, LoginModel login){
		this.mParent = mParent;
		this.mLogin = login;
	}

	@Override
	protected String doInBackground(String... arg0) {
		try{
			NotificationManager nm = (NotificationManager)mParent.
					getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationCompat.Builder builder = 
					new NotificationCompat.Builder(mParent);

			builder.setContentTitle("PUMA - Actualización imágenes").
			setContentText("Actualización de imágenes en progreso").setSmallIcon(R.drawable.logoimago);

			try{
				PumaTransactionHelper dbHelper = new PumaTransactionHelper(mParent);
				List<Campo> listaCampos = new ArrayList<Campo>();
				List<Productor> productores = mLogin.getProductores();

				// Fields come from the local database per producer, so only fields already stored
				// locally are refreshed; a producer with no stored fields adds nothing.
				for (Productor p : productores) {
					List<Campo> campoProductor = dbHelper.buscarCampoPorProductor(p.getId()) ;

					for (Campo c: campoProductor) {
						listaCampos.add(c);
					}
				}

				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				// The denominator is the count of all layers stored locally, not the count the
				// webservice returns, and the two can differ.
				int cantidadTotalImagenes = dbHelper.buscarAllLayers().size();
				int cantidadTotalImagenesSincronizadas = 0;

				//Buscamos la información desde el webservice
				for (Campo c: listaCampos) {
					//Esta acción trae de nube los lotes
					List<Lote> lotes =  HttpUtils.FetchLotesPorCampo(mParent,
							mLogin.getLoginId(), 
							c.getId_productor(), 
							c.getId(),
							mLogin.getAuthToken());

					for (Lote l: lotes) {
						for (Layer layer :l.getLayers()) {

							// The counter drops at the start of each attempt, so an attempt that
							// throws still uses one up; a successful save sets it to 0 to leave
							// the loop.
							int cantidadReintentos = 3;

							while (cantidadReintentos > 0) {
								// A new connector for each attempt, shut down in finally, so a
								// failed attempt does not carry its connection into the next one.
								HttpBaseConnector httpClient = new HttpBaseConnector(mParent);

								try {
									--cantidadReintentos;

									Log.i(TAG, "Downloading: " + layer.getUrl());

									HttpGet getRequest = new HttpGet(layer.getUrl());
									HttpResponse response = httpClient.execute(getRequest);

									HttpEntity getResponseEntity = response.getEntity();

									if (getResponseEntity != null) {

										Bitmap imagenBitmap = BitmapFactory.decodeStream(getResponseEntity.getContent());
										ByteArrayOutputStream stream = new ByteArrayOutputStream();

										// Re-encoding as PNG means the stored bytes are PNG
										// whatever format the server sent.
										imagenBitmap.compress(Bitmap.CompressFormat.PNG, 
												100 /*ignorado para PNG*/,  stream);

										byte[] imagen = stream.toByteArray();
										
										if (imagen != null) {
											layer.setImage(imagen);
											dbHelper.actualizarLayerImageByUuid(layer);
											cantidadReintentos = 0;
										}
									}

								} catch (final Exception e) {
									e.printStackTrace();
									Log.i(TAG, "downloadFileAsArrayBytesWithoutCompress: " + e);

								} finally {

									if (httpClient.getConnectionManager() != null) {

										// remueve la conexión persistente asociada con nuestro cliente 
										httpClient.getConnectionManager().shutdown();
									}
								}
							}

							// This counts layers processed, not layers saved, since it runs even
							// after three failed attempts.
							cantidadTotalImagenesSincronizadas++;
							// Math.max caps the value at 100 when more layers arrive than are
							// stored locally; with 10 local layers, the 12th processed gives
							// 12*100/12 = 100 instead of 120.
							mPorcentajeCompletado = cantidadTotalImagenesSincronizadas * 100 / Math.max(cantidadTotalImagenes, cantidadTotalImagenesSincronizadas);
							builder.setProgress(100, mPorcentajeCompletado, false);
							nm.notify(ID_NOTIFICATION, builder.build());
						}
					}
				}

				// Set even if some layers failed every attempt, because those failures are caught
				// inside the retry loop and never reach this level.
				PumaPreferences.getInstance().setAlreadyUpdatedImages(mParent, true);

				// setProgress(0,0,false) removes the progress bar from the notification.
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

		// Returned on every path, so the result does not tell success from failure.
		return "Finalizado!";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.d("Hi","Done Downloading.");

		mPorcentajeCompletado = 100;
	}
}
