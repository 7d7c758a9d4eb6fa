// Stand-in for Google Play services' GooglePlayServicesClient: only the two callback interfaces a
// client's user implements (stubs/, not the vendor's code).
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Unlike Play services' interface, this declares no connect, disconnect or isConnected.
 */
public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
