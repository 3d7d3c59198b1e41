package com.valtavio.consumer.utilities;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.caverock.androidsvg.SVG;
import com.valtavio.consumer.utilities.svg.SvgDecoder;
import com.valtavio.consumer.utilities.svg.SvgDrawableTranscoder;

import java.io.InputStream;

/**
 * The application's Glide module. com.bumptech.glide.GeneratedAppGlideModuleImpl, which Glide
 * looks up by name, hands Glide this module and a factory of GlideRequests.
 */
@GlideModule
public final class ConsumerGlideModule extends AppGlideModule {

    /**
     * Lets GlideApp.with(...).as(PictureDrawable.class) load SVG images: the stream is parsed into
     * an SVG and rendered into a PictureDrawable.
     */
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.register(SVG.class, PictureDrawable.class, new SvgDrawableTranscoder())
                .append(InputStream.class, SVG.class, new SvgDecoder());
    }

    // No module is declared in the manifest, so there is nothing to parse there.
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
