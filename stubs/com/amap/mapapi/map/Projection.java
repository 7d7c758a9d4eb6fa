// Stand-in for the AMap v1 map SDK's Projection: converts between geo points and pixels of a
// MapView at its current centre and zoom (stubs/, not the vendor's code).
package com.amap.mapapi.map;

import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;

public interface Projection {

    /** Fills out (or a new Point when out is null) with in's pixel position in the view, and returns it. */
    Point toPixels(GeoPoint in, Point out);

    /** The geo point shown at view pixel (x, y). */
    GeoPoint fromPixels(int x, int y);
}
