package com.selnorio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selnorio.android.activity.LoginActivity;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.activity.SyncZipActivity;
import com.selnorio.android.ubicacion.PumaGlobalLocationManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import backend.BackendStandIn;

/**
 * Test rule: starts the backend stand-in (stubs/server) on free local ports and points the app's
 * server setting at it, as a user would in the stored preferences.
 */
public class StandIn extends ExternalResource {

    public BackendStandIn backend;
    public File ftpRoot;

    @Override
    protected void before() throws Throwable {
        ftpRoot = Files.createTempDirectory("ftp-drop").toFile();
        backend = BackendStandIn.start(0, 0, new File("stubs/data"), ftpRoot);
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("serverHost", "localhost").putInt("serverPort", backend.getHttpPort())
                .putString("ftpServer", "localhost").putInt("ftpPort", backend.getFtpPort()).commit();
        PumaPreferences.getInstance().refresh(context);
        cargarGraficos();
    }

    /**
     * Robolectric's native graphics, first used on an AsyncTask's thread (the lot list's
     * thumbnails, the map's points, the synced images), abort the JVM: they are used here first,
     * on the test's thread, whatever the order of the test classes.
     */
    private static void cargarGraficos() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText("x", 0, 1, new Paint());
        File png = File.createTempFile("graficos", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapFactory.Options opciones = new BitmapFactory.Options();
        opciones.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(png.getPath(), opciones);
    }

    @Override
    protected void after() {
        // the app's one GPS source lives across tests: a test leaves it as a fresh start finds it
        PumaGlobalLocationManager.getInstance().stopUpdatingLocation();
        backend.stop();
    }

    /**
     * Logs in as the first-account screen does: LoginActivity (as AccountAuthenticator.addAccount opens
     * it) with the login and password typed in and its button pressed. Returns once LoginActivity
     * has created the account and saved the session (prefs lastLogin/lastUserId/productorActivoId);
     * throws IllegalStateException with the error shown when the login fails.
     */
    public void login(String loginId, String password) throws InterruptedException {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        EditText txtLogin = activity.findViewById(R.id.txtLoginId);
        EditText txtPassword = activity.findViewById(R.id.txtPassword);
        txtLogin.setText(loginId);
        txtPassword.setText(password);
        ((ViewGroup) txtLogin.getParent()).getChildAt(2).performClick();
        // LoginActivity finishes on success and clears the password on an error
        long fin = System.currentTimeMillis() + 30000;
        while (!activity.isFinishing() && txtPassword.length() > 0 && System.currentTimeMillis() < fin) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        boolean ok = activity.isFinishing();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        controller.pause().stop().destroy();
        if (!ok || !loginId.equals(PumaPreferences.getInstance().getLastLoginId(activity))) {
            throw new IllegalStateException("login " + loginId + " failed: "
                    + (error == null ? "" : shadowOf(error).getMessage()));
        }
    }

    /**
     * Runs the zip sync as a user does after login(): SyncZipActivity's btnOrderSync, both passes
     * (pushes, synczip, the data and images tar.gz loaded into SQLite and files). Returns once the
     * closing toast is shown; throws IllegalStateException when the sync reports a failure.
     */
    public void sync() throws InterruptedException {
        ActivityController<SyncZipActivity> controller = Robolectric.buildActivity(SyncZipActivity.class).setup();
        int toasts = ShadowToast.shownToastCount();
        controller.get().findViewById(R.id.btnOrderSync).performClick();
        long fin = System.currentTimeMillis() + 60000;
        while (ShadowToast.shownToastCount() == toasts && System.currentTimeMillis() < fin) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        controller.pause().stop().destroy();
        if (ShadowToast.shownToastCount() == toasts
                || PumaPreferences.getInstance().getLastSyncFailed(RuntimeEnvironment.getApplication())) {
            throw new IllegalStateException("zip sync failed");
        }
    }
}
