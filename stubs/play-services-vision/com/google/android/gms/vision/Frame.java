/*
 * Stand-in for Frame from play-services-vision, whose detectors need Google Play services (and a
 * camera). Only Frame.Metadata is here, for Detector.Detections; no frames are made, since the
 * stand-in CameraSource has no camera.
 */
package com.google.android.gms.vision;

public class Frame {

    private Frame() {
    }

    public static class Metadata {

        public Metadata() {
        }
    }
}
