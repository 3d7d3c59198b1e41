/*
 * Stand-in for Marker from play-services-maps, which needs Google Play services to draw a map.
 * It holds the options it was added with and a tag; showInfoWindow has the map that added it ask
 * the info window adapter for the window and show it. The constructor and Host are the stand-in
 * map's own link to its markers.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    public interface Host {
        void showInfoWindow(Marker marker);
    }

    private final MarkerOptions options;
    private final Host host;
    private Object tag;

    public Marker(MarkerOptions options, Host host) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("a position is required");
        }
        this.options = options;
        this.host = host;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }
}
