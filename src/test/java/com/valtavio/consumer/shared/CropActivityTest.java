/*
 * Builds a 300 by 200 PNG in the app cache and hands it to CropActivity through the source and
 * destination path extras. It rotates once, saves, and decodes the written file to confirm it came
 * out 200 by 300. The same intent is then reused with a destination that cannot be written, to
 * confirm the activity reports a cancelled result instead of success.
 */
package com.valtavio.consumer.shared;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valtavio.consumer.R;
import com.valtavio.consumer.Screens;
import com.valtavio.consumer.features.shared.CropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Native graphics mode gives real bitmap encoding and decoding, so the saved file has true
 * dimensions to measure.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {
    @Test
    public void rotatesAndSavesTheCroppedImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before launch so that the activity may read the source path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File source = new File(app.getCacheDir(), "photo.png");
        File destination = new File(app.getCacheDir(), "cropped.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent intent = new Intent(app, CropActivity.class)
                .putExtra(CropActivity.ARG_KEY_SOURCE_IMAGE_PATH, source.getPath())
                .putExtra(CropActivity.ARG_KEY_DESTINATION_IMAGE_PATH, destination.getPath());
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // The crop view gets its drawable after start-up, and rotating or saving before that would
        // act on nothing.
        Screens.waitUntil(() -> activity.cropImageView.getDrawable() != null);
        activity.findViewById(R.id.crop_button_rotate).performClick();
        activity.findViewById(R.id.button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap cropped = BitmapFactory.decodeStream(new FileInputStream(destination));
        // One rotation turns the 300-wide, 200-high source into 200 wide and 300 high, so the swap
        // shows the rotation reached the saved crop.
        assertEquals(200, cropped.getWidth());
        assertEquals(300, cropped.getHeight());

        // A crop that cannot be written, here under a file rather than a folder, is not reported as saved.
        intent.putExtra(CropActivity.ARG_KEY_DESTINATION_IMAGE_PATH, new File(destination, "cropped.jpg").getPath());
        CropActivity unsaved = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        Screens.waitUntil(() -> unsaved.cropImageView.getDrawable() != null);
        // There is no rotation here; only the save result matters.
        unsaved.findViewById(R.id.button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unsaved).getResultCode());
    }
}
