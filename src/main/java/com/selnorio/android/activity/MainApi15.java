/*
 * Main menu screen: a grid of MenuOpcion entries, where tapping an entry launches the Intent it
 * carries. At creation the grid holds a data-viewer entry and a service-status entry. A StatusTask
 * then queries the service in the background and rewrites the list: it picks one of two sync
 * entries, replaces the information entry, adds or removes the alarm entries, and turns the status
 * icon green or red. mItems is the shared state: the click listener reads it, StatusTask changes
 * it, and each change is followed by notifyDataSetChanged. After each resume the screen checks for
 * an account of the app's type and either opens FirstAccountActivity with request 18 or schedules
 * the image alarms. RefreshScreen also sends the device's Firebase token to the server.
 */
package com.selnorio.android.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.selnorio.android.R;
import com.selnorio.android.activity.interfaces.DataQueryInterface;
import com.selnorio.android.common.MenuOpcion;
import com.selnorio.android.core.InstallationIdentifier;
import com.selnorio.android.puma.PumaApp;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.activity.DiagnosticoActivity;
import com.selnorio.android.puma.activity.ListCamposActivity;
import com.selnorio.android.puma.activity.SyncWithFragmentActivity;
import com.selnorio.android.puma.activity.SyncZipActivity;
import com.selnorio.android.puma.activity.ViewLotesExpandableList;
import com.selnorio.android.puma.activity.ViewProductoresExpandableList;
import com.selnorio.android.puma.activity.adapters.GrillaMenuAdapter;
import com.selnorio.android.puma.database.PumaDBHelper;
import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.Productor;
import com.selnorio.android.puma.model.Servicio;
import com.selnorio.android.puma.sync.services.UpdateImageAlarmReceiver;
import com.selnorio.android.puma.sync.services.UpdateImageBrokenWidthAlarmReceiver;
import com.selnorio.android.servicios.net.LoginUtilidades;
import com.selnorio.android.ubicacion.PumaGlobalLocationManager;
import com.selnorio.android.utils.PumaAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class MainApi15 extends AppCompatActivity {
	private static final int REQUEST_LOCATION = 1;
	private static final int REQUEST_COARSE_LOCATION = 1;
	private static final int REQUEST_EXTERNAL_STORAGE = 2;
	/**
	 * Log tag used by this activity and its inner tasks.
	 */
	private static final String TAG = "puma";
	private static final int REQUEST_CAMERA = 0;
	/**
	 * Created on the UI thread and handed to LoginUtilidades so the status query can post back to
	 * this thread.
	 */
	private final Handler mHandler = new Handler();
	private TextView mtxtMsg;
	private TextView mtxtLogin;
	/**
	 * Menu entries shown in the grid, looked up by id through MenuOpcion.findById whenever an
	 * entry must be found, replaced or removed.
	 */
	private ArrayList<MenuOpcion> mItems;
	private GrillaMenuAdapter mAdapter;
	private GridView mGrid;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    
		ContextCompat.checkSelfPermission(this,
				Manifest.permission.INTERNET);

		// Window features must be requested before setContentView, so this call has to stay above
		// it; StatusTask later toggles this indeterminate progress indicator.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.puma_main_fijo_grilla);
        mtxtMsg = (TextView) findViewById(R.id.txtMsg);
        mtxtLogin = (TextView)findViewById(R.id.txtLoginId2);
        mGrid = (GridView) findViewById(R.id.grid);		
		
		// Must run after the views are bound: ArmarMenuPrincipal reads mtxtMsg's text and
		// SetAdapter attaches to mGrid.
		SetAdapter();
		
		if (getSupportActionBar() != null){
			    getSupportActionBar().setDisplayShowHomeEnabled(true);
			    getSupportActionBar().setIcon(R.drawable.icon24);
			}		
	}
    
    /**
     * Uses reflection to get the current ActivityThread and set its mHiddenApiWarningShown field
     * to true. Every reflection failure is printed and then ignored, so onPostResume goes on.
     */
    private void closeAndroidPDialog(){
		try {
			  Class cls = Class.forName("android.content.pm.PackageParser$Package");
			  Constructor<?> ctor = cls.getDeclaredConstructor(String.class);
			  ctor.setAccessible(true);
			} catch (Exception ignored) {
			  ignored.printStackTrace();
			}
		 try {
			  Class cls = Class.forName("android.app.ActivityThread");
			  Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
			  declaredMethod.setAccessible(true);
			  Object activityThread = declaredMethod.invoke(null);
			  Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
			  mHiddenApiWarningShown.setAccessible(true);
			  mHiddenApiWarningShown.setBoolean(activityThread, true);
			} catch (Exception ignored) {
			  ignored.printStackTrace();
			}
	}
    
    /**
     * Builds the initial menu, binds it to the grid with a click handler, then starts the first
     * status query. If building the menu throws, the error is only logged and the adapter receives
     * whatever mItems already held.
     */
    private void SetAdapter(){
		try {
			mItems = ArmarMenuPrincipal();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,"Ha ocurrido un error inesperado al armar las opciones de menu principales. Contactese con el administrador del sistema.");
		}

		mAdapter = new GrillaMenuAdapter(this, mItems);
		mAdapter.notifyDataSetChanged();		
		
		mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(new OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                   
                	MenuOpcion opcion = mItems.get(position);
                	
                	// The logo entry launches nothing; it only toasts the installation identifier.
                	if(opcion.getId() == MenuOpcion.MENU_PRINCIPAL_LOGO){
                		String uniqueID = InstallationIdentifier.id(getApplicationContext());
                		Toast.makeText(getBaseContext(), uniqueID, Toast.LENGTH_SHORT).show();
                	}else{
                		
                		Log.i(TAG, opcion.getTitulo());
                		Intent accion = opcion.getAccion();
                		if(accion != null ){
                			 int result = opcion.getResult();
                			 // A positive result code starts the activity for a result. For
                			 // example, the status entry carries 0x13, so it is started with
                			 // request 19, while the data viewer carries 0 and uses plain
                			 // startActivity.
                			 if(result > 0){
                				 startActivityForResult(accion, result);                				 
                			 }else
                				 startActivity(accion);
                			 
                			
                		}

                	}
            }
        });
        
        StartSearchMethod();
	}
    
	
	/**
	 * Counts accounts of the app's account type. If the AccountManager is unavailable, the empty
	 * array is kept and the method reports no accounts.
	 */
	private boolean ApplicationHasNoAccounts() {
		AccountManager accMan = (AccountManager) getSystemService(ACCOUNT_SERVICE);		
		Account[] accArr = new Account[0];
		if(accMan!=null){
			accArr = accMan.getAccountsByType("com.selnorio.android.puma.sync.account");
		}
		
		Log.d("Cuentas", Integer.toString(accArr.length));
		return accArr.length == 0;
	}
    
    
    /**
     * Each call creates a new StatusTask, because an AsyncTask instance can be executed only once.
     */
    private void StartSearchMethod() {        
        new StatusTask(this).execute();                
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Runs after each resume, so returning to this screen re-checks the account and
		// re-schedules the alarms.
		CheckAccount();
		closeAndroidPDialog();
	}


	@Override
	public void onAttachedToWindow() {
		 super.onAttachedToWindow();
	}
    
	@Override
	protected void onPause() {
	    super.onPause();
	    try {
	    	// Location updates are stopped only if they were started; any failure is shown to the
	    	// user instead of being rethrown.
	    	if (PumaGlobalLocationManager.getInstance().IsStarted())
				PumaGlobalLocationManager.getInstance().stopUpdatingLocation();
		} catch (Exception e) {
			PumaAlertDialog.createSimpleAlertDialog(this, "Error GPS: " + e.getLocalizedMessage());
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		StartSearchMethod();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Seteamos las campanas por defecto si no hay seteadas
		PumaPreferences.prepareDefaultCampaign(this, false);
	}
	
	@Override
	protected void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();
		 try {
			 if (PumaGlobalLocationManager.getInstance().IsStarted())
					PumaGlobalLocationManager.getInstance().stopUpdatingLocation();
		} catch (Exception e) {
			PumaAlertDialog.createSimpleAlertDialog(this, "Error GPS: " + e.getLocalizedMessage());
		}

	}
 
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
    	Log.i(TAG, "onWindowFocusChanged");
        // Runs on both gaining and losing focus, so each focus change reloads the data-viewer
        // target and sends the token again.
        RefreshScreen();  
    	super.onWindowFocusChanged(hasFocus);    	
    }
    
    
    /**
     * Without an account, or on any failure while preparing the app, the user is sent to
     * FirstAccountActivity with request 18; onActivityResult handles that code.
     */
    private void CheckAccount(){
    	
		try {
			if (ApplicationHasNoAccounts()) {
				Log.d("FirtsAccount", "FirtsAccount");
				Intent intent = new Intent(this, FirstAccountActivity.class);
				startActivityForResult(intent, 18);
			} else {
				Log.d("Exception", "Else");
				PumaApp.getInstance().PrepareApplicationForUseFromLastKnownId();
				// Sus servicios deciden si quedan imágenes por reparar; el mismo REQUEST_CODE reemplaza la alarma anterior
				AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				// RTC with the current time fires the broadcast right away but does not wake a
				// sleeping device.
				alarmManager.set(AlarmManager.RTC, System.currentTimeMillis(), PendingIntent.getBroadcast(this, UpdateImageAlarmReceiver.REQUEST_CODE,
						new Intent(this, UpdateImageAlarmReceiver.class).setAction(UpdateImageAlarmReceiver.ACTION), PendingIntent.FLAG_UPDATE_CURRENT));
				alarmManager.set(AlarmManager.RTC, System.currentTimeMillis(), PendingIntent.getBroadcast(this, UpdateImageBrokenWidthAlarmReceiver.REQUEST_CODE,
						new Intent(this, UpdateImageBrokenWidthAlarmReceiver.class).setAction(UpdateImageBrokenWidthAlarmReceiver.ACTION), PendingIntent.FLAG_UPDATE_CURRENT));
			}
		} catch (Exception ex) {
			Log.d("Exception", ex.toString());
			Intent intent = new Intent(this, FirstAccountActivity.class);
			startActivityForResult(intent, 18);

		}

    }
    
  
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	// Plain resultCode checks: RESULT_CANCELED is 0, so any other code plus non-null data
    	// triggers a refresh.
    	if (requestCode == 10) {
    		if(resultCode != 0){
	    		if(data != null){
	    			//En caso de grabacion exitosa refresco la actividad para refrescar los arrays de productores
	    			RefreshScreen();
	    		}
    		}
    	}
    	if(requestCode == 14){
    		// Al volver de las preferencias las recargamos y volvemos a consultar el servicio
    		PumaPreferences.getInstance().refresh(getBaseContext());
    		StartSearchMethod();
    	}
    	// Returning from account creation: a cancelled result leaves the app without an account,
    	// so only an alert is shown and the screen is not refreshed.
    	if (requestCode == 18 ) {
            if(resultCode != Activity.RESULT_CANCELED){
            	if (data != null) {
            		Log.i(TAG, "data is not null on main screen after first acccount created");
				}
            	RefreshScreen();
            } else{
				PumaAlertDialog.createSimpleAlertDialog(this, getString(R.string.lbl_necesita_una_cuenta));
            }
		}
           
    }
	
	
	/**
	 * Updates the shown login name and recomputes the data-viewer target from the database, so the
	 * entry follows changes to the user's productores. It then asks Firebase for the messaging
	 * token.
	 */
	private void RefreshScreen(){		
		String lastName = PumaPreferences.getItem(this, "lastName");
		mtxtLogin.setText(lastName);
		Intent intentForMenu = this.getIntentForPrincipalList();
		MenuOpcion visorDeCapas = MenuOpcion.findById(MenuOpcion.MENU_PRINCIPAL_LISTA_INFORMACION, mItems);
		if(intentForMenu != null && visorDeCapas != null)
			visorDeCapas.setAccion(intentForMenu);
		
		// Changes made to the entries here and by the caller only appear in the grid after this
		// notification.
		mAdapter.notifyDataSetChanged();

		// Token de Firebase del dispositivo, se informa al servidor.
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(@NonNull Task<String> task) {
						// A failed token fetch is logged and nothing is sent to the server.
						if (!task.isSuccessful()) {
							Log.w(TAG, "Fetching FCM registration token failed", task.getException());
							return;
						}

						// Get new FCM registration token
						String token = task.getResult();

						int user_id = PumaPreferences.getInstance().getLastUserId(MainApi15.this);
						// The token is percent-encoded with Uri.encode because it goes into a
						// query string; the user id is an int and needs no encoding.
						String url = PumaPreferences.getInstance().getServerHostServices() +
								"/updatetoken.ashx?idUser=" + user_id + "&tokenPush=" + Uri.encode(token);

						new RequestTask().execute(url);
					}
				});

	}

	/**
	 * Initial entries only: the data viewer, whose Intent may be null, and service status.
	 * StatusTask adds the sync, information and alarm entries later.
	 */
	private ArrayList<MenuOpcion> ArmarMenuPrincipal(){

        ArrayList<MenuOpcion> localMenuList = new ArrayList<MenuOpcion>();
	    Intent intentForMenu = this.getIntentForPrincipalList();
        MenuOpcion visorDeCapas = new MenuOpcion(MenuOpcion.MENU_PRINCIPAL_LISTA_INFORMACION, getString(R.string.menu_principal_visor_de_capas), getString(R.string.menu_principal_visor_de_capas_subtitle), R.drawable.mnu_orderonline, intentForMenu, 0);
        localMenuList.add(visorDeCapas);     
        
        // The subtitle is a snapshot of mtxtMsg's current text and does not follow later changes
        // to the label.
        MenuOpcion estado = new MenuOpcion(MenuOpcion.MENU_PRINCIPAL_STATUS, getString(R.string.menu_principal_estado_del_servicio), mtxtMsg.getText().toString(), R.drawable.mnu_servicios_celeste, new Intent(this,com.selnorio.android.activity.StatusViewerActivity.class),0x13);
        localMenuList.add(estado);
      
        return localMenuList;
    
    }
    
    /**
     * Chooses the data-viewer destination from the last user's productores. One productor with 3
     * campos goes to ListCamposActivity. One productor with 1 campo goes straight to that campo's
     * lotes. Two or more productores go to ViewProductoresExpandableList. No productores, or one
     * with null or zero campos, returns null, and tapping the entry then does nothing.
     */
    private Intent getIntentForPrincipalList(){
        
    	int lastUserId = PumaPreferences.getInstance().getLastUserId(this);
        PumaDBHelper sQDB = new PumaDBHelper(this); 
        ArrayList<Productor> productores = null;
    	Intent intentForMenu = null;
    	
    	try{
    	     productores = sQDB.buscaSoloProductoresyCamposxUserId(lastUserId);   
    	} finally {
    	    // The helper is closed even if the query throws; the exception then propagates to the
    	    // caller.
    	    sQDB.close();
    	}
          
        if(productores != null && productores.size() == 1 && productores.get(0).getCampos() != null && productores.get(0).getCampos().size() > 1){
             intentForMenu = new Intent(this,ListCamposActivity.class);
             intentForMenu.putExtra("LAYER_PRODUCTOR_ID", productores.get(0).getId());
             intentForMenu.putExtra("CURRENT_USER_ID", lastUserId);
        }else if(productores != null && productores.size() == 1 && productores.get(0).getCampos() != null && productores.get(0).getCampos().size() == 1){
        
             intentForMenu = new Intent(this, ViewLotesExpandableList.class);
             intentForMenu.putExtra("LAYER_PRODUCTOR_ID", productores.get(0).getId());
             intentForMenu.putExtra("RAZON_SOCIAL", productores.get(0).getRazonSocial());
             intentForMenu.putExtra("DESCRIPCION", ((Campo) productores.get(0).getCampos().get(0)).getDescripcion());
             intentForMenu.putExtra("LAYER_CAMPO_ID", ((Campo) productores.get(0).getCampos().get(0)).getId());
             intentForMenu.putExtra("CURRENT_USER_ID", lastUserId);
         
        }else if(productores != null && productores.size() > 1){
             intentForMenu = new Intent(this, ViewProductoresExpandableList.class);
        }

        return intentForMenu;
        
    }

    
    /**
     * Runs one service-status query. onPreExecute and onPostExecute run on the UI thread and
     * update the menu; doInBackground blocks on the query thread. The outcome arrives through
     * recieveResult and is kept in the result and data fields.
     */
    private class StatusTask extends AsyncTask<String, Integer, String> implements DataQueryInterface{
        private final Context context;
        private Thread mServiceStatus;
        private boolean result;
        private JSONObject data;
      private StatusTask(final Context context){
              this.context = context;
          }
        
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            if(mServiceStatus != null){
            	 mServiceStatus.interrupt();
            }
            setProgressBarIndeterminateVisibility(true);
            mtxtMsg.setText(getText(R.string.login_searching_service).toString());
            // Refreshing here also sends the token at the start of every status query.
            RefreshScreen();
            MenuOpcion estado = MenuOpcion.findById(MenuOpcion.MENU_PRINCIPAL_STATUS, mItems);
            // The status icon is reset to the neutral colour while the query is in progress.
            if(estado != null)
            	estado.setIcono(R.drawable.mnu_servicios_celeste);
            
            mAdapter.notifyDataSetChanged();
        }
        
        @Override
           protected String doInBackground(final String... args) {
        	  // The query runs on its own Thread; this task receives its outcome as the
        	  // DataQueryInterface callback.
        	  mServiceStatus = LoginUtilidades.attemptConsultarServicio(mHandler, this.context, this);
               String result = "";               
              
                try {
                	// Blocks this background thread until the query thread ends, so onPostExecute
                	// sees the result and data stored by recieveResult. The returned string only
                	// describes how the wait ended.
                	mServiceStatus.join();
                    result += "doInBackground finished thread";
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    result += "doInBackground error "+e.toString();
                }               
              
              return result;
          }
        
        @Override
        protected void onProgressUpdate(final Integer... values) {
            super.onProgressUpdate(values);
        }
        
        @Override
        public void recieveResult(final boolean result, final JSONObject data){
            // Stores the outcome for onPostExecute to read.
            this.result = result;
            this.data = data;
        }
        
        @Override
        protected void onPostExecute(final String result){
            super.onPostExecute(result);
            // Request code 100 makes the click handler start either sync screen for a result.
            MenuOpcion sync2 = new MenuOpcion(MenuOpcion.MENU_PRINCIPAL_SINCRONIZAR_ZIP, "Sincronizar", "Sincronizar",R.drawable.mnu_image_edition_tools_rotate, new Intent(MainApi15.this,SyncZipActivity.class), 100);
            MenuOpcion sync = new MenuOpcion(MenuOpcion.MENU_PRINCIPAL_SINCRONIZAR, getString(R.string.puma_lbl_sync), getString(R.string.puma_lbl_sync_sum), R.drawable.mnu_image_edition_tools_rotate, new Intent(MainApi15.this,
                    SyncWithFragmentActivity.class), 100);
            MenuOpcion informacion = new MenuOpcion(MenuOpcion.MENU_PRINCIPAL_AYUDA, getString(R.string.menu_principal_informacion), "", R.drawable.mnu_information, new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_http_information))),0);
            MenuOpcion estado = MenuOpcion.findById(MenuOpcion.MENU_PRINCIPAL_STATUS, mItems);
            // Success requires the flag, a JSON payload and the status entry. If parsing fails the
            // status turns red; without a status entry nothing is updated.
            if(this.result && this.data != null && estado != null){
            	try {    
            		Servicio serviceStatus = Servicio.createFromJson(this.data);
            		// Stores the test-sync permission from the service before choosing which sync
            		// entry to show.
            		PumaPreferences.getInstance().setCanTestXpSync(MainApi15.this.getApplicationContext(), serviceStatus.getAllowedTestSyncXP());
            		if(serviceStatus.getAllowedTestSyncXP()){
            			// At most one sync entry stays in the list: the one not allowed is removed
            			// by id, and the allowed one is added only if absent. When findById finds
            			// nothing, removing null changes nothing as long as the list holds no null
            			// entry.
            			mItems.remove(MenuOpcion.findById(MenuOpcion.MENU_PRINCIPAL_SINCRONIZAR, mItems));
            			if(MenuOpcion.findById(MenuOpcion.MENU_PRINCIPAL_SINCRONIZAR_ZIP, mItems) == null)
            			 mItems.add(sync2);
            		}else{
            			mItems.remove(MenuOpcion.findById(MenuOpcion.MENU_PRINCIPAL_SINCRONIZAR_ZIP, mItems));
            			if(MenuOpcion.findById(MenuOpcion.MENU_PRINCIPAL_SINCRONIZAR, mItems) == null)
                         mItems.add(sync);
            		}
            		
            		// The information entry is removed and added again, so it moves to the end of
            		// the list on each successful query.
            		mItems.remove(MenuOpcion.findById(MenuOpcion.MENU_PRINCIPAL_AYUDA, mItems));
            		mItems.add(informacion);
            		
					estado.setIcono(R.drawable.mnu_servicios_verde);                   
					mtxtMsg.setText(serviceStatus.createMessage());
					mtxtMsg.setGravity(Gravity.CENTER);					
                    mAdapter.notifyDataSetChanged();       
                }
                catch (Exception ex){
                	estado.setIcono(R.drawable.mnu_servicios_rojo);                    
					mtxtMsg.setText(getText(R.string.app_service_status_unavailable1).toString());
                    mAdapter.notifyDataSetChanged(); 
                }
            }else if(estado != null){        
            	estado.setIcono(R.drawable.mnu_servicios_rojo);           
            	mtxtMsg.setText(getText(R.string.app_service_status_unavailable1).toString());    
            	mAdapter.notifyDataSetChanged();            	
            }
            // The progress indicator is hidden on every path, whether the query succeeded or
            // failed.
            setProgressBarIndeterminateVisibility(false);
			//Nuevas opciones del menu principal
			int lastUserId = PumaPreferences.getInstance().getLastUserId(MainApi15.this);

			PumaPreferences pp = PumaPreferences.getInstance();
			// The alarm entries depend only on the stored last productor id, not on whether the
			// status query succeeded.
			int currentProductorId = pp.getLastProductorId(MainApi15.this);
			System.out.println("currentProductorId " +currentProductorId);
			// Only for this productor id are both alarm entries rebuilt with the current productor
			// and user ids in their query strings; for any other id both are removed.
			if (currentProductorId==239 ){
				String alarmaMalezas = "https://backend.agro-reports.example" +
						"/reportes/reporte_alarma_malezas.php" + "?idproductor=" + currentProductorId + "&idUsuario=" + lastUserId;
				String alarmaLote = "https://backend.agro-reports.example" +
						"/reportes/reporte_alarma_lotes.php" + "?idproductor=" + currentProductorId + "&idUsuario=" + lastUserId;
				MenuOpcion alarmaMaleza = new MenuOpcion(MenuOpcion.MENU_PRINCIPAL_ALARMA_MALEZAS, getString(R.string.alarma_malezas), "", R.drawable.alarma_maleza, new Intent(Intent.ACTION_VIEW, Uri.parse(alarmaMalezas)),0);
				// Removing before adding replaces any earlier alarm entry, so its URL reflects the
				// current user id.
				mItems.remove(MenuOpcion.findById(MenuOpcion.MENU_PRINCIPAL_ALARMA_MALEZAS, mItems));
				if(MenuOpcion.findById(MenuOpcion.MENU_PRINCIPAL_ALARMA_MALEZAS, mItems) == null)
					mItems.add(alarmaMaleza);

				MenuOpcion alarmaLotes = new MenuOpcion(MenuOpcion.MENU_PRINCIPAL_ALARMA_LOTES, getString(R.string.alarma_lotes), "", R.drawable.alarma_lote, new Intent(Intent.ACTION_VIEW, Uri.parse(alarmaLote)),0);
				mItems.remove(MenuOpcion.findById(MenuOpcion.MENU_PRINCIPAL_ALARMA_LOTES, mItems));
				if(MenuOpcion.findById(MenuOpcion.MENU_PRINCIPAL_ALARMA_LOTES, mItems) == null)
					mItems.add(alarmaLotes);

			}else{
				mItems.remove(MenuOpcion.findById(MenuOpcion.MENU_PRINCIPAL_ALARMA_MALEZAS, mItems));
				mItems.remove(MenuOpcion.findById(MenuOpcion.MENU_PRINCIPAL_ALARMA_LOTES, mItems));
			}
            // Recomputes the data-viewer target and redraws the grid after all the list changes
            // above.
            RefreshScreen();

        }
    }
	/**************************Menu********************************************/
    @Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_mainapi15, menu);
		return true;
	}
    
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
    	
    	return super.onPrepareOptionsMenu(menu);    	
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
           
            switch (item.getItemId()) {
                    // With an account present, the selector opens without a result; otherwise
                    // account creation uses request 18, like CheckAccount.
                    case R.id.action_cuentas:
            	if(PumaApp.getInstance().isAccountPresentOnApplication()){
            		 Intent intent = new Intent(this, AccountSelectorActivity.class);
                     startActivity(intent);                             
            	}else{
            		Intent intent = new Intent(this, FirstAccountActivity.class);
                    startActivityForResult(intent, 18);
            	}
                            return true;
                    case R.id.action_preferencias:
                         Intent preferencias = new Intent(this, SettingsActivity.class);
                         startActivityForResult(preferencias, 14);
                             return true;
                         case R.id.action_diagnostico:
                             Intent diagnostico = new Intent(this, DiagnosticoActivity.class);
                             // Request 21 matches none of the branches in onActivityResult, so
                             // nothing runs when diagnostics returns.
                             startActivityForResult(diagnostico, 21);
                             return true;
                    default:
                            return super.onOptionsItemSelected(item);
            }
    }

	/**
	 Tarea asincronica para obtener la respuesta del servicio
	 */
	class RequestTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				response = httpclient.execute(new HttpGet(uri[0]));
				StatusLine statusLine = response.getStatusLine();
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();
				} else{
					//Closes the connection.
					if (response.getEntity() != null)
						response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} finally {
				// Runs on every path and releases the client's connections.
				httpclient.getConnectionManager().shutdown();
			}
			return responseString;
		}
		@Override
		protected void onPostExecute(String result) {
			// The response string is not used.
			super.onPostExecute(result);
		}
	}
	
}
