/*
 * Drives the first-account flow end to end under Robolectric. The home activity MainApi15 with no
 * account starts FirstAccountActivity, and its button asks the system to add an account. The test
 * plays the system's part by calling AccountAuthenticator.addAccount directly and opening the
 * LoginActivity intent it returns. The ingresar helper fills in and submits the login form, and
 * the other tests reuse it for a wrong password and empty fields; a last test saves a session for
 * a productor that has monitoring groups and rain records. Each test needs
 * HomeJobTest.contarTareas installed in setUp so that esperar and esperarTareas can wait for the
 * AsyncTasks.
 */
package com.selnorio.android.activity;

import static com.selnorio.android.activity.HomeJobTest.esperar;
import static com.selnorio.android.activity.HomeJobTest.esperarTareas;
import static com.selnorio.android.activity.HomeJobTest.opciones;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selnorio.android.AccountAuthenticator;
import com.selnorio.android.R;
import com.selnorio.android.StandIn;
import com.selnorio.android.puma.PumaApp;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.model.LoginModel;
import com.selnorio.android.utils.SHAGenerator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** First account, from the home screen's account check through the login screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstAccountJobTest {

    /**
     * Account type passed to addAccount and used in every AccountManager lookup here, so the
     * lookups count only the accounts of this type.
     */
    static final String TIPO = "com.selnorio.android.puma.sync.account";

    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Installs a new executor and a new static counter before each test, so esperarTareas
        // reads this test's pending tasks and not those left over from an earlier test.
        HomeJobTest.contarTareas();
    }

    @Test
    public void firstAccountIsCreatedThroughTheLoginScreen() throws Exception {
        ActivityController<MainApi15> home = Robolectric.buildActivity(MainApi15.class).setup();
        // setup() runs create, start and resume. The started welcome intent is kept because the
        // result for home is later delivered against this same intent.
        Intent aBienvenida = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(FirstAccountActivity.class.getName(), aBienvenida.getComponent().getClassName());
        // Home is paused and stopped, as when another screen covers it; restart, start and resume
        // later bring it back to receive the welcome screen's result.
        home.pause().stop();

        ActivityController<FirstAccountActivity> bienvenida = Robolectric.buildActivity(FirstAccountActivity.class, aBienvenida).setup();
        bienvenida.get().findViewById(R.id.btnCrearPrimerCuenta).performClick();
        // The button only launches Settings.ACTION_ADD_ACCOUNT, and Robolectric does not run that
        // system screen, so the test does the system's part below.
        assertEquals(Settings.ACTION_ADD_ACCOUNT, shadowOf(bienvenida.get()).getNextStartedActivity().getAction());

        // The system's part: the authenticator's addAccount, then the intent it returns.
        final Bundle[] respuesta = new Bundle[1];
        // The anonymous callback can only write into an effectively final local, hence the
        // one-element array. If the login never reports a result, respuesta[0] stays null and the
        // assertion on the account name fails with a NullPointerException.
        AccountAuthenticatorResponse response = new AccountAuthenticatorResponse(new IAccountAuthenticatorResponse.Default() {
            @Override
            public void onResult(Bundle value) {
                respuesta[0] = value;
            }
        });
        // addAccount returns a Bundle holding the intent under KEY_INTENT. That intent is the only
        // link from LoginActivity back to response, which is why the login below is opened with
        // it.
        Intent aLogin = new AccountAuthenticator(app).addAccount(response, TIPO, null, null, null)
                .getParcelable(AccountManager.KEY_INTENT);
        LoginActivity login = ingresar(aLogin, "demo", "demo123");
        // The login runs on an AsyncTask, so the test waits until the activity is finishing before
        // it reads the account and preferences.
        esperar(login::isFinishing);
        assertEquals("demo", respuesta[0].getString(AccountManager.KEY_ACCOUNT_NAME));

        Account[] cuentas = AccountManager.get(app).getAccountsByType(TIPO);
        assertEquals(1, cuentas.length);
        // The password is stored as the SHAGenerator hash of "demo123", not as typed. The userdata
        // JSON carries UserId 7, and the preferences record login "demo", user 7 and productor
        // 239.
        assertEquals(SHAGenerator.generate("demo123"), AccountManager.get(app).getPassword(cuentas[0]));
        assertEquals(7, new JSONObject(AccountManager.get(app).getUserData(cuentas[0], "userdata")).getInt("UserId"));
        assertEquals("demo", PumaPreferences.getInstance().getLastLoginId(app));
        assertEquals(7, PumaPreferences.getInstance().getLastUserId(app));
        assertEquals(239, PumaPreferences.getLastProductorId(app));

        // Back on the welcome screen the account is seen; home gets RESULT_OK and shows the user's options.
        bienvenida.windowFocusChanged(true);
        assertEquals(Activity.RESULT_OK, shadowOf(bienvenida.get()).getResultCode());
        // Order matters: home is restarted and started before receiveResult and resumed after it,
        // as Android delivers onActivityResult before onResume.
        home.restart().start();
        shadowOf(home.get()).receiveResult(aBienvenida, Activity.RESULT_OK, null);
        home.resume().postResume();
        // Home's resume starts background work, so the test waits for every task before it reads
        // the user name and the option ids.
        esperarTareas();
        assertEquals("Demo Usuario", ((TextView) home.get().findViewById(R.id.txtLoginId2)).getText().toString());
        assertEquals(List.of(8, 4, 9, 5, 10, 11), opciones(home.get()));
    }

    @Test
    public void wrongPasswordShowsTheServerErrorAndCreatesNothing() throws Exception {
        // A null intent opens LoginActivity without an authenticator response, so only the screen,
        // the accounts and the preferences can be checked.
        LoginActivity login = ingresar(null, "demo", "otra-clave");
        // After a rejected login the password field is emptied, and the test uses that as the sign
        // that the server's answer has been handled.
        esperar(() -> ((EditText) login.findViewById(R.id.txtPassword)).length() == 0);

        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("Usuario o contrase\u00f1a incorrectos"));
        // Each shown dialog is checked, so a progress dialog still showing on top of the error
        // dialog fails the test.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("progress left over the error", d instanceof android.app.ProgressDialog && d.isShowing());
        }
        assertFalse(login.isFinishing());
        assertEquals(0, AccountManager.get(app).getAccountsByType(TIPO).length);
        assertEquals("", PumaPreferences.getInstance().getLastLoginId(app));
    }

    @Test
    public void emptyFieldsAreMarkedAndNothingIsSent() throws Exception {
        // With both fields empty, each field gets the required-field error.
        LoginActivity login = ingresar(null, "", "");
        EditText txtLogin = login.findViewById(R.id.txtLoginId);
        EditText txtPassword = login.findViewById(R.id.txtPassword);
        assertEquals(app.getString(R.string.error_field_required), txtLogin.getError().toString());
        assertEquals(app.getString(R.string.error_field_required), txtPassword.getError().toString());

        txtLogin.setText("demo");
        txtPassword.setText("abc");
        ((ViewGroup) txtLogin.getParent()).getChildAt(2).performClick();
        // A non-empty password such as "abc" is still rejected locally, with the invalid-password
        // error.
        assertEquals(app.getString(R.string.error_invalid_password), txtPassword.getError().toString());
        // Waiting first lets any task the click could have started run to the end, so the zero
        // count of authenticate requests means none was sent.
        esperarTareas();
        assertEquals(0, standIn.backend.getReceived("authenticate").size());
        assertEquals(0, AccountManager.get(app).getAccountsByType(TIPO).length);
    }

    /** A productor that carries monitoring groups and rain records still gives a session (§6 #6). */
    @Test
    public void sessionIsSavedForProductoresWithMonitoringGroupsAndRain() throws Exception {
        // Takes the first productor of stubs/data/productores.json and removes its Campos. Setting
        // IdProductor 239 on every Precipitaciones entry ties each rain record to that productor.
        JSONObject p239 = new JSONArray(new String(Files.readAllBytes(new File("stubs/data/productores.json").toPath()), "UTF-8")).getJSONObject(0);
        p239.remove("Campos");
        for (int i = 0; i < p239.getJSONArray("Precipitaciones").length(); i++) {
            p239.getJSONArray("Precipitaciones").getJSONObject(i).put("IdProductor", 239);
        }
        JSONArray productores = new JSONArray().put(p239);
        // The login JSON is built by hand, with UserId 7 and that single productor, so no backend
        // is involved. The two assertFalse calls confirm that the parsed model really holds
        // monitoring groups and rain records.
        JSONObject raw = new JSONObject().put("LoginId", "demo").put("UserId", 7).put("UserName", "Demo")
                .put("LastName", "Usuario").put("AuthToken", "t")
                .put("Usuario", new JSONObject().put("Productores", productores).put("Campanias", new JSONArray()));
        LoginModel model = LoginModel.createFromJson(raw);
        assertFalse(model.getProductores().get(0).getMonitoreosAsociados().isEmpty());
        assertFalse(model.getProductores().get(0).getPrecipitaciones().isEmpty());
        // An account named "demo" of type TIPO is added before the session is saved, as a real
        // login would leave one.
        AccountManager.get(app).addAccountExplicitly(new Account("demo", TIPO), "x", null);

        PumaApp.getInstance().SaveLoginDataInSession(model);
        assertEquals(239, PumaPreferences.getLastProductorId(app));
        assertEquals("demo", PumaPreferences.getInstance().getLastLoginId(app));
    }

    /** LoginActivity (as the intent opens it) with the login and password typed and its button pressed. */
    static LoginActivity ingresar(Intent intent, String loginId, String password) {
        // Robolectric builds, creates, starts and resumes the activity with the given intent,
        // which may be null. The fields are filled after setup and then submitted; since the login
        // is asynchronous, the caller must wait for its outcome.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        EditText txtLogin = login.findViewById(R.id.txtLoginId);
        txtLogin.setText(loginId);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        ((ViewGroup) txtLogin.getParent()).getChildAt(2).performClick();
        return login;
    }
}
