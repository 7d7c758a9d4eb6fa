// Stand-in for the Google Maps Android API's Marker: a marker placed on a GoogleMap, whose info
// window the owning map shows and hides (stubs/, not the vendor's code).
package com.google.android.gms.maps.model;

public final class Marker {

    /** The map side of a marker's info window; the stand-in GoogleMap supplies it. */
    public interface InfoWindowHost {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private final InfoWindowHost host;

    /** Made by GoogleMap.addMarker; copies the options as they are now. */
    public Marker(MarkerOptions options, InfoWindowHost host) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.host = host;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Opens this marker's info window, closing any other one on the same map. */
    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }

    @Override
    public String toString() {
        return "Marker{" + title + " @ " + position + (icon == null ? "" : ", " + icon) + "}";
    }
}
