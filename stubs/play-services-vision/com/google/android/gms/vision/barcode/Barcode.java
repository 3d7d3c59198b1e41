/*
 * Stand-in for Barcode from play-services-vision, whose barcode detector needs Google Play
 * services. Plain data: the corner points in the frame and the driver licence fields read from a
 * PDF417 code.
 */
package com.google.android.gms.vision.barcode;

import android.graphics.Point;
import android.graphics.Rect;

public class Barcode {
    public static final int PDF417 = 2048;

    public Point[] cornerPoints;
    public DriverLicense driverLicense;

    public Barcode() {
    }

    /** The smallest rectangle holding the corner points; empty when there are none. */
    public Rect getBoundingBox() {
        if (cornerPoints == null || cornerPoints.length == 0) {
            return new Rect();
        }
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (Point point : cornerPoints) {
            left = Math.min(left, point.x);
            top = Math.min(top, point.y);
            right = Math.max(right, point.x);
            bottom = Math.max(bottom, point.y);
        }
        return new Rect(left, top, right, bottom);
    }

    public static class DriverLicense {
        public String firstName;
        public String lastName;
        public String addressStreet;
        public String addressCity;
        public String addressState;
        public String addressZip;
        public String birthDate;

        public DriverLicense() {
        }
    }
}
