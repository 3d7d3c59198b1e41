/*
 * Stand-in for UiSettings from play-services-maps, which needs Google Play services to draw a map.
 * It keeps the setting; the stand-in map has no toolbar to show.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        this.mapToolbarEnabled = enabled;
    }
}
