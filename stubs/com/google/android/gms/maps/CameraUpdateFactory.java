// Stand-in for the Google Maps Android API's CameraUpdateFactory: makes CameraUpdates
// (stubs/, not the vendor's code).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.Objects;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Moves the camera to exactly this position. */
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(Objects.requireNonNull(position, "position"));
    }
}
