/*
 * Sign-in form that checks the login id and password, then runs a LoginAsyncTask while a progress
 * dialog is shown. The password is hashed by SHAGenerator before use. Before the task starts, a
 * system account of the app's type is added with that name and hashed password. mCuentaNueva
 * records the account only when this attempt created it. A successful login saves the session,
 * stores the auth token on the account, answers an authenticator response if one came with the
 * intent, and finishes with RESULT_OK. A failure, a dialog cancel, onStop and onDestroy each
 * remove only an account this attempt created, so an account that already existed is left alone.
 */
package com.selnorio.android.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.selnorio.android.R;
import com.selnorio.android.puma.PumaApp;
import com.selnorio.android.puma.model.LoginModel;
import com.selnorio.android.puma.sync.tasks.LoginAsyncTask;
import com.selnorio.android.utils.PumaAlertDialog;
import com.selnorio.android.utils.SHAGenerator;

public class LoginActivity extends AppCompatActivity implements LoginAsyncTask.TaskLoginCallbacks {

    private static final String TAG="puma";
    // UI references.
    private EditText mLoginId;
    private EditText mPassword;
    private final Handler mHandler = new Handler();

    /**
     * Set by startTaskAuth and never cleared, so stopTaskAuth cancels it again on every later
     * stop.
     */
    private LoginAsyncTask mAuthTask;
    // Cuenta de este intento; mCuentaNueva solo si la creó este intento
    private Account mCuenta;
    /**
     * Non-null only between a successful addAccountExplicitly and the end of that attempt.
     */
    private Account mCuentaNueva;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pumaviewer_login_screen);
        // Set up the login form.
        mLoginId = (EditText) findViewById(R.id.txtLoginId);
        mPassword = (EditText) findViewById(R.id.txtPassword);
        // Fields are prefilled only on a fresh start; on recreation the framework restores what
        // was typed.
        if (savedInstanceState == null) {

            Log.i(TAG,"PumaLoginActivity: onCreate(direct); handler: " + mHandler.toString());
            mLoginId.setText("demo");
            mPassword.setText("demo");
        } else {
            Log.i(TAG,"PumaLoginActivity: onCreate(bundle); handler: " + mHandler.toString());
        }
    }

    /**
     * Parar todas las tareas.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen cancels the login and removes an account created by that attempt.
        stopTasks();
    }

    /**
     * Managed dialog with id 80, shown by showProgress and dismissed by hideProgress. Cancelling
     * it stops the task and closes the activity.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 80:
                final ProgressDialog dialogProgress = new ProgressDialog(this);
                dialogProgress.setMessage(getText(R.string.ui_activity_authenticating));
                dialogProgress.setIndeterminate(true);
                dialogProgress.setCancelable(true);
                dialogProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        Log.i(TAG, "dialog cancel has been invoked");
                        stopTaskAuth();
                        finish();
                    }
                });
                return dialogProgress;
        }
        return dialog;
    }

    public void handleBtnOkLogin(View owner) {
        Log.i(TAG,"handleBtnOkLogin()");
        String loginId = mLoginId.getText().toString();
        String password = mPassword.getText().toString();
        // Only the hashed value is sent. The checks below read the field text, not the hash; for
        // example, "abc" fails the length check of 4.
        password = SHAGenerator.generate(password);
        // reset errors.
        mLoginId.setError(null);
        mPassword.setError(null);

        //Reises de errors al focus request
        View focusView = null;
        if (TextUtils.isEmpty(mPassword.getText().toString())) {
            mPassword.setError(getString(R.string.error_field_required));
            focusView = mPassword;
        } else if (mPassword.length() < 4) {
            mPassword.setError(getString(R.string.error_invalid_password));
            focusView = mPassword;
        }

        // Checked after the password, so when both fields are wrong focus ends on the login id.
        if (TextUtils.isEmpty(mLoginId.getText().toString())) {
            mLoginId.setError(getString(R.string.error_field_required));
            focusView = mLoginId;
        }

        if (focusView != null) {
            focusView.requestFocus();
        } else {
            Log.i(TAG, "handleBtnOkLogin(before-attemptAutenticar)");
            Log.i(TAG, "handleBtnOkLogin(" + loginId + ")");
            // perform the user login attempt.
            //Claves ya convertidas
            startTaskAuth(loginId, password);
            Log.i(TAG, "handleBtnOkLogin(after-attemptAutenticar)");
        }
    }

    /**
     * Starts a new thread immediately, runs the runnable once on it, and returns the already
     * started thread.
     */
    public static Thread performOnBackgroundThread(final Runnable runnable) {
        final Thread t = new Thread() {
            @Override
            public void run() {
                runnable.run();
            }
        };
        t.start();
        return t;
    }


    public void onCaptchaResult(Boolean isOperational, String target, Bitmap bitmapResponse){

        Log.i(TAG,"onCaptchaResult()");

    }
    protected void hideProgress() {
        // dismissDialog expects dialog 80 to have been shown through showDialog, so call this only
        // after showProgress.
        dismissDialog(80);
    }

    protected void showProgress() {
        showDialog(80);
    }

    private void stopTasks() {
        stopTaskAuth();
    }

    private void stopTaskAuth() {
        if (mAuthTask != null) {
            // Cancelling also drops an account made by this attempt, so an interrupted login
            // leaves no half-set-up account.
            mAuthTask.cancel(true);
            removeCuentaNueva();
        }
    }

    //Destruir
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy();");
        stopTasks();
        super.onDestroy();
    }

    //Autenticar
    private void startTaskAuth(String loginId, String password) {
        // Stops any earlier attempt first, so only one task and one newly created account are
        // tracked at a time.
        stopTaskAuth();
        Bundle bundleMessage = new Bundle();
        //Objeto que envia mensajes a la tarea de autentificación

        bundleMessage.putString("loginid", loginId);
        bundleMessage.putString("password", password);
        // LoginAsyncTask pide el token a la cuenta: sin cuenta con ese nombre se crea ahora con la clave
        mCuenta = new Account(loginId, "com.selnorio.android.puma.sync.account");
        // addAccountExplicitly returns false when the account already exists. Example: retrying
        // with an existing name keeps mCuentaNueva null, so a failure never removes that account.
        mCuentaNueva = AccountManager.get(this).addAccountExplicitly(mCuenta, password, null) ? mCuenta : null;
        mAuthTask = new LoginAsyncTask(this,this);
        mAuthTask.execute(bundleMessage);

        showProgress();
    }

    @Override
    public void onLoginOk(LoginModel model) {

        try {
            PumaApp.getInstance().SaveLoginDataInSession(model);
            // Stored under the token type Codes_Token_FULL_ACCESS for the account used in this
            // attempt.
            AccountManager.get(this).setAuthToken(mCuenta, "Codes_Token_FULL_ACCESS", model.getAuthToken());
            // Abierta por AccountAuthenticator.addAccount: se le informa la cuenta creada
            AccountAuthenticatorResponse response = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
            if (response != null) {
                Bundle result = new Bundle();
                result.putString(AccountManager.KEY_ACCOUNT_NAME, mCuenta.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, mCuenta.type);
                response.onResult(result);
            }
            // Must be cleared before finish. Finishing runs onStop, which calls stopTaskAuth, and
            // since mAuthTask is still set the new account would otherwise be removed.
            mCuentaNueva = null;
            // El sistema devuelve este resultado a quien pidió la cuenta (FirstAccountActivity)
            setResult(RESULT_OK);
            // The activity closes only when the session was saved; on failure the error dialog stays.
            finish();
        } catch (Exception e) {
            // A failure while saving keeps the screen open, closes the progress dialog and removes
            // an account made by this attempt.
            hideProgress();
            removeCuentaNueva();
            PumaAlertDialog.createSimpleAlertDialog(this, e.getMessage());
        }
    }

    /**
     * En caso de errores
     */
    @Override
    public void onLoginError(Bundle errorBundle) {
        hideProgress();
        removeCuentaNueva();
        String msg = getText(R.string.puma_msg_sending_orders_error)  + " (onLogin) ";
        if (errorBundle  != null ) {
            // The message is the base error text, then " (onLogin) ", then errorUi when a bundle
            // is given.
            msg += errorBundle.getString("errorUi");

        }
        PumaAlertDialog.createSimpleAlertDialog(this, msg);
        //Forzamos a borrar el pass
        EditText mpass=(EditText)findViewById(R.id.txtPassword);
        // The password field is always emptied after an error, so a retry needs it typed again.
        mpass.setText("");
    }

    /**
     * Un intento fallido o cancelado no deja una cuenta sin datos de sesión.
     */
    private void removeCuentaNueva() {
        if (mCuentaNueva != null) {
            // Removal is requested without a callback. The field is cleared right away so a second
            // call does nothing.
            AccountManager.get(this).removeAccount(mCuentaNueva, null, null);
            mCuentaNueva = null;
        }
    }
}
