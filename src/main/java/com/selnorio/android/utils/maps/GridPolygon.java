/*
 * Deprecated osmdroid Polygon subclass that adds no fields or behavior.
 */
package com.selnorio.android.utils.maps;

import org.osmdroid.views.overlay.Polygon;

@Deprecated
public class GridPolygon extends Polygon {
}
