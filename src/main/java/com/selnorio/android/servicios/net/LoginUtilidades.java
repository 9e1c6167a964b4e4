/*
 * Runs the status query and the login on new background threads and hands back their results
 * through callbacks. Each attempt method starts a thread that calls consultarServicio or
 * autenticar. consultarServicio calls its callback directly on that worker thread. autenticar
 * instead posts through the Handler via sendResultLogin, so onLoginResult runs on the Handler's
 * thread.
 */
package com.selnorio.android.servicios.net;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.selnorio.android.activity.interfaces.DataQueryInterface;
import com.selnorio.android.activity.interfaces.LoginInterface;
import com.selnorio.android.puma.PumaApp;
import com.selnorio.android.puma.PumaPreferences;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginUtilidades { 

	private final static String TAG = "puma";
	public static Thread attemptConsultarServicio(
			final Handler handler,
			final Context context,
			final DataQueryInterface response) {

		return performOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				consultarServicio(handler, context, response);
			}
		});
	}

	public static Thread attemptAutenticar(
			final Handler handler,
			final LoginInterface activity,
			final String loginid,
			final String password,
			final String cookie_sessionid,
			final String installid) {
		
		
		return performOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				autenticar(handler, activity,  loginid, password, cookie_sessionid, installid);
			}
		});
	}



	/**
	 * Builds the URL as the preference host plus STATUS_URI, so host "h" gives "h/service.ashx".
	 * ret becomes true only when QueryService returns without throwing. The callback runs in
	 * finally, so it fires on both success and failure; on failure it gets false and a null
	 * object.
	 */
	public static boolean consultarServicio(Handler handler, Context context, DataQueryInterface response){
		
		Log.i(TAG,"consultarServicio(init)");

		boolean ret = false;
		JSONObject jsonresp = null;
		
		final String userUrl = PumaPreferences.getInstance().getServerHostServices()+ HttpReq.STATUS_URI;

		try {
			jsonresp = HttpUtils.QueryService(context ,  userUrl, PumaApp.getInstance().getCOOKIESESSIONID());            
			ret = true;
		} catch (Exception e) {
			Log.v(TAG, "IOException when getting authtoken", e);
			
		} finally {
			Log.v(TAG, "getAuthtoken completing");

			if(response != null)
				response.recieveResult(ret, jsonresp);

		}
		return ret;
	}

	/**
	 * Posts loginid, password, installid and apkinfo. Success requires the JSON field "result" to
	 * equal the string "1": "1" gives true, and "0" or a null reply give false. A missing key
	 * makes getString throw, which ends in the catch and reports false with null JSON.
	 */
	public static void autenticar(
			Handler handler, 
			LoginInterface activity,
			String loginid,
			String password,
			String cookie_sessionid,
			String installid
			) {

		JSONObject jTopResp = null;
		HttpBaseConnector httpClient = new HttpBaseConnector();
		boolean resultado = false;
		
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
	
		
		try {
			
			postParams.add(new BasicNameValuePair(HttpReq.PARAM_LOGINID, loginid));
			postParams.add(new BasicNameValuePair(HttpReq.PARAM_PASSWORD, password));
			postParams.add(new BasicNameValuePair(HttpReq.PARAM_INSTALL_ID, installid));
			
			postParams.add(new BasicNameValuePair(HttpReq.PARAM_APKINFO, ((PumaApp)PumaApp.getInstance()).getApkInfo()));

			Log.i(TAG , "url: " + HttpReq.AUTH_URI_WITHOUT_CAPTCHA);
			
			jTopResp = HttpUtils.postAndGetJson(HttpReq.AUTH_URI_WITHOUT_CAPTCHA, cookie_sessionid, postParams);
					

			resultado = false;
			if(jTopResp != null) {
				if(jTopResp.getString("result").equals("1"))
						resultado = true;
			}
			sendResultLogin(resultado, jTopResp, handler ,activity);

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();

			sendResultLogin(false, null, handler ,activity);
			
			
		}finally {
			if (httpClient != null && httpClient.getConnectionManager() != null) {
				httpClient.getConnectionManager().shutdown();

			}
		}

	}
	
	
	/**
	 * When the handler or the activity is null, the result is silently dropped.
	 */
	private static void sendResultLogin(
			final Boolean success, 
			final JSONObject json, 
			final Handler handler,
			final LoginInterface activity) {
		
		if (handler != null && activity != null) {		
			handler.post(new Runnable() {
				public void run() {
					activity.onLoginResult(success, json);
				}
			});
		}
	}

	/**
	 * Starts the thread right away and returns it, so the caller can join or interrupt it.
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
