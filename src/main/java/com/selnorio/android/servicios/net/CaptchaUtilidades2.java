package com.selnorio.android.servicios.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.selnorio.android.activity.interfaces.LoginInterface;
import com.selnorio.android.puma.PumaPreferences;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;

/**
 * Same captcha flow as CaptchaUtilidades, but it uses HttpBaseConnector and reads the session id
 * from the client's cookie store.
 */
public class CaptchaUtilidades2 {

    private static final String TAG = "puma";

    /**
     * Launches a thread to execute a captcha load to the internet to avoid blocking the UI thread
     * @param puma_handler
     * @param puma_context
     * @return a Thread with the execution - do not use it unless you have to cancel the action using thread.interrupt. Use the handler for the call back
     */
    public static Thread attemptCaptcha(final Handler puma_handler, final Context puma_context) {
        return performOnBackgroundThread(new Runnable() {
            public void run() {
                cargarCaptcha(puma_handler, puma_context);
            }
        });
    }

    /**
     * Returns false only when an exception was thrown. Callers learn the outcome through the
     * handler, not through this value.
     */
    private static boolean cargarCaptcha(Handler puma_handler, Context puma_context) {
        boolean out = true;

        // The SSL flag comes from preferences. The connector is created before the try so the
        // finally block can shut it down.
        HttpBaseConnector connector = new HttpBaseConnector(puma_context, PumaPreferences.getInstance().UseSsl());

        try {

            Log.i(TAG, ">>1 :/captcha.ashx");
            HttpGet get = new HttpGet(PumaPreferences.getInstance().getServerHostServices() + "/captcha.ashx");
            Log.i(TAG, ">>2");
            HttpResponse response = connector.execute(get);
            Log.i(TAG, ">>2.1");
            // Get hold of the response entity
            HttpEntity entity = response.getEntity();
            Log.i(TAG, ">>2.2");
            // Response from server
            String cookie_sessionid = "";

            // The store holds the cookies the response set, as accepted by the RFC 2109 policy in
            // HttpBaseConnector. An empty store throws, and the catch reports failure.
            List<Cookie> cookies = connector.getCookieStore().getCookies();
            if (cookies.isEmpty()) {
                Log.i(TAG, ">>>>>  None");
                throw new Exception("No cookie send by server. Cannot initialize session");
            } else {
                // Names are compared case-insensitively, so lower-casing the label changes
                // nothing. If several cookies match, the last wins; if none match, the id stays ""
                // even when the image succeeds.
                String SESSION_ID_LABEL = "ASP.NET_SessionId".toLowerCase();
                for (int i = 0; i < cookies.size(); i++) {
                    Log.i(TAG, ">>>>>  - " + cookies.get(i).getName());
                    if (cookies.get(i).getName().equalsIgnoreCase(SESSION_ID_LABEL)) {
                        cookie_sessionid = cookies.get(i).getValue();
                    }
                }
            }

            System.out.println(response.getStatusLine());

            Log.i(TAG, ">>2.3");

            if (entity != null) {
                long len = entity.getContentLength();
                Log.i(TAG, ">>2.4: Response content length: " + len);
            }
            Log.i(TAG, "ASP.NET_SessionId received");

            Log.i(TAG, ">>3");

            // With no entity, a failure is posted to the handler and the method returns true.
            if (entity != null) {
                Log.i(TAG, ">>3.1");
                final Bitmap bitmap = BitmapFactory
                        .decodeStream(entity.getContent());

                Log.i(TAG, ">>3.2");
                if (bitmap != null) {
                    Log.i(TAG, ">>3.3");
                    sendResult(true, cookie_sessionid, bitmap, puma_handler, puma_context);
                } else {
                    Log.i(TAG, ">>3.4");
                    sendResult(false, "", null, puma_handler, puma_context);
                }
            } else {
                sendResult(false, "", null, puma_handler, puma_context);
            }

            Log.i(TAG, ">>4");

        } catch (final Exception e) {
            out = false;
            Log.e(TAG, "Could not load Bitmap");
            Log.e(TAG, e.toString());
            sendResult(false, "", null, puma_handler, puma_context);
        } finally {
            // Runs on success and on failure, releasing the connector's single connection.
            if (connector.getConnectionManager() != null) {
                connector.getConnectionManager().shutdown();
            }
        }

        return out;
    }

    /**
     * Sends the result to the puma_context, given it belongs to the calling thread.
     * @param result
     * @param cookie_sessionid
     * @param data
     * @param puma_handler handler of the calling thread
     * @param puma_context calling context, must implement LoginInterface
     */
    private static void sendResult(final Boolean result, final String cookie_sessionid, final Bitmap data,
            final Handler puma_handler, final Context puma_context) {
        // With a null handler or context, the result is dropped. The context must implement
        // LoginInterface; the cast runs on the handler's thread.
        if (puma_handler != null && puma_context != null) {
            puma_handler.post(new Runnable() {
                public void run() {
                    ((LoginInterface) puma_context).onCaptchaResult(result, cookie_sessionid, data);
                }
            });
        }
    }

    /**
     * Creates a thread to work in background to free the UI thread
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
