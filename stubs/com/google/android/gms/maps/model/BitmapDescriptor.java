// Stand-in for the Google Maps Android API's BitmapDescriptor: an opaque reference to a marker
// image, here the drawable resource id it came from (stubs/, not the vendor's code).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{resource=0x" + Integer.toHexString(resourceId) + "}";
    }
}
