/*
 * Robolectric tests of the layer map, drawn with native graphics. The main test opens the NDVI
 * layer through the lot list (abrirCapa) and renders only the BitmapPolygon overlays into an
 * off-screen bitmap (dibujarCapa). It then compares pixels at map-projected coordinates with the
 * synced raster and the point-of-interest colour. Next it runs every menu item through abre,
 * checking the started screen and its extras, and feeds results back from the new-POI and POI-list
 * screens to check the redrawn points. The second test calls ImageUtilities.addPointsToImageXY on
 * a white bitmap to check points inside and outside the extent. The static helpers are reused by
 * other tests.
 */
package com.selnorio.android.puma.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.selnorio.android.R;
import com.selnorio.android.StandIn;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.Coordenada;
import com.selnorio.android.puma.model.LayerExtent;
import com.selnorio.android.puma.model.PuntoInteres;
import com.selnorio.android.puma.model.PuntoInteresExtended;
import com.selnorio.android.utils.ImageUtilities;
import com.selnorio.android.utils.maps.BitmapPolygon;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** The layer map opened from a lot's layer, its menu and the results it takes back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AttributeSheetsJobTest.SinBotonesDeZoom.class)
public class LayerMapJobTest {

    /** ImageUtilities' colour of a point of interest. */
    static final int PUNTO_INTERES = 0xFF0000FF;

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void layerMapDrawsTheRasterWithThePointsAndItsMenuOpensTheLotScreens() throws Exception {
        standIn.login("demo", "demo123");
        standIn.sync();
        LayerProfileActivity mapa = abrirCapa("NDVI 28/02/2024");
        MapView map = mapa.findViewById(R.id.mapLayerProfile);
        map.setUseDataConnection(false);
        BrowseJobTest.esperar(() -> true);

        // the layer's raster over its extent, with the lot's point of interest "Bebedero" on it
        Bitmap raster = BitmapFactory.decodeFile(mapa.getExternalFilesDir(null) + "/.syncZip/7_images/1a000000-0000-4000-8000-00000000a001.png");
        Bitmap pantalla = dibujarCapa(map);
        // A coordinate inside the layer's extent must carry the raster's colour as read at its
        // pixel (0,0).
        assertEquals(raster.getPixel(0, 0), pixel(pantalla, map, -33.057, -60.543));
        // 0 is fully transparent: the drawing bitmap starts transparent and the overlay leaves
        // this coordinate untouched.
        assertEquals(0, pixel(pantalla, map, -33.052, -60.562));
        assertTrue(hayPunto(pantalla, map, -33.0480, -60.5520));

        // The nine extras every layer screen started from the map must carry; abre also checks the
        // values of three of them when this array is not empty.
        String[] capa = {"LAYER_PRODUCTOR_ID", "LAYER_CAMPO_ID", "LAYER_LOTE_ID", "LAYER_TIPO", "LAYER_TIPO_ID",
                "LAYER_CAMPANIA_ID", "LAYER_IMAGE_CAMPANIA_ID", "LAYER_UUID", "CURRENT_USER_ID"};
        Intent nuevoPoi = abre(mapa, R.id.action_nuevo_poi, POIActivity.class, capa, "LAYER_TIPO_ID_DESDE_SLIDE_WINDOWS", "FROM_LAYER_MAP");
        Intent listaPois = abre(mapa, R.id.action_lista_pois, ListPOIsGroupedMainActivity.class, capa, "LAYER_ID", "FILTRO_FECHAS_AGRUPACION_POIS");
        abre(mapa, R.id.action_filtro_monitoreos, POMListSelectionActivity.class, capa, "PUNTOS_MONITOREO_EXTENDED",
                "FILTROS_MONITOREOS", "INDICE_VERDE_COUNT", "CLIENT_WIDTH", "CLIENT_HEIGHT");
        abre(mapa, R.id.action_lista_poms, ListPOMsGroupedMainActivity.class, capa, "LAYER_ID", "INDICE_VERDE_COUNT");
        abre(mapa, R.id.action_categorias_monitoreos, CategoriasMonitoreos.class, capa, "INDICE_VERDE_COUNT");
        abre(mapa, R.id.action_categorias_datos, CategoriasDatos.class, capa);
        abre(mapa, R.id.action_nuevo_tracking, TrackingActivity.class, capa, "LAYER_TIPO_ID_DESDE_SLIDE_WINDOWS");
        abre(mapa, R.id.action_lista_tracking, TrackingListViewActivity.class, capa, "LAYER_TIPO_ID_DESDE_SLIDE_WINDOWS");
        // Precipitaciones takes plain lot extras instead of the LAYER_ ones. The empty array skips
        // the layer value checks, and its own values are checked below.
        Intent lluvia = abre(mapa, R.id.action_precipitaciones, Precipitaciones.class, new String[0],
                "PRODUCTOR_ID", "CAMPO_ID", "LOTE_ID", "RAZON_SOCIAL", "DESCRIPCION");
        assertEquals(5001, lluvia.getIntExtra("LOTE_ID", 0));
        assertEquals("La Esperanza", lluvia.getStringExtra("DESCRIPCION"));

        // a POI saved on the new-POI screen is drawn when that screen answers
        PuntoInteres poi = new PuntoInteres();
        poi.setTitulo("Tranquera");
        poi.setDescripcion("Abierta");
        poi.setLatitud("-33.050");
        poi.setLongitud("-60.545");
        poi.setProductorId(239);
        poi.setCampoId(1201);
        poi.setLoteId(5001);
        poi.setCampaniaId(31);
        poi.setFecAlta(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        poi.setUserId(7);
        poi.setUserIdModif(7);
        new PumaTransactionHelper(mapa).actualizarPoi(poi);
        shadowOf(mapa).receiveResult(nuevoPoi, Activity.RESULT_OK, null);
        BrowseJobTest.esperar(() -> true);
        assertTrue(hayPunto(dibujarCapa(map), map, -33.050, -60.545));

        // "Ver" on a day of the POI list: only that day's points are drawn
        ListPOIsGroupedMainActivity lista = Robolectric.buildActivity(ListPOIsGroupedMainActivity.class, listaPois).setup().get();
        ExpandableListView dias = lista.findViewById(R.id.poi_lista_agrupada_expandable_list);
        BrowseJobTest.fila(dias, "2024-02-29").findViewById(R.id.btnVerPois).performClick();
        // The list's own result code and intent go back to the map as the answer to the intent
        // that opened the list.
        shadowOf(mapa).receiveResult(listaPois, shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());
        BrowseJobTest.esperar(() -> true);
        pantalla = dibujarCapa(map);
        // Bebedero is still drawn and the new POI is not, since it was dated today and not on
        // 2024-02-29.
        assertTrue(hayPunto(pantalla, map, -33.0480, -60.5520));
        assertFalse(hayPunto(pantalla, map, -33.050, -60.545));
    }

    @Test
    public void pointsMapInsideTheExtentAndPointsOutsidePinToTheNearestEdge() {
        // mapext lists min lon, min lat, max lon, max lat: longitudes -60.560 to -60.540 and
        // latitudes -33.060 to -33.045, on a 1000 × 750 image.
        LayerExtent extent = LayerExtent.parseFromUrl(true, 1,
                "http://imagenes/mapserv?map=l.map&mapext=-60.560+-33.060+-60.540+-33.045&WIDTH=1000&HEIGHT=750");
        Bitmap blanco = Bitmap.createBitmap(1000, 750, Bitmap.Config.ARGB_8888);
        blanco.eraseColor(Color.WHITE);
        ArrayList<PuntoInteresExtended> puntos = new ArrayList<>();
        // The first point is the centre of that extent, (-33.060 + -33.045) / 2 = -33.0525 and
        // -60.550, hence pixel (500, 375). The second lies south of the extent and the third north
        // of it.
        for (Coordenada c : new Coordenada[]{new Coordenada(-33.0525, -60.550), new Coordenada(-33.070, -60.555), new Coordenada(-33.040, -60.545)}) {
            PuntoInteresExtended p = new PuntoInteresExtended(new PuntoInteres());
            p.setCoordenada(c);
            puntos.add(p);
        }
        Bitmap imagen = ImageUtilities.addPointsToImageXY(blanco, extent, puntos, null, null, true);
        assertEquals(PUNTO_INTERES, imagen.getPixel(500, 375));
        // south of the lot on the bottom edge, north of it on the top edge (UTM grid: x ~230, ~760)
        assertEquals(PUNTO_INTERES, imagen.getPixel(230, 748));
        // The opposite edge stays white, so each outside point is drawn only on its nearest edge.
        assertEquals(Color.WHITE, imagen.getPixel(230, 1));
        assertEquals(PUNTO_INTERES, imagen.getPixel(760, 1));
        assertEquals(Color.WHITE, imagen.getPixel(760, 748));
    }

    /**
     * With productor 239's default campaign set to 31 (Soja 2023/24, as in the settings), taps the
     * layer in the lot list of campo La Esperanza and opens the layer map it starts.
     */
    static LayerProfileActivity abrirCapa(String nombre) throws Exception {
        // The default campaign of productor 239 is set to 31 before the lot list opens, so the
        // list shows that campaign's layers.
        PumaPreferences.setCampaniaDefaultPorProductor(RuntimeEnvironment.getApplication(), 239, 31, "ca000031-0000-4000-8000-000000005001");
        Intent campo = new Intent(RuntimeEnvironment.getApplication(), ViewLotesExpandableList.class)
                .putExtra("LAYER_PRODUCTOR_ID", 239).putExtra("LAYER_CAMPO_ID", 1201).putExtra("CURRENT_USER_ID", 7);
        ViewLotesExpandableList lotes = Robolectric.buildActivity(ViewLotesExpandableList.class, campo).setup().get();
        ExpandableListView lista = lotes.findViewById(R.id.expListView);
        // Group 0 is expanded and the looper idled so the layer rows exist before one is looked up
        // by name.
        lista.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        BrowseJobTest.fila(lista, nombre).performClick();
        // The layer map is built from the intent the lot list started when its row was clicked.
        return Robolectric.buildActivity(LayerProfileActivity.class, shadowOf(lotes).getNextStartedActivity()).setup().get();
    }

    /** Picks the menu item and checks the screen it starts and the extras that screen reads. */
    private static Intent abre(Activity mapa, int item, Class<?> pantalla, String[] claves, String... otras) {
        shadowOf(mapa).clickMenuItem(item);
        Intent intent = shadowOf(mapa).getNextStartedActivity();
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        for (String clave : claves) {
            // The failure message names the screen and the missing key.
            assertTrue(pantalla.getSimpleName() + " " + clave, intent.hasExtra(clave));
        }
        for (String clave : otras) {
            assertTrue(pantalla.getSimpleName() + " " + clave, intent.hasExtra(clave));
        }
        // Only intents built with the layer keys are checked for the layer's uuid, lote 5001 and
        // campaign 31.
        if (claves.length > 0) {
            assertEquals("1a000000-0000-4000-8000-00000000a001", intent.getStringExtra("LAYER_UUID"));
            assertEquals(5001, intent.getIntExtra("LAYER_LOTE_ID", 0));
            assertEquals(31, intent.getIntExtra("LAYER_CAMPANIA_ID", 0));
        }
        return intent;
    }

    /** What the map draws of its layer overlay, at the map's size. */
    static Bitmap dibujarCapa(MapView map) {
        // The map must already be laid out: Bitmap.createBitmap rejects a width or height of 0.
        Bitmap pantalla = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        for (Overlay capa : map.getOverlays()) {
            if (capa instanceof BitmapPolygon) {
                // Only BitmapPolygon overlays are drawn, with shadow off, so tiles and other
                // overlays never reach the compared pixels.
                capa.draw(new Canvas(pantalla), map, false);
            }
        }
        return pantalla;
    }

    private static int pixel(Bitmap pantalla, MapView map, double lat, double lon) {
        // toPixels maps the coordinate to the view's pixel grid, the same grid as the bitmap from
        // dibujarCapa.
        Point p = map.getProjection().toPixels(new GeoPoint(lat, lon), null);
        return pantalla.getPixel(p.x, p.y);
    }

    /** A point of interest's dot within a few pixels of where the map puts the coordinate. */
    static boolean hayPunto(Bitmap pantalla, MapView map, double lat, double lon) {
        Point p = map.getProjection().toPixels(new GeoPoint(lat, lon), null);
        // Searches a 13 × 13 window, ±6 px around the point. Bitmap.getPixel throws if the window
        // crosses the bitmap's edge, so the coordinate must lie at least 6 px inside it.
        for (int y = p.y - 6; y <= p.y + 6; y++) {
            for (int x = p.x - 6; x <= p.x + 6; x++) {
                if (pantalla.getPixel(x, y) == PUNTO_INTERES) {
                    return true;
                }
            }
        }
        return false;
    }
}
