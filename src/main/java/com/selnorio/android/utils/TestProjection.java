package com.selnorio.android.utils;

import com.selnorio.android.puma.model.PixelPosition;

/**
 * Proyeccion Mercator para obtener la ubicación en pixeles
 *
 **/
public class TestProjection {

    /**
     * Equal to PI / 180.
     */
    private static double DEG2RAD = 0.017453292519943295;
    
    /**
     * Takes radians, not degrees.
     */
    public static double mercY(double lat) {
    	return Math.log(Math.tan(lat / 2 + Math.PI / 4));
    }
    
    public static double DegToRad(double deg) {
    	return (deg * DEG2RAD); 
    }
    
    /** Obtener la posicion en pixeles**/
    public static PixelPosition GetPixelPosition(double frameWidthPixels,
									    		 double frameHeightPixels,
									    		 double top, double bottom,
									    		 double right, double left,					
									    		 double mLatitude,double mLongitude){			
		/* convirtiendo los limites del mapa a rad */
		double topClip =  DegToRad(top);
		double bottomClip = DegToRad(bottom);
		double leftClip = DegToRad(left);
		double rightClip = DegToRad(right);
		/* tomando medidas reales de y1 y y2 */
		double y1 = mercY(topClip);
		double y2 = mercY(bottomClip);
	
		double longDeg = mLongitude;
		double longRad = DegToRad(longDeg);
	
		// Linear in longitude. left gives 0 and right gives frameWidthPixels. The int cast
		// truncates toward zero.
		int x = (int) ((longRad - leftClip) * (frameWidthPixels / (rightClip - leftClip)));

		double latDeg = mLatitude;
		double latRad = DegToRad(latDeg);
	
		double normalizedYLatGoogle = mercY(latRad);
	
		// Mercator in latitude. bottom gives 0 and top gives frameHeightPixels. top equal to
		// bottom divides by zero.
		int y = (int) ((y2 - normalizedYLatGoogle) * (frameHeightPixels / (y2 - y1)));	
		return new PixelPosition(x, y);		
	}
}
