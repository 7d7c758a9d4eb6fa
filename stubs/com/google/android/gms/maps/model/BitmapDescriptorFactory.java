// Stand-in for the Google Maps Android API's BitmapDescriptorFactory: makes marker images
// (stubs/, not the vendor's code).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** The resource is not loaded; the stand-in renderer draws markers as dots. */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
