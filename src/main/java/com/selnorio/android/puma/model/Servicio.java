/*
 * Parses a service status reply into a welcome message, a context, a version, the last sync time
 * and two sync flags, and formats a short label from the context and version.
 */
package com.selnorio.android.puma.model;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Servicio implements Serializable{

	private static final long serialVersionUID = 1L;

	private String welcomeMessage;
	private String context;
	private String version;
	private Date lastSyncDate;
	private Boolean needsSync;
	private Boolean allowedTestSyncXP;

	public Boolean getAllowedTestSyncXP() {
		return allowedTestSyncXP;
	}

	public void setAllowedTestSyncXP(Boolean allowedTestSyncXP) {
		this.allowedTestSyncXP = allowedTestSyncXP;
	}

	public String getWelcomeMessage() {
		return welcomeMessage;
	}

	public void setWelcomeMessage(String welcomeMessage) {
		this.welcomeMessage = welcomeMessage;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Date getLastSyncDate() {
		return lastSyncDate;
	}

	public void setLastSyncDate(Date lastSyncDate) {
		this.lastSyncDate = lastSyncDate;
	}

	public Boolean getNeedsSync() {
		return needsSync;
	}

	public void setNeedsSync(Boolean needsSync) {
		this.needsSync = needsSync;
	}


	/**
	 * Every value is read from the nested content.raw object. A missing key throws JSONException,
	 * and a date that does not match yyyy-MM-dd HH:mm:ss throws ParseException, so a partly filled
	 * object is never returned.
	 */
	public static Servicio createFromJson(JSONObject jsonObjectServicio) throws JSONException, ParseException{

		Servicio servicio = new Servicio();

		JSONObject jsonObjectRaw = jsonObjectServicio.getJSONObject("content").getJSONObject("raw");
		servicio.welcomeMessage = jsonObjectRaw.getString("WelcomeMessage");
		servicio.context = jsonObjectRaw.getString("Context");
		servicio.version = jsonObjectRaw.getString("Version");
		// SimpleDateFormat interprets the text in the device's default time zone.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		servicio.lastSyncDate = dateFormat.parse(jsonObjectRaw.getString("LastSyncDate"));
		// NeedsSync is read as text: "true" in any letter case gives true, and any other text,
		// including "1", gives false.
		servicio.needsSync = Boolean.parseBoolean(jsonObjectRaw.getString("NeedsSync"));
		servicio.allowedTestSyncXP = jsonObjectRaw.getBoolean("allowTestSyncXp");

		return servicio;

	}

	/**
	 * With context Field and version 3, the result is "Field / version: 3"; a null field is
	 * printed as null.
	 */
	public String createMessage(){

		return context + " / version: " + version;
	}

}
