/*
 * Checks the settings screen reached from the home menu. After standIn.login, setUp stores the
 * user's productores, campos and campaigns in the database the way a sync does, then the test
 * opens home and SettingsActivity. It changes each preference through its list row and dialog, and
 * reads every value back through PumaPreferences. The helpers find rows by key, type into the
 * latest edit dialog and load the database. contarTareas must come first in setUp so that home's
 * tasks can be awaited.
 */
package com.selnorio.android.activity;

import static com.selnorio.android.activity.HomeJobTest.esperarTareas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.selnorio.android.R;
import com.selnorio.android.StandIn;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.Campania;
import com.selnorio.android.puma.model.Campo;
import com.selnorio.android.puma.model.Productor;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The settings screen from the home menu, read back by PumaPreferences. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        HomeJobTest.contarTareas();
        standIn.login("demo", "demo123");
        // The data goes in before home starts, so home sees both productores and their campaigns.
        guardarProductoresYCampanias();
    }

    @Test
    public void settingsAreSavedAndReadBack() throws Exception {
        ActivityController<MainApi15> home = Robolectric.buildActivity(MainApi15.class).setup();
        esperarTareas();
        // The home screen sets the latest campaign of each productor as its default.
        assertEquals("ca000032-0000-4000-8000-000000005003|239|32", PumaPreferences.getInstance().getCampaniaDefaultPorProductor(app, 239));

        shadowOf(home.get()).clickMenuItem(R.id.action_preferencias);
        Intent aAjustes = shadowOf(home.get()).getNextStartedActivity();
        SettingsActivity ajustes = Robolectric.buildActivity(SettingsActivity.class, aAjustes).setup().get();
        // The preference fragment sits in android.R.id.content, and its rows are read from its
        // android.R.id.list.
        PreferenceFragment fragment = (PreferenceFragment) ajustes.getFragmentManager().findFragmentById(android.R.id.content);
        ListView lista = fragment.getView().findViewById(android.R.id.list);
        // There is one campaign list per stored productor, 239 and 312.
        assertEquals(Arrays.asList("checkboxSSL", "checkboxFastSync", "editTextPoiSizeFont", "editTextPoiSizeFontSubtitle",
                "listCampaniaDefaultProductor_239", "listCampaniaDefaultProductor_312"), claves(lista));

        tocar(lista, "checkboxSSL");
        tocar(lista, "checkboxFastSync");
        tocar(lista, "editTextPoiSizeFont");
        escribir("40");
        tocar(lista, "editTextPoiSizeFontSubtitle");
        escribir("25.5");
        tocar(lista, "listCampaniaDefaultProductor_239");
        // The items are listed in the order asserted, so clicking item 1 picks "Soja 2023/24"; the
        // final assertion checks that this changed the default for productor 239.
        AlertDialog campanias = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Maiz 2024/25", "Soja 2023/24"), Arrays.asList(shadowOf(campanias).getItems()));
        shadowOf(campanias).clickOnItem(1);
        // ListPreference dismisses through its dialog's decor view, which never runs its posts here.
        campanias.dismiss();
        // Idling runs the work posted by the dismiss.
        shadowOf(Looper.getMainLooper()).idle();

        ajustes.finish();
        // Home receives the result that the finished settings screen would send, and then its
        // tasks are awaited before the preferences are read.
        shadowOf(home.get()).receiveResult(aAjustes, Activity.RESULT_CANCELED, null);
        esperarTareas();
        PumaPreferences pp = PumaPreferences.getInstance();
        assertTrue(pp.UseSsl());
        assertTrue(pp.getServerHostServices().startsWith("https://localhost:443/"));
        assertTrue(pp.getUseFastSyncMethod());
        assertEquals(40f, pp.getFontPoi(), 0);
        assertEquals(25.5f, pp.getFontPoiSubtitle(), 0);
        assertEquals("ca000031-0000-4000-8000-000000005001|239|31", pp.getCampaniaDefaultPorProductor(app, 239));
    }

    private static List<String> claves(ListView lista) {
        List<String> claves = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            Object item = lista.getAdapter().getItem(i);
            // Group rows are skipped, so only the keys of the individual preferences are listed.
            if (!(item instanceof PreferenceGroup)) {
                claves.add(((Preference) item).getKey());
            }
        }
        return claves;
    }

    private static void tocar(ListView lista, String clave) {
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (clave.equals(((Preference) lista.getAdapter().getItem(i)).getKey())) {
                // The row is clicked with its own index as both position and id; a key not found
                // fails with an AssertionError naming it.
                lista.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(clave);
    }

    private static void escribir(String texto) {
        // The latest dialog must be an edit-text preference dialog that has an android.R.id.edit
        // field.
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialogo.findViewById(android.R.id.edit)).setText(texto);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK stores the text; idling runs what the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The productores, campos and campaigns of the logged-in user stored as a sync stores them. */
    private void guardarProductoresYCampanias() throws Exception {
        // Index 0 is the account that standIn.login made; its userdata JSON holds the "Usuario"
        // object.
        Account cuenta = AccountManager.get(app).getAccountsByType("com.selnorio.android.puma.sync.account")[0];
        JSONObject usuario = new JSONObject(AccountManager.get(app).getUserData(cuenta, "userdata")).getJSONObject("Usuario");
        List<Productor> productores = Productor.createListFromJson(usuario.getJSONArray("Productores"));
        PumaTransactionHelper db = new PumaTransactionHelper(app);
        // User 7's productor associations are saved first, then each productor with its campos,
        // then every campaign.
        db.actualizarProductoresAsociadosUsuario(7, productores);
        for (Productor productor : productores) {
            db.actualizarProductor(productor);
            for (Campo campo : productor.getCampos()) {
                db.actualizarCampo(campo);
            }
        }
        for (Campania campania : Campania.createListFromJson(usuario.getJSONArray("Campanias"))) {
            db.actualizarCampania(campania);
        }
    }
}
