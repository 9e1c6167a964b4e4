/*
 * Welcome screen for when the app has no account yet. On creation it clears all stored preference
 * data, and its button opens the system add-account screen with request code 20. On API 23 and
 * later, onStart requests three runtime permissions one by one. The screen closes with RESULT_OK
 * as soon as it regains focus and PumaApp reports an account. It also closes when the add-account
 * screen returns, with RESULT_OK unless that screen was cancelled.
 */
package com.selnorio.android.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selnorio.android.R;
import com.selnorio.android.puma.PumaApp;
import com.selnorio.android.puma.PumaPreferences;

public class FirstAccountActivity extends AppCompatActivity {
    private Button btnCrearCuenta;
    public static final String TAG="puma.auth";
    /**
     * One request code is shared by all three permission requests, so the result handler cannot
     * tell them apart by code.
     */
    private static final int MY_PERMISSIONS_REQUEST = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pumaviewer_account_first_welcome);

        //reseteamos todos los datos
        PumaPreferences.getInstance().ResetAllData(this);

        btnCrearCuenta=(Button)findViewById(R.id.btnCrearPrimerCuenta);
        btnCrearCuenta.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //nos preparamos y vamos a crear una cuenta

                        Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
                        startActivityForResult(intent, 20);
                    }
                }
        );

        Log.i(TAG,"init firstaccount");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Before API 23 permissions are granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Each permission is requested only when it is not granted and the system does not
            // suggest a rationale. When a rationale is suggested, nothing is asked.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_NETWORK_STATE)
                    != PackageManager.PERMISSION_GRANTED) {

                // No explanation needed, we can request the permission.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_NETWORK_STATE)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_NETWORK_STATE},
                            MY_PERMISSIONS_REQUEST);
                }
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.GET_ACCOUNTS)
                    != PackageManager.PERMISSION_GRANTED) {

                // No explanation needed, we can request the permission.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.GET_ACCOUNTS)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.GET_ACCOUNTS},
                            MY_PERMISSIONS_REQUEST);
                }
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_SYNC_STATS)
                    != PackageManager.PERMISSION_GRANTED) {

                // No explanation needed, we can request the permission.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_SYNC_STATS)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_SYNC_STATS},
                            MY_PERMISSIONS_REQUEST);
                }
            }
        }
    }
        @Override
        public void onRequestPermissionsResult(int requestCode,
                String[] permissions, int[] grantResults) {
            // Only logs the permission names returned for this request code; the grant value read
            // below changes no behaviour.
            if (requestCode == MY_PERMISSIONS_REQUEST ) {
                for (String permission : permissions)
                    android.util.Log.d(TAG, permission);

                if (grantResults.length > 0) {
                    int result = grantResults[0];
                }
            }

        }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus returns, for example, when the settings add-account screen closes. If an account
        // exists by then, the activity ends with RESULT_OK without waiting for onActivityResult.
        if (PumaApp.getInstance().isAccountPresentOnApplication()) {
            setResult(RESULT_OK);
            finish();
        }
    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request 20 finishes this screen. A non-cancelled result also sets
        // RESULT_OK with the returned data; a cancelled one sets nothing here.
        if (requestCode == 20) {
            // Result is ok and it is not about cancellation
            if (resultCode != RESULT_CANCELED) {
                if (data != null) {
                    android.util.Log.i(TAG, "data is not null in first account result");
                }
            setResult(RESULT_OK,data);
            }
        finish();
        }
    }
}
