/*
 * Stand-in for BitmapDescriptor from play-services-maps, which needs Google Play services to draw a
 * map. It holds the Bitmap a marker is drawn with; getBitmap is the stand-in map's own accessor.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
