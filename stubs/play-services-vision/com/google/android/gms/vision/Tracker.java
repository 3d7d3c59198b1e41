/*
 * Stand-in for Tracker from play-services-vision, whose detectors need Google Play services (and a
 * camera). The same callbacks, doing nothing unless overridden; the stand-in MultiProcessor calls
 * them.
 */
package com.google.android.gms.vision;

public class Tracker<T> {

    public Tracker() {
    }

    public void onNewItem(int id, T item) {
    }

    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    public void onMissing(Detector.Detections<T> detections) {
    }

    public void onDone() {
    }
}
