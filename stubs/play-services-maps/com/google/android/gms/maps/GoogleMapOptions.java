/*
 * Stand-in for GoogleMapOptions from play-services-maps, which needs Google Play services to draw a
 * map. Plain data: the starting camera and the lite-mode flag (the stand-in map draws the same
 * either way).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions {
    private CameraPosition camera;
    private Boolean liteMode;

    public GoogleMapOptions() {
    }

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public GoogleMapOptions liteMode(boolean enabled) {
        this.liteMode = enabled;
        return this;
    }

    public CameraPosition getCamera() {
        return camera;
    }
}
