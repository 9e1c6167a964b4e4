/*
 * Drives the Precipitaciones screen under Robolectric the way a user would. abrirDesdeElCampo logs
 * in and syncs through the standIn rule, then finds campo 1201 in the productores list and starts
 * the screen from the intent its rain icon fires. tocar fires the calendar's day listener. cargar,
 * editar and eliminar work the dialogs that follow, and fila lays out the list so its rows can be
 * read. Each action idles the main looper before the next step runs. Assertions then read calendar
 * events, the local database through PumaTransactionHelper, and what standIn.backend received.
 */
package com.selnorio.android.puma.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.selnorio.android.R;
import com.selnorio.android.StandIn;
import com.selnorio.android.puma.activity.adapters.ProductorCampoRow;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.Precipitacion;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Rain records of a campo, from its row's rain icon, pushed by the next sync. */
@RunWith(RobolectricTestRunner.class)
public class RainRecordsJobTest {

    /**
     * The rule must be public for JUnit to apply it; every test depends on its login, sync and
     * backend.
     */
    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same pattern parses the fixed server days and formats the date part of stored values,
     * which are expected as that text plus " 00:00:00".
     */
    private final SimpleDateFormat dia = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());

    @Test
    public void rainOfADayIsAddedEditedDeletedAndPushed() throws Exception {
        // setup() has already run the activity through create, start and resume, so its views and
        // calendar events are in place.
        Precipitaciones lluvias = abrirDesdeElCampo().get();
        CompactCalendarView calendario = lluvias.findViewById(R.id.compactcalendar_view);
        // the stand-in's records of La Esperanza are marked
        assertEquals(1, calendario.getEvents(dia.parse("02/20/2024")).size());
        assertEquals(1, calendario.getEvents(dia.parse("02/27/2024")).size());

        // Days counted back from today keep the test valid on any run date and never fall in the
        // future, which the screen refuses.
        Date hace3 = diasDesdeHoy(-3);
        Date hace5 = diasDesdeHoy(-5);
        cargar(calendario, hace3, "15");
        // After tapping hace3 the list shows that day, so row 0 is the 15 mm record just added,
        // and its value becomes 18.
        editar(lluvias, 0, "18");
        cargar(calendario, hace5, "7");
        // The list now shows hace5, so row 0 is the 7 mm record and it is the one deleted, leaving
        // that day with no event.
        eliminar(lluvias, 0);

        assertEquals(1, calendario.getEvents(hace3).size());
        assertEquals(0, calendario.getEvents(hace5).size());
        // One pending record means the edit replaced the 15 mm value instead of adding a row, and
        // the deleted record left nothing to push.
        ArrayList<Precipitacion> locales = new PumaTransactionHelper(app).buscarPrecipitacionesSinSincronizar();
        assertEquals(1, locales.size());
        assertEquals(dia.format(hace3) + " 00:00:00", locales.get(0).getFecha());
        assertEquals("18", locales.get(0).getPrecipitacionValor());

        standIn.sync();
        // Entry 0 is the first pushprecipitacion call; its array_precipitacion parameter holds the
        // JSON array as text.
        JSONArray envio = new JSONArray(standIn.backend.getReceived("pushprecipitacion").get(0).get("array_precipitacion"));
        assertEquals(1, envio.length());
        assertEquals(dia.format(hace3) + " 00:00:00", envio.getJSONObject(0).getString("Fecha"));
        assertEquals("18", envio.getJSONObject(0).getString("PrecipitacionValor"));
        // 1201 is the campo opened from the productores list, so the record is tied to the row
        // whose icon was pressed.
        assertEquals(1201, envio.getJSONObject(0).getInt("IdCampo"));

        // the backend keeps it: after this sync's download and the next one's the day still has the user's 18 mm
        standIn.sync();
        List<String> guardadas = new ArrayList<>();
        for (Precipitacion p : new PumaTransactionHelper(app).buscarPrecipitaciones(239, 1201)) {
            guardadas.add(p.getFecha() + "=" + p.getPrecipitacionValor());
        }
        // Two server days (02/20 and 02/27) plus the user's day make 3, so the downloads did not
        // add a second copy of the pushed record.
        assertEquals(3, guardadas.size());
        // The list is passed as the message so a failure shows what was stored.
        assertTrue(guardadas.toString(), guardadas.contains(dia.format(hace3) + " 00:00:00=18"));
    }

    @Test
    public void onlyTodayOrEarlierTakesARecordAndSyncedRecordsStayReadOnly() throws Exception {
        // The controller is kept so recreate() can rebuild the activity as a configuration change
        // does; get() then returns the new instance.
        ActivityController<Precipitaciones> pantalla = abrirDesdeElCampo();
        // turned round, the screen keeps its campo
        pantalla.recreate();
        Precipitaciones lluvias = pantalla.get();
        CompactCalendarView calendario = lluvias.findViewById(R.id.compactcalendar_view);
        assertEquals("La Esperanza", ((TextView) lluvias.findViewById(R.id.txtDescripcion)).getText().toString());

        // Tomorrow is refused with an alert, and assertSame shows no entry dialog opened on top of
        // it.
        tocar(calendario, diasDesdeHoy(1));
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No puede cargar precipitaciones con fecha posterior al día de hoy", shadowOf(aviso).getMessage());
        assertSame(aviso, ShadowDialog.getLatestDialog());

        // today is allowed, stored at midnight on a 24-hour clock
        Date hoy = diasDesdeHoy(0);
        cargar(calendario, hoy, "3");
        assertEquals(dia.format(hoy) + " 00:00:00",
                new PumaTransactionHelper(app).buscarPrecipitacionesSinSincronizar().get(0).getFecha());

        // a record from the server: listed without edit or delete, a tap opens nothing
        tocar(calendario, dia.parse("02/20/2024"));
        // Tapping 02/20 puts that day's server record in row 0.
        RecyclerView.ViewHolder fila = fila(lluvias, 0);
        assertEquals(View.GONE, fila.itemView.findViewById(R.id.imgEdit).getVisibility());
        assertEquals(View.GONE, fila.itemView.findViewById(R.id.imgDelete).getVisibility());
        // The latest dialog is the same before and after the click, so the click opened nothing.
        Dialog antes = ShadowDialog.getLatestDialog();
        fila.itemView.performClick();
        assertEquals(antes, ShadowDialog.getLatestDialog());
    }

    /** After login and sync: productores list, La Esperanza's rain icon. */
    private ActivityController<Precipitaciones> abrirDesdeElCampo() throws Exception {
        standIn.login("demo", "demo123");
        standIn.sync();
        // setup() resumes the list activity so its adapter holds the synced productores and
        // campos.
        ViewProductoresExpandableList productores = Robolectric.buildActivity(ViewProductoresExpandableList.class).setup().get();
        ExpandableListView lista = productores.findViewById(R.id.expListView);
        ExpandableListAdapter adapter = lista.getExpandableListAdapter();
        // Every group and child is scanned because the campo's position is not fixed; the loop
        // does not stop at the match.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (((ProductorCampoRow) adapter.getChild(g, c)).getCampo().getId() == 1201) {
                    // getChildView with a null convertView inflates a fresh row, and clicking its
                    // rain icon runs the listener that starts the screen.
                    adapter.getChildView(g, c, false, null, lista).findViewById(R.id.imgPrecipitacion).performClick();
                }
            }
        }
        // Building the screen from this intent passes it the campo the same way the app's
        // navigation does.
        Intent intent = shadowOf(productores).getNextStartedActivity();
        return Robolectric.buildActivity(Precipitaciones.class, intent).setup();
    }

    /** A tap on a day of the calendar reaches the screen's listener with that day. */
    private static void tocar(CompactCalendarView calendario, Date fecha) throws Exception {
        // The private compactCalendarController field is read, then its listener field, which
        // holds the listener the screen registered; onDayClick is called on it directly, without
        // touch handling. If either field is renamed, getDeclaredField throws
        // NoSuchFieldException.
        Field f = CompactCalendarView.class.getDeclaredField("compactCalendarController");
        f.setAccessible(true);
        Object controlador = f.get(calendario);
        Field l = controlador.getClass().getDeclaredField("listener");
        l.setAccessible(true);
        ((CompactCalendarView.CompactCalendarViewListener) l.get(controlador)).onDayClick(fecha);
        // Idling runs the work the listener posted, so a dialog it opens is showing before the
        // caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void cargar(CompactCalendarView calendario, Date fecha, String mm) throws Exception {
        tocar(calendario, fecha);
        aceptar(mm);
    }

    private static void aceptar(String mm) {
        // The newest dialog is taken to be the entry dialog; assertNotNull fails at once if the
        // tap opened none.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertNotNull(dialogo);
        ((EditText) dialogo.findViewById(R.id.edPrecipitacion)).setText(mm);
        dialogo.findViewById(R.id.btAceptar).performClick();
        // Idling after accept lets the save and the list and calendar refresh run before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void editar(Precipitaciones lluvias, int posicion, String mm) {
        // Clicking an editable row opens the entry dialog for that record, so aceptar overwrites
        // its value.
        fila(lluvias, posicion).itemView.performClick();
        aceptar(mm);
    }

    private static void eliminar(Precipitaciones lluvias, int posicion) {
        fila(lluvias, posicion).itemView.findViewById(R.id.imgDelete).performClick();
        // Pressing the positive button of the confirmation alert performs the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView.ViewHolder fila(Precipitaciones lluvias, int posicion) {
        RecyclerView lista = lluvias.findViewById(R.id.listaTareas);
        // A fixed 480 by 800 px measure and layout pass makes the RecyclerView bind its visible
        // rows; without it findViewHolderForAdapterPosition returns null.
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 480, 800);
        return lista.findViewHolderForAdapterPosition(posicion);
    }

    private static Date diasDesdeHoy(int dias) {
        Calendar c = Calendar.getInstance();
        // The start is Precipitaciones.trim of now, so dates match what the screen compares.
        // Calendar.add rolls across month and year ends, so -3 on the 2nd gives a day in the
        // previous month.
        c.setTime(Precipitaciones.trim(new Date()));
        c.add(Calendar.DAY_OF_MONTH, dias);
        return c.getTime();
    }
}
