// Stand-in for Google Play services' location LocationListener: receives new fixes
// (stubs/, not the vendor's code).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
