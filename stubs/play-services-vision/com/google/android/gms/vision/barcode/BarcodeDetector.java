/*
 * Stand-in for BarcodeDetector from play-services-vision, which decodes barcodes with a Google Play
 * services module. This one is operational and holds its processor like any Detector; it keeps the
 * formats asked for, but it gets no frames to decode (the stand-in CameraSource has no camera).
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;

public final class BarcodeDetector extends Detector<Barcode> {
    private final int barcodeFormats;

    private BarcodeDetector(int barcodeFormats) {
        this.barcodeFormats = barcodeFormats;
    }

    @Override
    public boolean isOperational() {
        return true;
    }

    public static class Builder {
        private int barcodeFormats;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int format) {
            this.barcodeFormats = format;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(barcodeFormats);
        }
    }
}
