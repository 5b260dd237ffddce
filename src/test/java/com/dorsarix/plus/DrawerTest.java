/*
 * Opens MainActivity with its navigation drawer open before each test. It checks each drawer row's
 * started intent and that the drawer closes, how Back behaves, and the MoreAppsActivity list.
 * tapRow clicks a row, runs the drawer's slide to its end with settleDrawer, and returns the next
 * started activity. Because the drawer is then closed, it must be opened again before the next
 * row.
 */
package com.dorsarix.plus;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the drawer's settings, rate, share and more-apps rows. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppFixture {

    private MainActivity main;
    private DrawerLayout drawer;

    @Before
    public void openDrawer() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Opening without animation leaves the drawer fully open with no frames to settle.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
    }

    /** Runs the drawer's slide, which steps on each drawn frame; Robolectric draws none. */
    private void settleDrawer() {
        // 100 frames of 16 ms advance the looper clock 1.6 s in all, and computeScroll after each
        // frame moves the drawer one step.
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private Intent tapRow(int row) {
        main.findViewById(row).performClick();
        settleDrawer();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        return shadowOf(main).getNextStartedActivity();
    }

    private void assertSharesTheStoreLink(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getMarketLink(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void eachRowOpensWhatItNamesAndClosesTheDrawer() {
        assertEquals(PreferenceActivity.class.getName(), tapRow(R.id.rlPreferences).getComponent().getClassName());
        drawer.openDrawer(GravityCompat.START, false);
        // The rate row's intent data is the store page for this app's package.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.dorsarix.plus"), tapRow(R.id.rlRateApp).getData());
        drawer.openDrawer(GravityCompat.START, false);
        assertSharesTheStoreLink(tapRow(R.id.rlShareApp));
        drawer.openDrawer(GravityCompat.START, false);
        assertEquals(MoreAppsActivity.class.getName(), tapRow(R.id.rlMoreApps).getComponent().getClassName());

        // The toolbar share item must send the same store link as the drawer row.
        shadowOf(main).clickMenuItem(R.id.menu_share);
        assertSharesTheStoreLink(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backClosesAnOpenDrawerBeforeLeaving() {
        // The first Back only starts closing the open drawer, so the activity stays. Once the
        // drawer has settled, the second Back finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        settleDrawer();

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void moreAppsListsTheServedAppsAndATapOpensItsStorePage() throws Exception {
        server.files.put("/apps.json", "[{\"name\":\"Other app\",\"packageName\":\"com.dorsarix.other\"}]"
                .getBytes(StandardCharsets.UTF_8));
        // The property is set only for this test and cleared in finally, so later tests do not see
        // it.
        System.setProperty("moreapps.url", ContentServer.BASE + "/apps.json");
        try {
            MoreAppsActivity moreApps = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
            ViewGroup refresh = (ViewGroup) ((ViewGroup) moreApps.findViewById(R.id.layout_more_apps)).getChildAt(0);
            // The list is found by position: it is the last child of the first child of the
            // more-apps layout.
            ListView list = (ListView) refresh.getChildAt(refresh.getChildCount() - 1);
            waitUntil(() -> list.getAdapter().getCount() == 1);

            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

            List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("Answers");
            // The tap must log a search event with the package name under the Answers tag, then
            // open that package's store page.
            assertEquals("SearchEvent{query=com.dorsarix.other}", logged.get(logged.size() - 1).msg);
            assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.dorsarix.other"),
                    shadowOf(moreApps).getNextStartedActivity().getData());
        } finally {
            System.clearProperty("moreapps.url");
        }
    }
}
