// Stand-in for the Google Maps Android API's LocationSource: a provider of "my location" fixes for
// a map (stubs/, not the vendor's code).
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
