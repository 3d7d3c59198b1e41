package com.valtavio.consumer.features.registration.barcode;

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
   * Only stores the references. This class overrides no Tracker callbacks, so nothing here calls
   * the listener.
   */
  public BarcodeGraphicTracker(final GraphicOverlay<BarcodeGraphic> overlay, final BarcodeGraphic graphic,
                        final BarcodeFoundListener barcodeFoundListener) {
    mOverlay = overlay;
    mGraphic = graphic;
    this.barcodeFoundListener = barcodeFoundListener;
  }

}
