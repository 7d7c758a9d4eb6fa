// Stand-in for the Google Maps Android API's CameraUpdate: an opaque camera move made by
// CameraUpdateFactory and applied with GoogleMap.moveCamera (stubs/, not the vendor's code).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
