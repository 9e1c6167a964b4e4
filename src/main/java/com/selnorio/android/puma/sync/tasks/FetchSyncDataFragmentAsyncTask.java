/*
 * Posts a sync request to the server's synczip.ashx handler on a background thread and hands the
 * parsed outcome to the ZipSyncFragment callbacks on the UI thread. The constructor fixes the
 * login id, install id, last-sync date and the firstCall flag. firstCall decides which form fields
 * go out and whether the reply's content is read. doInBackground builds an OkHttp client whose
 * cookie jar attaches the session token to each request, parses the JSON reply, and fills a table
 * of one-element JSONArrays, or returns null on any failure. onPostExecute then calls onGetDataOk
 * or onSyncError, and serverErrorUi carries the server's message from the worker thread to the UI
 * thread.
 */
package com.selnorio.android.puma.sync.tasks;

import android.accounts.NetworkErrorException;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.activity.ZipSyncFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FetchSyncDataFragmentAsyncTask extends AsyncTask<ArrayList<NameValuePair>, String, Hashtable<String, JSONArray> > {

    private final String authToken;
    private ProgressDialog mProgressDialog;
    private final String loginId;
    private final String installId;
    private ZipSyncFragment.ZipSyncTaskCallbacks mCallbacks;
    private final String lastSyncDate;
    /**
     * When true, the request carries NoGenerar and a successful call returns an empty table. When
     * false, dataZip, imagesZip and lotesCount are read from the reply.
     */
    private Boolean firstCall;
    /**
     * Set only when the server answers with a non-zero result. It is written in doInBackground and
     * read in onPostExecute, which AsyncTask runs afterwards, so it stays null for network or
     * parsing failures.
     */
    private String serverErrorUi;
    /**
     * Cookie name under which authToken is sent to the server as its session id.
     */
    private static final String PARAM_COOKIE_AUTH = "ASP.NET_SessionId";

    public FetchSyncDataFragmentAsyncTask(Context context, String authToken, String loginId, String installId,
                                    String lastSyncDate, ZipSyncFragment.ZipSyncTaskCallbacks callback, Boolean firstCall) {
        this.authToken = authToken;
        this.loginId = loginId;
        this.installId = installId;
        this.mCallbacks = callback;
        this.lastSyncDate = lastSyncDate;
        this.firstCall = firstCall;

        WeakReference<Context> mParent = new WeakReference<Context>(context);


    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the request starts. With no callback attached, nothing is
        // reported.
        if (mCallbacks != null) {
            mCallbacks.onPreExecute();
        }
    }

    /**
     * Builds the cookie carrying authToken for the base-server host from PumaPreferences, with
     * path root, so that loadForRequest can attach it to each call this client makes.
     */
    private Cookie createNonPersistentCookie() {
        return new Cookie.Builder()
                .domain(PumaPreferences.getInstance().getBaseServer())
                .path("/")
                .name(PARAM_COOKIE_AUTH)
                .value(authToken)
                .expiresAt(0)
                .httpOnly()
                .build();
    }

    /**
     * Companion cookie with value 0, sent alongside the session cookie with the same domain and
     * path.
     */
    private Cookie createVersionCookie() {
        return new Cookie.Builder()
                .domain(PumaPreferences.getInstance().getBaseServer())
                .path("/")
                .name("$Version")
                .value("0")
                .expiresAt(0)
                .httpOnly()
                .build();
    }

    @SafeVarargs
    @Override
    protected final Hashtable<String, JSONArray> doInBackground(ArrayList<NameValuePair>... arrayLists) {
        // Stays empty on the first call, so a successful first call reports an empty table rather
        // than null.
        Hashtable<String, JSONArray> results = new Hashtable<>();
        JSONArray dataZipJsonArray = new JSONArray();
        JSONArray imagesZipJsonArray = new JSONArray();
        JSONArray lotesCountJsonArray = new JSONArray();
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .cookieJar(new CookieJar() {
                        @Override
                        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            // Fresh cookies are built for each request without matching them
                            // against url, and the list grows past its initial capacity of one.
                            ArrayList<Cookie> cookies = new ArrayList<>(1);
                            cookies.add(createVersionCookie());
                            cookies.add(createNonPersistentCookie());

                            return cookies;
                        }
                    })
                    .retryOnConnectionFailure(true)
                    .connectTimeout(0, TimeUnit.MINUTES)
                    .readTimeout(0, TimeUnit.MINUTES)
                    .build();

            String requestPath = PumaPreferences.getInstance().getServerHostServices() + "/synczip.ashx";
            Log.d("FetchSyncDataFragmenton", requestPath);

            FormBody.Builder formBuilder;
            if (firstCall) {
                //primera llamada: se envia NoGenerar y no se leen datos de la respuesta
                formBuilder = new FormBody.Builder()
                        .add("loginid", loginId)
                        .add("installid", installId)
                        .add("lastsyncdatetime", lastSyncDate)
                        .add("NoGenerar", "true");
            } else {
                formBuilder = new FormBody.Builder()
                        .add("loginid", loginId)
                        .add("installid", installId)
                        .add("lastsyncdatetime", lastSyncDate);
            }

            // The Connection: close header asks the server to drop the connection after this
            // single response.
            Request request = new Request.Builder()
                    .url(requestPath)
                    .post(formBuilder.build())
                    .header("Connection", "close")
                    .build();

            // execute() blocks, which is acceptable here because doInBackground runs off the UI
            // thread. I/O errors fall into the catch block.
            okhttp3.Response response = client.newCall(request).execute();

            // The whole body is read as one string. A body that is not a JSON object throws
            // JSONException and ends in the catch with a null result.
            JSONObject jsonLoginResult = new JSONObject(response.body().string());

            Log.d("FetchSyncDataFragmenton", jsonLoginResult.toString());

            // Any result other than 0 ends in the catch block; the server's errorUi text is kept
            // and passed to onSyncError.
            if (jsonLoginResult.getInt("result") != 0) {
                //si la respuesta no es OK, errorUi tendra la descripcion del error para usuario
                serverErrorUi = jsonLoginResult.getString("errorUi");
                throw new NetworkErrorException(serverErrorUi);
            }

            // The expected reply shape is content.raw with dataZip, imagesZip and lotesCount, and
            // any missing key throws so the whole result becomes null. For raw
            // {"dataZip":"d.zip","imagesZip":"i.zip","lotesCount":3}, the table maps dataZip to
            // ["d.zip"], imagesZip to ["i.zip"] and lotesCount to [3].
            if (!firstCall) {
                //reques se ejecuta por segunda vez, buscar los datos recuperados desde el server
                JSONObject jsonObjectContent = jsonLoginResult.getJSONObject("content");
                JSONObject jsonObject = jsonObjectContent.getJSONObject("raw");

                dataZipJsonArray.put(jsonObject.getString("dataZip"));
                imagesZipJsonArray.put(jsonObject.getString("imagesZip"));
                lotesCountJsonArray.put(jsonObject.getInt("lotesCount"));
                results.put("dataZip", dataZipJsonArray);
                results.put("imagesZip", imagesZipJsonArray);
                results.put("lotesCount", lotesCountJsonArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FetchSyncDataFragmenton", e.getLocalizedMessage());
            // Null is the only failure signal onPostExecute checks, whatever the exception was.
            results = null;
        }

        return results;
    }

    @Override
    protected void onPostExecute(Hashtable<String, JSONArray> result) {
        if (mCallbacks != null) {
            // On the first call the callback gets an empty table on success; a failure on either
            // call is reported through onSyncError.
            if (firstCall && result != null) {
                mCallbacks.onGetDataOk(result);
            } else {
                //la segunda llamada se hace para obtener los datos, si es NULL, se genero un error
                if (result != null) {
                    mCallbacks.onGetDataOk(result);
                } else {
                    // The server's errorUi text wins when present. Otherwise a fixed message
                    // covers transport and parsing failures.
                    String message = serverErrorUi != null ? serverErrorUi : "error recuperando información a sincronizar desde el servidor";
                    AsyncTaskResult<String> taskResult = new AsyncTaskResult<String>(message);
                    mCallbacks.onSyncError(taskResult);
                }
            }
        }
    }

    /**
     * Replaces the receiver of the pre- and post-execute calls, for example after the hosting
     * fragment is recreated. Passing null makes both calls report nothing.
     */
    public void attachCallback(ZipSyncFragment.ZipSyncTaskCallbacks callback) {
        this.mCallbacks = callback;
    }
}
