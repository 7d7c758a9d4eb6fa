// Stand-in for the Google Maps Android API's UiSettings: the map's on-screen controls
// (stubs/, not the vendor's code).
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    /** Only kept; the stand-in draws no zoom buttons. */
    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
