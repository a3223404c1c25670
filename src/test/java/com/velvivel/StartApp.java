/*
 * Starts one Activity under Robolectric, chosen by the "launch" system property, and follows each
 * Activity it starts in turn. show prints the visible texts of the window's view tree through
 * printTexts. If the Activity recorded a started Intent, show recurses into that Activity.
 * Otherwise it draws the decor view into a bitmap and saves it as a PNG named after the Activity
 * class, so only the last screen of the chain gets a picture.
 */
package com.velvivel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (an example, not a test): Robolectric hosts the app and starts a launcher entry of the
 * manifest, IntroActivity, or SNSChatActivity with -Dlaunch=sns. It prints the screen's texts and
 * the Activity it starts next, and writes a picture of the screen to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Any value of launch other than "sns", or no value at all, picks IntroActivity.
        String name = "sns".equals(System.getProperty("launch"))
                ? "com.obronix.SNSChatActivity" : "com.velvivel.view.activities.IntroActivity";
        // setup() drives the Activity through create, start and resume and makes it visible, so
        // the window holds its views before show reads them.
        show(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get());
    }

    private static void show(Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
        // The shadow hands out each started Intent once, so the same screen is never followed
        // twice from one Activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("starts " + next.getComponent().getClassName());
            // Passing next as the new Activity's Intent lets it read the extras its caller put
            // there.
            show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get());
            return;
        }
        View screen = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a view not yet laid out (0 by 0)
        // is drawn into a 1 by 1 bitmap instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory of the run.
        File png = new File("target/" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown also checks every ancestor, so texts inside a hidden parent are skipped.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in brackets; empty text with no hint prints
            // nothing.
            if (text.length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        // Children are visited depth first in child order, so texts print in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
