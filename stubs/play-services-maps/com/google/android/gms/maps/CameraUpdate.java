/*
 * Stand-in for CameraUpdate from play-services-maps, which needs Google Play services to draw a map.
 * Plain data describing a camera move: a new target, a new zoom, or bounds to fit with padding.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this move, for a map view of the given size in pixels. */
    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        if (bounds == null) {
            return new CameraPosition(target != null ? target : current.target,
                    zoom != null ? zoom : current.zoom, current.tilt, current.bearing);
        }
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size "
                    + "can't be 0. Most likely, layout has not yet occured for the map view.");
        }
        double longitudeSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (longitudeSpan < 0) {
            longitudeSpan += 360.0;
        }
        double southY = Projection.worldY(bounds.southwest.latitude);
        double northY = Projection.worldY(bounds.northeast.latitude);
        double tile = Projection.TILE_SIZE_DP * density;
        double fitX = Math.max(1, width - 2 * padding) / (longitudeSpan / 360.0 * tile);
        double fitY = Math.max(1, height - 2 * padding) / ((southY - northY) * tile);
        float fitZoom = (float) (Math.log(Math.min(fitX, fitY)) / Math.log(2));
        LatLng center = new LatLng(Projection.latitudeAt((southY + northY) / 2),
                bounds.getCenter().longitude);
        return new CameraPosition(center, fitZoom, 0, 0);
    }
}
