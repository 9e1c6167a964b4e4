/*
 * Pairs a lote uuid with its last sync time and writes both into the JSON object that toJSON
 * returns.
 */
package com.selnorio.android.puma.model;

import java.io.Serializable;

import org.json.JSONObject;

public class LoteSync implements Serializable {
	
	private static final long serialVersionUID = 6331141591774532101L;

	private String uuid;
	private String syncTime;
	
	public String getUuid() {
		return this.uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public String getSyncTime() {
		return this.syncTime;
	}
	public void setSyncTime(String synctime) {
		this.syncTime = synctime;
	}
	
	public JSONObject toJSON() throws Exception {
    	JSONObject json = new JSONObject();
    	
    	json.put("Uuid", this.uuid);
    	// A null sync time is sent as an empty string, so the SyncTime key is always present.
    	if (this.syncTime != null)
    		json.put("SyncTime", this.syncTime);
    	else json.put("SyncTime", "");
    	
    	return json;
    }
	
}
