/*
 * Runs on the IntentService worker thread and starts the image update only while the
 * already-updated-images preference flag is unset. It reads the last login id, gets that account's
 * stored password from AccountManager and starts LoginAsyncTask with both. The login task reports
 * back through the TaskLoginCallbacks methods: onLoginOk starts UpdateImageAsyncTask with the
 * returned LoginModel, and onLoginError posts notification 56 asking the user to validate their
 * credentials. Exceptions are printed and the intent is dropped.
 */
package com.selnorio.android.puma.sync.services;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.selnorio.android.R;
import com.selnorio.android.puma.PumaApp;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.model.LoginModel;
import com.selnorio.android.puma.sync.tasks.LoginAsyncTask;
import com.selnorio.android.puma.sync.tasks.UpdateImageAsyncTask;

public class UpdateImagesService extends IntentService implements LoginAsyncTask.TaskLoginCallbacks {

	public UpdateImagesService() {
		super("UpdateImagesService");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);		
	}
	
	@Override
	protected void onHandleIntent(Intent workIntent) {
		
		try {
		
			// Nothing in this service sets the flag, so each delivered intent repeats the login
			// and the update until some other code marks it done.
			Boolean updated = PumaPreferences.getInstance().getAlreadyUpdatedImages(getBaseContext());
			if (!updated) {
				actualizarImagenesCapas();
			}
		
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void actualizarImagenesCapas() {
		
	    try {
	    
	    	String loginid = PumaPreferences.getInstance().getLastLoginId(getBaseContext());
	    	
			AccountManager accMgr = (AccountManager) this.getBaseContext().getSystemService(Context.ACCOUNT_SERVICE);
			Account acc = PumaApp.getInstance().findAccountById(loginid);
			String password = accMgr.getPassword(acc);
			
			// The account name and password go into the Bundle under the keys loginid and
			// password, which is what LoginAsyncTask receives as its execute argument.
			Bundle bundle = new Bundle();
			bundle.putString("loginid", acc.name);
			bundle.putString("password", password);
			
			// This service is passed as the Context and also as the callback target, so the login
			// result arrives at onLoginOk or onLoginError below.
			LoginAsyncTask loginAsyncTask = new LoginAsyncTask(this, this);
			loginAsyncTask.execute(bundle);
		
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }

	}
	
	/**
	 * Posting again with the same id replaces the earlier notification, so repeated login failures
	 * still show only one notification.
	 */
	private void createNotification(int Id, int iconId, String titulo, String texto) {
        
        NotificationCompat.Builder builder =
        		new NotificationCompat.Builder(this)
        		.setSmallIcon(iconId)
        		.setContentTitle(titulo)
        		.setContentText(texto);

        NotificationManager notificationManager =
        	  (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(Id, builder.build());
    	
    }

	public void onLoginOk(LoginModel model) {
		
		// The update task gets the application context, which outlives this service once
		// onHandleIntent has returned.
		UpdateImageAsyncTask asyncTask = new UpdateImageAsyncTask(getApplicationContext(), model);
		asyncTask.execute();
		
	}

	public void onLoginError(Bundle bundle) {
    	createNotification(56,R.drawable.logoimago, "Servicios PUMA", "Es necesario que valide sus credenciales ya que su cuenta puede estar bloqueada o su clave de acceso a sido modificada.\n");		
	}
	
}
