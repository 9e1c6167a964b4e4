/*
 * Downloads an image on a background thread, decodes it to a Bitmap, and passes it through the
 * Handler to the Context together with the session cookie value held after the request.
 * attemptObtener starts the thread. obtenerImagen performs the GET through a connector built from
 * the context, reads its cookie store, decodes the body and reports through sendResult, which
 * treats the context as a BitmapQueryInterface.
 */
package com.selnorio.android.servicios.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.selnorio.android.activity.interfaces.BitmapQueryInterface;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetworkImageUtilities { 

	private final static String TAG = "puma";
	
	public static Thread attemptObtener(
			final Handler handler,
			final Context context,
			final String imageUrl
			) {

		return performOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				obtenerImagen(handler, context, imageUrl);
			}
		});
	}


	/**
	 * Each call ends in exactly one sendResult. The method returns false only when the reply has
	 * no entity or an exception is caught.
	 */
	private static boolean obtenerImagen(
			Handler handler, 
			Context context,
			String imageUrl) {

		
		DefaultHttpClient httpClient= new HttpBaseConnector(context);

		
		boolean publishResult = true;
		try {

			Log.i(TAG , "obtenerImagen>>1 :"+imageUrl);
            HttpGet request = new HttpGet(imageUrl); 
            Log.i(TAG , "obtenerImagen>>2");

            HttpResponse response = ((HttpClient) httpClient).execute(request);
            Log.i(TAG , "obtenerImagen>>2.1");

            HttpEntity entity = response.getEntity();
            Log.i(TAG , "obtenerImagen>>2.2");
			List<Cookie> retainedCookies = null;
 
			// An empty cookie store after the request throws into the catch, so the call reports
			// failure even if image bytes came back.
			List<Cookie> cookies = httpClient.getCookieStore().getCookies();
			if (cookies.isEmpty()) {
				Log.i(TAG, "obtenerImagen>>>>>  None");
				throw new Exception(
						"No cookie send by server. Cannot initialize session");
			} else {

				retainedCookies = cookies;
			}
			String cookieSessionId = "";
			
			// The loop does not break, so when several cookies match, the last one's value wins.
			// With no match, the empty string is sent.
			for (int i = 0; i < retainedCookies.size(); i++) {
				Log.i(TAG, "obtenerImagen>>>>>  - "
						+ retainedCookies.get(i).getName());
				if (retainedCookies.get(i).getName().equalsIgnoreCase( HttpReq.PARAM_COOKIE_AUTH.toLowerCase())) {
					
					cookieSessionId = retainedCookies.get(i).getValue();
					

				}
			}
			
            
            Log.i(TAG , "obtenerImagen "+response.getStatusLine());

            Log.i(TAG , "obtenerImagen>>2.3");

            if(entity != null) {
            	Log.i(TAG , "obtenerImagen>>2.4: Response content length: "+entity.getContentLength());
            }

            Log.i(TAG , "obtenerImagen>>3");

            if(entity != null) {
            	
            	Log.i(TAG , "obtenerImagen>>3.1");

            	// decodeStream returns null when the bytes cannot be decoded as an image, which
            	// selects the failure branch below.
            	Bitmap bitmap = BitmapFactory.decodeStream(entity.getContent()) ;
            	
            	Log.i(TAG , "obtenerImagen>>3.2");
            	
            	if (bitmap!=null){
            		
            		Log.i(TAG , "obtenerImagen>>3.3");
            		sendResult(true, cookieSessionId, bitmap, handler , context);
            	}else{
            		Log.i(TAG , "obtenerImagen>>3.4");
            		sendResult(false,"", null, handler , context);
            	}
            
            }
           
            // This is the only branch that reports when there is no entity; the block above
            // handles every case where an entity exists.
            if(entity == null) {
            	sendResult(false,"", null, handler , context);
            	publishResult = false;
            }
            Log.i(TAG , "obtenerImagen>>4");

		} catch (Exception e) {
			Log.e(TAG, "FB obtenerImagen: Could not load Bitmap /// " + e.toString());
			
			sendResult(false, "", null , handler ,context);  

			publishResult = false;
			
		}finally {

			// The connection manager is shut down after the body has been decoded, or after a
			// failure, releasing the connector's connections.
			if (httpClient != null && httpClient.getConnectionManager() != null) {
				httpClient.getConnectionManager().shutdown();

			}
			     
		}
		return publishResult;

	}

	/**
	 * Does nothing when the handler or the context is null. The context has to implement
	 * BitmapQueryInterface, because the cast runs on the Handler's thread.
	 */
	private static void sendResult(
			final Boolean result, 
			final String cookieSessionId,
			final Bitmap data, 
			final Handler handler,
			final Context context) {
		
		
		if (handler!=null && context!=null){

	           handler.post(new Runnable() {
	                     public void run() {
	         		       ((BitmapQueryInterface)context).onObtenerImagenResult(result, cookieSessionId, data);

	                     }
	            });
		}
	}

	/**
	 * Starts the thread at once and returns it so the caller can join or interrupt it.
	 */
	public static Thread performOnBackgroundThread(final Runnable runnable) {
		final Thread t = new Thread() {
			@Override
			public void run() {
				runnable.run();
			}
		};
		t.start();
		return t;
	}


}
