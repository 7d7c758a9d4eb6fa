// Stand-in for the AMap v1 map SDK's MapController: sets a MapView's zoom and centre
// (stubs/, not the vendor's code).
package com.amap.mapapi.map;

import com.amap.mapapi.core.GeoPoint;

public final class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /** Clamps to MapView's range (3..20) and returns the level actually set. */
    public int setZoom(int zoomLevel) {
        return mapView.applyZoom(zoomLevel);
    }

    /** A null point is ignored. */
    public void setCenter(GeoPoint point) {
        if (point != null) {
            mapView.applyCenter(point);
        }
    }
}
