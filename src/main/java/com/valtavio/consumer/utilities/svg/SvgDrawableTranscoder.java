/*
 * Glide transcoder that turns a decoded AndroidSVG document into a PictureDrawable by recording it
 * into a Picture of a chosen pixel size, then wraps it in a SimpleResource for Glide. The size
 * comes from the document's own width and height when both are set. Otherwise one of them is
 * combined with the viewBox aspect ratio, and failing that a fixed square is used.
 */
package com.valtavio.consumer.utilities.svg;

import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.caverock.androidsvg.SVG;

public class SvgDrawableTranscoder implements ResourceTranscoder<SVG, PictureDrawable> {

    @Override
    public Resource<PictureDrawable> transcode(Resource<SVG> toTranscode, Options options) {
        SVG svg = toTranscode.get();
        RectF viewBox = svg.getDocumentViewBox();
        // -1 for a size that is missing or a percentage.
        float width = svg.getDocumentWidth();
        float height = svg.getDocumentHeight();
        Picture picture;
        if (width != -1 && height != -1) {
            // Units convert at the default render DPI of 96, so "1in" becomes 96 px. Math.ceil
            // rounds up so fractional sizes are not clipped.
            float w = width;
            float h = height;
            picture = svg.renderToPicture((int) Math.ceil(w), (int) Math.ceil(h), null);
        } else if (width != -1 && viewBox != null) {
            float w = width;
            float h = (w * viewBox.height()) / viewBox.width();
            picture = svg.renderToPicture((int) Math.ceil(w), (int) Math.ceil(h), null);
        } else if (height != -1 && viewBox != null) {
            float h = height;
            float w = (h * viewBox.width()) / viewBox.height();
            picture = svg.renderToPicture((int) Math.ceil(w), (int) Math.ceil(h), null);
        } else {
            // Reached when neither size is usable, or only one is set but there is no viewBox to
            // scale from.
            picture = svg.renderToPicture(512, 512, null);
        }
        PictureDrawable pictureDrawable = new PictureDrawable(picture);
        return new SimpleResource<>(pictureDrawable);
    }
}
