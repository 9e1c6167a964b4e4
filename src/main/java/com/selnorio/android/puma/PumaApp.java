/*
 * Application class that, at startup, points osmdroid map storage at app-specific external files,
 * loads saved preferences, initialises Firebase and then publishes a static instance for global
 * Context access. It also keeps the login session. It finds the device account whose name is the
 * login id, stores the user JSON on it, and records the login, user and producer ids in
 * PumaPreferences. The first save variant also turns on periodic sync.
 * PrepareApplicationForUseFromLastKnownId rebuilds a session from the JSON stored on the last
 * known account. A session token sits behind synchronized accessors.
 */
package com.selnorio.android.puma;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountsException;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.selnorio.android.puma.model.LoginModel;
import com.selnorio.android.puma.sync.SyncAdapterData;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.config.Configuration;
import org.osmdroid.config.IConfigurationProvider;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;

public class PumaApp extends Application {
	/**
	 * Assigned at the end of onCreate; before that getInstance returns null, and getContext would
	 * then throw a NullPointerException.
	 */
	private static PumaApp INSTANCE;
	private String AUTHTOKEN = "0000000000000";
	public static PumaApp getInstance() { return INSTANCE; }
	
	public static Context getContext() { return getInstance().getApplicationContext(); }

	@Override
	public void onCreate() {
		super.onCreate();
		IConfigurationProvider osmConf = org.osmdroid.config.Configuration.getInstance();
		// Map data lives under "osmdroid" in the app's external files dir, and cached tiles under
		// its "tile" subfolder.
		File osmdroidBasePath = new File(this.getExternalFilesDir(null).getAbsolutePath(), "osmdroid");
		osmConf.setOsmdroidBasePath(osmdroidBasePath);
		File tileCache = new File(osmConf.getOsmdroidBasePath().getAbsolutePath(), "tile");
		osmConf.setOsmdroidTileCache(tileCache);
		OpenStreetMapTileProviderConstants.setUserAgentValue("com.selnorio.android");
		Configuration.getInstance().setOsmdroidTileCache(tileCache);
		Configuration.getInstance().setUserAgentValue("com.selnorio.android");
		Configuration.getInstance().setOsmdroidBasePath(osmdroidBasePath);
		// Lee las preferencias guardadas (servidor, SSL, fuentes) desde el arranque
		PumaPreferences.getInstance().refresh(this);
		// Firebase con la configuracion de res/values/google_services.xml
		FirebaseApp.initializeApp(this);
		
		// Published last, so code that uses the static accessors sees preferences and Firebase
		// already set up.
		INSTANCE = this;
	}
    public void SaveLoginDataInSession(LoginModel model) 
				throws AccountsException
    {
	  AccountManager mAccountManager = (AccountManager) this.getSystemService(ACCOUNT_SERVICE);
	  // findAccountById returns null when no account of the app's type has this login id as its
	  // name.
	  Account[] accounts = new Account[] {findAccountById(model.getLoginId()) };
	  if (mAccountManager != null) {
		  mAccountManager.setUserData(accounts[0], "userdata", model.getRawUserData());
	  }
	  
	  String currentFullname = model.getUserName() + " " + model.getLastName();
	  
	  ArrayList currentAssociateCustomers = new ArrayList<>(model.getProductores());
	  
	  // The returned customer id must be above 0, together with a non-empty login id and a user id
	  // above 0. Otherwise an AccountsException is thrown before any last-id preference is
	  // written, although the account user data has already been stored by then.
	  int idLastCustomer = PumaPreferences.getInstance().updateInfoLogin(getApplicationContext(), 
			  		0, model.getLoginId(), currentFullname, currentAssociateCustomers);
	System.out.println("entra en sincronizacion 1 ???");
			if (TextUtils.isEmpty(model.getLoginId())
						|| model.getUserId() <= 0
						|| idLastCustomer <=0){
				throw new AccountsException("ERROR EN CONFIGURACION DE CUENTA PARA SESION DE TRABAJO");
			}
			PumaPreferences.setLastLoginId(this, model.getLoginId());
			PumaPreferences.setLastUserId(this, model.getUserId());
			PumaPreferences.setLastProductorId(this, idLastCustomer);
			// SyncAdapterData consulta cada SYNC_INTERVAL si hay nueva información para esta cuenta
			ContentResolver.setSyncAutomatically(accounts[0], "com.selnorio.android.puma.sync", true);
			ContentResolver.addPeriodicSync(accounts[0], "com.selnorio.android.puma.sync", new Bundle(), SyncAdapterData.SYNC_INTERVAL);
	}
    /**
     * Same steps as SaveLoginDataInSession, but it calls updateInfoLoginMain. It stores only the
     * login and user ids, not the producer id, and schedules no sync.
     */
    public void SaveLoginDataInSessionMain(LoginModel model) 
				throws AccountsException
    {
	  AccountManager mAccountManager = (AccountManager) this.getSystemService(ACCOUNT_SERVICE);
	  Account[] accounts = new Account[] {findAccountById(model.getLoginId()) };
	  if (mAccountManager != null) {
		  mAccountManager.setUserData(accounts[0], "userdata", model.getRawUserData());
	  }
	  
	  String currentFullname = model.getUserName() + " " + model.getLastName();
	  
	  ArrayList currentAssociateCustomers = new ArrayList<>(model.getProductores());
	  
	  int idLastCustomer = PumaPreferences.getInstance().updateInfoLoginMain(getApplicationContext(), 
			  		0, model.getLoginId(), currentFullname, currentAssociateCustomers);
	System.out.println("entra en sincronizacion 2 ??? "+idLastCustomer);
			if (TextUtils.isEmpty(model.getLoginId())
						|| model.getUserId() <= 0
						|| idLastCustomer <=0){
				throw new AccountsException("ERROR EN CONFIGURACION DE CUENTA PARA SESION DE TRABAJO");
			}
			PumaPreferences.setLastLoginId(this, model.getLoginId());
			PumaPreferences.setLastUserId(this, model.getUserId());
	}    
	/**
	 * Reads the last login id, finds its account and parses the stored JSON into a LoginModel,
	 * then saves it through the Main variant. A JSONException from missing or malformed user data
	 * is only logged, while an AccountsException from the save propagates.
	 */
	public void PrepareApplicationForUseFromLastKnownId() throws Exception{
		String lastKnownId = PumaPreferences.getInstance().getLastLoginId(PumaApp.getContext());
		Log.d("Exception", "1");
		Account account = this.findAccountById(lastKnownId);
		Log.d("Exception", "2");
		try{
			JSONObject jsonAccount = this.recoverJsonUserData(account);
			Log.d("Exception", jsonAccount.toString());
			LoginModel loginObj = LoginModel.createFromJson(jsonAccount);
			Log.d("Exception", "4");
			this.SaveLoginDataInSessionMain(loginObj);
			
			
		} catch (JSONException jsone) {
			Log.d("Exception", "LOCOCO");
		}
	}
	
	/**
	 * If reading the user data throws a RuntimeException, every account of the sync type is
	 * removed. A JSONException is thrown when no user data was read.
	 */
	public JSONObject recoverJsonUserData(Account myAccount) throws JSONException {
		AccountManager mAccountManager = (AccountManager) this.getSystemService(ACCOUNT_SERVICE);
		
		String userdata = null;
		
	try{
		userdata = mAccountManager.getUserData(myAccount, "userdata");
		
	} catch(RuntimeException rtr) {
		Log.d("Exception", "CUACKUACKUA!");
		Account[] accounts = mAccountManager.getAccountsByType("com.selnorio.android.puma.sync.account");
		for (int i = 0; i < accounts.length; i++)
		{
			Log.d("accounts", "com.selnorio.android.puma.sync");
			Log.d("accounts",accounts[i].type.intern() );
			mAccountManager.removeAccount(accounts[i], null, null);
		}
	}
	// userdata stays null both when the account has no "userdata" entry and after the
	// RuntimeException path has removed the accounts.
	if (userdata == null) {
		throw new JSONException("userdata no disponible");
	}
	JSONObject jsonAccount = new JSONObject(userdata);
	return jsonAccount;
}

	/**
	 * Exact name match among accounts of the app's type, where the first match wins; a null id
	 * never matches because String.equals(null) is false.
	 */
	public Account findAccountById(String account_id) 
					throws AccountsException	
	{
		AccountManager mAccountManager = (AccountManager) this.getSystemService(ACCOUNT_SERVICE);
		Account[] accounts = mAccountManager.getAccountsByType("com.selnorio.android.puma.sync.account");
		for(Account ma : accounts){
			if (ma.name.equals( account_id ))
			{
				return ma;
			}
		}
		return null;
	}
	/**
	 * Este metodo me confirma si en el sistema Operativo existe una cuenta de la aplicacion
	 */
	public boolean isAccountPresentOnApplication()
	{
		AccountManager mAccountManager = (AccountManager) this.getSystemService(ACCOUNT_SERVICE);
		Account[] accounts = mAccountManager.getAccountsByType("com.selnorio.android.puma.sync.account");
		// True when at least one account of the app's type exists, whatever its login id.
		return accounts.length > 0;
	}
	
	/**
	 * Synchronized so that a token set on one thread is seen by readers on others; it returns the
	 * last value set, or the initial field value.
	 */
	public synchronized String getCOOKIESESSIONID(){
		return this.AUTHTOKEN;
	}
	public synchronized void setCOOKIESESSIONID(String SessionToken){
		this.AUTHTOKEN = SessionToken;
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
	        throw new CloneNotSupportedException();
	    }


	/**
	 * Builds "code:" plus versionCode plus ",name:" plus versionName, for example code 12 and name
	 * "1.4" give "code:12,name:1.4"; it returns "" on any exception.
	 */
	public String getApkInfo() {
        String versionString = "";
        int versionCode = 0;
        try {
            PackageInfo packageInfo = getBaseContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionString = packageInfo.versionName;
            String f = "code:" + versionCode + "," + "name:" + versionString;
            return f;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
	}

}
