// Stand-in for the Google Maps Android API's UiSettings: the map's on-screen controls
// (stubs/, not the vendor's code).
package com.google.android.gms.maps;

public final class UiSettings {
    private final GoogleMap map;
    private boolean zoomControlsEnabled = true;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    /** When on (the default), "+" and "-" buttons are drawn in the map's bottom-right corner. */
    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        map.changed();
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
