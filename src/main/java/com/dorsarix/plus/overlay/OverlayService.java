/*
 * Runs a floating icon window that shows only while one of the selected apps is in the foreground,
 * and opens MainActivity when the icon is tapped. ScreenReceiver reports screen changes to
 * onStateChange, which runs a 750 ms Timer poll while the screen is on and cancels it when the
 * screen goes off. Each poll runs isSelectedAppForeground on the timer thread, then posts the show
 * or hide to the main-thread handler, so all window changes happen on one thread. The touch
 * listener tells taps from drags and moves the window while dragging. hideOverlay stores the
 * dragged spot, and showOverlay restores it next time.
 */
package com.dorsarix.plus.overlay;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.IntentCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorsarix.plus.MainActivity;
import com.dorsarix.plus.R;
import com.dorsarix.plus.utils.AppUtils;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import timber.log.Timber;

public class OverlayService extends Service implements ScreenReceiver.StateScreenListener
{

    /**
     * This is measured in raw touch pixels, not dp, and a press turns into a drag once either axis
     * moves more than 10 pixels.
     */
    private final float touchSlop = 10;
    private ScreenReceiver screenReceiver;
    /**
     * This flag stops addView and removeView from repeating, so repeated polls that ask for the
     * state the window already has do nothing.
     */
    private boolean overlayShown;
    private ImageView iconView;
    private TransitionDrawable iconTransition;
    /**
     * This is true once the fade-in has played for the current showing, and every hide resets it
     * so the next show fades in again.
     */
    private boolean iconVisible = false;
    /**
     * This is the side of the square window in pixels, 46 dp converted at the display density, so
     * 92 px at density 2.
     */
    private int iconSize;
    private View overlayView;
    private WindowManager windowManager;
    private TimerTask pollTask;
    private Timer pollTimer;
    private Handler handler;
    /**
     * A press starts as a tap and, after its first move past touchSlop, becomes a drag; it never
     * turns back into a tap.
     */
    private  boolean dragging = false;

    private boolean tapPending = false;
    /**
     * These hold the press position relative to the view and are used only for the slop test,
     * while dragging uses raw screen coordinates.
     */
    private float touchStartX, touchStartY;
    // The selected app found in front by the last check, handed on to MainActivity by a tap.
    private String foregroundPackage;

    public OverlayService()
    {

    }

    /**
     * Hides the window, then asks the system to stop this service, and each step swallows its own
     * exception so a failed hide does not block the stop.
     */
    private void stopOverlay()
    {

        try
        {
            hideOverlay();
            iconVisible = false;
        } catch (Exception ex)
        {
        }

        try
        {
            stopService(new Intent(getApplicationContext(), OverlayService.class));
        } catch (Exception ex)
        {
        }
    }

    /**
     * Adds the window once, with width and height set to the icon size. It uses the position saved
     * from an earlier drag with top-left gravity, or else places the window at the bottom-right
     * corner.
     */
    private void showOverlay(int width, int height)
    {

        if (!overlayShown)
        {
            WindowManager.LayoutParams windowParams = null;

            int lastX = loadLastKnownX(this);
            int lastY = loadLastKnownY(this);

            // Integer.MIN_VALUE is the load methods' marker for no saved value, and both
            // coordinates must be present to be used.
            if (lastX != Integer.MIN_VALUE && lastY != Integer.MIN_VALUE)
            {
                windowParams = new WindowManager.LayoutParams(width, height,
                                                              lastX,
                                                              lastY,
                                                              WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                                                              WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                                                              PixelFormat.TRANSLUCENT);

                windowParams.gravity = Gravity.TOP | Gravity.LEFT;
            } else
            {
                // With BOTTOM|RIGHT gravity the x and y offsets count inward from the right and
                // bottom edges, so the default lands 15 dp from the right and 30 dp from the
                // bottom.
                int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
                int leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());

                windowParams = new WindowManager.LayoutParams(width, height,
                                                              leftMargin,
                                                              topMargin,
                                                              WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                                                              WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                                                              PixelFormat.TRANSLUCENT);

                windowParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            }

            try
            {
                windowManager.addView(overlayView, windowParams);
            } catch (Exception ex)
            {
            }

            // This is set even if addView threw, so no further add is attempted until hideOverlay
            // clears the flag.
            overlayShown = true;
        }
    }

    private void hideOverlay()
    {

        if (overlayShown)
        {
            try
            {
                // A dragged position is saved before removal so the next showOverlay restores it.
                // The bottom-right default is not, as it would be read back from the top-left.
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) overlayView.getLayoutParams();
                if (layoutParams.gravity == (Gravity.TOP | Gravity.LEFT))
                {
                    saveLastKnownX(this, layoutParams.x);
                    saveLastKnownY(this, layoutParams.y);
                }

                windowManager.removeViewImmediate(overlayView);
            } catch (Exception ex)
            {
            }

            // This is cleared even when removal failed, so the next show tries to add the window
            // again.
            overlayShown = false;
        }
    }

    /**
     * Runs on the timer thread and checks each selected package against the running processes. It
     * returns true at the first package whose process name matches and whose importance is
     * foreground, and records that package in foregroundPackage. The set is a TreeSet, so names
     * are tried in sorted order, and when two selected apps are both in front the alphabetically
     * first one is recorded.
     */
    private boolean isSelectedAppForeground()
    {

        Set<String> selectedApps = loadSelectedApps(this);

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> taskList = am.getRunningAppProcesses();

        // A list of one process skips the scan and falls through to the true result below, with
        // foregroundPackage cleared.
        if (taskList != null)
            for (String s : selectedApps)
                if (taskList.size() > 1)
                    for (int i = 0; i < taskList.size(); i++)
                        if (taskList.get(i).processName.equals(s))
                            if (taskList.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                            {
                                foregroundPackage = s;
                                return true;
                            }

        foregroundPackage = null;
        // without a usable process list the overlay is always shown
        return taskList == null || taskList.size() <= 1;
    }

    /**
     * Returns Integer.MIN_VALUE when no dragged position has been saved yet, and loadLastKnownY
     * works the same way.
     */
    private int loadLastKnownX(Context context)
    {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt("com.emoticon.library.KEY_LAST_KNOW_X", Integer.MIN_VALUE);
    }

    private int loadLastKnownY(Context context)
    {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt("com.emoticon.library.KEY_LAST_KNOW_Y", Integer.MIN_VALUE);
    }

    /**
     * apply writes to disk asynchronously, so hideOverlay does not wait on it, while a later load
     * in this process already sees the new value.
     */
    private void saveLastKnownX(Context context, int x)
    {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("com.emoticon.library.KEY_LAST_KNOW_X", x);
        editor.apply();
    }

    private void saveLastKnownY(Context context, int y)
    {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("com.emoticon.library.KEY_LAST_KNOW_Y", y);
        editor.apply();
    }

    /**
     * Merges the default package names from resources with the ones the user saved. The TreeSet
     * drops duplicates between the two lists, and a missing saved set leaves only the defaults.
     */
    private Set<String> loadSelectedApps(Context context)
    {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> includedApps = new TreeSet<>();

        // add default included apps
        String[] defaultApps = context.getResources().getStringArray(R.array.pref_selected_apps_default);

        for (int i = 0; i < defaultApps.length; i++)
            includedApps.add(defaultApps[i]);

        Set<String> appsSet = preferences.getStringSet("pref_key_selected_apps", null);

        if (appsSet != null)
            includedApps.addAll(appsSet);

        return includedApps;
    }

    /**
     * ScreenReceiver calls this on each screen change. The old Timer is cancelled first because a
     * cancelled Timer cannot be reused, and keeping it would run two polls at once. Turning the
     * screen off only stops polling and leaves the window as it was.
     */
    @Override
    public void onStateChange(boolean isScreenOn)
    {

        if (pollTimer != null)
            pollTimer.cancel();

        if (isScreenOn)
        {
            pollTimer = new Timer();
            pollTask = new ForegroundPollTask();
            // The first poll runs at once, and later polls run every 750 ms.
            pollTimer.schedule(pollTask, 0, 750);
        }

    }

    @Override
    public IBinder onBind(Intent intent)
    {

        // Binding is not supported, so the service runs only when started, as BootReceiver does.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {

        super.onDestroy();

        // The receiver is unregistered first so that a screen-on broadcast cannot start a new
        // Timer. Then the window is hidden, the poll is stopped and queued shows are dropped. All
        // of this sits in one try, so a failure in an earlier step skips the later ones.
        try
        {
            unregisterReceiver(screenReceiver);
            stopOverlay();
            pollTimer.cancel();
            // A show queued by the last poll would add the window again after stopOverlay.
            handler.removeCallbacksAndMessages(null);

            pollTimer = null;
        } catch (Exception ex)
        {
        }

        Timber.d("Overlay Service destroyed!");
    }

    @Override
    public void onCreate()
    {

        super.onCreate();

        Timber.d("Overlay Service created!");

        // The handler is created here on the main thread so that posts from the Timer thread run
        // their window changes there.
        handler = new Handler();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);

        // Passing this service as the listener routes screen broadcasts to onStateChange.
        screenReceiver = new ScreenReceiver(this, this);
        registerReceiver(screenReceiver, intentFilter);

        iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, getResources().getDisplayMetrics());

        overlayView = View.inflate(this, R.layout.k_overlays_view_floating_relative, null);

        iconView = (ImageView) overlayView.findViewById(R.id.imageView1);

        // Fades from transparent to the icon, and the same drawable is reused for every fade-in on
        // later shows.
        iconTransition = new TransitionDrawable(new Drawable[]{
                new ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)),
                getResources().getDrawable(R.drawable.overlay_icon)
        });


        iconView.setImageDrawable(iconTransition);
        iconTransition.startTransition(200);

        overlayView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {

                // Masking keeps only the action code and drops the pointer index bits of
                // multi-touch events.
                switch (event.getAction() & MotionEvent.ACTION_MASK)
                {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = event.getX();
                        touchStartY = event.getY();
                        tapPending = true;

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:

                        // If the tap is still pending, the finger never moved past touchSlop, so
                        // this counts as a tap, and ACTION_CANCEL takes the same path.
                        if (tapPending)
                        {
                            // Opens MainActivity as a fresh task root, marks it as coming from the
                            // service, and adds the foreground package when the last poll found
                            // one.
                            Intent intent = IntentCompat.makeRestartActivityTask(new ComponentName(getPackageName(), MainActivity.class.getName()));
                            intent.putExtra("com.emoticon.library.EXTRA_FROM_SERVICE", true);
                            if (foregroundPackage != null)
                                intent.putExtra(AppUtils.EXTRA_PACKAGE_NAME, foregroundPackage);
                            startActivity(intent);

                        }

                        if (dragging)
                            dragging = false;

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The move that crosses touchSlop only switches into drag mode, and the
                        // window follows from the next move onward.
                        if (tapPending &&
                                (Math.abs(touchStartX - event.getX()) > touchSlop ||
                                 Math.abs(touchStartY - event.getY()) > touchSlop))
                        {
                            tapPending = false;
                            dragging = true;
                        } else if (dragging)
                        {
                            // Centres the window on the finger, measured from the top-left by the
                            // gravity set below, which is also the position hideOverlay saves. For
                            // example, raw (500, 800) with a 92 px icon gives x 454 and y 754.
                            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(iconSize, iconSize,
                                                                                                     (int) (event.getRawX() - iconSize / 2f),
                                                                                                     (int) (event.getRawY() - iconSize / 2f),
                                                                                                     WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                                                                                                     WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                                                                                                     PixelFormat.TRANSLUCENT);
                            windowParams.gravity = Gravity.TOP | Gravity.LEFT;
                            windowManager.updateViewLayout(overlayView, windowParams);
                        }
                }

                return v.performClick();
            }
        });

        // The window manager is fetched before polling starts, since the first poll can post a
        // show straight away.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // check if screen is on first
        if (screenReceiver.isScreenOn())
        {
            pollTask = new ForegroundPollTask();
            pollTimer = new Timer();
            pollTimer.schedule(pollTask, 0, 750);
        }

    }

    private class ForegroundPollTask extends TimerTask
    {
        @Override
        public void run()
        {

            if (isSelectedAppForeground())
            {
                // Posting at the front of the queue applies the newest poll result ahead of other
                // pending main-thread work.
                handler.postAtFrontOfQueue(new Runnable()
                {
                    public void run()
                    {
                        showOverlay(iconSize, iconSize);

                        // showOverlay does nothing if the window is already shown, so only the
                        // first poll after a hide replays the fade-in.
                        if (!iconVisible)
                        {
                            iconVisible = true;
                            iconView.setImageDrawable(iconTransition);
                            iconTransition.startTransition(200);
                        }
                    }
                });
            } else
            {
                handler.postAtFrontOfQueue(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hideOverlay();
                        iconVisible = false;
                    }
                });
            }
        }
    }
}
