/*
 * A "more apps" screen built on a base activity and fragment, which this subclass supplies with a
 * fragment and a container id. It adds a native ad, styles the action bar, maps the Up button to
 * back, and logs a view event plus one event for each app the user taps. The ad manager follows
 * the activity's resume, pause and destroy calls.
 */
package com.dorsarix.plus;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.SearchEvent;
import com.plusedroid.ads.AdManager;
import com.plusedroid.generics.model.AppInfoModel;
import com.plusedroid.generics.moreapps.MoreAppsActivityBase;
import com.plusedroid.generics.moreapps.MoreAppsFragmentBase;
import com.plusedroid.generics.moreapps.MoreAppsListener;

public class MoreAppsActivity extends MoreAppsActivityBase implements MoreAppsListener {

    private AdManager adManager;

    @Override
    public void onAppClicked(AppInfoModel appInfoModel) {
        // Records the tapped app's package name as the query of a search analytics event.
        Answers.getInstance().logSearch(new SearchEvent().putQuery(appInfoModel.getPackageName()));
    }

    @Override
    protected MoreAppsFragmentBase getMoreAppsFragment() {
        return new MoreAppsFragmentBase();
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.layout_more_apps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout and action bar are set up before super.onCreate, so the fragment container
        // already exists when the base onCreate runs.
        setContentView(R.layout.activity_more_apps);

        //set background to the actionbar
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.actionbar_bg_purple));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        super.onCreate(savedInstanceState);

        adManager = new AdManager.AdManagerBuilder(this)
                .enableNativeOnView(R.id.ads, R.string.NATIVE_SMALL_UNIT_ID).build();
        adManager.initializeAds();

        // Colour resources for the refresh spinner, passed as resource ids.
        setRefreshSchemeColors(new int[] { R.color.colorPrimary, R.color.pink_pressed, R.color.colorPrimaryDark });

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("MoreApps"));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // The action-bar Up arrow acts like the back key; other items fall through to the base
        // handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Ad state follows the lifecycle: resumed after super, paused before super, destroyed
        // before super.
        adManager.resumeAds();
    }

    @Override
    protected void onPause() {
        adManager.pauseAds();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        adManager.destroyAds();
        super.onDestroy();
    }
}
