package com.selnorio.android.servicios.net;

import android.os.Handler;
import android.util.Log;

import com.selnorio.android.activity.interfaces.DataQueryInterface;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Genera solicitudes de consulta de saldos
 * Ejemplo de uso:
 *
 * DataQuerySaldos.performOnBackgroundThread(new Runnable() {
 *           public void run() {
 *               DataQuerySaldos.dataQuerySaldo(puma_handler, DataQueryInterface mandatory, session, null, 161177672);
 *           }
 *       });
 */
public class DataQuerySaldos {

    private static final String TAG = "puma";

    /**
     * Blocks the calling thread, so run it through performOnBackgroundThread. id_producto must be
     * positive; it is checked before the try, so the exception reaches the caller and no result is
     * posted.
     */
    public static void dataQuerySaldo(final Handler puma_handler, final DataQueryInterface caller, final String session, final String id_producto_caller, final int id_producto) {

        HttpBaseConnector connector = new HttpBaseConnector();
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        if (id_producto<=0) {
            throw new IllegalArgumentException("{id_producto} es requerido");
        }
        try {
            nameValuePairs.add(new BasicNameValuePair("code", String.valueOf(id_producto)));

            JSONObject jdataQuery = HttpUtils.postAndGetJson(id_producto_caller,session, nameValuePairs);
            // Success requires a non-null response whose "result" is "1". A missing "result" key
            // throws, which is reported as false with null data.
            sendResultSaldo((jdataQuery!=null && jdataQuery.getString("result").equals("1")), jdataQuery, puma_handler, caller);

            connector.getConnectionManager().shutdown();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            sendResultSaldo(false, null, puma_handler, caller);
        } finally {
            if (connector.getConnectionManager() != null) {
                connector.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Sends the result to the caller, given it belongs to the calling thread.
     * @param result
     * @param data
     * @param puma_handler handler of the calling thread
     * @param caller receiver of the result
     */
    private static void sendResultSaldo(final Boolean result, final JSONObject data,
                                     final Handler puma_handler, final DataQueryInterface caller) {
        // With a null handler or caller, the result is dropped; the callback runs on the handler's
        // thread.
        if (puma_handler != null && caller != null) {
            puma_handler.post(new Runnable() {
                public void run() {
                    caller.recieveResult(result, data);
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
