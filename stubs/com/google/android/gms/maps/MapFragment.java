// Stand-in for the Google Maps Android API's MapFragment: a framework Fragment whose view is the
// stand-in GoogleMap's plain renderer (stubs/, not the vendor's code).
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private GoogleMap map;

    public MapFragment() {
    }

    /** The fragment's map, made on the first call; never null. */
    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getMap().createView(inflater.getContext());
    }

    @Override
    public void onDestroyView() {
        if (map != null) {
            map.releaseView();
        }
        super.onDestroyView();
    }
}
