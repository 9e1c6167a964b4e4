package com.selnorio.android.servicios.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.selnorio.android.activity.interfaces.LoginInterface;
import com.selnorio.android.puma.PumaPreferences;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Loads the captcha image off the UI thread and reports the image and ASP.NET session id through
 * the handler.
 */
public class CaptchaUtilidades {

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
     * Every path posts exactly one result. It returns false only when an exception was thrown;
     * attemptCaptcha ignores the value.
     */
    private static boolean cargarCaptcha(Handler puma_handler, Context puma_context) {

        boolean out = true;

        try {

            Log.i(TAG, ">>1 :/captcha.ashx");
            URL url = new URL(PumaPreferences.getInstance().getServerHostServices() + "/captcha.ashx");
            URLConnection connection;
            Log.i(TAG, ">>2");
            connection = url.openConnection();
            connection.setConnectTimeout(6000);
            Log.i(TAG, ">>2.1");
            // Reading a header makes URLConnection connect, so the request has already been sent
            // at this point.
            String headerCookie = connection.getHeaderField("Set-Cookie");

            // Parse cookie
            String SESSION_ID_LABEL = "ASP.NET_SessionId=";
            // For "ASP.NET_SessionId=abc; path=/", start lands just past '=' and the value is
            // "abc". A missing header, label or ';' throws, and the catch reports failure.
            int labelIndex = headerCookie.indexOf(SESSION_ID_LABEL);
            if (labelIndex < 0) {
                throw new Exception("ASP.NET_SessionId not found in Set-Cookie");
            }
            int start = labelIndex + SESSION_ID_LABEL.length();
            String cookie_sessionid = headerCookie.substring(start, headerCookie.indexOf(";", start));

            Log.i(TAG, "ASP.NET_SessionId received");

            Log.i(TAG, ">>2.2");
            connection.connect();
            Log.i(TAG, ">>2.3");

            InputStream in = connection.getInputStream();
            final Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
            }
            // A body that is not a decodable image is reported as failure with an empty session
            // id.
            if (bitmap != null) {
                sendResult(true, cookie_sessionid, bitmap, puma_handler, puma_context);
            } else {
                sendResult(false, "", null, puma_handler, puma_context);
            }

            Log.i(TAG, ">>3");

        } catch (final Exception e) {
            out = false;
            Log.e(TAG, "Could not load Bitmap");
            Log.e(TAG, e.toString());
            sendResult(false, "", null, puma_handler, puma_context);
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
        // Each call starts a new, unpooled thread.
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
