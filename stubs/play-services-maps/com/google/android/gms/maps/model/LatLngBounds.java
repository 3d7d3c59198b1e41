/*
 * Stand-in for LatLngBounds from play-services-maps, which needs Google Play services to draw a
 * map. Plain data: a south-west and a north-east corner; a south-west longitude greater than the
 * north-east one means the bounds cross the antimeridian.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (northeast.latitude < southwest.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        double latitude = (southwest.latitude + northeast.latitude) / 2.0;
        double longitude;
        if (southwest.longitude <= northeast.longitude) {
            longitude = (southwest.longitude + northeast.longitude) / 2.0;
        } else {
            longitude = (southwest.longitude + northeast.longitude + 360.0) / 2.0;
        }
        return new LatLng(latitude, longitude);
    }
}
