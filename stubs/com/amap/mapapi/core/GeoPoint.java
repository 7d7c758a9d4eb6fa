// Stand-in for the AMap v1 map SDK's GeoPoint: an immutable latitude/longitude pair in
// microdegrees (stubs/, not the vendor's code).
package com.amap.mapapi.core;

public class GeoPoint {
    private final int latE6;
    private final int lonE6;

    /** Both values in millionths of a degree, e.g. 31.2 degrees is 31200000. */
    public GeoPoint(int latE6, int lonE6) {
        this.latE6 = latE6;
        this.lonE6 = lonE6;
    }

    public int getLatitudeE6() {
        return latE6;
    }

    public int getLongitudeE6() {
        return lonE6;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GeoPoint)) return false;
        GeoPoint g = (GeoPoint) o;
        return latE6 == g.latE6 && lonE6 == g.lonE6;
    }

    @Override
    public int hashCode() {
        return 31 * latE6 + lonE6;
    }

    @Override
    public String toString() {
        return latE6 + "," + lonE6;
    }
}
