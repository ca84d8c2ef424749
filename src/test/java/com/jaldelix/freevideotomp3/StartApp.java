/*
 * Launches the app as a phone would and captures the screen it lands on. start prepares the
 * Firebase database file and Phone before any activity exists. It then runs SplashActivity and
 * idles the main looper until the splash asks for its next screen, and builds that screen from the
 * recorded Intent. Finally it prints the visible texts through the recursive printTexts walk and
 * writes a PNG render.
 */
package com.jaldelix.freevideotomp3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.jaldelix.freevideotomp3.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import phone.Phone;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): launches the app as a phone does, under Robolectric, waits out
 * the splash and prints the main screen, its texts and a PNG of it. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // A database file given on the command line wins; otherwise the stub tree is used, as an
        // absolute path resolved from the working directory.
        if (System.getProperty(Firebase.DATABASE_FILE) == null) {
            System.setProperty(Firebase.DATABASE_FILE, new File("stubs/firebase.json").getAbsolutePath());
        }
        Phone.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Sleeps in real time between idles because the splash waits on a timer, and loops until
        // some screen has been started.
        while (next == null) {
            Thread.sleep(200);
            shadowOf(splash.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        // Robolectric only records startActivity, so the next screen is built here from the
        // recorded Intent's class name and extras.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        shadowOf(screen.getMainLooper()).idle();

        View root = screen.getWindow().getDecorView();
        System.out.println("Screen up: " + screen.getClass().getSimpleName());
        printTexts(root);
        // The bitmap is sized to the laid-out decor view; real pixels need the native graphics
        // mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped along with all its children, so only what a user
        // would see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; labels are printed in depth-first view order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
