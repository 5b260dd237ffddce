/*
 * Tests the floating icon that OverlayService adds to the window manager while WhatsApp is a
 * foreground process, read through the window manager shadow's view list. It also tests the main
 * screen's overlay-permission prompt. whatsAppInFront swaps the process list the service reads,
 * and waitUntil then waits for the view count to follow, since the service polls. Each test gets a
 * fresh service from startIcon and destroys it in stopIcon. tapTheIconOverWhatsApp builds its own
 * service and is also used by StickersTest.
 */
package com.dorsarix.plus.overlay;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dorsarix.plus.AppFixture;
import com.dorsarix.plus.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the floating icon over selected apps, and the overlay permission asked by the main screen. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest extends AppFixture {

    private ServiceController<OverlayService> controller;

    /**
     * A second process stays foreground in both cases, so showing or hiding the icon has to depend
     * on WhatsApp's own importance, not on any foreground process.
     */
    private static void whatsAppInFront(boolean inFront) {
        ActivityManager.RunningAppProcessInfo whatsapp = new ActivityManager.RunningAppProcessInfo("com.whatsapp", 1, null);
        whatsapp.importance = inFront ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.other", 2, null);
        other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(whatsapp, other));
    }

    /**
     * A list of size 1 means the icon is showing, and an empty list means it is hidden.
     */
    private static List<View> overlays(OverlayService service) {
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private List<View> overlays() {
        return overlays(controller.get());
    }

    private static void touch(View icon, int action, float x, float y) {
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Shows the icon over WhatsApp, taps it and returns the intent that the tap starts. */
    public static Intent tapTheIconOverWhatsApp() throws Exception {
        whatsAppInFront(true);
        ServiceController<OverlayService> icon = Robolectric.buildService(OverlayService.class).create();
        waitUntil(() -> overlays(icon.get()).size() == 1);
        // Down at (5,5) and up at (6,6) move the finger by 1 px, which the icon treats as a tap,
        // not a drag. The activity the tap started is read after the service is destroyed.
        touch(overlays(icon.get()).get(0), MotionEvent.ACTION_DOWN, 5, 5);
        touch(overlays(icon.get()).get(0), MotionEvent.ACTION_UP, 6, 6);
        icon.destroy();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Before
    public void startIcon() {
        whatsAppInFront(true);
        controller = Robolectric.buildService(OverlayService.class).create();
    }

    @After
    public void stopIcon() {
        controller.destroy();
    }

    /**
     * Hides the icon by sending WhatsApp to the background, then shows it again, waiting after
     * each step for the view count to change.
     */
    private void hideAndShowAgain() throws Exception {
        whatsAppInFront(false);
        waitUntil(() -> overlays().isEmpty());
        whatsAppInFront(true);
        waitUntil(() -> overlays().size() == 1);
    }

    @Test
    public void iconShowsOverASelectedAppMovesWhenDraggedAndKeepsItsPlace() throws Exception {
        waitUntil(() -> overlays().size() == 1);
        // The view taken before hiding is checked after showing again, so the default BOTTOM|RIGHT
        // gravity is read from that first view.
        View icon = overlays().get(0);
        hideAndShowAgain();
        assertEquals("the default place is kept", Gravity.BOTTOM | Gravity.RIGHT,
                ((WindowManager.LayoutParams) icon.getLayoutParams()).gravity);

        // Drags from (5,5) through (40,40) to (200,300). The test pins the resulting x at 177, and
        // after hiding and showing again pins x at 177 and y at 277. Because this was a drag,
        // nothing may start.
        touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
        touch(icon, MotionEvent.ACTION_MOVE, 40, 40);
        touch(icon, MotionEvent.ACTION_MOVE, 200, 300);
        touch(icon, MotionEvent.ACTION_UP, 200, 300);
        assertEquals(177, ((WindowManager.LayoutParams) icon.getLayoutParams()).x);
        assertNull("a drag is no tap", shadowOf(app).getNextStartedActivity());

        hideAndShowAgain();
        WindowManager.LayoutParams kept = (WindowManager.LayoutParams) overlays().get(0).getLayoutParams();
        assertEquals(177, kept.x);
        assertEquals(277, kept.y);
    }

    @Test
    public void screenOffStopsThePollingAndScreenOnRestartsIt() throws Exception {
        waitUntil(() -> overlays().size() == 1);
        // After screen off, WhatsApp leaves the front for over 1.6 s of wall time and the icon
        // must stay, which shows the polling stopped. Screen on restarts it and the icon goes.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        whatsAppInFront(false);
        long until = System.currentTimeMillis() + 1600;
        waitUntil(() -> System.currentTimeMillis() > until);
        assertEquals(1, overlays().size());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitUntil(() -> overlays().isEmpty());
    }

    @Test
    public void mainScreenAsksForTheOverlayPermissionAndStartsTheIconWhenGranted() {
        // Without the overlay permission, main shows a prompt at start. The positive button opens
        // the overlay settings for a result, and on return main starts OverlayService.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        // The returned code is 0 with no data, so starting the service rests on canDrawOverlays
        // now being true.
        shadowOf(main.get()).receiveResult(settings.intent, 0, null);
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aCancelledOverlayPromptIsNotShownAgain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // reset clears the recorded dialog, so a null after pause and resume means no new prompt
        // appeared.
        ShadowAlertDialog.reset();

        main.pause().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
