/*
 * Drives MainActivity under Robolectric against the local content server. It checks the category
 * list, pull to refresh, search, the download dialog, the favourite star and the ad rows mixed
 * into the list adapter. Each test seeds the database and the server, starts the screen through
 * startMain, then asserts on shownNames, the database and the dialog's views. Background work is
 * awaited through waitUntil, which also idles the main looper.
 */
package com.dorsarix.plus;

import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsarix.plus.adapters.CategoriesAdapterWithAds;
import com.dorsarix.plus.controllers.DownloadDialog;
import com.dorsarix.plus.model.SmileysCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 to 5: browse, search, download and favourite categories on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest extends AppFixture {

    private MainActivity main;
    private ListView list;

    private List<String> shownNames() {
        // Keeps only SmileysCategory items, so ad rows are skipped and the result can be shorter
        // than getCount.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SmileysCategory) {
                names.add(((SmileysCategory) item).getName());
            }
        }
        return names;
    }

    private void startMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ListView) main.findViewById(R.id.lvCategories);
        // Waits for three things: the swipe spinner to stop, at least one category in the
        // database, and at least one adapter row.
        waitUntil(() -> !((SwipeRefreshLayout) main.findViewById(R.id.swipe_container)).isRefreshing()
                && db.getCategories(false).size() > 0 && list.getAdapter().getCount() > 0);
    }

    /** The local list, then the server's merged in: sorted stored first, then by id. */
    @Test
    public void browseMergesTheServerListIntoTheLocalOne() throws Exception {
        addCategory(5, "zeta", true, false);
        addCategory(2, "beta", false, false);
        addCategory(9, "gamma", false, true);
        // The server lists alpha and epsilon as enabled, delta as disabled, and zeta again. beta
        // exists only locally, and gamma is local and default.
        serveCategories(json(1, true, "alpha"), json(3, false, "delta"), json(4, true, "epsilon"), json(5, true, "zeta"));

        startMain();
        waitUntil(() -> shownNames().size() == 4);

        // zeta is stored, so it comes first. alpha (id 1) and epsilon (id 4) follow by id. gamma,
        // a default category the server does not list, stays and ends the list with id 9.
        assertEquals("[zeta, alpha, epsilon, gamma]", shownNames().toString());
        assertNull("a vanished category is dropped", db.getCategory(2));
        assertNull("a disabled one is not added", db.getCategory(3));
        assertEquals(5, list.getAdapter().getCount());
        // Positions 0 to 2 hold zeta, alpha and epsilon, so position 3 is the ad, and 4 categories
        // plus 1 ad make 5 rows.
        assertEquals("an ad row after every 3 categories", 0, list.getAdapter().getItemViewType(3));
        // Position 1 is the second category row, so it must get the odd-row colour.
        View odd = list.getAdapter().getView(1, null, list);
        assertEquals(main.getResources().getColor(R.color.categoryOdd),
                ((android.graphics.drawable.ColorDrawable) odd.getBackground()).getColor());
    }

    @Test
    public void pullToRefreshReloadsTheLocalList() throws Exception {
        addCategory(1, "alpha", false, false);
        startMain();
        // eta is added after the screen has loaded, so only a reload can show it.
        addCategory(7, "eta", false, false);

        // The refresh listener is read from SwipeRefreshLayout's private field and called
        // directly, which is the same onRefresh call a pull gesture reaches.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipe_container))).onRefresh();
        waitUntil(() -> shownNames().size() == 2);

        assertEquals("[alpha, eta]", shownNames().toString());
    }

    @Test
    public void searchFiltersLiveFromThreeCharactersAndOnSubmit() throws Exception {
        addCategory(1, "alpha", false, false);
        addCategory(2, "beta", false, false);
        addCategory(3, "alpine", false, false);
        startMain();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        waitUntil(() -> toolbar.getMenu().findItem(R.id.search) != null);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();

        // Two characters leave the list unfiltered.
        search.setQuery("al", false);
        assertEquals(3, shownNames().size());
        // From three characters on, the filter applies while typing.
        search.setQuery("alp", false);
        assertEquals("[alpha, alpine]", shownNames().toString());
        // A submitted query filters even with fewer than three characters.
        search.setQuery("be", true);
        assertEquals("[beta]", shownNames().toString());
        // An empty query shows every category again.
        search.setQuery("", false);
        assertEquals(3, shownNames().size());
    }

    private DownloadDialog openDownloadDialog() throws Exception {
        // Clicking the first category row opens the download dialog, which is found by its
        // fragment tag once the looper has run.
        list.getAdapter().getView(0, null, list).performClick();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("download_fragment") != null);
        return (DownloadDialog) main.getSupportFragmentManager().findFragmentByTag("download_fragment");
    }

    /**
     * Download tries the download link, then the alternative one, and unpacks the archive; a file
     * that cannot be written, here for want of its folder, is not counted.
     */
    @Test
    public void downloadFetchesUnpacksAndStoresTheCategory() throws Exception {
        addCategory(1, "alpha", false, false);
        // Only the alternative path is served, so the first link gets a 404 and the download has
        // to fall back.
        server.files.put("/alt/alpha.zip", zip("a.png", "b.png", "sub/c.png"));
        startMain();

        DownloadDialog dialog = openDownloadDialog();
        dialog.getView().findViewById(R.id.llButtonDownload).performClick();
        waitUntil(() -> db.getCategory(1).isStored()
                && dialog.getView().findViewById(R.id.llDownloadResult).getVisibility() == View.VISIBLE);

        // The archive has 3 entries and 2 of them get written, so both the stored count and the
        // file count are 2.
        assertEquals(2, db.getCategory(1).getNumberImages());
        File folder = new File(app.getFilesDir(), "images/alpha");
        assertEquals(2, folder.list().length);
        assertEquals(main.getString(R.string.download_completion_success),
                ((TextView) dialog.getView().findViewById(R.id.tvResult)).getText().toString());
    }

    /** An archive that gives no images leaves the category to download again, into its folder. */
    @Test
    public void aDownloadThatGivesNoImagesCanBeDoneAgain() throws Exception {
        addCategory(1, "alpha", false, false);
        // The body is not a zip archive, so unpacking yields no images.
        server.files.put("/alpha.zip", "no archive".getBytes(StandardCharsets.UTF_8));
        startMain();

        DownloadDialog dialog = openDownloadDialog();
        dialog.getView().findViewById(R.id.llButtonDownload).performClick();
        waitUntil(() -> dialog.getView().findViewById(R.id.llDownloadResult).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.download_completion_error),
                ((TextView) dialog.getView().findViewById(R.id.tvResult)).getText().toString());
        assertFalse(db.getCategory(1).isStored());

        // Dismissing the dialog and idling lets the next click open a new dialog under the same
        // tag.
        dialog.dismiss();
        idle();
        // A valid one-entry archive now sits at the same path, so the second try stores one image.
        server.files.put("/alpha.zip", zip("a.png"));
        openDownloadDialog().getView().findViewById(R.id.llButtonDownload).performClick();
        waitUntil(() -> db.getCategory(1).isStored());
        assertEquals(1, db.getCategory(1).getNumberImages());
    }

    @Test
    public void downloadWithoutNetworkShowsAToastAndFetchesNothing() throws Exception {
        addCategory(1, "alpha", false, false);
        server.files.put("/alpha.zip", zip("a.png"));
        startMain();
        DownloadDialog dialog = openDownloadDialog();
        // The network is removed only after the dialog is open, so the check happens on the
        // download click.
        shadowOf((ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        dialog.getView().findViewById(R.id.llButtonDownload).performClick();

        assertEquals(main.getString(R.string.network_error_please_check_your_connection), ShadowToast.getTextOfLatestToast());
        // Gives any background download time to run before the test asserts that nothing was
        // stored or created.
        Thread.sleep(300);
        assertFalse(db.getCategory(1).isStored());
        assertFalse(new File(app.getFilesDir(), "images/alpha").exists());
    }

    @Test
    public void theStarOnAStoredRowTogglesAndSavesTheFavourite() throws Exception {
        addCategory(1, "alpha", true, false);
        startMain();

        // The same row view is clicked twice, so each click flips the value saved in the database.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.ivFavorite).performClick();
        assertTrue(db.getCategory(1).isFavorite());
        row.findViewById(R.id.ivFavorite).performClick();
        assertFalse(db.getCategory(1).isFavorite());
    }

    /** Ad rows sit after every 3 categories; the slots repeat every 3 ads. */
    @Test
    public void adRowsMapToCategoriesAndReuseTheirSlots() throws Exception {
        // One category in the database lets startMain finish. The adapter then gets twelve
        // categories built in memory.
        addCategory(1, "c1", false, false);
        ArrayList<SmileysCategory> categories = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            categories.add(category(i, "c" + i, false, false));
        }
        startMain();
        CategoriesAdapterWithAds adapter = (CategoriesAdapterWithAds) list.getAdapter();
        adapter.setCategories(categories);

        // Twelve categories plus one ad after each group of three make 12 + 4 = 16 rows.
        assertEquals(16, adapter.getCount());
        // Positions 0 to 2 are c1 to c3, 3 is an ad, 4 to 6 are c4 to c6, and 7 is the second ad,
        // so position 8 holds c7 and 14 holds c12.
        assertEquals(0, adapter.getItemViewType(7));
        assertEquals(1, adapter.getItemViewType(8));
        assertEquals("c7", ((SmileysCategory) adapter.getItem(8)).getName());
        assertEquals("c12", ((SmileysCategory) adapter.getItem(14)).getName());

        // Position 15 is the fourth ad. With slots repeating every 3 ads, it uses the same slot as
        // the first ad at position 3.
        android.view.ViewGroup first = (android.view.ViewGroup) adapter.getView(15, null, list).findViewById(R.id.adViewContainer);
        View adView = first.getChildAt(0);
        // Asking for the same position again must return the same ad view object inside the
        // container.
        android.view.ViewGroup again = (android.view.ViewGroup) adapter.getView(15, null, list).findViewById(R.id.adViewContainer);
        assertEquals("the slot is found again past the first period", adView, again.getChildAt(0));
        // getItem returns the same object for ad positions 3 and 15, another sign that they share
        // a slot.
        assertEquals(adapter.getItem(3), adapter.getItem(15));
        assertEquals("the stand-in serves no ad", View.GONE, first.getVisibility());
    }
}
