package com.valtavio.consumer.features.registration.barcode;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.valtavio.consumer.R;
import com.valtavio.consumer.features.shared.BaseActivity;
import com.valtavio.consumer.features.users.models.User;

import java.io.IOException;

import timber.log.Timber;

/**
 * Camera screen that reads the PDF417 barcode on the back of a driver's licence. The holder's
 * details come back as a User under ARG_KEY_USER with RESULT_OK; without a barcode the screen
 * closes with RESULT_CANCELED.
 */
public class ScanIdActivity extends BaseActivity implements BarcodeGraphicTracker.BarcodeFoundListener, SurfaceHolder.Callback {

  public static final String ARG_KEY_USER = "com.valtavio.consumer.user";

  public static final int REQUEST_CAMERA_PERMISSION = 2;

  public SurfaceView preview;
  public GraphicOverlay<BarcodeGraphic> graphicOverlay;
  public CameraSource cameraSource;

  public static Intent newIntent(Context context) {
    return new Intent(context, ScanIdActivity.class);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    toolbarDelegate = null;
    setContentView(R.layout.activity_scan_id);
    preview = findViewById(R.id.scan_id_preview);
    graphicOverlay = findViewById(R.id.scan_id_graphic_overlay);

    // Each barcode in view gets its own tracker, which reports it to onBarcodeFound.
    BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this)
        .setBarcodeFormats(Barcode.PDF417)
        .build();
    barcodeDetector.setProcessor(new MultiProcessor.Builder<>(new BarcodeTrackerFactory(graphicOverlay, this)).build());

    cameraSource = new CameraSource.Builder(this, barcodeDetector)
        .setFacing(CameraSource.CAMERA_FACING_BACK)
        .setRequestedPreviewSize(1600, 1024)
        .setRequestedFps(15.0f)
        .setAutoFocusEnabled(true)
        .build();

    // The camera starts once the preview surface exists.
    preview.getHolder().addCallback(this);

    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == REQUEST_CAMERA_PERMISSION) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        startCameraSource();
      } else {
        extractUserDataFromBarcode(null);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    startCameraSource();
  }

  @Override
  public void onPause() {
    super.onPause();
    cameraSource.stop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    cameraSource.release();
  }

  @Override
  public void surfaceCreated(@NonNull SurfaceHolder holder) {
    startCameraSource();
  }

  @Override
  public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
    cameraSource.stop();
  }

  /**
   * Needs both the camera permission and the preview surface; whichever comes last starts it.
   */
  public void startCameraSource() {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
        || preview.getHolder().getSurface() == null || !preview.getHolder().getSurface().isValid()) {
      return;
    }

    try {
      cameraSource.start(preview.getHolder());
      // The camera reports its size in landscape; in portrait the preview shows it turned.
      Size size = cameraSource.getPreviewSize();
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        graphicOverlay.setCameraInfo(size.getHeight(), size.getWidth());
      } else {
        graphicOverlay.setCameraInfo(size.getWidth(), size.getHeight());
      }
    } catch (IOException | RuntimeException e) {
      Timber.e(e);
      extractUserDataFromBarcode(null);
    }
  }

  /**
   * Called on the detector's thread.
   */
  @Override
  public void onBarcodeFound(Barcode barcodeValue) {
    runOnUiThread(() -> extractUserDataFromBarcode(barcodeValue));
  }

  /**
   * A barcode without licence data still returns a User, with only the fields it had left empty.
   * A null barcode returns nothing.
   */
  public void extractUserDataFromBarcode(Barcode barcode) {
    if (barcode == null) {
      setResult(RESULT_CANCELED);
      finish();
      return;
    }

    User user = new User();
    Barcode.DriverLicense driverLicense = barcode.driverLicense;
    if (driverLicense != null) {
      user.setFirstName(driverLicense.firstName);
      user.setLastName(driverLicense.lastName);
      user.setAddressLine1(driverLicense.addressStreet);
      user.setCity(driverLicense.addressCity);
      user.setStateAbbreviation(driverLicense.addressState);
      // Licences carry the ZIP+4 code, e.g. "123456789"; the first five digits are the ZIP.
      String zip = driverLicense.addressZip;
      if (zip != null && zip.length() > 5) {
        zip = zip.substring(0, 5);
      }
      user.setZipCode(zip);
      // US licences write the birth date as MMDDCCYY, e.g. "07041976".
      String birthDate = driverLicense.birthDate;
      if (birthDate != null && birthDate.length() == 8) {
        user.setDobMonth(Integer.parseInt(birthDate.substring(0, 2)));
        user.setDobDay(Integer.parseInt(birthDate.substring(2, 4)));
        user.setDobYear(Integer.parseInt(birthDate.substring(4, 8)));
      }
    }

    Intent data = new Intent();
    data.putExtra(ARG_KEY_USER, user);
    setResult(RESULT_OK, data);
    finish();
  }
}
