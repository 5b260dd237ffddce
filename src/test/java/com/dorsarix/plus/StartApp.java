/*
 * Launches SafeguardActivity and follows each activity's next started intent, building that
 * activity with the intent, until MainActivity is reached. Activities that wait, such as the
 * splash screen, are sent touch presses for up to 10 s each. The main screen is then laid out at
 * 480 by 800, its visible texts are printed, and its drawing is saved as a PNG.
 */
package com.dorsarix.plus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the launcher does, follows the activities it starts to the main screen,
 * prints what that screen shows and saves it to target/main-screen.png. Run it with the README's
 * start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(SafeguardActivity.class).setup().get();
        while (!(activity instanceof MainActivity)) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            for (long start = System.currentTimeMillis(); next == null && System.currentTimeMillis() - start < 10000; ) {
                // A press makes SplashActivity's onTouchEvent notify its waiting thread, so the
                // splash ends early instead of waiting its full time.
                activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
                Thread.sleep(100);
                next = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println(activity.getClass().getSimpleName() + " started " + next.getComponent().getShortClassName());
            // The next activity is built from the started intent itself, so any extras it carries
            // reach that activity.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // About 4 s of sleeps and looper idles let the main screen's background loading post its
        // results before layout.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        // Exact specs force the fixed 480 by 800 size, whatever the Robolectric display size is.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("Main screen shows:");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }

    private void print(View view) {
        // Hidden views and everything under them are skipped, so only what the screen shows is
        // printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
