// Stand-in for the Android host: Robolectric plays the device, and this class plays the launcher and
// the system's add-account screen (Settings.ACTION_ADD_ACCOUNT: it binds the app's authenticator
// service, calls addAccount and opens the intent it returns, then hands the result back). It starts
// the backend stand-in (stubs/server) on the sample data of stubs/data, launches MainApi15, types
// -Dpuma.login / -Dpuma.password into the login screen, prints what each screen shows and writes a
// PNG of the last one (-Dpuma.png, default target/last-screen.png). Not a test: its name matches no
// surefire include, so only the README's start command runs it (-Dtest=PumaHost).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.selnorio.android.R;
import com.selnorio.android.activity.FirstAccountActivity;
import com.selnorio.android.activity.LoginActivity;
import com.selnorio.android.activity.MainApi15;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.sync.PumaAccountService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PumaHost {
    private static final String TIPO_CUENTA = "com.selnorio.android.puma.sync.account";
    private static final long ESPERA_MS = 30000;

    @Test
    public void arrancar() throws Exception {
        String login = System.getProperty("puma.login", "");
        String password = System.getProperty("puma.password", "");
        Application app = RuntimeEnvironment.getApplication();
        BackendStandIn backend = BackendStandIn.start(libre(45482) ? 45482 : 0, libre(2121) ? 2121 : 0,
                new File("stubs/data"), Files.createTempDirectory("puma-ftp-drop").toFile());
        try {
            decir("backend stand-in: http://localhost:" + backend.getHttpPort() + ", ftp localhost:" + backend.getFtpPort());
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("serverHost", "localhost").putInt("serverPort", backend.getHttpPort())
                    .putString("ftpServer", "localhost").putInt("ftpPort", backend.getFtpPort()).commit();
            PumaPreferences.getInstance().refresh(app);

            ActivityController<MainApi15> home = Robolectric.buildActivity(MainApi15.class).setup();
            esperar();
            Activity ultima = mostrar(home.get());
            IntentForResult aCuenta = shadowOf(home.get()).getNextStartedActivityForResult();
            if (aCuenta != null) {
                home.pause().stop();
                ActivityController<FirstAccountActivity> cuenta = Robolectric.buildActivity(FirstAccountActivity.class, aCuenta.intent).setup();
                esperar();
                ultima = mostrar(cuenta.get());
                if (!login.isEmpty()) {
                    cuenta.get().findViewById(R.id.btnCrearPrimerCuenta).performClick();
                    IntentForResult ajustes = shadowOf(cuenta.get()).getNextStartedActivityForResult();
                    decir("system: " + ajustes.intent.getAction() + " -> " + TIPO_CUENTA + " authenticator, addAccount");
                    cuenta.pause().stop();
                    ActivityController<LoginActivity> pantalla = Robolectric.buildActivity(LoginActivity.class, agregarCuenta(app)).setup();
                    ultima = pantalla.get();
                    ((EditText) ultima.findViewById(R.id.txtLoginId)).setText(login);
                    ((EditText) ultima.findViewById(R.id.txtPassword)).setText(password);
                    mostrar(ultima);
                    Button ok = primerBoton(ultima.findViewById(android.R.id.content));
                    decir("host: presses " + ok.getText());
                    ok.performClick();
                    esperar();
                    // The add-account screen hands the login screen's result on, then each screen
                    // that closes hands its own to the one below.
                    if (ultima.isFinishing())
                        ultima = volver(pantalla, cuenta, ajustes.intent);
                    if (ultima == cuenta.get() && ultima.isFinishing())
                        ultima = volver(cuenta, home, aCuenta.intent);
                    mostrar(ultima);
                }
            }
            File png = new File(System.getProperty("puma.png", "target/last-screen.png"));
            dibujar(ultima, png);
            decir("last screen: " + png.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }

    /** What the system does for an add-account request: binds the authenticator and asks it. */
    private static Intent agregarCuenta(Application app) throws Exception {
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        PumaAccountService servicio = Robolectric.buildService(PumaAccountService.class).create().get();
        IAccountAuthenticator autenticador = IAccountAuthenticator.Stub.asInterface(
                servicio.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        final Bundle[] respuesta = new Bundle[1];
        // Unlike the platform's AccountManagerService, which adds the caller's uid and pid to the
        // options before calling the authenticator, this call passes an empty options Bundle with
        // a null token type and null features.
        autenticador.addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle b) {
                if (b.containsKey(AccountManager.KEY_ACCOUNT_NAME))
                    decir("system: account added: " + b.getString(AccountManager.KEY_ACCOUNT_NAME));
                respuesta[0] = b;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int codigo, String mensaje) {
                decir("system: authenticator error " + codigo + ": " + mensaje);
            }
        }, TIPO_CUENTA, null, null, new Bundle());
        return respuesta[0].getParcelable(AccountManager.KEY_INTENT);
    }

    /** A closed screen's result goes to the one below it, which comes back to the front. */
    private static Activity volver(ActivityController<?> hija, ActivityController<?> madre, Intent pedido)
            throws InterruptedException {
        int codigo = shadowOf(hija.get()).getResultCode();
        Intent datos = shadowOf(hija.get()).getResultIntent();
        hija.pause().stop().destroy();
        madre.restart();
        shadowOf(madre.get()).receiveResult(pedido, codigo, datos);
        if (!madre.get().isFinishing())
            madre.resume().windowFocusChanged(true);
        esperar();
        return madre.get();
    }

    /** Idles the main looper until it and the AsyncTask pool have nothing left to do. */
    private static void esperar() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long fin = System.currentTimeMillis() + ESPERA_MS;
        int quietas = 0;
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            quietas = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quietas + 1 : 0;
            if (quietas == 3)
                return;
            Thread.sleep(50);
        }
        decir("(still busy after " + ESPERA_MS / 1000 + " s)");
    }

    private static Activity mostrar(Activity a) {
        decir("");
        decir("== " + a.getClass().getSimpleName());
        ActionBar barra = a instanceof AppCompatActivity ? ((AppCompatActivity) a).getSupportActionBar() : null;
        decir("title: " + (barra != null && barra.getTitle() != null ? barra.getTitle() : a.getTitle()));
        if (barra != null && barra.getSubtitle() != null)
            decir("subtitle: " + barra.getSubtitle());
        recorrer(a.findViewById(android.R.id.content), null);
        Dialog d = dialogo(a);
        if (d != null) {
            decir("dialog:");
            recorrer(d.getWindow().getDecorView(), null);
        }
        return a;
    }

    /** Prints the visible texts and adapter rows under v; with a row given, collects its texts. */
    private static void recorrer(View v, List<String> fila) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) v).getAdapter();
            String tipo = v.getClass().getSimpleName().replace("View", "").toLowerCase();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                List<String> textos = new ArrayList<>();
                recorrer(adapter.getView(i, null, (ViewGroup) v), textos);
                decir(tipo + " row " + (i + 1) + ": " + String.join(" | ", textos));
            }
        } else if (v instanceof TextView) {
            TextView t = (TextView) v;
            String texto = t.getTransformationMethod() instanceof PasswordTransformationMethod
                    ? "*".repeat(t.length()) : t.getText().toString();
            if (fila != null && !texto.isEmpty())
                fila.add(texto);
            else if (fila == null && t instanceof EditText)
                decir("edit: " + texto + (texto.isEmpty() && t.getHint() != null ? "(" + t.getHint() + ")" : ""));
            else if (fila == null && !texto.isEmpty())
                decir((t instanceof Button ? "button: " : "text: ") + texto);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                recorrer(((ViewGroup) v).getChildAt(i), fila);
        }
    }

    private static Button primerBoton(View v) {
        if (v instanceof Button)
            return (Button) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = primerBoton(((ViewGroup) v).getChildAt(i));
            if (b != null)
                return b;
        }
        return null;
    }

    /** The latest dialog, if it is showing over this activity. */
    private static Dialog dialogo(Activity a) {
        Dialog d = ShadowDialog.getLatestDialog();
        Context c = d != null && d.isShowing() ? d.getContext() : null;
        while (c instanceof ContextWrapper && c != a)
            c = ((ContextWrapper) c).getBaseContext();
        return c == a ? d : null;
    }

    private static void dibujar(Activity a, File png) throws IOException {
        View decor = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // Only the latest dialog is checked and drawn, whereas the device shows every window that
        // is open.
        Dialog d = dialogo(a);
        if (d != null) {
            View vista = d.getWindow().getDecorView();
            // The dialog is always drawn centred on the screen, while the device's window manager
            // places it by its window's gravity and layout attributes.
            canvas.translate((decor.getWidth() - vista.getWidth()) / 2f, (decor.getHeight() - vista.getHeight()) / 2f);
            vista.draw(canvas);
        }
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static boolean libre(int puerto) {
        try (ServerSocket s = new ServerSocket(puerto)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void decir(String linea) {
        System.out.println("[puma] " + linea);
    }
}
