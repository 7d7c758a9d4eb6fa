/*
 * Shows the searched track from AcTrackSearch.arryInfo as a red line on a Google map. onCreate
 * sets up the views and takes the track array. setUpMapIfNeeded then gets the map from the
 * layout's MapFragment and, on success, centers on the first point and draws a thinned polyline.
 * The satellite checkbox shares CommonData.g_bSatelliteView with the other map screens, and it
 * switches the map type only once a map exists.
 */
package com.ixveDex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.fennera.sipfortongli.R;
import com.widget.TrackInfo;

public class AcTrackGoogleMap extends Activity implements View.OnClickListener{
    private GoogleMap mMap;  // Might be null if Google Play services APK is not available.
    public CheckBox btnSwitchover;
    private TrackInfo[] tracks;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_google_map);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        initeView();
        // The array is read from AcTrackSearch's static field, which must hold at least one point
        // before this screen starts, because setUpMap reads tracks[0].
        tracks=AcTrackSearch.arryInfo;
        setUpMapIfNeeded();
    }

    private void initeView(){
        findViewById(R.id.btnBack).setOnClickListener(this);
        btnSwitchover=(CheckBox) findViewById(R.id.btnSwitchover);
        if (CommonData.g_bSatelliteView) {
            btnSwitchover.setChecked(true);
            btnSwitchover.setText(getString(R.string.General_view));
        } else {
            btnSwitchover.setChecked(false);
            btnSwitchover.setText(getString(R.string.Satellite_view));
        }
        btnSwitchover.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1) {
                    btnSwitchover.setText(getString(R.string.General_view));
                    CommonData.g_bSatelliteView = true;
                } else {
                    btnSwitchover.setText(getString(R.string.Satellite_view));
                    CommonData.g_bSatelliteView = false;
                }
                // mMap stays null when getMap returned none. In that case a toggle only updates
                // the label and the shared flag.
                if (mMap != null) {
                    mMap.setMapType(CommonData.g_bSatelliteView? GoogleMap.MAP_TYPE_SATELLITE:GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        });
    }


    @SuppressLint("NewApi") 
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the MapFragment.
            mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        }
        // Applied both after first-time setup and when a map was already present, so the map type
        // follows the shared flag.
        if (mMap != null) {
            mMap.setMapType(CommonData.g_bSatelliteView? GoogleMap.MAP_TYPE_SATELLITE:GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    private void setUpMap() {
        mMap.getUiSettings().setZoomControlsEnabled(true);
        // Coordinates are stored scaled by a million, so 31230000 becomes 31.23 degrees. The
        // camera opens on the first point at zoom 13, with tilt 0 and bearing 0.
        double lat=tracks[0].getLatitude()/1e6;
        double lon=tracks[0].getLongitude()/1e6;
        CameraPosition cp=new CameraPosition(new LatLng(lat, lon), 13, 0, 0);
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
        addLine();
    }

    public void addLine(){
        PolylineOptions line=new PolylineOptions();
        // Geodesic segments follow the earth's curvature between points; the line is red and 3
        // pixels wide.
        line.color(Color.RED).width(3).geodesic(true);
        for (int i = 0; i < tracks.length; i++) {
            // Keeps every fifth point (indices 0, 5, 10, ...) and the last one. With 12 points the
            // line has vertices 0, 5, 10 and 11, so it ends where the track ends.
            if (i==0||i%5==0||i==tracks.length-1) {
                double lat=tracks[i].getLatitude()/1e6;
                double lon=tracks[i].getLongitude()/1e6;
                line.add(new LatLng(lat, lon));
                Log.e("latLng", "latLng:"+lat+","+lon);
            }
        }
        mMap.addPolyline(line);
    }

    @Override
    public void onClick(View arg0) {
        // Back is the only button wired to this listener.
        if (arg0.getId()==R.id.btnBack) {
            finish();
        }
    }
}
