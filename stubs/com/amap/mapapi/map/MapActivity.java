// Stand-in for the AMap v1 map SDK's MapActivity: a plain Activity that hosts a MapView
// (stubs/, not the vendor's code).
package com.amap.mapapi.map;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    /** Whether the screen shows route information; the stand-in never reads it. */
    protected abstract boolean isRouteDisplayed();
}
