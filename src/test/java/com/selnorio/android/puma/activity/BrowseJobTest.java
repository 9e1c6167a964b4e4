/*
 * Walks the home grid's layer viewer under Robolectric after a StandIn login and sync: the
 * productores list expands into campos, a campo opens its lots, a lot lists its layers and a layer
 * opens the layer map. Lists are read through filas and fila, which join every TextView of a row
 * with no separator, so "San Jose / Lote NorteAgropecuaria Las Lomas SA" is two labels run
 * together. After each expand the main looper is idled so the new rows exist before they are read.
 * esperar waits for AsyncTask work, such as the layer thumbnail. Users with a single productor or
 * a single campo are taken past the earlier lists.
 */
package com.selnorio.android.puma.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnorio.android.R;
import com.selnorio.android.StandIn;
import com.selnorio.android.activity.MainApi15;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** The home grid's layer viewer, productores, their campos, the lots of a campo and a layer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AttributeSheetsJobTest.SinBotonesDeZoom.class)
public class BrowseJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void layerViewerLeadsFromTheProductoresToALayerOfALot() throws Exception {
        standIn.login("demo", "demo123");
        standIn.sync();
        // two productores: their list, each productor opening into its campos
        ViewProductoresExpandableList productores = Robolectric.buildActivity(ViewProductoresExpandableList.class,
                visorDeCapas()).setup().get();
        ExpandableListView lista = productores.findViewById(R.id.expListView);
        // The demo user has two productores, one header row each.
        assertEquals(List.of("Agropecuaria Las Lomas SA", "Estancia El Ombu"), filas(lista));
        lista.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Expanding group 0 puts its campos between the two productor headers.
        assertEquals(List.of("Agropecuaria Las Lomas SA", "La Esperanza", "San Jose", "Estancia El Ombu"), filas(lista));
        fila(lista, "San Jose").performClick();

        // the lots of the campo with the layers of the productor's default campaign (Maiz 2024/25)
        ViewLotesExpandableList lotes = Robolectric.buildActivity(ViewLotesExpandableList.class,
                shadowOf(productores).getNextStartedActivity()).setup().get();
        lista = lotes.findViewById(R.id.expListView);
        lista.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // One lot header and, below it, one layer of the default campaign.
        assertEquals(List.of("San Jose / Lote NorteAgropecuaria Las Lomas SA", "ndviNDVI 04/03/2024"), filas(lista));
        // This menu item starts an intent carrying the productor's name and the campo's
        // description.
        shadowOf(lotes).clickMenuItem(R.id.new_activity);
        Intent lluvia = shadowOf(lotes).getNextStartedActivity();
        assertEquals("Agropecuaria Las Lomas SA / San Jose", lluvia.getStringExtra("RAZON_SOCIAL") + " / " + lluvia.getStringExtra("DESCRIPCION"));
        View capa = fila(lista, "NDVI 04/03/2024");
        ImageView miniatura = capa.findViewById(R.id.imageLayer1);
        // The thumbnail is set in the background, so the test waits until the ImageView has a
        // drawable.
        esperar(() -> miniatura.getDrawable() != null);
        Bitmap imagen = ((BitmapDrawable) miniatura.getDrawable()).getBitmap();
        BitmapFactory.Options raster = new BitmapFactory.Options();
        raster.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the size of the PNG the sync stored; the thumbnail must
        // have that same size.
        BitmapFactory.decodeFile(lotes.getExternalFilesDir(null) + "/.syncZip/7_images/1a000000-0000-4000-8000-00000000a005.png", raster);
        assertEquals(raster.outWidth + "x" + raster.outHeight, imagen.getWidth() + "x" + imagen.getHeight());

        capa.performClick();
        Intent perfil = shadowOf(lotes).getNextStartedActivity();
        assertEquals(LayerProfileActivity.class.getName(), perfil.getComponent().getClassName());
        // Only create() runs; the title is already set by then.
        LayerProfileActivity mapa = Robolectric.buildActivity(LayerProfileActivity.class, perfil).create().get();
        assertEquals("Agropecuaria Las Lomas SA / San Jose / Lote Norte (Maiz 2024/25) - NDVI 04/03/2024", mapa.getTitle().toString());
    }

    @Test
    public void homeOpensTheCamposOfASingleProductorAndTheLotesOfASingleCampo() throws Exception {
        // This user's grid intent is used to build the campos list directly, with no productor
        // step.
        standIn.login("lomas", "lomas789");
        standIn.sync();
        ListCamposActivity campos = Robolectric.buildActivity(ListCamposActivity.class, visorDeCapas()).setup().get();
        ListView lista = campos.findViewById(R.id.listView);
        assertEquals(List.of("La Esperanza", "San Jose"), filas(lista));
        // The click goes to the row's text1 view.
        fila(lista, "San Jose").findViewById(R.id.text1).performClick();
        Intent lotes = shadowOf(campos).getNextStartedActivity();
        assertEquals(ViewLotesExpandableList.class.getName(), lotes.getComponent().getClassName());
        // The intent carries productor 239, campo 1202 and the campo's name.
        assertEquals("239 1202 San Jose", lotes.getIntExtra("LAYER_PRODUCTOR_ID", 0) + " " + lotes.getIntExtra("LAYER_CAMPO_ID", 0)
                + " " + lotes.getStringExtra("DESCRIPCION"));

        // This user has one campo, so the grid itself starts the lots list, for campo 1301.
        standIn.login("campo", "campo456");
        standIn.sync();
        lotes = visorDeCapas();
        assertEquals(ViewLotesExpandableList.class.getName(), lotes.getComponent().getClassName());
        assertEquals("Estancia El Ombu / El Ombu / 1301", lotes.getStringExtra("RAZON_SOCIAL") + " / "
                + lotes.getStringExtra("DESCRIPCION") + " / " + lotes.getIntExtra("LAYER_CAMPO_ID", 0));
    }

    @Test
    public void aLayerOfTheNoonHourComesBeforeAMorningLayerOfTheSameDay() throws Exception {
        standIn.login("demo", "demo123");
        standIn.sync();
        // Sets productor 239's default campaign to 31 before the lists are opened.
        AttributeSheetsJobTest.campaniaSoja();
        // Flags 0 opens the database read-write; try-with-resources closes it before any activity
        // reads the layers.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("puma_viewer_v1").getPath(), null, 0)) {
            // Both times fall on the same day, 09:00 and 12:30, so only the time of day can order
            // these two layers.
            db.execSQL("UPDATE layers SET fecha_estimacion_elaboracion = '2024-03-04 09:00:00' WHERE uuid = '1a000000-0000-4000-8000-00000000a001'");
            db.execSQL("UPDATE layers SET fecha_estimacion_elaboracion = '2024-03-04 12:30:00' WHERE uuid = '1a000000-0000-4000-8000-00000000a002'");
        }
        ViewProductoresExpandableList productores = Robolectric.buildActivity(ViewProductoresExpandableList.class,
                visorDeCapas()).setup().get();
        ExpandableListView lista = productores.findViewById(R.id.expListView);
        lista.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        fila(lista, "La Esperanza").performClick();
        ViewLotesExpandableList lotes = Robolectric.buildActivity(ViewLotesExpandableList.class,
                shadowOf(productores).getNextStartedActivity()).setup().get();
        lista = lotes.findViewById(R.id.expListView);
        lista.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first four rows are compared: lot header, the Ambientes row and the first two
        // layers.
        assertEquals(List.of("La Esperanza / Lote 1Agropecuaria Las Lomas SA", "AmbientesAmbientes",
                "clorofilaClorofila 28/02/2024", "ndviNDVI 28/02/2024"), filas(lista).subList(0, 4));
    }

    /** The home screen's "Visor de capas" option, the first of its grid. */
    private static Intent visorDeCapas() {
        MainApi15 home = Robolectric.buildActivity(MainApi15.class).setup().get();
        // Position 0 is the "Visor de capas" item; the started intent is returned rather than
        // opened.
        shadowOf((GridView) home.findViewById(R.id.grid)).performItemClick(0);
        return shadowOf(home).getNextStartedActivity();
    }

    /** The texts of each visible row of a list, joined. */
    static List<String> filas(ViewGroup lista) {
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            filas.add(textos(lista.getChildAt(i)));
        }
        return filas;
    }

    static View fila(ViewGroup lista, String texto) {
        for (int i = 0; i < lista.getChildCount(); i++) {
            // A partial match: the first row whose joined text contains texto is returned, and the
            // failure message lists every row.
            if (textos(lista.getChildAt(i)).contains(texto)) {
                return lista.getChildAt(i);
            }
        }
        throw new AssertionError(texto + " not in " + filas(lista));
    }

    /**
     * Depth-first: a TextView gives its text, a ViewGroup joins its children's texts, and any
     * other view gives an empty string.
     */
    private static String textos(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder texto = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texto.append(textos(((ViewGroup) v).getChildAt(i)));
        }
        return texto.toString();
    }

    /** Idles the main looper until the condition holds and no AsyncTask is running. */
    static void esperar(BooleanSupplier listo) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // A 30-second limit, after which the wait fails with "timeout".
        long fin = System.currentTimeMillis() + 30000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads time to run between idles.
            Thread.sleep(20);
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("timeout");
            }
        } while (!listo.getAsBoolean() || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
        // A last idle delivers anything the finished tasks posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
