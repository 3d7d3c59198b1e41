/*
 * Starts the app's launcher activity under Robolectric with native graphics against the stub
 * backend, then takes the screen it opens. It prints that screen's class and texts, and renders
 * its decor view into a PNG.
 */
package com.valtavio.consumer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valtavio.consumer.features.shared.views.TransparentLaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): the stub backend, then the launcher activity under Robolectric.
 * Prints the screen it reached and the texts on it, and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    @Test
    public void start() throws Exception {
        System.out.println("Stub backend: " + Screens.backend().baseUrl());
        Activity launch = Robolectric.buildActivity(TransparentLaunchActivity.class).setup().get();
        // From here on the screen that the launcher handed on is the one that is reported and
        // drawn, not the launcher itself.
        Activity screen = Screens.next(launch);

        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : Screens.texts(root)) {
            System.out.println("  " + text);
        }
        // The bitmap takes the root view's laid-out size. ARGB_8888 keeps alpha, so transparent
        // areas stay transparent in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there.
        // Try-with-resources closes the stream even if compress throws; PNG is lossless, so the
        // quality 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }
}
