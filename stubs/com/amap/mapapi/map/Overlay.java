// Stand-in for the AMap v1 map SDK's Overlay: a layer drawn over a MapView that may react to taps
// (stubs/, not the vendor's code).
package com.amap.mapapi.map;

import android.graphics.Canvas;

import com.amap.mapapi.core.GeoPoint;

public abstract class Overlay {

    /** The MapView whose overlay list holds this overlay last, or null; used to request redraws. */
    MapView owner;

    /** Draws nothing. MapView calls it with shadow false. */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Returns false: the tap is not handled. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
