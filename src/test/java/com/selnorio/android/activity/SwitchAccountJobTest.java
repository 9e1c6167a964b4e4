/*
 * Tests AccountSelectorActivity opened from the home "Cuentas" menu. The accounts come from
 * standIn.login. The tests cover listing them, tapping one to log in again with its stored
 * password, and what happens when the backend is stopped, when the accounts are removed while the
 * list is open, when there is no account, and when the backend returns a user with no productores.
 * controladorSelector builds home, waits for its tasks, clicks the menu item and builds the
 * selector from the intent home started; nombres reads each row's label from views the adapter
 * builds.
 */
package com.selnorio.android.activity;

import static com.selnorio.android.activity.HomeJobTest.abreDelMenu;
import static com.selnorio.android.activity.HomeJobTest.esperar;
import static com.selnorio.android.activity.HomeJobTest.esperarTareas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.selnorio.android.R;
import com.selnorio.android.StandIn;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.utils.SHAGenerator;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendStandIn;

/** Switching account from the home menu "Cuentas". */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        HomeJobTest.contarTareas();
    }

    @Test
    public void tappingAnAccountLogsInWithItsStoredPassword() throws Exception {
        standIn.login("demo", "demo123");
        // "campo" is logged in last; the other tests expect it as the last login, with user 8.
        standIn.login("campo", "campo456");
        AccountSelectorActivity selector = abrirSelector();
        ListView lista = selector.findViewById(R.id.listView1);
        assertEquals(List.of("demo", "campo"), nombres(lista));

        // Row 0 is "demo". A successful login finishes the selector.
        shadowOf(lista).performItemClick(0);
        esperar(selector::isFinishing);

        List<Map<String, String>> pedidos = standIn.backend.getReceived("authenticate");
        // The last authenticate request is the one from this tap. It carries the SHAGenerator hash
        // of "demo123", the form in which the password is stored.
        assertEquals("demo", pedidos.get(pedidos.size() - 1).get("loginid"));
        assertEquals(SHAGenerator.generate("demo123"), pedidos.get(pedidos.size() - 1).get("password"));
        assertEquals("demo", PumaPreferences.getInstance().getLastLoginId(app));
        assertEquals(7, PumaPreferences.getInstance().getLastUserId(app));
        assertEquals("Demo Usuario", PumaPreferences.getItem(app, "lastName"));
    }

    @Test
    public void serverDownShowsTheErrorAndKeepsTheSession() throws Exception {
        standIn.login("demo", "demo123");
        standIn.login("campo", "campo456");
        AccountSelectorActivity selector = abrirSelector();
        // The backend is stopped after the selector opened. The failed login shows the
        // puma_sync_error_orders message, and the session stays on "campo", user 8.
        standIn.backend.stop();

        shadowOf((ListView) selector.findViewById(R.id.listView1)).performItemClick(0);
        esperarTareas();

        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith(app.getString(R.string.puma_sync_error_orders)));
        assertFalse(selector.isFinishing());
        assertEquals("campo", PumaPreferences.getInstance().getLastLoginId(app));
        assertEquals(8, PumaPreferences.getInstance().getLastUserId(app));
    }

    @Test
    public void accountsMenuWithoutAccountOpensTheFirstAccountScreen() throws Exception {
        MainApi15 home = Robolectric.buildActivity(MainApi15.class).setup().get();
        esperarTareas();
        // With no account, home starts FirstAccountActivity on its own. That intent is consumed
        // here so that abreDelMenu returns only what the menu click starts.
        shadowOf(home).getNextStartedActivity();

        assertEquals(FirstAccountActivity.class.getName(), abreDelMenu(home, R.id.action_cuentas));
    }

    @Test
    public void accountsRemovedInTheSettingsLeaveAnEmptyList() throws Exception {
        standIn.login("demo", "demo123");
        standIn.login("campo", "campo456");
        ActivityController<AccountSelectorActivity> selector = controladorSelector();
        ListView lista = selector.get().findViewById(R.id.listView1);
        assertEquals(List.of("demo", "campo"), nombres(lista));

        AccountManager am = AccountManager.get(app);
        for (Account cuenta : am.getAccountsByType("com.selnorio.android.puma.sync.account")) {
            // The accounts are removed straight through AccountManager, not through the screen.
            am.removeAccountExplicitly(cuenta);
        }
        // Pausing and resuming makes the selector read the accounts again. Idling runs what was
        // posted, and a click on row 0 of the now empty list neither logs in nor finishes the
        // selector.
        selector.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(lista).performItemClick(0);

        assertEquals(0, lista.getChildCount());
        assertFalse(selector.get().isFinishing());
    }

    @Test
    public void anAccountLeftWithoutProductoresShowsTheErrorAndStaysOpen() throws Exception {
        standIn.login("demo", "demo123");
        standIn.login("campo", "campo456");
        AccountSelectorActivity selector = abrirSelector();
        // the backend now answers demo with no productores
        Path datos = Files.createTempDirectory("datos");
        for (File f : new File("stubs/data").listFiles()) {
            Files.copy(f.toPath(), datos.resolve(f.getName()));
        }
        Files.writeString(datos.resolve("users.json"), Files.readString(datos.resolve("users.json"))
                .replace("\"Productores\": [239, 312]", "\"Productores\": []"));
        int puerto = standIn.backend.getHttpPort();
        standIn.backend.stop();
        // The backend is restarted on the same HTTP port over the edited data, keeping
        // standIn.ftpRoot.
        standIn.backend = BackendStandIn.start(puerto, 0, datos.toFile(), standIn.ftpRoot);

        shadowOf((ListView) selector.findViewById(R.id.listView1)).performItemClick(0);
        esperarTareas();

        // A login whose productor list is empty shows this message, keeps the selector open and
        // leaves the session on "campo".
        assertEquals("LISTA DE PRODUCTORES VACIA", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(selector.isFinishing());
        assertEquals("campo", PumaPreferences.getInstance().getLastLoginId(app));
    }

    private AccountSelectorActivity abrirSelector() throws Exception {
        return controladorSelector().get();
    }

    private ActivityController<AccountSelectorActivity> controladorSelector() throws Exception {
        MainApi15 home = Robolectric.buildActivity(MainApi15.class).setup().get();
        esperarTareas();
        shadowOf(home).clickMenuItem(R.id.action_cuentas);
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(AccountSelectorActivity.class, intent).setup();
    }

    private static List<String> nombres(ListView lista) {
        List<String> nombres = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Each row view is built straight from the adapter, so no layout pass is needed to
            // read its label.
            TextView fila = lista.getAdapter().getView(i, null, lista).findViewById(R.id.txtlistatop);
            nombres.add(fila.getText().toString());
        }
        return nombres;
    }
}
