/*
 * Callback that hands back a query's success flag and its JSON payload; StatusTask stores both.
 */
package com.selnorio.android.activity.interfaces;

import org.json.JSONObject;

public interface DataQueryInterface {
    public void recieveResult(boolean result, JSONObject data);
}
