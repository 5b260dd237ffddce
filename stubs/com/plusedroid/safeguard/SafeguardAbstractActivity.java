// Stand-in for the maker's launch guard: it starts the activity the app names and finishes.
package com.plusedroid.safeguard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class SafeguardAbstractActivity extends Activity {

    protected abstract Class<? extends Activity> getActivityToStart();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, getActivityToStart()));
        finish();
    }
}
