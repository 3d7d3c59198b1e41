/*
 * Stand-in for MapView from play-services-maps, which needs Google Play services to draw a map.
 * This one is a plain FrameLayout holding one stand-in GoogleMap (see there): the lifecycle calls
 * do nothing, and getMapAsync calls back on the main thread once the view is attached to a window.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map;

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        this.map = new GoogleMap(this, options != null ? options.getCamera() : null);
    }

    public final void onCreate(Bundle savedInstanceState) {
    }

    public final void onStart() {
    }

    public final void onResume() {
    }

    public final void onPause() {
    }

    public final void onStop() {
    }

    public final void onDestroy() {
    }

    public final void onLowMemory() {
    }

    public final void onSaveInstanceState(Bundle outState) {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(map));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.onMapViewLaidOut(right - left, bottom - top);
    }
}
