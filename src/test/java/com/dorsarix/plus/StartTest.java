/*
 * Walks the app's start path under Robolectric. The guard activity passes on to the splash and
 * finishes. The splash sends the home-screen shortcut request, and a tap moves on to the main
 * screen, which shows the app name as its title. A second test checks that back during the splash
 * starts nothing, reaching the splash's private thread by reflection. A third checks the logging
 * and remote config setup done at application start.
 */
package com.dorsarix.plus;

import android.content.Intent;
import android.view.MotionEvent;

import com.dorsarix.plus.utils.AppUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppFixture {

    @Test
    public void launcherHandsOnToSplashWhichOpensMainOnTapAndAsksForTheShortcutOnce() throws Exception {
        SafeguardActivity guard = Robolectric.buildActivity(SafeguardActivity.class).setup().get();
        Intent splashIntent = shadowOf(guard).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        assertTrue(guard.isFinishing());

        // The splash is built from the intent the guard started, so it sees what the launcher path
        // hands on.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        // The application shadow records every broadcast sent so far, so a count of exactly 1
        // means the shortcut request went out once on this first start.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcasts.get(0).getAction());
        assertTrue(AppUtils.isHomeScreenShortcutInstalled(splash));

        // Taps repeat every 50 ms for up to 3 seconds until the splash starts an activity, so the
        // test does not rest on the moment the splash begins to react. If nothing starts, next
        // stays null and the check below throws.
        long tappedAt = System.currentTimeMillis();
        Intent next = null;
        while (next == null && System.currentTimeMillis() - tappedAt < 3000) {
            splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            Thread.sleep(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // A second splash in the same application must not send the request again: the count stays
        // at 1, which is the "once" in the test name.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                main.getSupportActionBar().getTitle());
    }

    @Test
    public void backDuringTheSplashOpensNothing() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // splashThread is private, so reflection reads it. Joining it with a 5 s limit lets any
        // start it would make after back happen before the check.
        Field field = SplashActivity.class.getDeclaredField("splashThread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(splash);

        // Back comes before the tap, so the tap reaches a splash already told to leave.
        splash.onBackPressed();
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        thread.join(5000);

        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void appSetsUpLoggingAndTheRemoteConfigDefaults() {
        // Exactly one Timber tree must be planted; planting twice at start would make this 2.
        assertEquals(1, Timber.treeCount());
        // The delta of 0 demands exactly 1.0 as the default.
        assertEquals(1.0, FirebaseRemoteConfig.getInstance().getDouble("ads_primary_action_points"), 0);
    }
}
