/*
 * HTTP client built on DefaultHttpClient that serves plain http on port 80 and https on 443
 * through the default socket factories. Its connection manager sets five-minute connect and read
 * timeouts, parses cookies under the RFC 2109 policy, and holds a single connection. Callers read
 * session cookies from its cookie store and shut the connection manager down when finished.
 */
package com.selnorio.android.servicios.net;

import android.content.Context;

import com.selnorio.android.puma.PumaApp;

import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**Set up HTTP connection using the default scheme registry and socket factories to support HTTP and HTTPS
 */
public class HttpBaseConnector extends DefaultHttpClient {
	
	private boolean useSSL = false;
	public final int BASE_PORT = 80;
	public final int BASE_SSL_PORT = 443;
	private Context context;
	
	/**
	 * Without an argument, the context comes from PumaApp.getContext().
	 */
	public HttpBaseConnector() {
		super();
		useSSL = false;
		context = PumaApp.getContext();
	}
	
	public HttpBaseConnector(Context context) {
		super();
		if (context==null) {
			throw new IllegalArgumentException("Context is necessary in order to use SSL");
		}
		this.context = context;
	}
	
	/**
	 * useSSL is set only when a context is given, and asking for SSL with a null context throws.
	 */
	public HttpBaseConnector(Context context, boolean use_ssl) {
		super();
		if (use_ssl && context==null) {
			throw new IllegalArgumentException("Context is necessary in order to use SSL");
		}
		if (context!=null) {
			useSSL = use_ssl;
		}
	}

	@Override
	protected ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), BASE_PORT));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), BASE_SSL_PORT));
        
        HttpParams params = getParams();
        // 300000 ms is five minutes, for both the connect timeout and the socket read timeout.
        HttpConnectionParams.setConnectionTimeout(params, 300000);
        HttpConnectionParams.setSoTimeout(params, 300000);
		
        params.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);
        // A SingleClientConnManager keeps one connection, so each client instance runs one request
        // at a time.
        return new SingleClientConnManager(params, registry);
    }
	

}
