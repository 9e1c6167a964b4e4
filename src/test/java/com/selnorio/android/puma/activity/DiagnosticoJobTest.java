/*
 * Robolectric tests of the diagnostics export. Each test goes from the home menu to the
 * diagnostics screen, clicks export, and polls the main looper until the screen finishes
 * (exportarFromHomeMenu). The success test stores one pom_info_req row with an image. It then
 * opens the uploaded file under the StandIn rule's FTP root as a SQLite database and checks that
 * the title is kept and the image column is null. The failure test points the ftpPort preference
 * at a closed port. It checks that the screen still finishes, that nothing is uploaded, and that a
 * ConnectException trace reaches System.err.
 */
package com.selnorio.android.puma.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.selnorio.android.R;
import com.selnorio.android.StandIn;
import com.selnorio.android.activity.MainApi15;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.database.PumaDBAdapter;
import com.selnorio.android.puma.model.POMInfoReq;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticoJobTest {

    @Rule public StandIn standIn = new StandIn();

    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        PumaPreferences.setLastLoginId(ctx, "demo");
    }

    @Test
    public void exportarUploadsTheDatabaseCopyWithImagesNulled() throws Exception {
        // The row gets a non-null image, so a null image in the uploaded copy can only come from
        // the export blanking it.
        PumaDBAdapter dba = new PumaDBAdapter(ctx).open();
        POMInfoReq req = new POMInfoReq();
        req.setUuid("info-req-1");
        req.setUserId(1);
        req.setTipo("N");
        req.setTitle("Malezas");
        req.setImage(new byte[] {1, 2, 3});
        dba.insertPomInfoReq(req);
        dba.close();

        DiagnosticoActivity screen = exportarFromHomeMenu();

        File subida = subida();
        assertNotNull(subida);
        // The uploaded file is opened read-only as its own database, so the assertions read the
        // copy and not the app's live database.
        SQLiteDatabase copia = SQLiteDatabase.openDatabase(subida.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = copia.rawQuery("select title, image from pom_info_req", null);
        assertTrue(c.moveToFirst());
        assertEquals("Malezas", c.getString(0));
        // getBlob gives null for a SQL NULL, which is what the export must leave in the image
        // column.
        assertNull(c.getBlob(1));
        c.close();
        copia.close();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anUnreachableFtpServerIsReportedAndTheScreenStillCloses() throws Exception {
        // Binding port 0 lets the OS choose a free port. Closing the socket right away leaves a
        // port number with no listener, so the upload's connect is refused.
        ServerSocket libre = new ServerSocket(0);
        int cerrado = libre.getLocalPort();
        libre.close();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("ftpPort", cerrado).commit();
        // The cached preferences are reloaded so the export reads the edited ftpPort and not the
        // value loaded earlier.
        PumaPreferences.getInstance().refresh(ctx);

        // The task reports a failed upload with the exception's stack trace (logcat's System.err)
        ByteArrayOutputStream errores = new ByteArrayOutputStream();
        // System.err is swapped for a buffer only around the export and restored in finally, so
        // later output never lands in this test's buffer, even if the export throws.
        PrintStream err = System.err;
        System.setErr(new PrintStream(errores, true));
        DiagnosticoActivity screen;
        try {
            screen = exportarFromHomeMenu();
        } finally {
            System.setErr(err);
        }

        assertTrue(screen.isFinishing());
        // null here means no matching file was found under iPuma, so nothing reached the FTP root.
        assertNull(subida());
        assertTrue(errores.toString().contains("java.net.ConnectException"));
    }

    /** The file the FTP stand-in received as /iPuma/<date>_<file>, or null. */
    private File subida() {
        File[] archivos = new File(standIn.ftpRoot, "iPuma").listFiles((dir, nombre) -> nombre.matches("\\d{4}-\\d{2}-\\d{2}_demo_bkp_puma_viewer_v1"));
        return archivos == null || archivos.length == 0 ? null : archivos[0];
    }

    /** Home menu "Diagnóstico", then "Exportar"; waits until the task closes the screen. */
    private DiagnosticoActivity exportarFromHomeMenu() throws InterruptedException {
        MainApi15 home = Robolectric.buildActivity(MainApi15.class).setup().get();
        // The menu click may start other activities too. The loop drains started intents until it
        // finds the diagnostics one, and it assumes one was started; otherwise intent is null and
        // getComponent throws.
        shadowOf(home).clickMenuItem(R.id.action_diagnostico);
        Intent intent;
        do {
            intent = shadowOf(home).getNextStartedActivity();
        } while (!DiagnosticoActivity.class.getName().equals(intent.getComponent().getClassName()));

        DiagnosticoActivity screen = Robolectric.buildActivity(DiagnosticoActivity.class, intent).setup().get();
        screen.findViewById(R.id.btnExportar).performClick();
        // Polls at most 200 times 50 ms, about 10 seconds. The sleep gives the background export
        // time to run, and the idle delivers whatever it posted to the main thread. The screen is
        // returned whether or not it finished, leaving the check to the caller.
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }
}
