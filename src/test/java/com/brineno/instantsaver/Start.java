/*
 * Drives the app from its launcher intent with the same helpers as StartTest, following each
 * screen that finishes in onCreate to the activity it started until one stays open. It then lets
 * posted work run for a while, prints every shown non-empty text and draws the whole window into
 * target/start.png.
 */
package com.brineno.instantsaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): launches it from the manifest's launcher intent, follows the screens
 * that it opens until one stays, prints that screen's visible texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Activity activity = StartTest.launch();
        Intent next;
        // isFinishing is tested first, so the queue of started activities is only popped for a
        // screen that closed.
        while (activity.isFinishing()
                && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            activity = StartTest.start(next);
        }
        // Glide loads the pictures on its own threads and hands them to the main looper.
        for (int i = 0; i < 40; i++) {
            // Forty rounds of idle plus a 50 ms sleep give results from other threads about two
            // seconds to arrive and run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);

        // createBitmap rejects a zero width or height, so the decor view must already be laid out
        // by the time it gets here.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target folder must
        // already exist or FileOutputStream throws.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown also needs every ancestor to be visible, so a hidden group ends the walk for its
        // whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
