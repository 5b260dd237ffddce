// Small replacement for the maker's more-apps library: a screen that shows the more-apps fragment
// in the container the app names.
package com.plusedroid.generics.moreapps;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class MoreAppsActivityBase extends AppCompatActivity {

    private int[] refreshSchemeColors = new int[0];

    protected abstract MoreAppsFragmentBase getMoreAppsFragment();

    protected abstract int getFragmentContainerId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(getFragmentContainerId(), getMoreAppsFragment())
                    .commit();
        }
    }

    /** Colour resources for the list's pull-to-refresh spinner. */
    public void setRefreshSchemeColors(int[] colorResources) {
        refreshSchemeColors = colorResources;
    }

    int[] getRefreshSchemeColors() {
        return refreshSchemeColors;
    }
}
