/*
 * Stand-in for CameraSource from play-services-vision, which runs the device camera into a Google
 * Play services detector. There is no camera here: start opens none and delivers no frames to the
 * detector; the preview size is the size asked for (1024x768 unless set) while started. Release
 * releases the detector.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;

    private final Detector<?> detector;
    private final Size requestedPreviewSize;
    private Size previewSize;

    private CameraSource(Detector<?> detector, Size requestedPreviewSize) {
        this.detector = detector;
        this.requestedPreviewSize = requestedPreviewSize;
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (this) {
            previewSize = requestedPreviewSize;
            return this;
        }
    }

    public void stop() {
        synchronized (this) {
            previewSize = null;
        }
    }

    public void release() {
        synchronized (this) {
            stop();
            detector.release();
        }
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    /** Camera choices are taken as given; there is no camera to apply them to. */
    public static class Builder {
        private final Detector<?> detector;
        private int facing = CAMERA_FACING_BACK;
        private float requestedFps = 30.0f;
        private boolean autoFocusEnabled;
        private Size requestedPreviewSize = new Size(1024, 768);

        public Builder(Context context, Detector<?> detector) {
            if (context == null) {
                throw new IllegalArgumentException("No context supplied.");
            }
            if (detector == null) {
                throw new IllegalArgumentException("No detector supplied.");
            }
            this.detector = detector;
        }

        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException("Invalid preview size: " + width + "x" + height);
            }
            this.requestedPreviewSize = new Size(width, height);
            return this;
        }

        public Builder setRequestedFps(float fps) {
            if (fps <= 0) {
                throw new IllegalArgumentException("Invalid fps: " + fps);
            }
            this.requestedFps = fps;
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            this.autoFocusEnabled = autoFocusEnabled;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector, requestedPreviewSize);
        }
    }
}
