/*
 * Screen with a single button that sends a diagnostic report. A tap disables the button, changes
 * its label and runs DiagnosticoAsyncTask with this activity and the last login id from
 * preferences. While the button is disabled, back presses are refused with a toast. Two static
 * methods that take a View throw a RuntimeException whenever they are called, so the app crashes
 * on purpose.
 */
package com.selnorio.android.puma.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selnorio.android.R;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.sync.tasks.DiagnosticoAsyncTask;
import com.selnorio.android.utils.PumaCustomProgressDialog;

/**
 * Activity para testear el reporte de crash a server, crasheando la aplicacion a proposito
 */

public class DiagnosticoActivity extends AppCompatActivity {

    private Button btnExportar;
    private Activity mActivity;
    private DiagnosticoAsyncTask mTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_diagnostico);

        btnExportar = (Button) findViewById(R.id.btnExportar);
        PumaCustomProgressDialog progress = new PumaCustomProgressDialog(this);
        progress.setCancelable(true);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setProgress(0);
        mActivity = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.drawable.icon24);
        }

        btnExportar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Disabled before the task starts so a second tap cannot launch another send;
                // onBackPressed also reads this state.
                btnExportar.setEnabled(false);
                btnExportar.setText("Enviando diagnóstico");
                mTask = new DiagnosticoAsyncTask(mActivity, PumaPreferences.getInstance().getLastLoginId(getApplicationContext()));
                mTask.execute();

            }
        });

    }


    public static void forceRuntimeException(View view) {
        throw new RuntimeException("This is a runtime exception crash");
    }

    public static void forceNullPointerException(View view) {
        throw new RuntimeException("This is a null pointer exception crash");
    }

    @Override
    public void onBackPressed() {
        // The button's enabled state serves as the flag for whether a send is in progress.
        if(btnExportar.isEnabled())
            super.onBackPressed();
        else
            Toast.makeText(getApplicationContext(), "Enviando diagnóstico, por favor espere.", Toast.LENGTH_SHORT).show();
    }
}
