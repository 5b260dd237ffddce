/*
 * Tracks whether the screen is on and tells one listener each time it turns on or off. The
 * starting state is read from PowerManager when the receiver is built. After that only SCREEN_ON
 * and SCREEN_OFF broadcasts change it, and other actions are ignored.
 */
package com.dorsarix.plus.overlay;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

public class ScreenReceiver extends BroadcastReceiver
{
    private boolean screenOn;
    private StateScreenListener listener;
    private Context appContext;

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public ScreenReceiver(Context context, StateScreenListener listener)
    {

        // The application context is kept instead of the caller's context.
        appContext = context.getApplicationContext();
        this.listener = listener;

        PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);

        // isInteractive is used from API 20 onward and isScreenOn before that, and both report
        // whether the device is awake for the user.
        screenOn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ?
                powerManager.isInteractive() : powerManager.isScreenOn();
    }

    public boolean isScreenOn()
    {

        return screenOn;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {

        // The flag is updated before the listener runs, so a listener that calls isScreenOn
        // already sees the new state.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
        {
            screenOn = false;
            listener.onStateChange(false);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
        {
            screenOn = true;
            listener.onStateChange(true);
        }
    }

    public interface StateScreenListener
    {
        void onStateChange(boolean isScreenOn);
    }
}
