/*
 * Tests the home activity MainApi15 with an account made through standIn.login. It checks the
 * status line, the user name, the option grid and the menu targets, and how the options change
 * with the sync mode, another user and a stopped backend. It also holds the helpers the other job
 * tests import: contarTareas runs AsyncTasks on one real thread and counts them, esperar idles the
 * main looper while it polls a condition, and esperarTareas waits until every counted task has run
 * and delivered its result. contarTareas must run before any activity starts a task, because
 * esperarTareas reads the static pendientes that contarTareas sets.
 */
package com.selnorio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.selnorio.android.R;
import com.selnorio.android.StandIn;
import com.selnorio.android.common.MenuOpcion;
import com.selnorio.android.puma.activity.DiagnosticoActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The home screen MainApi15 with an account, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    /**
     * Tasks handed to the executor whose background part has not ended. It is null until
     * contarTareas first runs, and each call replaces it.
     */
    static AtomicInteger pendientes;

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void setUp() {
        contarTareas();
    }

    @Test
    public void homeShowsStatusOptionsAndMenuOfTheUser() throws Exception {
        // The account is made before home is built, so home finds it when it starts.
        standIn.login("demo", "demo123");
        MainApi15 home = Robolectric.buildActivity(MainApi15.class).setup().get();
        esperarTareas();

        assertEquals("demo", standIn.backend.getReceived("service").get(0).get("loginid"));
        assertEquals("mservicesqa / version: 2.0.0", ((TextView) home.findViewById(R.id.txtMsg)).getText().toString());
        assertEquals("Demo Usuario", ((TextView) home.findViewById(R.id.txtLoginId2)).getText().toString());
        // layer viewer, status, zip sync (allowTestSyncXp), information, the alarms of productor 239
        assertEquals(List.of(8, 4, 9, 5, 10, 11), opciones(home));
        GridView grid = home.findViewById(R.id.grid);
        // Position 4 holds option id 10. Its action URI ends with the productor 239 and user 7
        // query parameters.
        assertEquals("Alarma de malezas", ((TextView) grid.getAdapter().getView(4, null, grid)).getText().toString());
        assertTrue(((MenuOpcion) grid.getAdapter().getItem(4)).getAccion().getDataString().endsWith("?idproductor=239&idUsuario=7"));

        assertEquals(AccountSelectorActivity.class.getName(), abreDelMenu(home, R.id.action_cuentas));
        assertEquals(SettingsActivity.class.getName(), abreDelMenu(home, R.id.action_preferencias));
        assertEquals(DiagnosticoActivity.class.getName(), abreDelMenu(home, R.id.action_diagnostico));

        // No FCM token can be had here: the failure path, and no updatetoken.ashx.
        assertTrue(ShadowLog.getLogsForTag("puma").stream().anyMatch(l -> l.msg.startsWith("Fetching FCM registration token failed")));
        assertEquals(0, standIn.backend.getReceived("updatetoken").size());
    }

    @Test
    public void classicSyncAndNoAlarmsForAnotherProductor() throws Exception {
        // With this flag off, user "campo" gets option 7 where "demo" gets 9, and no option 10 or
        // 11.
        standIn.backend.setAllowTestSyncXp(false);
        standIn.login("campo", "campo456");
        MainApi15 home = Robolectric.buildActivity(MainApi15.class).setup().get();
        esperarTareas();

        assertEquals(List.of(8, 4, 7, 5), opciones(home));
    }

    @Test
    public void serverDownShowsUnavailableAndNoSync() throws Exception {
        standIn.login("demo", "demo123");
        // The backend is stopped before home starts, so the status request fails: option 9 is gone
        // while 10 and 11 remain.
        standIn.backend.stop();
        MainApi15 home = Robolectric.buildActivity(MainApi15.class).setup().get();
        esperarTareas();

        assertEquals("Servicio no disponible", ((TextView) home.findViewById(R.id.txtMsg)).getText().toString());
        assertEquals(List.of(8, 4, 10, 11), opciones(home));
    }

    static String abreDelMenu(MainApi15 home, int id) {
        shadowOf(home).clickMenuItem(id);
        // getNextStartedActivity consumes the intent, so each call sees only what its own click
        // started; if nothing was started, the call fails with a NullPointerException.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    static List<Integer> opciones(MainApi15 home) {
        GridView grid = home.findViewById(R.id.grid);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Ids are kept in adapter order, which the assertions compare exactly.
            ids.add(((MenuOpcion) grid.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    /** Runs the AsyncTasks one after another on a real thread, as AsyncTask.execute does, counting the unfinished. */
    static void contarTareas() {
        // One thread runs the tasks one at a time in the order they were submitted. The results
        // they post to the main looper run only when esperar idles it.
        final ExecutorService hilo = Executors.newSingleThreadExecutor();
        final AtomicInteger cuenta = pendientes = new AtomicInteger();
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            // The counter goes up on the calling thread before the hand-off, so a queued task is
            // never missed. The finally block counts the task down even if it throws.
            cuenta.incrementAndGet();
            hilo.execute(() -> {
                try {
                    r.run();
                } finally {
                    cuenta.decrementAndGet();
                }
            });
        });
    }

    /** Idles the main looper until every AsyncTask has run and delivered its result. */
    static void esperarTareas() throws InterruptedException {
        // Idling can run a result that starts another task. Example: home's first task ends and
        // the count reaches 0, then its result starts a second task and the count is 1 again, so
        // the loop waits once more.
        do {
            esperar(() -> pendientes.get() == 0);
        } while (pendientes.get() > 0);
    }

    static void esperar(BooleanSupplier listo) throws InterruptedException {
        // Gives up after 30 seconds and polls every 20 ms. It idles before the first check so that
        // results already posted are delivered, and again at the end for anything posted just as
        // the condition became true.
        long fin = System.currentTimeMillis() + 30000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!listo.getAsBoolean()) {
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("timeout");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
