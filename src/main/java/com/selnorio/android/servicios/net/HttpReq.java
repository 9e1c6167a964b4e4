/*
 * Sends form POSTs and plain GETs to the server and keeps the session cookie that the server sets.
 * A constructor builds the shared client and, when a cookie value is given, seeds its cookie store
 * with it. The two-string constructor also installs interceptors that ask for gzip and unwrap gzip
 * replies. sendPost and sendPostNew put a timestamp field first, post the form through that shared
 * client, then call retainCookies, which stores the client's cookie list so getAuthorizationCookie
 * can later pick out the session value. sendGet and getHttpStream open their own connections and
 * use neither the shared client nor its cookies.
 */
package com.selnorio.android.servicios.net;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie2;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class HttpReq {
	private static final String TAG = "puma-acount.httpreq";

	// -------------------------------------------------------------- Constants
	public static final String PARAM_LOGINID = "loginid";
	public static final String PARAM_PASSWORD = "password";
	public static final String PARAM_AUTHTOKEN = "authtoken";

	public static final String PARAM_UUID = "uuid";
	/**
	 * This is the key of the field that sendPost and sendPostNew place first in every form they
	 * build.
	 */
	public static final String PARAM_UPDATED = "timestamp";

	public static final String PARAM_ANSWER = "answer";
	public static final String PARAM_IMAGE_DESCRIPTION = "description";
	public static final String PARAM_IMAGEBASE64 = "imageBase64";

	public static final String PARAM_CAMPANIAS_SELECCIONADAS = "campanias_seleccionadas";
	public static final String PARAM_CAMPOS_SELECCIONADOS = "campos_seleccionados";
	public static final String PARAM_LOTES_SYNCTIME = "lotes_synctime";
	public static final String PARAM_LOTE_ID = "loteid";
	public static final String PARAM_LOTE_UUID = "loteuuid";

	public static final String PARAM_CAPAS_SHAPE_SELECCIONADAS = "capas_shape_seleccionadas";
	public static final String PARAM_CAPAS_RASTER_SELECCIONADAS = "capas_raster_seleccionadas";

	public static final String PARAM_CODE = "code";
	public static final String PARAM_RETURN_LOTES = "devolver_lotes";
	public static final String PARAM_IS_SYNC_COMPLETE = "is_sync_complete";

	public static final String PARAM_CAMPO_ID = "campoid";
	public static final String PARAM_PRODUCTOR_ID = "productorid";
	public static final String PARAM_PRODUCTOR_ID_FILTER = "productorid_filter";

	public static final String PARAM_FECHADESDE = "fd";
	public static final String PARAM_LASTSYNC_DATETIME = "lastsyncdatetime";
	
	
	public static final String PARAM_INSTALL_ID = "installid";
	/**
	 * createCookieForConnection gives its cookie this name. getAuthorizationCookie and
	 * NetworkImageUtilities look for a cookie with this name, ignoring case.
	 */
	public static final String PARAM_COOKIE_AUTH = "ASP.NET_SessionId";
	

	public static final String PARAM_APKINFO = "apkinfo";
	
	public static final String PARAM_ARRAY_PRECIPITACION_IDA = "array_precipitacion";
	public static final String PARAM_LIST_PRECIPITACION_IDA = "precipitaciones_list";
	
	public static final String PARAM_ARRAY_TRACKS_IDA = "array_tracks";
	public static final String PARAM_LIST_TRACKS_IDA = "tracks_list";
	
	public static final String PARAM_ARRAY_POIS_IDA = "array_pois";
	public static final String PARAM_LIST_POIS_IDA = "pois_list";
	
	public static final String PARAM_ARRAY_POMS_IDA = "array_poms";
	public static final String PARAM_LIST_POMS_IDA = "poms_list";
	
	public static final String PARAM_ARRAY_ATTRIBUTES_IDA = "array_attributes";
	public static final String PARAM_LIST_ATTRIBUTES_IDA = "attributes_list";

	public static final String PARAM_ZIP_NAME = "zipname";
	public static final String PARAM_JSON_ERRORUI = "errorUi";
	
	public static final String BASE_PROTOCOL = "http://";
	
	/**
	 * These endpoint paths start with a slash and are meant to be appended to a host string, as
	 * LoginUtilidades does with STATUS_URI.
	 */
	public static final String AUTH_URI = "/captchasubmit.ashx";
	public static final String AUTH_URI_WITHOUT_CAPTCHA = "/authenticate.ashx";
	public static final String CAPTCHA_IMAGE_URI = "/captcha.ashx";
	
	
	public static final String DATA_QUERY_SYNC = "/sync.ashx";
	public static final String DATA_QUERY_SYNC_LOTES = "/synclotes.ashx";
	public static final String DATA_QUERY_SYNC_SCHEME = "/syncscheme.ashx";
	public static final String DATA_QUERY_SYNC_LAYERS = "/synclayers.ashx";  
	public static final String DATA_QUERY_SYNC_LAYER_TYPE = "/synclayertypes.ashx";
	public static final String DATA_ZIPPED_SYNC = "/synczip.ashx";
	public static final String DATA_INTERPOLATE = "/interpolate.ashx";
	public static final String DATA_UPDATETOKEN = "/updatetoken.ashx";
	public static final String MAPSERVER_CGI_PATH = "/cgi-bin/mapserv.fcgi";
	
	public static final String DATA_DOWNLOAD_ZIPFILE = "/syncdownzip.ashx";
	
	public static final String DATA_QUERY_SYNC_ONE_IMAGEBASE64 = "/synconeimage.ashx";
	
	public static final String STATUS_URI = "/service.ashx";
	public static final String DATA_NEED_SYNC = "/needsync.ashx";

	public static final String DATA_PUSHPRECIPITACION_SYNC =    "/PushPrecipitacion.ashx";
	public static final String DATA_PUSHTRACKS_SYNC        =    "/pushtracks.ashx";
	public static final String DATA_PUSHATTRIBUTESSD_SYNC  =    "/pushattributessd.ashx";
	public static final String DATA_PUSHPOIS_SYNC          =    "/pushpois.ashx";
	public static final String DATA_PUSHATTRIBUTES_SYNC    =    "/pushattributes.ashx";
	public static final String DATA_PUSHPOMS_SYNC          =    "/pushpoms.ashx";
	public static final String PARAM_ARRAY_MONITOREO               =    "array_monitoring_data";
	public static final String DATA_PUSHMONITOREO_SYNC     =    "/pushpomsmd.ashx";

	public static final String USER_AGENT = "puma-appmobile-agent/1.0";
	public static final int REGISTRATION_TIMEOUT = 3000;

	HttpResponse response = null;
	HttpPost httpPost = null;
	HttpGet httpGet = null;
	/**
	 * sendPost, sendPostNew, clearCookies and retainCookies all share this client, and its cookie
	 * store carries the session from one call to the next.
	 */
	private HttpBaseConnector httpClient;
	private String ret;

	/**
	 * retainCookies holds this lock while it reads the store and replaces retainedCookies.
	 */
	private final Object lock = new Object();
	/**
	 * This stays null until retainCookies first succeeds. getAuthorizationCookie iterates it, so
	 * retainCookies has to have run before getAuthorizationCookie is called.
	 */
	List<Cookie> retainedCookies = null;

	/**
	 * Builds a client with an empty cookie store and installs no gzip interceptors.
	 */
	public HttpReq() {
		httpClient = new HttpBaseConnector();
	}

	/**
	 * A null COOKIE leaves the store empty. A non-null COOKIE becomes the session cookie, scoped
	 * to PUMASERVER_URL.
	 */
	public HttpReq(String PUMASERVER_URL, String COOKIE) {
		httpClient = new HttpBaseConnector();
		
		if (COOKIE!=null)
			httpClient.getCookieStore().addCookie(createCookieForConnection(PUMASERVER_URL,COOKIE));
		
		// compresion en el request y en la respuesta
		httpClient.addRequestInterceptor(new HttpRequestInterceptor() {

            // Each header is added only when the request lacks it, so a header the caller already
            // set is kept.
            public void process(
                    final HttpRequest request,
                    final HttpContext context) throws HttpException, IOException {
                if (!request.containsHeader("Content-Encoding")) {
                    request.addHeader("Content-Encoding", "gzip");
                }
                if (!request.containsHeader("Accept-Encoding")) {
                    request.addHeader("Accept-Encoding", "gzip");
                }
            }

        });
		
		

        httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
            // Wraps the entity as soon as any element of Content-Encoding is named gzip, in any
            // letter case. "GZIP" is wrapped, while "deflate" or a missing header leave the entity
            // untouched. The return stops the loop so the entity is wrapped only once.
            public void process(
                    final HttpResponse response,
                    final HttpContext context) throws HttpException, IOException {
                HttpEntity entity = response.getEntity();
                Header contentEncoding = entity.getContentEncoding();
                if (contentEncoding != null) {
                    HeaderElement[] codecs = contentEncoding.getElements();
                    for (int i = 0; i < codecs.length; i++) {
                        if (codecs[i].getName().equalsIgnoreCase("gzip")) {
                            response.setEntity(
                                    new GzipDecompressingEntity(response.getEntity()));
                            return;
                        }
                    }
                }
            }

        });
	}

	/**
	 * Passes the context and false to the connector. No interceptors are added here, so this class
	 * does not unwrap gzip replies on this path.
	 */
	public HttpReq(Context mainPumaActivity,String PUMASERVER_URL, String COOKIE) {
		
		httpClient = new HttpBaseConnector(mainPumaActivity, false);
		
		if (COOKIE!=null)
			httpClient.getCookieStore().addCookie(createCookieForConnection(PUMASERVER_URL,COOKIE));
	}

	/**
	 * The domain is set to the server string as given, and path "/" covers every path on it. The
	 * null expiry date means the cookie never expires by date. Version 0 marks it as a plain
	 * Netscape-style cookie.
	 */
	private BasicClientCookie2 createCookieForConnection(String PUMASERVER_URL,String sessionid) {
		BasicClientCookie2 cookie = new BasicClientCookie2(
				HttpReq.PARAM_COOKIE_AUTH, sessionid);
		cookie.setDomain(PUMASERVER_URL); // revisar el domain del cookie
		cookie.setPath("/");
		cookie.setExpiryDate(null);
		cookie.setVersion(0);
		Log.i(TAG, cookie.getName() + " @ " + cookie.getDomain());
		return cookie;

	}

	/**
	 * Empties the shared store only. retainedCookies keeps whatever list it last held.
	 */
	public void clearCookies() {
		httpClient.getCookieStore().clear();
	}

	/**
	 * Builds the form with the timestamp first, then the caller's pairs in their order. For
	 * example, pairs [loginid=u, password=p] become timestamp=…&loginid=u&password=p.
	 * BasicResponseHandler returns the body as text and throws for any status of 300 or above. If
	 * the store is empty afterwards, retainCookies throws, so a reply that sets no cookie fails
	 * even when its body arrived.
	 */
	public String sendPost(String url, ArrayList<NameValuePair> pairs)
			throws ClientProtocolException, IOException, JSONException {

		HttpEntity entity_nv;

		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
		Time now = new Time();
		now.setToNow(); // set it to the current time

		nvps.add(new BasicNameValuePair(HttpReq.PARAM_UPDATED, now.format2445()));

		Iterator<NameValuePair> iter = pairs.iterator();
		while (iter.hasNext()) {
			NameValuePair element = iter.next();
			nvps.add(element);

		}

		try {

			// The constructor without a charset uses the library's default charset, which is
			// always present. For that reason the checked exception is turned into an
			// AssertionError rather than passed on.
			entity_nv = new UrlEncodedFormEntity(nvps);
			
			((UrlEncodedFormEntity)entity_nv).setContentEncoding("gzip");

			
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}

		HttpPost httpPost = new HttpPost(url);

		// The form's content type is added to the request as an explicit header, alongside the
		// entity that carries it.
		httpPost.addHeader(entity_nv.getContentType());
		httpPost.setEntity(entity_nv);

		BasicResponseHandler a = new BasicResponseHandler();

		String s = httpClient.execute(httpPost, a);
		
		retainCookies();

		return s;
	}

	/**
	 * Builds the same form as sendPost but returns the raw response. The status is not checked
	 * here, and the caller has to consume the entity. The entity gets no content-encoding value,
	 * and cookies are retained just as in sendPost.
	 */
	public HttpResponse sendPostNew(String url, ArrayList<NameValuePair> pairs)
			throws ClientProtocolException, IOException, JSONException {

		HttpEntity entity_nv;

		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
		Time now = new Time();
		now.setToNow(); // set it to the current time

		nvps.add(new BasicNameValuePair(HttpReq.PARAM_UPDATED, now
				.format2445()));

		Iterator<NameValuePair> iter = pairs.iterator();
		while (iter.hasNext()) {
			NameValuePair element = iter.next();
			nvps.add(element);

		}

		try {

			entity_nv = new UrlEncodedFormEntity(nvps);

		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}

		HttpPost httpPost = new HttpPost(url);

		httpPost.addHeader(entity_nv.getContentType());
		httpPost.setEntity(entity_nv);

		HttpResponse s = ((HttpClient) httpClient).execute(httpPost);

		retainCookies();

		return s;
	}

	/**
	 * This method never throws. A failure comes back as the text "Network problem " plus the
	 * exception, and a missing body comes back as "No string.", so callers can only tell these
	 * from real bodies by their content. The local client shadows the field, so no session cookie
	 * or interceptor applies. It is shut down in finally, after the body has been read.
	 */
	public String sendGet(String url) {
		HttpClient httpClient = null;
		try {
			System.out.println("url " + url);
			httpClient = new DefaultHttpClient();

			HttpResponse response = httpClient.execute(new HttpGet(url));
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				return EntityUtils.toString(entity);
			} else {
				return "No string.";
			}

		} catch (Exception e) {
			return "Network problem " + e;

		} finally {
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}

	}

	/**
	 * Returns a stream only when the status is 200. Any other status disconnects and returns null.
	 * Redirects are followed. A URL that is not HTTP throws before the try. Any failure inside the
	 * try becomes a new IOException that carries no cause. The caller owns the returned stream and
	 * must close it.
	 */
	public InputStream getHttpStream(String urlString) throws IOException {

		InputStream in = null;

		URL url = new URL(urlString);
		URLConnection urlConn = url.openConnection();

		if (!(urlConn instanceof HttpURLConnection))
			throw new IOException("Not an HTTP connection");

		try {

			HttpURLConnection httpConn = (HttpURLConnection) urlConn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			int response = httpConn.getResponseCode();

			if (response == HttpURLConnection.HTTP_OK)
				in = httpConn.getInputStream();
			else {
				in = null;
				httpConn.disconnect();
			}

		} catch (Exception ex) {

			throw new IOException("Error connecting");

		}
		return in;

	}

	/**
	 * Returns the value of the first retained cookie whose name matches PARAM_COOKIE_AUTH,
	 * ignoring case, or an empty string when none matches.
	 */
	public String getAuthorizationCookie() {

		for (int i = 0; i < retainedCookies.size(); i++) {
			Log.i(TAG, ">>>>>  - " + retainedCookies.get(i).getName());
			if (retainedCookies.get(i).getName()
					.equalsIgnoreCase(this.PARAM_COOKIE_AUTH)) {
				return retainedCookies.get(i).getValue();
			}
		}
		return "";

	}

	/**
	 * Reads the store's current cookie list. When the list is empty it throws, and retainedCookies
	 * keeps its earlier value.
	 */
	public void retainCookies() throws ClientProtocolException {
		synchronized (lock) {
			List<Cookie> cookies = httpClient.getCookieStore().getCookies();
			if (cookies.isEmpty()) {
				Log.i(TAG, ">>>>>  None cookies");
				throw new ClientProtocolException(
						"No cookie send by server. Cannot initialize session");
			} else {
				retainedCookies = cookies;
			}

		}

	}
	
	  /**
	   * Each call to getContent wraps a new GZIPInputStream around the wrapped entity's content,
	   * so the bytes are decompressed as they are read.
	   */
	  static class GzipDecompressingEntity extends HttpEntityWrapper {
	        public GzipDecompressingEntity(final HttpEntity entity) {
	            super(entity);
	        }
	     
	        @Override
	        public InputStream getContent()
	            throws IOException, IllegalStateException {
	     
	            // the wrapped entity's getContent() decides about repeatability
	            InputStream wrappedin = wrappedEntity.getContent();
	            return new GZIPInputStream(wrappedin);
	        }
	     
	        /**
	         * The wrapped entity's length counts compressed bytes, so -1 reports the decompressed
	         * length as unknown.
	         */
	        @Override
	        public long getContentLength() {
	            // length of ungzipped content is not known
	            return -1;
	        }
	    }
}
