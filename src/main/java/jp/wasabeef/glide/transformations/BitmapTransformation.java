/*
 * Draws a source bitmap onto a same-sized pooled ARGB_8888 bitmap through an anti-aliased, clamped
 * BitmapShader. The drawn area is a rectangle inset by a margin, with some corners rounded and the
 * rest left square. The final transform method reads the margin, radius, diameter and corner type
 * from RoundedCornersTransformation fields, so it works only on instances of that subclass. For
 * each corner type it draws one or two rounded rectangles, then covers the rest with plain
 * rectangles, so a curve shows only at corners the plain rectangles leave uncovered. The output
 * bitmap comes from Glide's shared BitmapPool and is wrapped back with that pool.
 */
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.util.Util;

/**
 * Subclasses cannot change the drawing, because transform is final and every shape is derived from
 * the fields read after the cast below.
 */
public abstract class BitmapTransformation implements Transformation<Bitmap> {
    /**
     * Accepts sizes above zero or Integer.MIN_VALUE and throws for anything else. The requested
     * size never affects the output, which is requested at the source bitmap's own width and
     * height. Returns the incoming resource if the pool hands back the source bitmap object
     * itself, and a new pooled BitmapResource otherwise.
     */
    @Override
    public final Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        // Util.isValidDimensions requires each value to be above zero or equal to
        // Target.SIZE_ORIGINAL. For example, 0 by 100 fails and falls through to the throw at the
        // end.
        if (Util.isValidDimensions(outWidth, outHeight)) {
            // The pool is shared Glide state, and the output bitmap taken from it here is handed
            // back through BitmapResource.obtain below.
            BitmapPool bitmapPool = Glide.get(context).bitmapPool;
            Bitmap bitmap = resource.get();
            if (outWidth == Integer.MIN_VALUE) {
                bitmap.getWidth();
            }
            if (outHeight == Integer.MIN_VALUE) {
                bitmap.getHeight();
            }
            context.getApplicationContext();
            // All size and shape values below come from this cast, so a BitmapTransformation of
            // any other subclass throws ClassCastException here before anything is drawn.
            RoundedCornersTransformation roundedCornersTransformation = (RoundedCornersTransformation) this;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // ARGB_8888 keeps an alpha channel, so the cut-away corners, the margin and the partly
            // covered pixels along anti-aliased curves can carry transparency.
            Bitmap outputBitmap = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
            outputBitmap.setHasAlpha(true);
            Canvas canvas = new Canvas(outputBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            Shader.TileMode tileMode = Shader.TileMode.CLAMP;
            // With a BitmapShader, each shape paints the source pixels at the coordinates it
            // covers. Overlapping rounded and plain rectangles therefore paint identical pixels
            // and leave no seams. CLAMP only matters where a shape extends past the source edge,
            // where it repeats the edge pixels.
            paint.setShader(new BitmapShader(bitmap, tileMode, tileMode));
            // Right and bottom edges of the drawing area, inset by the margin
            float right = width - roundedCornersTransformation.margin;
            float bottom = height - roundedCornersTransformation.margin;
            // Worked example for the cases below: width 200, height 100, margin 10, radius 20 and
            // diameter 40 give right 190 and bottom 90. Cases are chosen by enum ordinal, so
            // reordering the corner type constants changes which corners are rounded.
            switch (roundedCornersTransformation.cornerType.ordinal()) {
                // Case 0 rounds all four corners with a single rounded rectangle, which in the
                // example is (10,10,190,90) with radius 20.
                case 0: {
                    RectF rect = new RectF(roundedCornersTransformation.margin, roundedCornersTransformation.margin, right, bottom);
                    int cornerRadius = roundedCornersTransformation.radius;
                    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                    break;
                }
                // Case 1 places a rounded square of side diameter at the top-left, and each plain
                // rectangle starts a radius past the margin on one axis, so only the top-left
                // curve stays uncovered. In the example that is rounded (10,10,50,50), plain
                // (10,30,30,90) and plain (30,10,190,90).
                case 1: {
                    RectF rect = new RectF(roundedCornersTransformation.margin, roundedCornersTransformation.margin, roundedCornersTransformation.margin + roundedCornersTransformation.diameter, roundedCornersTransformation.margin + roundedCornersTransformation.diameter);
                    int cornerRadius = roundedCornersTransformation.radius;
                    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                    canvas.drawRect(new RectF((float) roundedCornersTransformation.margin, (float) (roundedCornersTransformation.radius + roundedCornersTransformation.margin), (float) (roundedCornersTransformation.radius + roundedCornersTransformation.margin), bottom), paint);
                    canvas.drawRect(new RectF((float) (roundedCornersTransformation.radius + roundedCornersTransformation.margin), (float) roundedCornersTransformation.margin, right, bottom), paint);
                    break;
                }
                // Case 2 mirrors case 1 at the top-right: the plain fill stops at right minus
                // radius or starts at margin plus radius, so only the top-right curve shows.
                case 2: {
                    RectF rect = new RectF(right - roundedCornersTransformation.diameter, (float) roundedCornersTransformation.margin, right, (float) (roundedCornersTransformation.margin + roundedCornersTransformation.diameter));
                    int cornerRadius = roundedCornersTransformation.radius;
                    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                    canvas.drawRect(new RectF((float) roundedCornersTransformation.margin, (float) roundedCornersTransformation.margin, right - roundedCornersTransformation.radius, bottom), paint);
                    canvas.drawRect(new RectF(right - roundedCornersTransformation.radius, (float) (roundedCornersTransformation.margin + roundedCornersTransformation.radius), right, bottom), paint);
                    break;
                }
                // Case 3 rounds only the bottom-left: the left plain strip ends at bottom minus
                // radius and the wide plain rectangle begins at margin plus radius.
                case 3: {
                    RectF rect = new RectF((float) roundedCornersTransformation.margin, bottom - roundedCornersTransformation.diameter, (float) (roundedCornersTransformation.margin + roundedCornersTransformation.diameter), bottom);
                    int cornerRadius = roundedCornersTransformation.radius;
                    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                    canvas.drawRect(new RectF((float) roundedCornersTransformation.margin, (float) roundedCornersTransformation.margin, (float) (roundedCornersTransformation.margin + roundedCornersTransformation.diameter), bottom - roundedCornersTransformation.radius), paint);
                    canvas.drawRect(new RectF((float) (roundedCornersTransformation.radius + roundedCornersTransformation.margin), (float) roundedCornersTransformation.margin, right, bottom), paint);
                    break;
                }
                // Case 4 rounds only the bottom-right, because the plain rectangles end at right
                // minus radius and at bottom minus radius respectively.
                case 4: {
                    RectF rect = new RectF(right - roundedCornersTransformation.diameter, bottom - roundedCornersTransformation.diameter, right, bottom);
                    int cornerRadius = roundedCornersTransformation.radius;
                    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                    canvas.drawRect(new RectF((float) roundedCornersTransformation.margin, (float) roundedCornersTransformation.margin, right - roundedCornersTransformation.radius, bottom), paint);
                    canvas.drawRect(new RectF(right - roundedCornersTransformation.radius, (float) roundedCornersTransformation.margin, right, bottom - roundedCornersTransformation.radius), paint);
                    break;
                }
                // Case 5 draws a rounded band of height diameter across the top and plain fill
                // from margin plus radius downward, keeping both top corners curved. In the
                // example that is band (10,10,190,50) and plain (10,30,190,90).
                case 5: {
                    RectF rect = new RectF((float) roundedCornersTransformation.margin, (float) roundedCornersTransformation.margin, right, (float) (roundedCornersTransformation.margin + roundedCornersTransformation.diameter));
                    int cornerRadius = roundedCornersTransformation.radius;
                    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                    canvas.drawRect(new RectF((float) roundedCornersTransformation.margin, (float) (roundedCornersTransformation.margin + roundedCornersTransformation.radius), right, bottom), paint);
                    break;
                }
                // Case 6 flips case 5: the rounded band lies along the bottom and the plain fill
                // stops at bottom minus radius, rounding both bottom corners.
                case 6: {
                    RectF rect = new RectF((float) roundedCornersTransformation.margin, bottom - roundedCornersTransformation.diameter, right, bottom);
                    int cornerRadius = roundedCornersTransformation.radius;
                    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                    canvas.drawRect(new RectF((float) roundedCornersTransformation.margin, (float) roundedCornersTransformation.margin, right, bottom - roundedCornersTransformation.radius), paint);
                    break;
                }
                // Case 7 rounds both left corners, using a vertical band of width diameter at the
                // left and plain fill from margin plus radius to the right edge.
                case 7: {
                    RectF rect = new RectF((float) roundedCornersTransformation.margin, (float) roundedCornersTransformation.margin, (float) (roundedCornersTransformation.margin + roundedCornersTransformation.diameter), bottom);
                    int cornerRadius = roundedCornersTransformation.radius;
                    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                    canvas.drawRect(new RectF((float) (roundedCornersTransformation.margin + roundedCornersTransformation.radius), (float) roundedCornersTransformation.margin, right, bottom), paint);
                    break;
                }
                // Case 8 rounds both right corners, because the plain fill stops at right minus
                // radius.
                case 8: {
                    RectF rect = new RectF(right - roundedCornersTransformation.diameter, (float) roundedCornersTransformation.margin, right, bottom);
                    int cornerRadius = roundedCornersTransformation.radius;
                    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                    canvas.drawRect(new RectF((float) roundedCornersTransformation.margin, (float) roundedCornersTransformation.margin, right - roundedCornersTransformation.radius, bottom), paint);
                    break;
                }
                // Case 9 overlays a rounded bottom band and a rounded right band. The plain
                // rectangle ending at right minus radius and bottom minus radius then squares the
                // top-left, leaving the other three corners curved.
                case 9: {
                    RectF rect = new RectF((float) roundedCornersTransformation.margin, bottom - roundedCornersTransformation.diameter, right, bottom);
                    int cornerRadius = roundedCornersTransformation.radius;
                    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                    RectF secondRect = new RectF(right - roundedCornersTransformation.diameter, (float) roundedCornersTransformation.margin, right, bottom);
                    int secondRadius = roundedCornersTransformation.radius;
                    canvas.drawRoundRect(secondRect, secondRadius, secondRadius, paint);
                    canvas.drawRect(new RectF((float) roundedCornersTransformation.margin, (float) roundedCornersTransformation.margin, right - roundedCornersTransformation.radius, bottom - roundedCornersTransformation.radius), paint);
                    break;
                }
                // Case 10 combines a left and a bottom rounded band. The plain rectangle from
                // margin plus radius to right, down to bottom minus radius, squares only the
                // top-right corner.
                case 10: {
                    RectF rect = new RectF((float) roundedCornersTransformation.margin, (float) roundedCornersTransformation.margin, (float) (roundedCornersTransformation.margin + roundedCornersTransformation.diameter), bottom);
                    int cornerRadius = roundedCornersTransformation.radius;
                    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                    RectF secondRect = new RectF((float) roundedCornersTransformation.margin, bottom - roundedCornersTransformation.diameter, right, bottom);
                    int secondRadius = roundedCornersTransformation.radius;
                    canvas.drawRoundRect(secondRect, secondRadius, secondRadius, paint);
                    canvas.drawRect(new RectF((float) (roundedCornersTransformation.margin + roundedCornersTransformation.radius), (float) roundedCornersTransformation.margin, right, bottom - roundedCornersTransformation.radius), paint);
                    break;
                }
                // Case 11 combines a top and a right band. The plain rectangle starting a radius
                // below the margin and ending at right minus radius squares only the bottom-left
                // corner.
                case 11: {
                    RectF rect = new RectF((float) roundedCornersTransformation.margin, (float) roundedCornersTransformation.margin, right, (float) (roundedCornersTransformation.margin + roundedCornersTransformation.diameter));
                    int cornerRadius = roundedCornersTransformation.radius;
                    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                    RectF secondRect = new RectF(right - roundedCornersTransformation.diameter, (float) roundedCornersTransformation.margin, right, bottom);
                    int secondRadius = roundedCornersTransformation.radius;
                    canvas.drawRoundRect(secondRect, secondRadius, secondRadius, paint);
                    canvas.drawRect(new RectF((float) roundedCornersTransformation.margin, (float) (roundedCornersTransformation.margin + roundedCornersTransformation.radius), right - roundedCornersTransformation.radius, bottom), paint);
                    break;
                }
                // Case 12 combines a top and a left band. The plain rectangle starting at margin
                // plus radius on both axes, (30,30,190,90) in the example, squares only the
                // bottom-right corner.
                case 12: {
                    RectF rect = new RectF((float) roundedCornersTransformation.margin, (float) roundedCornersTransformation.margin, right, (float) (roundedCornersTransformation.margin + roundedCornersTransformation.diameter));
                    int cornerRadius = roundedCornersTransformation.radius;
                    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                    RectF secondRect = new RectF((float) roundedCornersTransformation.margin, (float) roundedCornersTransformation.margin, (float) (roundedCornersTransformation.margin + roundedCornersTransformation.diameter), bottom);
                    int secondRadius = roundedCornersTransformation.radius;
                    canvas.drawRoundRect(secondRect, secondRadius, secondRadius, paint);
                    canvas.drawRect(new RectF((float) (roundedCornersTransformation.margin + roundedCornersTransformation.radius), (float) (roundedCornersTransformation.margin + roundedCornersTransformation.radius), right, bottom), paint);
                    break;
                }
                // Case 13 rounds the top-left and bottom-right diagonal. The first plain rectangle
                // squares the bottom-left and the second the top-right, each stopping short of the
                // rounded squares; in the example they are (10,30,150,90) and (50,10,190,70).
                case 13: {
                    RectF rect = new RectF((float) roundedCornersTransformation.margin, (float) roundedCornersTransformation.margin, (float) (roundedCornersTransformation.margin + roundedCornersTransformation.diameter), (float) (roundedCornersTransformation.margin + roundedCornersTransformation.diameter));
                    int cornerRadius = roundedCornersTransformation.radius;
                    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                    RectF secondRect = new RectF(right - roundedCornersTransformation.diameter, bottom - roundedCornersTransformation.diameter, right, bottom);
                    int secondRadius = roundedCornersTransformation.radius;
                    canvas.drawRoundRect(secondRect, secondRadius, secondRadius, paint);
                    canvas.drawRect(new RectF((float) roundedCornersTransformation.margin, (float) (roundedCornersTransformation.margin + roundedCornersTransformation.radius), right - roundedCornersTransformation.diameter, bottom), paint);
                    canvas.drawRect(new RectF((float) (roundedCornersTransformation.margin + roundedCornersTransformation.diameter), (float) roundedCornersTransformation.margin, right, bottom - roundedCornersTransformation.radius), paint);
                    break;
                }
                // Case 14 rounds the top-right and bottom-left diagonal. Plain rectangles square
                // the top-left up to right and bottom minus radius, and the bottom-right from
                // margin plus radius; in the example they are (10,10,170,70) and (30,30,190,90).
                case 14: {
                    RectF rect = new RectF(right - roundedCornersTransformation.diameter, (float) roundedCornersTransformation.margin, right, (float) (roundedCornersTransformation.margin + roundedCornersTransformation.diameter));
                    int cornerRadius = roundedCornersTransformation.radius;
                    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                    RectF secondRect = new RectF((float) roundedCornersTransformation.margin, bottom - roundedCornersTransformation.diameter, (float) (roundedCornersTransformation.margin + roundedCornersTransformation.diameter), bottom);
                    int secondRadius = roundedCornersTransformation.radius;
                    canvas.drawRoundRect(secondRect, secondRadius, secondRadius, paint);
                    canvas.drawRect(new RectF((float) roundedCornersTransformation.margin, (float) roundedCornersTransformation.margin, right - roundedCornersTransformation.radius, bottom - roundedCornersTransformation.radius), paint);
                    canvas.drawRect(new RectF((float) (roundedCornersTransformation.margin + roundedCornersTransformation.radius), (float) (roundedCornersTransformation.margin + roundedCornersTransformation.radius), right, bottom), paint);
                    break;
                }
                // Any ordinal outside 0 to 14 rounds all four corners, the same as case 0.
                default: {
                    RectF rect = new RectF(roundedCornersTransformation.margin, roundedCornersTransformation.margin, right, bottom);
                    int cornerRadius = roundedCornersTransformation.radius;
                    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                    break;
                }
            }
            // A bitmap different from the source is wrapped with the pool, so Glide can return it
            // there when the resource is recycled.
            if (!bitmap.equals(outputBitmap)) {
                resource = BitmapResource.obtain(outputBitmap, bitmapPool);
            }
            return resource;
        }
        // Reached when either size is zero or negative other than Integer.MIN_VALUE, before
        // anything is taken from the pool or drawn.
        throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or height: " + outHeight + " less than or equal to zero and not Target.SIZE_ORIGINAL");
    }
}
