/*
 * Drives the app the way a launcher would. It asks the package manager for the launch intent and
 * builds the named activity with it. It then follows whatever activity each screen starts by
 * itself until one starts nothing. That last screen's decor view is measured and laid out at a
 * fixed 720 by 1280 size, drawn into an ARGB bitmap and written out as a PNG.
 */
package com.mobile.myeye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (see README): starts the app from the manifest's launcher, follows the screens
 * it opens by itself, prints the one it reaches and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MyEyeApplication app = (MyEyeApplication) RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // Each pass builds one screen; the loop stops at the first screen whose setup starts no
        // further activity.
        while (intent != null) {
            String name = intent.getComponent().getClassName();
            System.out.println("Starting " + name);
            activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            // Runs the work that setup posted to the main looper, so an activity started from a
            // posted task is recorded before the next started intent is read.
            ShadowLooper.idleMainLooper();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("Reached " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        int width = 720;
        int height = 1280;
        // No real window gives the view tree a size, so it is measured with EXACTLY specs and laid
        // out by hand; without this it would stay 0 by 0 and draw nothing.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot " + png.getAbsolutePath());
    }
}
