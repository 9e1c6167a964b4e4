/*
 * Shows the state of the web service to the user, together with the app's version name. Each time
 * the activity starts, and each time the refresh button is pressed, a new StatusTask runs. On the
 * UI thread the task first shows a "searching" legend in blue. A background thread then starts the
 * service query through LoginUtilidades and waits for that thread to end. The query reports its
 * outcome through recieveResult, and onPostExecute reads the stored flag and JSON to draw the
 * online, offline or out-of-service state.
 */
package com.selnorio.android.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selnorio.android.R;
import com.selnorio.android.activity.interfaces.DataQueryInterface;
import com.selnorio.android.puma.model.Servicio;
import com.selnorio.android.servicios.net.LoginUtilidades;

import org.json.JSONObject;

/*
 * ActividadVisorDeEstado
 * Propósito:
 * 		consultar y leer la información referente al estado del servicio web y luego
 * 		mostrarlo en pantalla al usuario <code> ActividadVisorDeEstado </code>.
 *        
 */
public class StatusViewerActivity extends AppCompatActivity{
	private static final String TAG = "puma";
	private TextView mStatus;
	private TextView mLeyendaEstadoServicio;
	/**
	 * Created with the no-argument constructor, so it is bound to the thread that builds the
	 * activity; it is handed to the status query.
	 */
	private final Handler mHandler = new Handler();
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.status_main);

		mLeyendaEstadoServicio = (TextView) findViewById(R.id.txtValorServicio);
		mStatus = (TextView) findViewById(R.id.txtStatus);
		((Button) findViewById(R.id.btnActualizar))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								// An AsyncTask instance can be executed only once, so every click
								// builds a new task.
								new StatusTask(StatusViewerActivity.this).execute();
							}
			});
	}

	/**
	 * onStart also runs when the activity comes back to the foreground, so the status is queried
	 * again each time.
	 */
	@Override
	protected void onStart() { super.onStart(); new StatusTask(StatusViewerActivity.this).execute(); 	}

	// Clase para Realizar toda la lógica de consulta Estado //
	private class StatusTask extends AsyncTask<String, Integer, String> implements DataQueryInterface {

		/**
		 * Written by recieveResult and read by onPostExecute; the string that doInBackground
		 * returns plays no part in what is shown.
		 */
		private JSONObject data;
		private boolean result;
        private Thread mServiceStatus;

		private Context context;
		public StatusTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mServiceStatus != null)
				mServiceStatus.interrupt();
			setProgressBarIndeterminateVisibility(true);
			mStatus.setText("");
			mLeyendaEstadoServicio.setText(getText(R.string.login_searching_service).toString()); 
			mLeyendaEstadoServicio.setTextColor(Color.BLUE);
		}

		@Override
		protected String doInBackground(String... params) {

			// The query runs on its own thread; join blocks only this background thread, not the
			// UI thread, until the query thread ends.
			mServiceStatus = LoginUtilidades.attemptConsultarServicio(mHandler, this.context, this);
			String obtained;
			try {
				mServiceStatus.join();
				obtained = "doInBackground finished thread";
			} catch (InterruptedException e) {
				e.printStackTrace();
				obtained = "doInBackground error " + e.toString();
			}
			return obtained;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		public void recieveResult(boolean result, JSONObject data) {
			this.result = result;
			this.data = data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try{
				// Online needs both a true flag and non-null data; a true flag without data falls
				// to the offline branch.
				if (this.result && data != null){
					Servicio service = Servicio.createFromJson(data);
					mStatus.setText(service.createMessage());
					mStatus.setGravity(Gravity.CENTER);
					mStatus.setTextSize(13);
					mLeyendaEstadoServicio.setText(R.string.lbl_plataforma_online);
					mLeyendaEstadoServicio.setTextColor(Color.argb(255, 107, 142, 35));
					mLeyendaEstadoServicio.setGravity(Gravity.CENTER);
					
				}else{
					mStatus.setText(" ");
					mLeyendaEstadoServicio.setText(R.string.lbl_plataforma_offline);
					mLeyendaEstadoServicio.setTextColor(Color.RED);
					mLeyendaEstadoServicio.setGravity(Gravity.CENTER);
				}
			}catch (Exception ex ){
				mStatus.setText(" ... ");
				mStatus.setTextColor(Color.RED);
				mLeyendaEstadoServicio.setText(R.string.lbl_plataforma_out_of_service);
				mLeyendaEstadoServicio.setTextColor(Color.RED);
				mLeyendaEstadoServicio.setGravity(Gravity.CENTER);
			}
			// Runs after all three branches and appends a line separator, "Version: " plus
			// versionName, and one more separator to whichever legend was just set.
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				String version ="Version: " +pInfo.versionName;
				int verCode = pInfo.versionCode;
				String viejoTexto = mLeyendaEstadoServicio.getText().toString();
				viejoTexto = viejoTexto + System.getProperty("line.separator") + version + System.getProperty("line.separator");
				mLeyendaEstadoServicio.setText(viejoTexto);
				mLeyendaEstadoServicio.setGravity(Gravity.CENTER);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			setProgressBarIndeterminateVisibility(false);
		}

	}
}
