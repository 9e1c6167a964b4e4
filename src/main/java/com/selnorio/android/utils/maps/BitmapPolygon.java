/*
 * Fills an osmdroid polygon with a bitmap pattern that stays lined up with the polygon's four
 * corners as the map pans and zooms. setPatternBitmap stores the pattern and puts a repeating
 * shader on the inherited fill paint. Each non-shadow draw then runs recalculateMatrix, which
 * reads the corners of the Polygon overlay at a fixed index in the map's overlay list and measures
 * the polygon's on-screen size and offset in pixels. It works out which part of the pattern is
 * visible, then crops, scales and draws that part onto the map canvas and sets a clamped shader on
 * the fill paint. setPatternBitmap must run before the first draw, and the overlay at the stored
 * index must be a Polygon with at least four points.
 */
package com.selnorio.android.utils.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.util.Log;

import java.io.ByteArrayOutputStream;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Polygon;

/**
 * mFillPaint is the fill paint inherited from Polygon; both setPatternBitmap and recalculateMatrix
 * replace its shader, and the last shader set is the one the fill paint carries.
 */
public class BitmapPolygon extends Polygon {

    /**
     * Source pattern as given to setPatternBitmap; it is never resized in place, so every crop and
     * ratio below is taken against its own width and height.
     */
    private Bitmap mPatternBitmap;
    /**
     * Map center recorded by the last pass that reached the end of the try block; the first pass
     * seeds it with the current center.
     */
    private IGeoPoint lastCenterGeoPoint;
    /**
     * Index into map.getOverlays() of the Polygon whose points supply the four corners; the
     * corners come from that overlay, which is this instance only if this instance sits at that
     * index.
     */
    private int mbitmapOverlayPos;
    /**
     * Starts as the pattern's width, then every pass overwrites it with the polygon's on-screen
     * width in pixels, which is the divisor of the horizontal crop ratios.
     */
    private int polygonWidthPatternBitmap;
    /**
     * Starts as the pattern's height, then every pass overwrites it with the polygon's on-screen
     * height in pixels, the divisor of the vertical crop ratios.
     */
    private int polygonHeightPatternBitmap;
    /**
     * Last shader built; a pass that builds none sets this previous shader on the fill paint
     * again.
     */
    private BitmapShader bitmapShader;

    /**
     * The overlay index is stored as given and only used when draw runs, where an index outside
     * the overlay list throws and is caught inside recalculateMatrix.
     */
    public BitmapPolygon(Context context, int mbitmapOverlayPos) {
        super(context);
        this.mbitmapOverlayPos = mbitmapOverlayPos;
    }

    /**
     * Seta o pattern que será o preenchimento do poligono, deve ser do tamanho do poligono
     */
    public void setPatternBitmap(Bitmap mPatternBitmap) {

        // These fields hold the bitmap's size only until the first draw pass, which replaces them
        // with the polygon's size on screen before dividing by them.
        polygonHeightPatternBitmap = mPatternBitmap.getHeight();
        polygonWidthPatternBitmap = mPatternBitmap.getWidth();

        this.mPatternBitmap = mPatternBitmap;
        // REPEAT tiles the pattern in both directions, so until a draw pass replaces this shader
        // the fill shows the pattern at its own size, repeated.
        bitmapShader = new BitmapShader(mPatternBitmap, BitmapShader.TileMode.REPEAT, BitmapShader.TileMode.REPEAT);
        mFillPaint.setShader(bitmapShader);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        this.mPatternBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
    }

    /**
     * Se movimentar o mapa, deve ser recalculada a matriz
     */
    private void recalculateMatrix(final android.graphics.Canvas canvas, final MapView map, boolean shadow) {
        Log.d("RECALCULATE MATRIX", "");
        // Any exception in the pass, such as a null pattern, a bad overlay index, fewer than four
        // points, a non-Polygon overlay or an empty crop, ends in the catch block, so the shader
        // and lastCenterGeoPoint keep their previous values.
        try {

            // The projection reflects the current zoom and scroll, so every fromPixels and
            // metersToPixels result below holds only for this frame.
            final Projection pj = map.getProjection();
            IGeoPoint centerPoint = map.getMapCenter();

            // First pass only: seed the stored center so it is never null after a completed pass.
            if (lastCenterGeoPoint == null) {
                lastCenterGeoPoint = centerPoint;
            }

            // The cast throws ClassCastException if the overlay at the index is not a Polygon.
            final Polygon polygonobj = (Polygon) map.getOverlays().get(mbitmapOverlayPos);

			/* ------------- Size of Pattern Stroke --------------- */
            float distance[] = new float[1];
            // Points are read in reverse order: index 0 is taken as top right, 1 as bottom right,
            // 2 as bottom left and 3 as top left. A list with fewer than four points throws here.
            GeoPoint top_left = polygonobj.getPoints().get(3);
            GeoPoint down_left = polygonobj.getPoints().get(2);
            GeoPoint down_rigth = polygonobj.getPoints().get(1);
            GeoPoint top_rigth = polygonobj.getPoints().get(0);

            // Height is the geodesic distance in meters between the two left corners, which
            // metersToPixels turns into pixels at the current zoom; the one-element distance array
            // is the output slot reused by every measurement below.
            Location.distanceBetween(
                    top_left.getLatitude(), top_left.getLongitude(),
                    down_left.getLatitude(), down_left.getLongitude(),
                    distance);
            float hght = pj.metersToPixels(distance[0]);

            // Width is the distance along the bottom edge, from the bottom-left to the
            // bottom-right corner, converted the same way.
            Location.distanceBetween(
                    down_left.getLatitude(), down_left.getLongitude(),
                    down_rigth.getLatitude(), down_rigth.getLongitude(),
                    distance);
            float wdth = pj.metersToPixels(distance[0]);

            // The int cast drops the fraction; a polygon narrower or shorter than one pixel gets
            // 0, and the crop ratio division further down then throws ArithmeticException, caught
            // below.
            polygonWidthPatternBitmap = (int) wdth;
            polygonHeightPatternBitmap = (int) hght;


            // Each screen corner becomes a geographic point, so screen edges can be compared with
            // polygon corners by latitude and longitude.
            GeoPoint top_left_screen = (GeoPoint) pj.fromPixels(0, 0);
            GeoPoint top_rigth_screen = (GeoPoint) pj.fromPixels(map.getWidth(), 0);
            GeoPoint down_left_screen = (GeoPoint) pj.fromPixels(0, map.getHeight());
            GeoPoint down_rigth_screen = (GeoPoint) pj.fromPixels(map.getWidth(), map.getHeight());

	 		/* Pontos cardiais de controle para alinhar a matriz 

            fromPixels (int x, int y) : projection method to convert screen pixel to geo point
             cartesian system : x,y =0,0 top left screen
             x = 0 = longitude
             y = 0 = latitude
		*/

            Location.distanceBetween(
                    top_left_screen.getLatitude(), top_left_screen.getLongitude(),
                    top_left_screen.getLatitude(), top_left.getLongitude(),
                    distance);
            // x is the horizontal pixel gap between the screen's left edge and the polygon's left
            // longitude, measured along the screen's top latitude.
            float x = pj.metersToPixels(distance[0]);

            // The gap turns negative only when the screen's left longitude is greater than the
            // bottom-right corner's longitude. For example, a screen left edge at -46.70 with the
            // bottom-right corner at -46.65 fails the test, so moveToX stays +x.
            float moveToX = top_left_screen.getLongitude() > down_rigth.getLongitude() ? x * -1f : x;

            Location.distanceBetween(
                    top_rigth_screen.getLatitude(), top_rigth_screen.getLongitude(),
                    top_rigth_screen.getLatitude(), top_rigth.getLongitude(),
                    distance);
            float y = distance[0];
            top_rigth_screen.getLongitude();
            down_left.getLongitude();

            Location.distanceBetween(
                    top_left_screen.getLatitude(), top_left_screen.getLongitude(),
                    top_left.getLatitude(), top_left_screen.getLongitude(),
                    distance);
            // w is the vertical pixel gap between the screen's top edge and the polygon's top
            // latitude, measured along the screen's left longitude.
            float w = pj.metersToPixels(distance[0]);

            // Negative when the polygon's top lies north of the screen's top, so a top above the
            // view gets a negative draw offset: with the screen top at -23.50 and the polygon top
            // at -23.49, -23.50 < -23.49 holds and moveToY = -w.
            float moveToY = top_left_screen.getLatitude() < top_left.getLatitude() ? w * -1f : w;

            Location.distanceBetween(
                    down_left_screen.getLatitude(), top_left_screen.getLongitude(),
                    down_left.getLatitude(), top_left_screen.getLongitude(),
                    distance);
            float z = distance[0];
            down_left_screen.getLatitude();
            down_rigth.getLatitude();


			/* Calcula pixel X para montar a matriz, a origem é
			 * x = 0, y =0 (top, left)
			 */

            int src_width, src_height, dst_width, dst_heigth;
            // Fully visible polygon: no crop is needed. The whole pattern is scaled to the
            // polygon's pixel size with filtering off, and createScaledBitmap rejects a 0 width or
            // height, which ends the pass in the catch block.
            if (map.getBoundingBox().contains(top_left) && map.getBoundingBox().contains(down_left)
                    && map.getBoundingBox().contains(down_rigth) && map.getBoundingBox().contains(top_rigth)) {

                //Recebe a imagem basica, do tamanho do poligono desenhado e escalona
                Bitmap scaledPatternBitmap = Bitmap.createScaledBitmap(
                        this.mPatternBitmap, polygonWidthPatternBitmap, polygonHeightPatternBitmap, false);

                //Cria uma imagem em branco do tamanho do mapa mas com fundo transparente
                Bitmap unionBitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
                Paint paint = new Paint();
                unionBitmap.setHasAlpha(true);

		    	/* Desenha a imagem do poligono na posição dele na tela */
                canvas.drawBitmap(scaledPatternBitmap, (int) moveToX, (int) moveToY, paint);
                // The scaled pattern is drawn straight onto the map canvas at the offsets,
                // truncated to whole pixels; the new shader wraps the map-sized unionBitmap with
                // CLAMP, which stretches edge pixels instead of tiling.
                bitmapShader = new BitmapShader(unionBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);


            } else {

                // Defaults for the partly visible cases: crop the full polygon from its origin and
                // draw it at full size at the screen origin. Three-corners-visible and
                // diagonal-pair combinations match none of the blocks below and keep these values.
                src_width = polygonWidthPatternBitmap;
                src_height = polygonHeightPatternBitmap;
                dst_width = src_width;
                dst_heigth = src_height;
                // deslocamento do recorte na imagem original
                int move_to_x = 0;
                // move_to_x and move_to_y are the crop's left and top edges in the polygon's
                // on-screen pixel space; src_width and src_height act as its right and bottom
                // edges from the same origin, since cropBitmap subtracts left from right.
                int move_to_y = 0;
                // posição de desenho na tela
                int translate_x = 0;
                // translate_x and translate_y are where the cropped part lands on the screen
                // canvas, and dst_width and dst_heigth are its visible size there.
                int translate_y = 0;
                // tamanho final da imagem recortada
                int scaled_width;
                // scaled_width and scaled_height are the size the crop is resized to before
                // drawing; each path below gives them a value before use.
                int scaled_height;


                // somente DOWN_RIGTH dentro da tela
                if (!map.getBoundingBox().contains(top_left) && !map.getBoundingBox().contains(down_left)
                        && !map.getBoundingBox().contains(top_rigth) && map.getBoundingBox().contains(down_rigth)) {
                    // Each block below tests all four corners at once, so at most one runs per
                    // pass. Here only the bottom-right corner is visible, and this point, at the
                    // screen's top latitude on the polygon's right longitude, is the top-right of
                    // the visible part.
                    GeoPoint diagonal_top_left_corner = new GeoPoint(top_rigth_screen.getLatitude(), top_rigth.getLongitude());


                    Location.distanceBetween(
                            top_left.getLatitude(), top_left.getLongitude(),
                            top_left.getLatitude(), top_left_screen.getLongitude(),
                            distance);
                    // Polygon pixels lying west of the screen, measured along the polygon's top
                    // latitude; they become the crop's left edge.
                    move_to_x = (int) pj.metersToPixels(distance[0]);

                    Location.distanceBetween(
                            top_left.getLatitude(), top_left.getLongitude(),
                            top_left_screen.getLatitude(), top_left.getLongitude(),
                            distance);
                    // Polygon pixels lying above the screen, measured along the polygon's left
                    // longitude; they become the crop's top edge.
                    move_to_y = (int) pj.metersToPixels(distance[0]);

                    src_width = polygonWidthPatternBitmap;
                    src_height = polygonHeightPatternBitmap;

                    Location.distanceBetween(
                            top_left_screen.getLatitude(), top_left_screen.getLongitude(),
                            diagonal_top_left_corner.getLatitude(), diagonal_top_left_corner.getLongitude(),
                            distance);
                    // Visible width, from the screen's left edge to the polygon's right longitude
                    // along the top of the screen.
                    dst_width = (int) pj.metersToPixels(distance[0]);

                    Location.distanceBetween(
                            diagonal_top_left_corner.getLatitude(), diagonal_top_left_corner.getLongitude(),
                            down_rigth.getLatitude(), down_rigth.getLongitude(),
                            distance);
                    // Visible height, from the top of the screen down to the bottom-right corner.
                    // Translation stays 0, so the visible part is drawn from the screen's top-left
                    // corner.
                    dst_heigth = (int) pj.metersToPixels(distance[0]);

                }


                // TOP_LEFT e TOP_RIGTH fora, DOWN_LEFT e DOWN_RIGTH dentro
                if (!map.getBoundingBox().contains(top_left) && !map.getBoundingBox().contains(top_rigth)
                        && map.getBoundingBox().contains(down_left) && map.getBoundingBox().contains(down_rigth)) {
                    // Top edge above the screen and both bottom corners visible: this point is
                    // where the polygon's left edge meets the top of the screen.
                    GeoPoint screen_seq_down_left = new GeoPoint(top_left_screen.getLatitude(), top_left.getLongitude());

    		    	/*
    		    	 * ESTA FORA PELO LATITUDE, A DISTANCIA DA PARTE DE CIMA DA TELA ATE O 
    		    	 * PONTO NEGATIVO DO TOP_LEFT POLIGONO, É VERTICAL, Y.
    		    	 */
                    Location.distanceBetween(
                            top_left.getLatitude(), top_left.getLongitude(), top_left_screen.getLatitude(), top_left.getLongitude(),
                            distance);
                    // Rows cut off above the screen become the crop's top edge.
                    move_to_y = (int) pj.metersToPixels(distance[0]);

                    src_width = polygonWidthPatternBitmap;
                    src_height = polygonHeightPatternBitmap;

                    // Both bottom corners are visible, so the polygon keeps its horizontal offset
                    // and its full width as dst_width.
                    translate_x = (int) moveToX;

                    Location.distanceBetween(
                            screen_seq_down_left.getLatitude(), screen_seq_down_left.getLongitude(),
                            down_left.getLatitude(), down_left.getLongitude(),
                            distance);
                    // Visible height, from the top of the screen down to the bottom-left corner
                    // along the polygon's left longitude.
                    dst_heigth = (int) pj.metersToPixels(distance[0]);

                    // Nothing is cut on the left, since the bottom-left corner is on screen.
                    move_to_x = 0;

                }


                // somente DOWN_LEFT dentro da tela
                if (!map.getBoundingBox().contains(top_left) && !map.getBoundingBox().contains(top_rigth)
                        && !map.getBoundingBox().contains(down_rigth) && map.getBoundingBox().contains(down_left)) {

                    // Only the bottom-left corner is visible, so the top and right parts are cut.
                    // The second point pairs the bottom-left latitude with the screen's right
                    // longitude to measure along the screen's right edge.
                    GeoPoint screen_seq_down_left = new GeoPoint(top_left_screen.getLatitude(), top_left.getLongitude());
                    GeoPoint diagonal_down_rigth_corner = new GeoPoint(down_left.getLatitude(), down_rigth_screen.getLongitude());

                    Location.distanceBetween(
                            top_left.getLatitude(), top_left.getLongitude(), top_left_screen.getLatitude(), top_left.getLongitude(),
                            distance);
                    // Rows above the screen become the crop's top edge.
                    move_to_y = (int) pj.metersToPixels(distance[0]);

                    Location.distanceBetween(
                            down_left.getLatitude(), down_left.getLongitude(), down_left.getLatitude(), top_rigth_screen.getLongitude(),
                            distance);
                    // Crop right edge: from the bottom-left corner to the screen's right
                    // longitude, dropping everything east of the screen.
                    src_width = (int) pj.metersToPixels(distance[0]);

                    src_height = polygonHeightPatternBitmap;

                    translate_x = (int) moveToX;

                    Location.distanceBetween(
                            screen_seq_down_left.getLatitude(), screen_seq_down_left.getLongitude(),
                            top_rigth_screen.getLatitude(), top_rigth_screen.getLongitude(),
                            distance);
                    // Visible width, from the polygon's left longitude to the screen's top-right
                    // corner, along the top of the screen.
                    dst_width = (int) pj.metersToPixels(distance[0]);

                    Location.distanceBetween(
                            top_rigth_screen.getLatitude(), top_rigth_screen.getLongitude(),
                            diagonal_down_rigth_corner.getLatitude(), diagonal_down_rigth_corner.getLongitude(),
                            distance);
                    // Visible height along the screen's right edge, from the top of the screen
                    // down to the polygon's bottom latitude.
                    dst_heigth = (int) pj.metersToPixels(distance[0]);

                    move_to_x = 0;

                }


                // TOP_LEFT e DOWN_LEFT dentro, DOWN_RIGTH e TOP_RIGTH fora
                if (map.getBoundingBox().contains(top_left) && map.getBoundingBox().contains(down_left)
                        && !map.getBoundingBox().contains(down_rigth) && !map.getBoundingBox().contains(top_rigth)) {

    		    	/*
    		    	 * ESTA FORA PELO LONGITUDE, A DISTANCIA DA LADO DIREITO DA TELA ATE O 
    		    	 * PONTO DO POLIGONO, É HORIZONTAL, X.
    		    	 */

                    GeoPoint diagonal_top_rigth_corner = new GeoPoint(top_rigth.getLatitude(), top_rigth_screen.getLongitude());

                    // Right side off screen: the crop's right edge is the distance from the
                    // top-left corner to the screen's right longitude.
                    Location.distanceBetween(
                            top_left.getLatitude(), top_left.getLongitude(), top_left.getLatitude(), top_rigth_screen.getLongitude(),
                            distance);
                    src_width = (int) pj.metersToPixels(distance[0]);

                    src_height = polygonHeightPatternBitmap;

                    // Both left corners are visible, so the part is drawn at the polygon's own
                    // offsets and nothing is cut from its left or top.
                    translate_y = (int) moveToY;
                    translate_x = (int) moveToX;

                    Location.distanceBetween(
                            top_left.getLatitude(), top_left.getLongitude(),
                            diagonal_top_rigth_corner.getLatitude(), diagonal_top_rigth_corner.getLongitude(),
                            distance);
                    // Visible width, from the top-left corner to the screen's right longitude at
                    // the top-right latitude; dst_heigth keeps the full height.
                    dst_width = (int) pj.metersToPixels(distance[0]);

                    move_to_x = 0;
                    move_to_y = 0;

                }


                // somente TOP_LEFT dentro da tela
                if (map.getBoundingBox().contains(top_left) && !map.getBoundingBox().contains(down_left)
                        && !map.getBoundingBox().contains(down_rigth) && !map.getBoundingBox().contains(top_rigth)) {

                    // Only the top-left corner is visible: the crop runs from the polygon's origin
                    // to the screen's right and bottom edges.
                    Location.distanceBetween(
                            top_left.getLatitude(), top_left.getLongitude(), top_left.getLatitude(), down_rigth_screen.getLongitude(),
                            distance);
                    src_width = (int) pj.metersToPixels(distance[0]);

                    Location.distanceBetween(
                            top_left.getLatitude(), down_rigth_screen.getLongitude(), down_rigth_screen.getLatitude(), down_rigth_screen.getLongitude(),
                            distance);
                    // Crop bottom edge: from the polygon's top latitude down to the bottom of the
                    // screen, measured along the screen's right longitude.
                    src_height = (int) pj.metersToPixels(distance[0]);

                    translate_y = (int) moveToY;
                    translate_x = (int) moveToX;

                    Location.distanceBetween(
                            top_left.getLatitude(), top_left.getLongitude(), top_left.getLatitude(), down_rigth_screen.getLongitude(),
                            distance);
                    // Same measurement as the crop's right edge, since nothing is cut on the left,
                    // so the visible width equals the cropped width.
                    dst_width = (int) pj.metersToPixels(distance[0]);

                    Location.distanceBetween(
                            top_left.getLatitude(), top_left.getLongitude(), down_rigth_screen.getLatitude(), top_left.getLongitude(),
                            distance);
                    // Visible height along the polygon's left longitude, from its top down to the
                    // bottom of the screen.
                    dst_heigth = (int) pj.metersToPixels(distance[0]);

                    move_to_x = 0;
                    move_to_y = 0;

                }


                // TOP_LEFT e TOP_RIGTH dentro, DOWN_LEFT e DOWN_RIGTH fora
                if (map.getBoundingBox().contains(top_left) && !map.getBoundingBox().contains(down_left)
                        && !map.getBoundingBox().contains(down_rigth) && map.getBoundingBox().contains(top_rigth)) {

                    // Bottom off screen: the crop keeps the full width and ends at the screen's
                    // bottom latitude; this point sits where the polygon's left edge meets the
                    // bottom of the screen.
                    GeoPoint diagonal_down_left_bottom = new GeoPoint(down_left_screen.getLatitude(), down_left.getLongitude());

                    src_width = polygonWidthPatternBitmap;

                    Location.distanceBetween(
                            top_left.getLatitude(), top_left.getLongitude(),
                            down_left_screen.getLatitude(), top_left.getLongitude(),
                            distance);
                    // Crop bottom edge, from the polygon's top down to the bottom of the screen.
                    src_height = (int) pj.metersToPixels(distance[0]);

                    Location.distanceBetween(
                            top_left.getLatitude(), top_left.getLongitude(),
                            diagonal_down_left_bottom.getLatitude(), diagonal_down_left_bottom.getLongitude(),
                            distance);
                    // Visible height down to the bottom of the screen on the polygon's left
                    // longitude; dst_width keeps the full width.
                    dst_heigth = (int) pj.metersToPixels(distance[0]);

                    // The top-left corner is visible, so the part is drawn at the polygon's own
                    // offsets with nothing cut from its left or top.
                    translate_y = (int) moveToY;
                    move_to_x = 0;
                    move_to_y = 0;
                    translate_x = (int) moveToX;

                }


                // somente TOP_RIGTH dentro da tela
                if (!map.getBoundingBox().contains(top_left) && !map.getBoundingBox().contains(down_left)
                        && !map.getBoundingBox().contains(down_rigth) && map.getBoundingBox().contains(top_rigth)) {

                    // Only the top-right corner is visible: the left part and the bottom are cut,
                    // and drawing starts at the screen's left edge.
                    GeoPoint diagonal_down_left_corner = new GeoPoint(down_left_screen.getLatitude(), top_rigth.getLongitude());

                    Location.distanceBetween(
                            top_left.getLatitude(), top_left.getLongitude(),
                            top_left.getLatitude(), top_left_screen.getLongitude(),
                            distance);
                    // Polygon pixels west of the screen become the crop's left edge.
                    move_to_x = (int) pj.metersToPixels(distance[0]);

                    src_width = polygonWidthPatternBitmap;
                    Location.distanceBetween(
                            top_rigth.getLatitude(), top_rigth.getLongitude(),
                            down_rigth_screen.getLatitude(), top_rigth.getLongitude(),
                            distance);
                    // Crop bottom edge: from the top-right latitude down to the bottom of the
                    // screen on the polygon's right longitude. The right edge keeps the full width
                    // because the right corner is on screen.
                    src_height = (int) pj.metersToPixels(distance[0]);

                    translate_y = (int) moveToY;

                    Location.distanceBetween(
                            down_left_screen.getLatitude(), down_left_screen.getLongitude(),
                            diagonal_down_left_corner.getLatitude(), diagonal_down_left_corner.getLongitude(),
                            distance);
                    // Visible width along the bottom of the screen, from its left edge to the
                    // polygon's right longitude.
                    dst_width = (int) pj.metersToPixels(distance[0]);

                    Location.distanceBetween(
                            top_rigth.getLatitude(), top_rigth.getLongitude(),
                            diagonal_down_left_corner.getLatitude(), diagonal_down_left_corner.getLongitude(),
                            distance);
                    // Visible height along the polygon's right longitude, from the top-right
                    // corner down to the bottom of the screen.
                    dst_heigth = (int) pj.metersToPixels(distance[0]);

                    // The part starts at the screen's left edge, and its top is on screen, so it
                    // is drawn at moveToY and cropped from row 0.
                    translate_x = 0;
                    move_to_y = 0;

                }


                // TOP_LEFT e DOWN_LEFT fora, DOWN_RIGTH e TOP_RIGTH dentro
                if (!map.getBoundingBox().contains(top_left) && !map.getBoundingBox().contains(down_left)
                        && map.getBoundingBox().contains(down_rigth) && map.getBoundingBox().contains(top_rigth)) {

                    // Left side off screen: this point pairs the top-left latitude with the
                    // screen's left longitude.
                    GeoPoint diagonal_top_left_bottom = new GeoPoint(top_left.getLatitude(), top_left_screen.getLongitude());

                    Location.distanceBetween(
                            top_left.getLatitude(), top_left.getLongitude(), top_left.getLatitude(), top_left_screen.getLongitude(),
                            distance);
                    // Polygon pixels west of the screen become the crop's left edge.
                    move_to_x = (int) pj.metersToPixels(distance[0]);

                    src_width = polygonWidthPatternBitmap;
                    src_height = polygonHeightPatternBitmap;

                    // The top is visible, so the vertical offset is kept, while drawing starts at
                    // the screen's left edge.
                    translate_y = (int) moveToY;

                    Location.distanceBetween(
                            top_rigth.getLatitude(), top_rigth.getLongitude(), diagonal_top_left_bottom.getLatitude(), diagonal_top_left_bottom.getLongitude(),
                            distance);
                    // Visible width, from the top-right corner to the screen's left edge;
                    // dst_heigth keeps the full height.
                    dst_width = (int) pj.metersToPixels(distance[0]);

                    translate_x = 0;
                    move_to_y = 0;

                }


                // With no corner on screen, the polygon may cover the whole view, cross it as a
                // band, or lie beside it, so the crop is first set up for the screen area and then
                // narrowed by the tests below.
                BoundingBox boundingBox = map.getBoundingBox();
                if (!boundingBox.contains(top_left) && !map.getBoundingBox().contains(down_left)
                        && !map.getBoundingBox().contains(down_rigth) && !map.getBoundingBox().contains(top_rigth)) {
                    // 4 pontos fora da tela

                    Location.distanceBetween(
                            top_left.getLatitude(), top_left.getLongitude(),
                            top_left.getLatitude(), top_left_screen.getLongitude(),
                            distance);
                    // Crop left edge: polygon pixels west of the screen.
                    move_to_x = (int) pj.metersToPixels(distance[0]);

                    Location.distanceBetween(
                            top_left.getLatitude(), top_left.getLongitude(),
                            top_left.getLatitude(), top_rigth_screen.getLongitude(),
                            distance);
                    // Crop right edge: from the polygon's left longitude to the screen's right
                    // edge.
                    src_width = (int) pj.metersToPixels(distance[0]);

                    Location.distanceBetween(
                            top_left.getLatitude(), top_left.getLongitude(),
                            top_left_screen.getLatitude(), top_left.getLongitude(),
                            distance);
                    // Crop top edge: polygon pixels above the screen.
                    move_to_y = (int) pj.metersToPixels(distance[0]);

                    Location.distanceBetween(
                            top_left.getLatitude(), top_rigth_screen.getLongitude(),
                            down_rigth_screen.getLatitude(), down_rigth_screen.getLongitude(),
                            distance);
                    // Crop bottom edge: from the polygon's top latitude down to the bottom of the
                    // screen, along the screen's right edge.
                    src_height = (int) pj.metersToPixels(distance[0]);

                    // altura e largura da tela
                    Location.distanceBetween(
                            top_left_screen.getLatitude(), top_left_screen.getLongitude(),
                            down_left_screen.getLatitude(), down_left_screen.getLongitude(),
                            distance);
                    // The target starts as the whole view, in pixels measured between the screen's
                    // own corners.
                    scaled_height = (int) pj.metersToPixels(distance[0]);

                    Location.distanceBetween(
                            top_left_screen.getLatitude(), top_left_screen.getLongitude(),
                            top_rigth_screen.getLatitude(), top_rigth_screen.getLongitude(),
                            distance);
                    scaled_width = (int) pj.metersToPixels(distance[0]);


                    // Screen edges: area_x1x2 and area_x2 are the left and right longitudes,
                    // area_y1 and area_y2 the top and bottom latitudes.
                    double area_x1x2 = top_left_screen.getLongitude();
                    double area_x2 = top_rigth_screen.getLongitude();
                    double area_y1 = top_left_screen.getLatitude();
                    double area_y2 = down_rigth_screen.getLatitude();

                    boolean TL;
                    boolean DL;
                    boolean LAT_TOP;
                    boolean LAT_DOWN;
                    boolean LON_LEFT;
                    boolean LON_RIGHT;


                    // The tests compare absolute values, so their direction flips with the sign of
                    // the screen's left longitude and top latitude to keep one geographic meaning.
                    // TL means the polygon spans the full screen width and DL the full height.
                    // LAT_TOP means its top lies below the screen's top, LAT_DOWN its bottom above
                    // the screen's bottom, LON_LEFT its left edge east of the screen's left, and
                    // LON_RIGHT its right edge west of the screen's right.
                    if (area_x1x2 > 0) {
                        if (area_y1 > 0) {
                            // POSITIVO X | POSITIVO Y

                            TL = Math.abs(top_left.getLongitude()) < Math.abs(area_x1x2) && Math.abs(top_rigth.getLongitude()) > Math.abs(area_x2);
                            DL = Math.abs(top_left.getLatitude()) > Math.abs(area_y1) && Math.abs(down_rigth.getLatitude()) < Math.abs(area_y2);
                            // Example with positive latitudes: screen top 10.0 and polygon top 9.5
                            // give |9.5| < |10.0|, so LAT_TOP is true and the polygon's top lies
                            // below the screen's top.
                            LAT_TOP = Math.abs(top_left.getLatitude()) < Math.abs(top_left_screen.getLatitude());
                            LAT_DOWN = Math.abs(down_left.getLatitude()) > Math.abs(down_left_screen.getLatitude());
                            LON_LEFT = Math.abs(top_left.getLongitude()) > Math.abs(top_left_screen.getLongitude());
                            LON_RIGHT = Math.abs(top_rigth.getLongitude()) < Math.abs(top_rigth_screen.getLongitude());
                        } else {
                            // POSITIVO X | NEGATIVO Y

                            TL = Math.abs(top_left.getLongitude()) < Math.abs(area_x1x2) && Math.abs(top_rigth.getLongitude()) > Math.abs(area_x2);
                            DL = Math.abs(top_left.getLatitude()) < Math.abs(area_y1) && Math.abs(down_rigth.getLatitude()) > Math.abs(area_y2);
                            LAT_TOP = Math.abs(top_left.getLatitude()) > Math.abs(top_left_screen.getLatitude());
                            LAT_DOWN = Math.abs(down_left.getLatitude()) < Math.abs(down_left_screen.getLatitude());
                            LON_LEFT = Math.abs(top_left.getLongitude()) > Math.abs(top_left_screen.getLongitude());
                            LON_RIGHT = Math.abs(top_rigth.getLongitude()) < Math.abs(top_rigth_screen.getLongitude());
                        }
                    } else { //NEGATIVO

                        if (area_y1 < 0) {
                            // NEGATIVO X | NEGATIVO Y

                            TL = Math.abs(top_left.getLongitude()) > Math.abs(area_x1x2) && Math.abs(top_rigth.getLongitude()) < Math.abs(area_x2);
                            DL = Math.abs(top_left.getLatitude()) < Math.abs(area_y1) && Math.abs(down_rigth.getLatitude()) > Math.abs(area_y2);
                            // With negative latitudes the comparison is reversed: a polygon top at
                            // -10.5 under a screen top at -10.0 gives |-10.5| > |-10.0|, so
                            // LAT_TOP is true, the top being south of the screen's top.
                            LAT_TOP = Math.abs(top_left.getLatitude()) > Math.abs(top_left_screen.getLatitude());
                            LAT_DOWN = Math.abs(down_left.getLatitude()) < Math.abs(down_left_screen.getLatitude());
                            LON_LEFT = Math.abs(top_left.getLongitude()) < Math.abs(top_left_screen.getLongitude());
                            LON_RIGHT = Math.abs(top_rigth.getLongitude()) > Math.abs(top_rigth_screen.getLongitude());
                        } else {
                            // NEGATIVO X | POSITIVO Y

                            TL = Math.abs(top_left.getLongitude()) > Math.abs(area_x1x2) && Math.abs(top_rigth.getLongitude()) < Math.abs(area_x2);
                            DL = Math.abs(top_left.getLatitude()) > Math.abs(area_y1) && Math.abs(down_rigth.getLatitude()) < Math.abs(area_y2);
                            LAT_TOP = Math.abs(top_left.getLatitude()) < Math.abs(top_left_screen.getLatitude());
                            LAT_DOWN = Math.abs(down_left.getLatitude()) > Math.abs(down_left_screen.getLatitude());
                            LON_LEFT = Math.abs(top_left.getLongitude()) < Math.abs(top_left_screen.getLongitude());
                            LON_RIGHT = Math.abs(top_rigth.getLongitude()) > Math.abs(top_rigth_screen.getLongitude());
                        }

                    }


                    // If the polygon covers both the full width and the full height, the
                    // screen-area crop is kept as set up; otherwise the visible band is narrowed
                    // below.
                    if (!TL || !DL) {
                        // Spans the width but not the height, a horizontal band: scaled_width
                        // stays the screen width and move_to_x keeps the columns west of the
                        // screen.
                        if (TL) {
                            //LATITUDE
                            if (LAT_TOP) {
                                // Top edge on screen. With the bottom also on screen, the full
                                // height is cropped and drawn at the polygon's vertical offset,
                                // sized to its height along the screen's left longitude.
                                if (LAT_DOWN) {
                                    Location.distanceBetween(
                                            top_left.getLatitude(), top_left.getLongitude(),
                                            top_left.getLatitude(), top_rigth_screen.getLongitude(),
                                            distance);
                                    // Crop right edge at the screen's right longitude.
                                    src_width = (int) pj.metersToPixels(distance[0]);

                                    src_height = polygonHeightPatternBitmap;

                                    Location.distanceBetween(
                                            top_left.getLatitude(), top_left_screen.getLongitude(),
                                            down_left.getLatitude(), down_left_screen.getLongitude(),
                                            distance);
                                    // Target height is the polygon's height, measured along the
                                    // screen's left longitude.
                                    scaled_height = (int) pj.metersToPixels(distance[0]);
                                    translate_y = (int) moveToY;
                                } else {
                                    // Bottom below the screen: both the crop and the target run
                                    // from the polygon's top latitude down to the bottom of the
                                    // screen.
                                    Location.distanceBetween(
                                            top_left.getLatitude(), down_left_screen.getLongitude(),
                                            down_left_screen.getLatitude(), down_left_screen.getLongitude(),
                                            distance);
                                    src_height = (int) pj.metersToPixels(distance[0]);

                                    Location.distanceBetween(
                                            top_left.getLatitude(), down_left_screen.getLongitude(),
                                            down_left_screen.getLatitude(), down_left_screen.getLongitude(),
                                            distance);
                                    scaled_height = (int) pj.metersToPixels(distance[0]);
                                    translate_y = (int) moveToY;
                                }
                                // The band starts at the screen's left edge, and its top is on
                                // screen, so no rows are cut from the top.
                                translate_x = 0;
                                move_to_y = 0;
                            } else {
                                // Top above the screen: the rows above are cut, and the band is
                                // drawn from the screen's top-left corner down to the polygon's
                                // bottom latitude.
                                Location.distanceBetween(
                                        top_left.getLatitude(), top_left_screen.getLongitude(),
                                        top_left_screen.getLatitude(), top_left_screen.getLongitude(),
                                        distance);
                                move_to_y = (int) pj.metersToPixels(distance[0]);

                                src_height = polygonHeightPatternBitmap;

                                Location.distanceBetween(
                                        top_left_screen.getLatitude(), top_left_screen.getLongitude(),
                                        down_left.getLatitude(), top_left_screen.getLongitude(),
                                        distance);
                                scaled_height = (int) pj.metersToPixels(distance[0]);
                                translate_y = 0;
                                translate_x = 0;
                            }
                        } else if (!DL) {
                            // Spans neither direction: no corner block ran in this case, so
                            // dst_width and dst_heigth still hold the polygon's full pixel size,
                            // and that becomes the target.
                            scaled_height = dst_heigth;
                            scaled_width = dst_width;
                        } else if (LON_LEFT) {
                            //LONGITUDE
                            if (LON_RIGHT) {
                                // Spans the height but not the width, a vertical band:
                                // scaled_height stays the screen height. With both side edges on
                                // screen, the crop and the target use the corner-to-corner width.
                                Location.distanceBetween(
                                        top_left.getLatitude(), top_left.getLongitude(),
                                        top_rigth.getLatitude(), top_rigth.getLongitude(),
                                        distance);
                                src_width = (int) pj.metersToPixels(distance[0]);

                                translate_x = (int) moveToX;

                                Location.distanceBetween(
                                        top_left.getLatitude(), top_left.getLongitude(),
                                        top_rigth.getLatitude(), top_rigth.getLongitude(),
                                        distance);
                                scaled_width = (int) pj.metersToPixels(distance[0]);
                            } else {
                                // Right edge beyond the screen: the crop and the target run from
                                // the polygon's left longitude to the screen's right edge, along
                                // the top of the screen.
                                Location.distanceBetween(
                                        top_left_screen.getLatitude(), top_left.getLongitude(),
                                        top_rigth_screen.getLatitude(), top_rigth_screen.getLongitude(),
                                        distance);
                                src_width = (int) pj.metersToPixels(distance[0]);

                                translate_x = (int) moveToX;

                                Location.distanceBetween(
                                        top_left_screen.getLatitude(), top_left.getLongitude(),
                                        top_rigth_screen.getLatitude(), top_rigth_screen.getLongitude(),
                                        distance);
                                scaled_width = (int) pj.metersToPixels(distance[0]);
                            }
                            // The band is drawn from the top of the screen. move_to_x is reset
                            // because the left edge is on screen, while move_to_y keeps the rows
                            // above the screen.
                            translate_y = 0;
                            move_to_x = 0;
                        } else {
                            // Left edge beyond the screen: the columns west of it are cut, and the
                            // band is drawn from the screen's left edge to the polygon's right
                            // longitude.
                            Location.distanceBetween(
                                    top_left_screen.getLatitude(), top_left.getLongitude(),
                                    top_left_screen.getLatitude(), top_left_screen.getLongitude(),
                                    distance);
                            move_to_x = (int) pj.metersToPixels(distance[0]);

                            src_width = polygonWidthPatternBitmap;

                            Location.distanceBetween(
                                    top_left_screen.getLatitude(), top_left_screen.getLongitude(),
                                    top_left_screen.getLatitude(), top_rigth.getLongitude(),
                                    distance);
                            scaled_width = (int) pj.metersToPixels(distance[0]);
                            translate_y = 0;
                            translate_x = 0;
                        }
                    } else {
                        // The polygon covers the whole view: the screen-area crop is drawn from
                        // the screen's top-left corner at screen size.
                        translate_y = 0;
                        translate_x = 0;
                    }

                } else {
                    // Some corner is on screen: the target size is the visible size set by the
                    // matching corner block, or the defaults.
                    scaled_height = dst_heigth;
                    scaled_width = dst_width;
                }


                /* Recorta a imagem original para compor uma imagem menor, os pontos estão em GEOPOINT onde
				 * a imagem tem pixels, calculados para deixar a imagem no seu devido lugar.
				 */

                int m_left = (mPatternBitmap.getWidth() * move_to_x) / polygonWidthPatternBitmap;
                // Crop edges are mapped from on-screen polygon pixels back to pattern pixels by
                // ratio, multiplying before the integer division to keep precision; m_left before
                // and the right and bottom edges after follow the same rule. Example: a
                // 400-pixel-tall pattern shown 800 pixels tall with 300 pixels above the screen
                // gives m_top = 400 * 300 / 800 = 150.
                int m_top = (mPatternBitmap.getHeight() * move_to_y) / polygonHeightPatternBitmap;
                int m_right = (mPatternBitmap.getWidth() * src_width) / polygonWidthPatternBitmap;
                int m_bottom = (mPatternBitmap.getHeight() * src_height) / polygonHeightPatternBitmap;


                // A crop starting at or past the pattern's right or bottom edge is skipped,
                // leaving the previous shader. Other out-of-range edges make createBitmap throw,
                // and the catch block absorbs that.
                if (m_left < mPatternBitmap.getWidth() && m_top < mPatternBitmap.getHeight()) {
                    // The crop's width is m_right - m_left and its height m_bottom - m_top.
                    Bitmap crop = cropBitmap(mPatternBitmap, m_left, m_top, m_right, m_bottom);
                    // Resized to the target size with filtering off; a 0 target width or height
                    // throws.
                    Bitmap crop_scaled = Bitmap.createScaledBitmap(crop, scaled_width, scaled_height, false);

                    Bitmap dest_bitmap;

                    // A transparent bitmap the size of the map view, which the new shader wraps
                    // below.
                    dest_bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
                    Paint paint = new Paint();
                    paint.setStrokeWidth(0);
                    dest_bitmap.setHasAlpha(true);
                    // The resized part is drawn straight onto the map canvas at the computed
                    // screen position.
                    canvas.drawBitmap(crop_scaled, translate_x, translate_y, paint);
                    // CLAMP stretches the bitmap's edge pixels beyond its bounds instead of tiling
                    // it.
                    bitmapShader = new BitmapShader(dest_bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);

                }
            }


            // Installs the shader built by this pass, or the previous one if none was built;
            // skipped when an exception was thrown.
            mFillPaint.setShader(bitmapShader);
            // Recorded only when the pass completes without an exception.
            lastCenterGeoPoint = centerPoint;

        } catch (Exception e) {
            // The failure is logged under a fixed tag and the frame goes on with the previous
            // shader, so no exception from the pass reaches draw.
            Log.e("puma", e.getLocalizedMessage());
        }
    }

    /**
     * Recalcula a matriz a cada desenho, exceto na passada de sombra
     */
    @Override
    public void draw(android.graphics.Canvas canvas, MapView map,
                     boolean shadow) {
        // osmdroid calls draw with shadow true and with shadow false, so returning here leaves one
        // pattern computation per frame.
        if (shadow)
            return;
        // The pattern is drawn by recalculateMatrix itself, onto the canvas passed in.
        this.recalculateMatrix(canvas, map, shadow);
    }

    /**
     * right and bottom are edges, not sizes: the width passed on is right - left and the height
     * bottom - top, and Bitmap.createBitmap throws IllegalArgumentException when either is zero or
     * negative or the region leaves the source bitmap.
     */
    private static Bitmap cropBitmap(Bitmap bitmap, int left, int top,
                                     int right, int bottom) {
        Bitmap croppedImage = Bitmap.createBitmap(bitmap, left, top,
                right - left, bottom - top);
        return croppedImage;
    }

}
