package com.valtavio.consumer.features.registration.barcode;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Factory for creating a tracker and associated graphic to be associated with a new barcode.  The
 * multi-processor uses this factory to create barcode trackers as needed -- one for each barcode.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
  public GraphicOverlay<BarcodeGraphic> mGraphicOverlay;
  public BarcodeGraphicTracker.BarcodeFoundListener barcodeFoundListener;

  /**
   * The overlay and listener are shared by every tracker this factory creates.
   */
  public BarcodeTrackerFactory(final GraphicOverlay<BarcodeGraphic> mGraphicOverlay, final BarcodeGraphicTracker.BarcodeFoundListener barcodeFoundListener) {
    this.mGraphicOverlay = mGraphicOverlay;
    this.barcodeFoundListener = barcodeFoundListener;
  }

  @Override
  public Tracker<Barcode> create(Barcode barcode) {
    // Each barcode gets its own graphic, drawn on the shared overlay.
    BarcodeGraphic graphic = new BarcodeGraphic(mGraphicOverlay);
    return new BarcodeGraphicTracker(mGraphicOverlay, graphic, barcodeFoundListener);
  }
}
