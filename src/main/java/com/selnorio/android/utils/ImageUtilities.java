/*
 * Places geographic points on a map layer's bitmap and draws markers, dots and labels onto a
 * mutable ARGB_8888 copy, so the caller's pixels are left as they were. Each drawing method
 * projects points through mapCoordinateToPixel, which converts the point and the extent's two
 * corners into the point's UTM zone and scales the offsets into the image. GetImagePoints uses the
 * same projection but returns ImagePoint objects carrying Base64 PNG markers instead of drawing.
 * The other methods build PNG byte arrays from drawables, downloads or strings at fixed sizes,
 * name a picture file and convert dp to pixels. Drawing and marker code reads the application
 * context from PumaApp and font sizes from the PumaPreferences singleton.
 */
package com.selnorio.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.selnorio.android.R;
import com.selnorio.android.puma.PumaApp;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.model.Coordenada;
import com.selnorio.android.puma.model.ImagePoint;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.model.LayerExtent;
import com.selnorio.android.puma.model.PixelPosition;
import com.selnorio.android.puma.model.PuntoInteresExtended;
import com.selnorio.android.puma.model.PuntoMonitoreoExtended;
import com.selnorio.android.puma.model.TrackPoint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ImageUtilities {
	/**
	 * Log tag used by the catch blocks that log per-point failures while drawing monitoring
	 * points.
	 */
	private static final String TAG = "puma.imageutils";
	/**
	 * Opaque blue in ARGB form, used for the interest-point circles in addPointsToImageXY.
	 */
	private static final int COLOR_PUNTO_INTERES = 0xFF0000FF;
	/**
	 * Light grey for the small interest-point dots drawn by addPointsReferenceToImageXY.
	 */
	private static final int COLOR_PUNTO_REFERENCIA = Color.rgb(224, 224, 224);
	private static final int COLOR_PUNTO_MONITOREO = Color.rgb(61, 0, 130);
	/**
	 * Outline colour that addPixelCoordinateToCanvas paints around each filled dot.
	 */
	private static final int COLOR_GRIS = Color.rgb(180, 180, 180);
	/**
	 * Alpha 19 of 255 makes this blue mostly transparent when painted over other content.
	 */
	public static final int COLOR_ELEMENTO_MODIFICADO_A_SINCRONIZAR = Color.argb(19, 33, 150, 243);

	/**
	 * Decodes the no_image drawable and re-encodes it as PNG; PNG is lossless, so the quality
	 * value 100 has no effect on the output.
	 */
	public static byte[] DefaultImage(Context context) throws IOException {
		Resources res = context.getResources();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Bitmap bm = BitmapFactory.decodeResource(res,
				R.drawable.no_image);
		bm.compress(CompressFormat.PNG, 100, baos);

		byte[] bitmapdata = baos.toByteArray();
		baos.close();
		return bitmapdata;
	}
	
	/**
	 * Same round trip as DefaultImage for the capture icon; the 75 passed to compress does not
	 * change a PNG.
	 */
	public static byte[] DefaultNoFotoImage(Context context) throws IOException {
		Resources res = context.getResources();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Bitmap bm = BitmapFactory.decodeResource(res,
				R.drawable.image_capture_icon);
		bm.compress(CompressFormat.PNG, 75, baos);

		byte[] bitmapdata = baos.toByteArray();
		baos.close();
		return bitmapdata;
	}

	/**
	 * Decodes the bytes and scales to exactly width by height, ignoring aspect ratio;
	 * BitmapFactory returns null for bytes it cannot decode.
	 */
	public static byte[] CompressImage(byte[] imageData, int width, int height,
			int quality) throws IOException {
		Bitmap originalBitmap = BitmapFactory.decodeByteArray(imageData, 0,
				imageData.length);
		return CompressImage(originalBitmap, width, height, quality);
	}

	/**
	 * Scales with filtering enabled, then encodes as PNG. An 800x600 source scaled to 400x300
	 * keeps its 4:3 shape, while 48x48 squashes it.
	 */
	private static byte[] CompressImage(Bitmap originalBitmap, int width,
			int height, int quality) throws IOException {
		ByteArrayOutputStream outStr = null;
		try {
			outStr = new ByteArrayOutputStream();
			Bitmap bitmap = Bitmap.createScaledBitmap(originalBitmap, width,
					height, true);
			bitmap.compress(CompressFormat.PNG, quality, outStr);

			byte[] bitmapdata = outStr.toByteArray();
			return bitmapdata;
		} finally {
			if (outStr != null) {
				outStr.close();
			}
		}
	}

	/**
	 * Only a non-empty path triggers Download.downloadFile; if no bitmap results, the returned
	 * holder has neither image set. Big is 400x300, small is a 48x48 thumbnail.
	 */
	public static TwoImagesBigAndSmall ImagesFromPathWithCompression(
			Context context, String imagePath) throws IOException {
		TwoImagesBigAndSmall result = new TwoImagesBigAndSmall();
		Bitmap bitmap = null;
		if (imagePath != null && imagePath.length() > 0) {
			bitmap = Download.downloadFile(context, imagePath);
		}
		if (bitmap != null) {
			result.setImageBig(CompressImage(bitmap, 400, 300, 100));
			result.setImageSmall(CompressImage(bitmap, 48, 48, 50));
		}
		return result;
	}

	/**
	 * Same big/small pair as ImagesFromPathWithCompression but from a string, with a 200x200 big
	 * image; an empty or null string yields an empty holder.
	 */
	public static TwoImagesBigAndSmall ImagesFromString(Context context,
			String stringImage) throws IOException {
		TwoImagesBigAndSmall result = new TwoImagesBigAndSmall();
		Bitmap bitmap = null;
		if (stringImage != null && stringImage.length() > 0) {
			bitmap = ConvertToImage(stringImage);
		}
		if (bitmap != null) {
			result.setImageBig(CompressImage(bitmap, 200, 200, 50));
			result.setImageSmall(CompressImage(bitmap, 48, 48, 50));
		}
		return result;
	}

	private static Bitmap ConvertToImage(String bitmapdata) {
		// The string's platform-charset bytes are fed straight to the decoder with no Base64 step,
		// so the string must already hold raw encoded image bytes.
		return BitmapFactory.decodeStream(new ByteArrayInputStream(bitmapdata.getBytes()));
	}

	 /**
	  * Uses a spherical Mercator formula over the whole world: x from longitude shifted by 180
	  * degrees, y from ln(tan(pi/4 + lat/2)) around the vertical centre. The extent argument is
	  * not read.
	  */
	 public static PixelPosition _no_anda_da_siemrpe_igual_mapCoordinateToPixel(int width, int height,
			LayerExtent extent, Coordenada coordenada) {
		double coord_latitud = coordenada.getLatitud();
		double coord_longitud = coordenada.getLongitud();

		double coord_latitud_rad = coord_latitud * Math.PI / 180;
		double coord_latitud_wmplatitud = Math.log(Math.tan(Math.PI / 4
				+ coord_latitud_rad / 2));

		int x = (int) ((coord_longitud + 180) * (width / 360));
		int y = (int) (height / 2 - (width * coord_latitud_wmplatitud / (2 * Math.PI)));

		PixelPosition pixel = new PixelPosition(0, 0);
		pixel.setX(x);
		pixel.setY(y);
		return pixel;
	}

	 /**
	  * Passes the extent as top latitude, bottom latitude, left longitude and right longitude,
	  * followed by the point's latitude and longitude, to TestProjection.GetPixelPosition.
	  */
	 public static PixelPosition __mapCoordinateToPixel(int width, int height,
			LayerExtent extent, Coordenada coordenada) {
		double coord_latitud = coordenada.getLatitud();
		double coord_longitud = coordenada.getLongitud();
		
		return TestProjection.GetPixelPosition(width, height, extent.getPuntoSuperiorIzquierdo().getLatitud(),
				extent.getPuntoInferiorDerecho().getLatitud(), extent.getPuntoSuperiorIzquierdo().getLongitud(), extent.getPuntoInferiorDerecho().getLongitud(),coord_latitud,coord_longitud);
	}

	/**
	 * Projects the point and both extent corners with MercatorProjection.merc. Here ul_point holds
	 * the projected input coordinate, rd_point the upper-left corner and br_point the lower-right
	 * one.
	 */
	public static PixelPosition _mercator_mapCoordinateToPixel(int width, int height,
			LayerExtent extent, Coordenada coordenada) {
		double coord_latitud = coordenada.getLatitud();
		double coord_longitud = coordenada.getLongitud();

		MercatorProjection p = new MercatorProjection();
		
		double[] ul_point = p.merc(coord_latitud, coord_longitud);

		// coordenadas extremos de mapa
		double[] rd_point = p.merc(extent.getPuntoSuperiorIzquierdo().getLatitud(),
				extent.getPuntoSuperiorIzquierdo().getLongitud());
		double[] br_point = p.merc(extent.getPuntoInferiorDerecho().getLatitud(),
				extent.getPuntoInferiorDerecho().getLongitud());

		double height_clip = rd_point[1] - br_point[1];
		double width_clip = rd_point[0] - br_point[0];

		double lat_merc = rd_point[1] - ul_point[1];
		double lon_merc = rd_point[0] - ul_point[0];

		// The fixed factors 400.0 and 300.0 are used; the width and height arguments are not read.
		double x = (lat_merc * 400.0) / height_clip;
		double y = (lon_merc * 300.0) / width_clip;

		PixelPosition pixel = new PixelPosition(0, 0);
		pixel.setX((int) x);
		pixel.setY((int) y);
		return pixel;
	}

	/**
	 * Linear interpolation in plain degrees. A null coordinate or one exactly at latitude 0 and
	 * longitude 0 returns (0,0).
	 */
	public static PixelPosition __prev_ok_mapCoordinateToPixel(int width, int height,
			LayerExtent extent, Coordenada coordenada) {
		if (coordenada == null || (coordenada.getLatitud() == 0 && coordenada.getLongitud() == 0)) {
			return new PixelPosition(0, 0);
		}
		double latPoint = coordenada.getLatitud();
		double lonPoint = coordenada.getLongitud();
		// coordenadas extremos de mapa
		double rd_lat_point = extent.getPuntoSuperiorIzquierdo().getLatitud();
		double ul_lat_point = extent.getPuntoInferiorDerecho().getLatitud();
		double rd_lon_point = extent.getPuntoSuperiorIzquierdo().getLongitud();
		double br_lon_point = extent.getPuntoInferiorDerecho().getLongitud();

		double height_clip = height;
		double width_clip = Math.abs(rd_lon_point - br_lon_point);


		// Horizontal distance is the gap between absolute longitudes. Upper-left -58, lower-right
		// -57 (span 1) and point -57.5 give 0.5, so x = 150 on a 300-pixel width.
		double difLat = Math.abs(Math.abs(Math.abs(rd_lon_point) - Math.abs(lonPoint)));
		
		double x = (difLat * width) / width_clip;
		// Latitude fraction between the two corners. Upper-left -35, lower-right -34 and point
		// -34.25 give (-0.25)/(-1) = 0.25, so y = 100 for height 400.
		double y = (latPoint - ul_lat_point) / (rd_lat_point - ul_lat_point) * height_clip;

		PixelPosition pixel = new PixelPosition(0, 0);
		pixel.setX((int) x);
		pixel.setY((int) y);
		return pixel;
	}
	
	// Projects to UTM in the zone of the coordinate and scales into the extent, clamped to the image bounds
	private static PixelPosition mapCoordinateToPixel(int width, int height, LayerExtent extent, Coordenada coordenada) {

		MercatorConverter mc = new MercatorConverter();

		// The zone comes from the point, and both corners are projected into that same zone so all
		// three share one metric grid.
		String utmZone = mc.sSetUtmZone(coordenada.getLatitud(), coordenada.getLongitud());

		Coordenada tmpPoint = new Coordenada(mc.iLat2UTM(coordenada.getLatitud(), coordenada.getLongitud(), utmZone),
				mc.iLon2UTM(coordenada.getLatitud(), coordenada.getLongitud(), utmZone));

		Coordenada ulPoint = new Coordenada(mc.iLat2UTM(extent.getPuntoSuperiorIzquierdo().getLatitud(), extent.getPuntoSuperiorIzquierdo().getLongitud(), utmZone),
				mc.iLon2UTM(extent.getPuntoSuperiorIzquierdo().getLatitud(), extent.getPuntoSuperiorIzquierdo().getLongitud(), utmZone));

		Coordenada drPoint = new Coordenada(mc.iLat2UTM(extent.getPuntoInferiorDerecho().getLatitud(), extent.getPuntoInferiorDerecho().getLongitud(), utmZone), mc.iLon2UTM(extent.getPuntoInferiorDerecho().getLatitud(), extent.getPuntoInferiorDerecho().getLongitud(), utmZone));
		
		// Spans in UTM units: the Latitud slot holds the iLat2UTM value and the Longitud slot the
		// iLon2UTM value. The corners must differ on both axes, or the divisions below give
		// infinite or NaN results.
		double totalLon = (drPoint.getLongitud() - ulPoint.getLongitud());
		double totalLat = (drPoint.getLatitud() - ulPoint.getLatitud());

		Coordenada dPoint = new Coordenada(tmpPoint.getLatitud() - ulPoint.getLatitud() , tmpPoint.getLongitud() - ulPoint.getLongitud());

		// Offsets become percentages, then pixels, and y is flipped because rows grow downward.
		// Width 400, height 300, offsets 250 of 1000 and 600 of 1000 give x = 100 and y = 300 -
		// 180 = 120.
		double x = 100.0  * dPoint.getLongitud() / totalLon;
		double y = 100.0  * dPoint.getLatitud() / totalLat;

		x = (double)width * x / 100.0;
		y = (double)height - (double)height * y / 100.0;

		// The clamps run after scaling and compare raw offsets with raw spans. A negative
		// horizontal offset pins to 0, and one past the span pins to the full width, one past the
		// last pixel. The extent's "upper-left" corner is its south-west one (LayerExtent), so a
		// point south of it pins to the bottom (full height) and one north of it to the top.
		if (dPoint.getLongitud() < 0) {
			x = 0;
		}
		
		if (dPoint.getLatitud() < 0) {
			y = (double)height;
		}

    	if (dPoint.getLongitud() > totalLon) {
    		x = (double)width;
    	}

    	if (dPoint.getLatitud() > totalLat) {
    		y = 0;
    	}

		// The int cast truncates toward zero.
		return new PixelPosition((int)x,(int)y);
	}
	
	 /**
	  * Same UTM steps as mapCoordinateToPixel, but with no clamping and no vertical flip. x is
	  * scaled by height and y by width, and a coordinate exactly at 0,0 returns (0,0).
	  */
	 public static PixelPosition __comnversor_martin_diego_no_anda_bien_mapCoordinateToPixel(int width, int height, LayerExtent extent, Coordenada coordenada) {
		
		 if (coordenada.getLatitud() == 0 && coordenada.getLongitud() == 0) {
			 return new PixelPosition(0, 0);
		 }
		
		MercatorConverter mc = new MercatorConverter();

		String utmZone = mc.sSetUtmZone(coordenada.getLatitud(), coordenada.getLongitud());

		Coordenada tmpPoint = new Coordenada(mc.iLat2UTM(coordenada.getLatitud(), coordenada.getLongitud(), utmZone),
				mc.iLon2UTM(coordenada.getLatitud(), coordenada.getLongitud(), utmZone));

		Coordenada ulPoint = new Coordenada(mc.iLat2UTM(extent.getPuntoSuperiorIzquierdo().getLatitud(), extent.getPuntoSuperiorIzquierdo().getLongitud(), utmZone),
				mc.iLon2UTM(extent.getPuntoSuperiorIzquierdo().getLatitud(), extent.getPuntoSuperiorIzquierdo().getLongitud(), utmZone));

		Coordenada drPoint = new Coordenada(mc.iLat2UTM(extent.getPuntoInferiorDerecho().getLatitud(), extent.getPuntoInferiorDerecho().getLongitud(), utmZone), mc.iLon2UTM(extent.getPuntoInferiorDerecho().getLatitud(), extent.getPuntoInferiorDerecho().getLongitud(), utmZone));
		
		double totalLon = (drPoint.getLongitud() - ulPoint.getLongitud());
		double totalLat = (drPoint.getLatitud() - ulPoint.getLatitud());

		Coordenada dPoint = new Coordenada(tmpPoint.getLatitud() - ulPoint.getLatitud() , tmpPoint.getLongitud() - ulPoint.getLongitud());

		double x = 100.0  * dPoint.getLongitud() / totalLon;
		double y = 100.0  * dPoint.getLatitud() / totalLat;

		x = (double)height * x / 100.0;
		y = (double)width * y / 100.0;
		
		return new PixelPosition((int)x,(int)y);
	}

	 /**
	  * Draws a filled dot, then a grey outline of the same radius, only when both pixel values are
	  * strictly positive. A point clamped to column 0 or row 0 is therefore skipped. The style and
	  * colour changes stay on the caller's Paint.
	  */
	 private static void addPixelCoordinateToCanvas (Bitmap base, Canvas canvas, LayerExtent extent, Coordenada coordenadaActual, Paint pointPaint, float circleRadio) {
		PixelPosition pixel = mapCoordinateToPixel(base.getWidth(), base.getHeight(), extent, coordenadaActual);
		if (pixel.getX() > 0 && pixel.getY() > 0) {
			canvas.drawCircle(pixel.getX(), pixel.getY(), circleRadio, pointPaint);
			pointPaint.setStyle(Style.STROKE);
			pointPaint.setColor(COLOR_GRIS);
			canvas.drawCircle(pixel.getX(), pixel.getY(), circleRadio, pointPaint);
		}
	}
	
	
	/**
	 * Round trip: the PNG bytes from DefaultImage are decoded back into a Bitmap.
	 */
	public static Bitmap DefaultBitmapImage(Context context) throws IOException {
		byte[] imageDefault = DefaultImage(context);
		return BitmapFactory.decodeByteArray(imageDefault, 0,
				imageDefault.length);
	}

	/**
	 * Draws the current-position marker first and then each track point as a black circle, so
	 * track dots paint over the marker. TrackPoint is passed where a Coordenada is expected.
	 */
	public static Bitmap addTrackingPointsToImageXY(Bitmap bitmap,
			LayerExtent extent, ArrayList<TrackPoint> puntosTracking,
			Coordenada coordenadaActual, float circleRadio, float trackPointRadio) {
		Bitmap bitmapCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		
		Canvas ca = new Canvas(bitmapCopy);
		
		Paint paintTrackPoint = new Paint();
		paintTrackPoint.setColor(Color.BLACK);

		Paint paintPoint = new Paint();
		paintPoint.setColor(Color.RED);

		ca.drawBitmap(bitmapCopy, 0, 0, null);

		if (coordenadaActual != null) {
			paintPoint.setColor(Color.GREEN);
			addCurrentPositionMarker(bitmapCopy, ca, extent, coordenadaActual, PumaApp.getContext());
		}

		if (puntosTracking != null) {
			for(TrackPoint trackPoint : puntosTracking) {
				PixelPosition pi;
				// A failing point is printed and skipped, so the remaining points are still drawn.
				try {
					pi = mapCoordinateToPixel(bitmapCopy.getWidth(), bitmapCopy.getHeight(), extent, trackPoint);
					ca.drawCircle(pi.getX(), pi.getY(), trackPointRadio, paintTrackPoint);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bitmapCopy;
	}
	
	/**
	 * Label-only variant: no current position and no circles.
	 */
	public static Bitmap addPointsToImageXY(Bitmap bitmap, LayerExtent extent,
			ArrayList<PuntoInteresExtended> puntosInteres, ArrayList<PuntoMonitoreoExtended> puntosMonitoreo) {
		return addPointsToImageXY(bitmap, extent, puntosInteres, puntosMonitoreo, null, false);
	}
	
	/**
	 * Interest and monitoring points are labelled at offsets from their projected pixel, with
	 * radius-8 circles only when considerarRadio is set. The text paints use STROKE style, so
	 * glyphs are outlined, and their sizes come from preferences.
	 */
	public static Bitmap addPointsToImageXY(Bitmap bitmap, LayerExtent extent,
			ArrayList<PuntoInteresExtended> puntosInteres, ArrayList<PuntoMonitoreoExtended> puntosMonitoreo, Coordenada coordenadaActual, boolean considerarRadio) {
		Bitmap bitmapCopy = bitmap
				.copy(Bitmap.Config.ARGB_8888, true);
		Canvas ca = new Canvas(bitmapCopy);

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(Color.BLACK);
		float fontSize = PumaPreferences.getInstance().getFontPoi();
		textPaint.setTextSize(fontSize);

		Paint textPaintSubtitle = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaintSubtitle.setStyle(Paint.Style.STROKE);
		textPaintSubtitle.setColor(Color.BLACK);
		float fontSizeSubtitle = PumaPreferences.getInstance().getFontPoiSubtitle();
		textPaintSubtitle.setTextSize(fontSizeSubtitle);

		ca.drawBitmap(bitmapCopy, 0, 0, null);
		if (coordenadaActual != null) {
			Paint paintPoint = new Paint();
			paintPoint.setColor(Color.GREEN);
			addCurrentPositionMarker(bitmapCopy, ca, extent, coordenadaActual, PumaApp.getContext());
		}
		if (puntosInteres != null) {

			Paint pointPaint = new Paint();
			pointPaint.setColor(COLOR_PUNTO_INTERES);
			for (PuntoInteresExtended point : puntosInteres) {
				PixelPosition p;
				try {
					p = mapCoordinateToPixel(bitmapCopy.getWidth(),
							bitmapCopy.getHeight(), extent,
							point.getCoordenada());
					
					if (considerarRadio) {
						ca.drawCircle(p.getX(), p.getY(), 8f, pointPaint);
					}
					
					String textToDraw = "";
					// Label choice: a non-blank title, else the description, else an empty string.
					if (point.getTitulo() != null && point.getTitulo().trim().length() > 0) {
						textToDraw = point.getTitulo();
					} else if (point.getDescripcion() != null) {
						textToDraw = point.getDescripcion();
					}
					

					ca.drawText(textToDraw, p.getX()+5, p.getY() - 15, textPaint);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		if (puntosMonitoreo != null) {
			
			Paint pointPaint = new Paint();
			pointPaint.setColor(COLOR_PUNTO_MONITOREO);
			for (PuntoMonitoreoExtended point : puntosMonitoreo) {
				PixelPosition p;
				try {
					p = mapCoordinateToPixel(bitmapCopy.getWidth(),
							bitmapCopy.getHeight(), extent,
							point.getCoordenada());
					
					if (considerarRadio) {
						ca.drawCircle(p.getX(), p.getY(), 8f, pointPaint);
					}
					
					String textToDraw = "";
					if (point.getTitulo() != null && point.getTitulo().trim().length() > 0) {
						// The "Punto " prefix is added only to titles; a fallback description is
						// drawn as is.
						textToDraw = "Punto "+point.getTitulo();
					} else if (point.getDescripcion() != null) {
						textToDraw = point.getDescripcion();
					}
					
					ca.drawText(textToDraw, p.getX()+8, p.getY() - 15, textPaint);


					String textToDrawSubtitle = "";
					if (point.getTituloAgrupacion() != null && point.getTituloAgrupacion().trim().length() > 0) {
						textToDrawSubtitle = "("+point.getTituloAgrupacion()+")";
					}
					
					// Drawn 10 px right and 5 px below the point; an empty subtitle draws nothing.
					ca.drawText(textToDrawSubtitle, p.getX()+10, p.getY() + 5, textPaintSubtitle);
					
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.toString());
				}
			}
		}
		return bitmapCopy;
	}
	
	/**
	 * Reference variant: a dot plus a violet marker for the current position, 2 px grey dots for
	 * interest points and green marker images for monitoring points. Interest and monitoring
	 * points are drawn only when considerarRadio is set.
	 */
	public static Bitmap addPointsReferenceToImageXY(Bitmap bitmap, LayerExtent extent,
			ArrayList<PuntoInteresExtended> puntosInteres, ArrayList<PuntoMonitoreoExtended> puntosMonitoreo, Coordenada coordenadaActual, boolean considerarRadio) {
		// This sets the alpha flag on the caller's bitmap itself, not just on the copy.
		bitmap.setHasAlpha(true);
		
		Bitmap bitmapCopy = bitmap
				.copy(Bitmap.Config.ARGB_8888, true);
		
		bitmapCopy.setHasAlpha(true);
		
		Canvas ca = new Canvas(bitmapCopy);


		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(Color.BLACK);
		float fontSize = PumaPreferences.getInstance().getFontPoi();
		textPaint.setTextSize(fontSize);

		Paint textPaintSubtitle = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaintSubtitle.setStyle(Paint.Style.STROKE);
		textPaintSubtitle.setColor(Color.BLACK);
		float fontSizeSubtitle = PumaPreferences.getInstance().getFontPoiSubtitle();
		textPaintSubtitle.setTextSize(fontSizeSubtitle);
		
		ca.drawBitmap(bitmapCopy, 0, 0, null);

		if (coordenadaActual != null) {
			Paint paintPointActual = new Paint();
			paintPointActual.setColor(Color.BLACK);
			
			// After this call paintPointActual is a grey stroke paint. Color.rgb grey is opaque,
			// so the marker below is still drawn at full alpha.
			addPixelCoordinateToCanvas(bitmapCopy, ca, extent, coordenadaActual, paintPointActual, 4f);
			// The pixel is projected again here because addPixelCoordinateToCanvas does not return
			// it.
			PixelPosition pixel = mapCoordinateToPixel(bitmapCopy.getWidth(),
					bitmapCopy.getHeight(), extent,
					coordenadaActual);

			Bitmap bitmapMarcador = BitmapFactory.decodeResource(PumaApp.getContext().getResources(), R.drawable.marker_violeta);

			// Unlike the dot, the marker is drawn even when the point was clamped to row or column
			// 0.
			ca.drawBitmap(bitmapMarcador, pixel.getX()-8, pixel.getY() - 30, paintPointActual);
			
		}

		if (puntosInteres != null) {
			
			Paint pointPaint = new Paint();
			pointPaint.setColor(COLOR_PUNTO_REFERENCIA);
			for (PuntoInteresExtended point : puntosInteres) {
				PixelPosition p;
				try {
					p = mapCoordinateToPixel(bitmapCopy.getWidth(),
							bitmapCopy.getHeight(), extent,
							point.getCoordenada());
					
					if (considerarRadio) {
						
						ca.drawCircle(p.getX(), p.getY(), 2f, pointPaint);
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		if (puntosMonitoreo != null) {
			
			Paint pointPaint = new Paint();
			pointPaint.setColor(COLOR_PUNTO_REFERENCIA);
			for (PuntoMonitoreoExtended point : puntosMonitoreo) {
				PixelPosition p;
				try {
					p = mapCoordinateToPixel(bitmapCopy.getWidth(),
							bitmapCopy.getHeight(), extent,
							point.getCoordenada());
					
					if (considerarRadio) {
						
						// The marker drawable is decoded again for every monitoring point.
						Bitmap bitmapMarcador = BitmapFactory.decodeResource(PumaApp.getContext().getResources(), R.drawable.marker_green);
						ca.drawBitmap(bitmapMarcador, p.getX()-8, p.getY() - 30, pointPaint);
						
					}

					
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.toString());
				}
			}
		}
		return bitmapCopy;
	}


	/**
	 * Places the marker's top-left corner at the projected pixel. A point clamped to the right or
	 * bottom edge (equal to width or height) is moved back 50 px, so width 400 gives left = 350.
	 */
	private static void addCurrentPositionMarker(Bitmap base, Canvas canvas, LayerExtent extent, Coordenada coordenadaActual, Context context) {
		PixelPosition pixel = mapCoordinateToPixel(base.getWidth(), base.getHeight(), extent, coordenadaActual);
		Bitmap markerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.marker_violeta);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		int left = pixel.getX();
		if (left >= base.getWidth()) {
			left = left - 50;
		}
		int top = pixel.getY();
		if (top >= base.getHeight()){
			top = top - 50;
		}
		canvas.drawBitmap(markerBitmap, left, top, paint);

	}
	
	/**
	 * Builds ImagePoint entries instead of drawing: "P" for the current position, "I" for interest
	 * points and "M" for monitoring points, which also carry their group title. Each entry gets
	 * the layer, the shifts and a freshly encoded Base64 marker. selectedLayer and its extent must
	 * be non-null.
	 */
	public static ArrayList<ImagePoint> GetImagePoints(int width, int height, Layer selectedLayer, int xCorrimiento, int yCorrimiento, ArrayList<PuntoInteresExtended> puntosDeInteres, ArrayList<PuntoMonitoreoExtended> puntosDeMonitoreo, Coordenada coordenadaActual) {
		ArrayList<ImagePoint> imagePoints = new ArrayList<ImagePoint>();
		
		PixelPosition p;
		
		if (coordenadaActual != null) {
			Paint paintPoint = new Paint();
			paintPoint.setColor(Color.GREEN);
			p = mapCoordinateToPixel(width,
					height, selectedLayer.getExtent(),
					coordenadaActual);
			
			imagePoints.add(new ImagePoint("", selectedLayer, xCorrimiento, yCorrimiento, p, "P", null, addCurrentPositionMarkerDiv(), null, null));

		}
		
		if (puntosDeInteres != null) {
			for (PuntoInteresExtended poi : puntosDeInteres) {
				p = mapCoordinateToPixel(width,
						height, selectedLayer.getExtent(),
						poi.getCoordenada());
				
				String textToDraw = "";
				if (poi.getTitulo() != null && poi.getTitulo().trim().length() > 0) {
					textToDraw = poi.getTitulo();
				} else if (poi.getDescripcion() != null) {
					textToDraw = poi.getDescripcion();
				}
				
				if (p != null) {
					ImagePoint iPoint = new ImagePoint(poi.getUuid(), selectedLayer, xCorrimiento, yCorrimiento, p, "I", null, addPoiMarkerDiv(), textToDraw, null);
					iPoint.setPoiReference(poi);
					iPoint.setFechaAltaPunto(poi.getFecAlta());
					// Interest points start hidden; monitoring points keep ImagePoint's default
					// visibility.
					iPoint.setVisible(false);
					imagePoints.add(iPoint);
				}
			}
		}
		
		if (puntosDeMonitoreo != null) {
			for (PuntoMonitoreoExtended pom : puntosDeMonitoreo) {
				p = mapCoordinateToPixel(width,
						height, selectedLayer.getExtent(),
						pom.getCoordenada());
				
				String textToDraw = "";
				if (pom.getTitulo() != null && pom.getTitulo().trim().length() > 0) {
					textToDraw = pom.getTitulo();
				} else if (pom.getDescripcion() != null) {
					textToDraw = pom.getDescripcion();
				}
				
				if (p != null) {
					ImagePoint iPoint = new ImagePoint(pom.getUuid(), selectedLayer, xCorrimiento, yCorrimiento, p, "M", null, addPomMarkerDiv(), textToDraw, pom.getTituloAgrupacion());
					iPoint.setPomReference(pom);
					iPoint.setFechaAltaPunto(pom.getFecAlta());
					imagePoints.add(iPoint);
				}
				
			}
		}
		
		return imagePoints;
	}
	
	/**
	 * Decodes the violet marker, encodes it as PNG and then Base64. DEFAULT flags wrap the output
	 * with line breaks.
	 */
	private static String addCurrentPositionMarkerDiv() {
		Bitmap bm = BitmapFactory.decodeResource(PumaApp.getContext().getResources(), R.drawable.marker_violeta);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(CompressFormat.PNG, 100, baos); //bm is the bitmap object   
		byte[] b = baos.toByteArray();  
		return Base64.encodeToString(b, Base64.DEFAULT);
	}
	
	/**
	 * Same encoding as addCurrentPositionMarkerDiv, using the red marker for interest points.
	 */
	private static String addPoiMarkerDiv() {
		Bitmap bm = BitmapFactory.decodeResource(PumaApp.getContext().getResources(), R.drawable.marker_red);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(CompressFormat.PNG, 100, baos); //bm is the bitmap object   
		byte[] b = baos.toByteArray();  
		return Base64.encodeToString(b, Base64.DEFAULT);
	}
	
	/**
	 * Same encoding, using the transparent marker for monitoring points.
	 */
	private static String addPomMarkerDiv() {
		Bitmap bm = BitmapFactory.decodeResource(PumaApp.getContext().getResources(), R.drawable.marker_transparente);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(CompressFormat.PNG, 100, baos); //bm is the bitmap object   
		byte[] b = baos.toByteArray();  
		return Base64.encodeToString(b, Base64.DEFAULT);
	}
	
	
	/**
	 * Returns a path under the public Pictures directory in a "puma" folder, creating the folder
	 * if missing, or null if it cannot be created. Only the path is built; the file itself is not
	 * created here.
	 */
	public static File getOutputPictureFile() {

	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "puma");

	    if (!mediaStorageDir.exists()){
	        if (!mediaStorageDir.mkdirs()){
	            Log.d("puma", "failed to create directory");
	            return null;
	        }
	    }

	    // A 15-character local-time stamp, date then time to the second, so two calls within the
	    // same second yield the same name.
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");

	    return mediaFile;
	}
	
	/**
	 * Multiplies dp by the display density; 10 dp at density 2.0 gives 20 px.
	 */
	public static float dipToPixels(Context context, float dipValue) {
	    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}
}
