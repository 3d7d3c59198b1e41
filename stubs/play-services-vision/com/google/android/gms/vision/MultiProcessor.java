/*
 * Stand-in for MultiProcessor from play-services-vision, whose detectors need Google Play services
 * (and a camera). It does the same plain work: one tracker per item id, made by the factory; a new
 * item gets onNewItem then onUpdate, a seen item onUpdate, a missing one onMissing, and after more
 * than 3 frames missing onDone, after which its tracker is dropped.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MultiProcessor<T> implements Detector.Processor<T> {
    private static final int MAX_GAP_FRAMES = 3;

    private final Factory<T> factory;
    private final Map<Integer, TrackerState<T>> trackers = new LinkedHashMap<>();

    private MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    public static class Builder<T> {
        private final Factory<T> factory;

        public Builder(Factory<T> factory) {
            if (factory == null) {
                throw new IllegalArgumentException("No factory supplied.");
            }
            this.factory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(factory);
        }
    }

    @Override
    public synchronized void receiveDetections(Detector.Detections<T> detections) {
        SparseArray<T> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            T item = items.valueAt(i);
            TrackerState<T> state = trackers.get(id);
            if (state == null) {
                state = new TrackerState<>(factory.create(item));
                trackers.put(id, state);
                state.tracker.onNewItem(id, item);
            }
            state.missingFrames = 0;
            state.tracker.onUpdate(detections, item);
        }
        Iterator<Map.Entry<Integer, TrackerState<T>>> entries = trackers.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Integer, TrackerState<T>> entry = entries.next();
            if (items.indexOfKey(entry.getKey()) >= 0) {
                continue;
            }
            TrackerState<T> state = entry.getValue();
            state.missingFrames++;
            if (state.missingFrames > MAX_GAP_FRAMES) {
                state.tracker.onDone();
                entries.remove();
            } else {
                state.tracker.onMissing(detections);
            }
        }
    }

    @Override
    public synchronized void release() {
        for (TrackerState<T> state : trackers.values()) {
            state.tracker.onDone();
        }
        trackers.clear();
    }

    private static final class TrackerState<T> {
        final Tracker<T> tracker;
        int missingFrames;

        TrackerState(Tracker<T> tracker) {
            this.tracker = tracker;
        }
    }
}
