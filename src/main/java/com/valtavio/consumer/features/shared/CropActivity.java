/*
 * Lets the user crop and rotate one image and writes the result as a JPEG. onCreate reads the
 * source and destination paths from the launching intent's extras and turns the source into a Uri.
 * It loads that Uri into the CropImageView only once read-storage permission is held, either at
 * once or from onRequestPermissionsResult after asking. The rotate button turns the image in
 * place. The save button scales the crop down to the configured upload size, writes it to the
 * destination path, sets RESULT_OK or RESULT_CANCELED and finishes; the caller gets no data intent
 * back and reads the file at the path it passed.
 */
package com.valtavio.consumer.features.shared;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.valtavio.consumer.R;
import com.valtavio.consumer.analytics.AnalyticsDelegate;
import com.valtavio.consumer.analytics.EmptyAnalyticsDelegate;
import com.valtavio.consumer.analytics.FirebaseAnalyticsWrapper;
import com.valtavio.consumer.utilities.UiUtils;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends Activity implements View.OnClickListener {

    /**
     * Extra keys the launcher uses; when the destination key is absent, the destination becomes
     * the source path, so the crop overwrites the source.
     */
    public static final String ARG_KEY_SOURCE_IMAGE_PATH = "source_image_path";
    public static final String ARG_KEY_DESTINATION_IMAGE_PATH = "destination_image_path";
    /**
     * Request code that onRequestPermissionsResult matches to know the storage request came from
     * this screen.
     */
    public static final int PERMISSION_REQUEST_READ_WRITE_EXTERNAL_STORAGE = 700;

    public CropImageView cropImageView;
    public Button rotateButton;
    public Button saveButton;

    /**
     * Built in onCreate and reused when permission is granted later, so it must be set before any
     * grant result is handled.
     */
    public Uri sourceImageUri;

    public String sourceImagePath = "";
    public String destinationImagePath = "";

    public AnalyticsDelegate analyticsDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A boolean resource picks real analytics or a no-op delegate, so onResume can call
        // sendScreen without a null check.
        if (getResources().getBoolean(R.bool.feature_analytics)) {
            analyticsDelegate = FirebaseAnalyticsWrapper.getInstance();
        } else {
            analyticsDelegate = EmptyAnalyticsDelegate.getInstance();
        }

        // Must run before setContentView; a window feature requested after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_crop);

        cropImageView = (CropImageView) findViewById(R.id.crop_image_view);
        rotateButton = (Button) findViewById(R.id.crop_button_rotate);
        saveButton = (Button) findViewById(R.id.button);

        // With no extras at all, nothing is loaded and no message is shown, but the buttons are
        // still wired below.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            sourceImagePath = args.getString(ARG_KEY_SOURCE_IMAGE_PATH);
            if (args.containsKey(ARG_KEY_DESTINATION_IMAGE_PATH)) {
                destinationImagePath = args.getString(ARG_KEY_DESTINATION_IMAGE_PATH);
            } else {
                destinationImagePath = sourceImagePath;
            }
            if (sourceImagePath != null && !sourceImagePath.isEmpty()) {
                if (!sourceImagePath.contains("//")) {
                    File sourceImageFile = new File(sourceImagePath);
                    sourceImageUri = FileProvider.getUriForFile(CropActivity.this, "com.valtavio.consumer.fileprovider", sourceImageFile);
                } else {
                    sourceImageUri = Uri.parse(sourceImagePath);
                }

                // Loading waits on READ_EXTERNAL_STORAGE; without it the permission is requested,
                // after a rationale dialog if the system says one should be shown, and loading
                // resumes in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(CropActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    loadImageIntoCropImageView(sourceImageUri);
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        DialogInterface.OnClickListener dialogListener = (dialog, which) -> ActivityCompat.requestPermissions(
                                CropActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSION_REQUEST_READ_WRITE_EXTERNAL_STORAGE);

                        AlertDialog.Builder builder = new AlertDialog.Builder(CropActivity.this);
                        builder.setMessage(R.string.permission_rationale_photo_upload);
                        builder.setPositiveButton(R.string.permission_rationale_photo_upload_button, dialogListener);
                        builder.create().show();
                    } else {
                        ActivityCompat.requestPermissions(CropActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSION_REQUEST_READ_WRITE_EXTERNAL_STORAGE);
                    }
                }
            } else {
                // A null or empty source path ends here with a toast; the screen stays open with
                // an empty cropper.
                UiUtils.showToast(CropActivity.this, "NO SOURCE PATH");
            }
        }

        rotateButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }


    public void loadImageIntoCropImageView(Uri uri) {
        cropImageView.setImageUriAsync(uri);
    }

    @Override
    public void onClick(View view) {
        if (view == rotateButton) {
            // Each tap adds 90 degrees to the current rotation.
            cropImageView.rotateImage(90);

        } else if (view == saveButton) {
            Rect cropRectangle = cropImageView.getActualCropRect();
            // Each side is capped separately at the upload dimension from resources; with a limit
            // of 800, for example, a 1200-pixel-wide crop is saved 800 wide while a 500-wide crop
            // keeps 500.
            int width = (cropRectangle.width() < getResources().getInteger(R.integer.image_upload_width_px)
                    ? cropRectangle.width()
                    : getResources().getInteger(R.integer.image_upload_width_px));
            int height = (cropRectangle.height() < getResources().getInteger(R.integer.image_upload_height_px)
                    ? cropRectangle.height()
                    : getResources().getInteger(R.integer.image_upload_height_px));
            Bitmap bitmap = cropImageView.getCroppedImage(width, height);

            String croppedImagePath = destinationImagePath;
            FileOutputStream out = null;
            // Stays RESULT_OK unless opening or writing the file throws; any exception there turns
            // it into RESULT_CANCELED.
            int resultCode = RESULT_OK;
            try {
                out = new FileOutputStream(croppedImagePath);
                // Quality 100 is the highest JPEG quality setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
                resultCode = RESULT_CANCELED;
            } finally {
                // An error while closing is only logged and does not change the result code
                // already chosen.
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_READ_WRITE_EXTERNAL_STORAGE: {
                // Only the first grant decides whether the image loads, and that is
                // READ_EXTERNAL_STORAGE as ordered in the request array. A denial, or an empty
                // result from a cancelled request, shows the generic error instead.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadImageIntoCropImageView(sourceImageUri);
                } else {
                    UiUtils.showToast(CropActivity.this, getString(R.string.error));
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        analyticsDelegate.sendScreen(getString(R.string.ga_screen_image_crop), 0, null);
    }
}
