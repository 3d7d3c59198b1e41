package com.valtavio.consumer.features.registration.barcode;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Tracker for detected barcodes, holding the overlay, the graphic and the listener to notify.
 */
public class BarcodeGraphicTracker extends Tracker<Barcode> {
  public GraphicOverlay<BarcodeGraphic> mOverlay;
  public BarcodeGraphic mGraphic;
  public BarcodeFoundListener barcodeFoundListener;

  public interface BarcodeFoundListener {

    /**
     * Method is called when a barcode is found.
     */
    void onBarcodeFound(Barcode barcodeValue);
  }

  /**
   * Only stores the references. The callbacks below run on the detector's thread.
   */
  public BarcodeGraphicTracker(final GraphicOverlay<BarcodeGraphic> overlay, final BarcodeGraphic graphic,
                        final BarcodeFoundListener barcodeFoundListener) {
    mOverlay = overlay;
    mGraphic = graphic;
    this.barcodeFoundListener = barcodeFoundListener;
  }

  /**
   * A newly detected barcode is reported to the listener.
   */
  @Override
  public void onNewItem(int id, Barcode item) {
    barcodeFoundListener.onBarcodeFound(item);
  }

  @Override
  public void onUpdate(Detector.Detections<Barcode> detectionResults, Barcode item) {
    mOverlay.add(mGraphic);
    mGraphic.updateItem(item);
  }

  /**
   * The box is hidden while the barcode is out of view, and removed for good once it is gone.
   */
  @Override
  public void onMissing(Detector.Detections<Barcode> detectionResults) {
    mOverlay.remove(mGraphic);
  }

  @Override
  public void onDone() {
    mOverlay.remove(mGraphic);
  }

}
