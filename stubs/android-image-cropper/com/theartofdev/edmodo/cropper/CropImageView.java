/*
 * Stand-in for the unserved android-image-cropper library (com.theartofdev.edmodo:android-image-cropper):
 * it does plain Bitmap cropping. Only the members CropActivity calls are here. The crop rectangle
 * covers the whole loaded image (there is no crop window to drag); rotation and cropping are done
 * on the Bitmap itself.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;

public class CropImageView extends ImageView {

    private Bitmap bitmap;
    private Rect cropRect;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Decodes the image off the main thread, then shows it with a crop rectangle over all of it.
     */
    public void setImageUriAsync(final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    decoded = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    Log.e("CropImageView", "Failed to load " + uri, e);
                }
                final Bitmap loaded = decoded;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null) {
                            setBitmap(loaded);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Rotates the image clockwise by the given degrees; the crop rectangle covers the rotated image.
     */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        setBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /**
     * The crop rectangle in the image's own pixels, or null while no image is loaded.
     */
    public Rect getActualCropRect() {
        return bitmap == null ? null : new Rect(cropRect);
    }

    /**
     * The pixels inside the crop rectangle, scaled down to fit inside reqWidth x reqHeight with the
     * aspect ratio kept (never scaled up). Null while no image is loaded.
     */
    public Bitmap getCroppedImage(int reqWidth, int reqHeight) {
        if (bitmap == null) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
        float scale = Math.min((float) reqWidth / cropped.getWidth(), (float) reqHeight / cropped.getHeight());
        if (reqWidth > 0 && reqHeight > 0 && scale < 1) {
            cropped = Bitmap.createScaledBitmap(cropped,
                    Math.max(1, Math.round(cropped.getWidth() * scale)),
                    Math.max(1, Math.round(cropped.getHeight() * scale)), true);
        }
        return cropped;
    }

    private void setBitmap(Bitmap newBitmap) {
        bitmap = newBitmap;
        cropRect = new Rect(0, 0, newBitmap.getWidth(), newBitmap.getHeight());
        setImageBitmap(newBitmap);
    }
}
