/*
 * Stand-in for Projection from play-services-maps, which needs Google Play services to draw a map.
 * It maps between the map view's pixels and LatLng with the Web Mercator projection the map uses
 * (a world 256 dp wide at zoom 0, doubling with each zoom level), for the camera at the time it was
 * taken.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    static final double TILE_SIZE_DP = 256.0;
    private static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double worldSize;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.worldSize = TILE_SIZE_DP * density * Math.pow(2, camera.zoom);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreen(0, height);
        LatLng nearRight = fromScreen(width, height);
        LatLng farLeft = fromScreen(0, 0);
        LatLng farRight = fromScreen(width, 0);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight,
                new LatLngBounds(nearLeft, farRight));
    }

    Point toScreen(LatLng latLng) {
        double dx = (worldX(latLng.longitude) - worldX(camera.target.longitude)) * worldSize;
        // Take the copy of the world nearest the camera.
        dx -= worldSize * Math.rint(dx / worldSize);
        double dy = (worldY(latLng.latitude) - worldY(camera.target.latitude)) * worldSize;
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    LatLng fromScreen(double x, double y) {
        double worldPixelX = worldX(camera.target.longitude) * worldSize + x - width / 2.0;
        double worldPixelY = worldY(camera.target.latitude) * worldSize + y - height / 2.0;
        return new LatLng(latitudeAt(worldPixelY / worldSize), worldPixelX / worldSize * 360.0 - 180.0);
    }

    /** Longitude as a fraction of the world's width, from 0 at -180 to 1 at 180. */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world's height, from 0 at the top to 1 at the bottom. */
    static double worldY(double latitude) {
        double radians = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + radians / 2)) / (2 * Math.PI);
    }

    static double latitudeAt(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }
}
