/*
 * Entry activity that gives the safeguard base class SplashActivity as the activity to start.
 */
package com.dorsarix.plus;

import android.app.Activity;

import com.plusedroid.safeguard.SafeguardAbstractActivity;

public class SafeguardActivity extends SafeguardAbstractActivity {
    @Override
    protected Class<? extends Activity> getActivityToStart() {
        return SplashActivity.class;
    }
}
