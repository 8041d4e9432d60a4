/*
 * Starts the app under Robolectric with native graphics and brings it to the restaurant list. It
 * then lays the window's root view out at 1080×1920 pixels, prints the texts visible on it, and
 * draws it into a PNG under target. The test asserts nothing, so it fails only when a step throws.
 */
package com.jalnetro.jalnetro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalnetro.jalnetro.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app: the backend stand-in, then MainActivity on the first screen. Prints the screen's
 * texts and writes its picture to target/start-screen.png.
 * Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = TestApp.launch();
        TestApp.launchToRestaurantList(activity);
        View decor = activity.getWindow().getDecorView();
        // Measuring and laying out at exactly the bitmap's size gives every view real bounds, so
        // the drawing fills the 1080×1920 bitmap.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        System.out.println("Screen texts:");
        for (String text : TestApp.visibleTexts(decor)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // With GraphicsMode NATIVE this draw call produces real pixels.
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; FileOutputStream throws if
        // target does not exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
