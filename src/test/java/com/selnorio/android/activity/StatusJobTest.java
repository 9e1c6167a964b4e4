/*
 * Tests StatusViewerActivity opened from the home grid. abrirEstado builds home, checks that grid
 * position 1 is option 4, clicks it and builds the status activity from the intent home started,
 * waiting for tasks after each step. One test checks the texts shown and that the refresh button
 * sends exactly one more service request; the other stops the backend and checks the offline
 * legend.
 */
package com.selnorio.android.activity;

import static com.selnorio.android.activity.HomeJobTest.esperarTareas;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.selnorio.android.R;
import com.selnorio.android.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The service status screen, from the home grid's "Estado del servicio". */
@RunWith(RobolectricTestRunner.class)
public class StatusJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void setUp() throws Exception {
        HomeJobTest.contarTareas();
        standIn.login("demo", "demo123");
    }

    @Test
    public void statusShowsContextVersionAndOnlineAndUpdatesOnDemand() throws Exception {
        StatusViewerActivity estado = abrirEstado();
        TextView txtStatus = estado.findViewById(R.id.txtStatus);
        TextView txtLeyenda = estado.findViewById(R.id.txtValorServicio);
        assertEquals("mservicesqa / version: 2.0.0", txtStatus.getText().toString());
        assertEquals("La plataforma est\u00e1 en l\u00ednea\nVersion: 1.0\n", txtLeyenda.getText().toString());

        // Requests are counted just before the click, so the test needs exactly one new request,
        // however many home and the status screen sent while starting.
        int consultas = standIn.backend.getReceived("service").size();
        estado.findViewById(R.id.btnActualizar).performClick();
        esperarTareas();
        assertEquals(consultas + 1, standIn.backend.getReceived("service").size());
        assertEquals("mservicesqa / version: 2.0.0", txtStatus.getText().toString());
    }

    @Test
    public void serverDownShowsOffline() throws Exception {
        StatusViewerActivity estado = abrirEstado();
        // The backend is stopped only after the screen has loaded, so only the refresh meets it
        // down.
        standIn.backend.stop();
        estado.findViewById(R.id.btnActualizar).performClick();
        esperarTareas();

        assertEquals("La plataforma est\u00e1 fuera de l\u00ednea\nVersion: 1.0\n",
                ((TextView) estado.findViewById(R.id.txtValorServicio)).getText().toString());
    }

    private StatusViewerActivity abrirEstado() throws Exception {
        MainApi15 home = Robolectric.buildActivity(MainApi15.class).setup().get();
        esperarTareas();
        GridView grid = home.findViewById(R.id.grid);
        // Guards the click below: it fails clearly if the grid order changes and position 1 is no
        // longer option 4.
        assertEquals(4, HomeJobTest.opciones(home).get(1).intValue());
        grid.performItemClick(null, 1, 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        StatusViewerActivity estado = Robolectric.buildActivity(StatusViewerActivity.class, intent).setup().get();
        // The status screen loads through tasks, so they are awaited before it is returned.
        esperarTareas();
        return estado;
    }
}
