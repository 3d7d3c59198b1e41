/*
 * Stand-in for OnMapReadyCallback from play-services-maps, which needs Google Play services to draw
 * a map. The stand-in MapView calls it on the main thread with its GoogleMap.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
