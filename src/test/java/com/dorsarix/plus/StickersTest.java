/*
 * Drives the favourites list, the sticker grid and the pick-for-result flows through Robolectric
 * activities, on a database seeded through the fixture's db and addCategory. Most tests seed with
 * favouriteAlpha, then wait for a list to reach its row count before touching any row. pickInGrid
 * plays Android's result delivery: it builds the grid from the intent the caller started for a
 * result, taps the first sticker, and hands the grid's result code and intent back. On the
 * favourites path this happens twice, grid to favourites and then favourites to main, and
 * assertReturnsTheSticker checks what main finally returns.
 */
package com.dorsarix.plus;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsarix.plus.model.SmileysCategory;
import com.dorsarix.plus.model.StickerImage;
import com.dorsarix.plus.overlay.OverlayTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 to 8: the favourites screen, the stickers grid, and picking a sticker for another app. */
@RunWith(RobolectricTestRunner.class)
public class StickersTest extends AppFixture {

    /**
     * Every share and pick test expects this content URI for alpha's first sticker.
     */
    private static final String ALPHA_STICKER =
            "content://com.plusedroid.smileys.whatsapp.stickers.msn.provider/images/alpha/alpha1.png";

    /**
     * Seeds alpha with id 1 and beta with id 2, marking only alpha favourite. The flag is written
     * back with updateCategory so screens that read the database see it.
     */
    private SmileysCategory favouriteAlpha() throws Exception {
        SmileysCategory alpha = addCategory(1, "alpha", true, false);
        alpha.setFavorite(true);
        db.updateCategory(alpha);
        addCategory(2, "beta", true, false);
        return alpha;
    }

    /**
     * Waits on the adapter holding exactly rows entries, so the expected count is itself part of
     * each test's check.
     */
    private ListView loadedList(Activity activity, int rows) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.lvCategories);
        waitUntil(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    private GridImagesActivity grid(Intent intent) {
        return Robolectric.buildActivity(GridImagesActivity.class, intent).setup().get();
    }

    /**
     * performItemClick with a freshly built view for position 0 fires the grid's item listener as
     * a user tap would; the id is passed as 0.
     */
    private void tapFirstSticker(GridImagesActivity grid) {
        GridView gridView = (GridView) grid.findViewById(R.id.gridViewImages);
        gridView.performItemClick(gridView.getAdapter().getView(0, null, gridView), 0, 0);
    }

    @Test
    public void favouritesListMyFavoriteSmileysThenFavouriteCategoriesAndOpenTheGrid() throws Exception {
        favouriteAlpha();
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        ListView list = loadedList(favorites, 2);

        // Row 0 is the fixed "my favorite smileys" entry, and favourite categories follow from row
        // 1. The name "alpha" is shown as "Alpha".
        assertEquals(favorites.getString(R.string.my_favorite_smileys),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvTitle)).getText().toString());
        View alphaRow = list.getAdapter().getView(1, null, list);
        assertEquals("Alpha", ((TextView) alphaRow.findViewById(R.id.tvTitle)).getText().toString());

        alphaRow.performClick();
        Intent opened = shadowOf(favorites).getNextStartedActivity();
        assertEquals(GridImagesActivity.class.getName(), opened.getComponent().getClassName());
        // The category travels as a Serializable extra under this key, the same key the later
        // tests use to open the grid directly.
        assertEquals("alpha", ((SmileysCategory) opened.getSerializableExtra("com.emoticon.library.EXTRA_CATEGORY")).getName());
    }

    @Test
    public void gridSharesATappedStickerWithTheDefaultSharingApp() throws Exception {
        SmileysCategory alpha = favouriteAlpha();
        // Installing a package named com.whatsapp lets the share go through; the next test leaves
        // it out and gets a toast instead.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        GridImagesActivity grid = grid(new Intent(app, GridImagesActivity.class).putExtra("com.emoticon.library.EXTRA_CATEGORY", alpha));

        assertEquals("Alpha", ((TextView) grid.findViewById(R.id.tvTitle)).getText().toString());
        // "by tester" is the uploader text of the seeded category, shown in place of a total.
        assertEquals("by tester", ((TextView) grid.findViewById(R.id.tvTotalImages)).getText().toString());
        assertEquals(1, ((GridView) grid.findViewById(R.id.gridViewImages)).getAdapter().getCount());
        tapFirstSticker(grid);

        Intent shared = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The send is aimed straight at the package rather than through a chooser, with the
        // sticker's content URI as the stream.
        assertEquals("com.whatsapp", shared.getPackage());
        assertEquals(Uri.parse(ALPHA_STICKER), shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void gridShowsAToastWhenTheSharingAppIsNotInstalled() throws Exception {
        GridImagesActivity grid = grid(new Intent(app, GridImagesActivity.class)
                .putExtra("com.emoticon.library.EXTRA_CATEGORY", favouriteAlpha()));
        tapFirstSticker(grid);

        // When the target app is absent, nothing starts and the only feedback is the toast.
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertEquals(grid.getString(R.string.cannot_share_with_selected_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myFavoriteSmileysListsTheFavoritesRows() throws Exception {
        // The favourite is stored with a file path under filesDir/images/alpha, and the grid item
        // must give back that same path.
        String path = new File(app.getFilesDir(), "images/alpha/alpha1.png").getPath();
        favouriteAlpha();
        db.addFavoriteSticker(new StickerImage(0, "alpha1.png", path));
        GridImagesActivity grid = grid(new Intent(app, GridImagesActivity.class)
                .putExtra("com.emoticon.library.EXTRA_CATEGORY", db.getFavoriteCategories().get(0)));

        assertEquals(View.GONE, grid.findViewById(R.id.rlDesc).getVisibility());
        GridView gridView = (GridView) grid.findViewById(R.id.gridViewImages);
        assertEquals(1, gridView.getAdapter().getCount());
        assertEquals(path, ((StickerImage) gridView.getAdapter().getItem(0)).getPath());
    }

    @Test
    public void removingTheFavoritesOfACategoryKeepsThoseOfALongerName() {
        String images = new File(app.getFilesDir(), "images").getPath();
        // The folders "alpha" and "alphabet" share a name prefix. Removing alpha's favourites must
        // match the folder, so exactly 1 row goes and the alphabet sticker remains.
        db.addFavoriteSticker(new StickerImage(0, "a.png", images + "/alpha/a.png"));
        db.addFavoriteSticker(new StickerImage(0, "b.png", images + "/alphabet/b.png"));

        assertEquals(1, db.removeFavoritesOfCategory(category(1, "alpha", true, false)));
        assertEquals(images + "/alphabet/b.png", db.getAllFavoriteImages().get(0).getPath());
    }

    /** Hands the grid's pick back to the screen that asked for it, as Android does. */
    private void pickInGrid(Activity asking) {
        ShadowActivity.IntentForResult request = shadowOf(asking).getNextStartedActivityForResult();
        // The grid must be told that a result is expected, or the check fails before the tap.
        assertTrue(request.intent.getBooleanExtra("com.emoticon.library.EXTRA_EXPECTING_RESULT", false));
        GridImagesActivity grid = grid(request.intent);
        tapFirstSticker(grid);
        // The grid finishes after the tap. receiveResult then delivers its result code and intent
        // to the asking screen as Android would.
        assertTrue(grid.isFinishing());
        shadowOf(asking).receiveResult(request.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
    }

    private void assertReturnsTheSticker(MainActivity main) {
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        Intent result = shadowOf(main).getResultIntent();
        assertEquals(Intent.ACTION_GET_CONTENT, result.getAction());
        assertEquals(Uri.parse(ALPHA_STICKER), result.getData());
        // Only the read-permission bit is tested; other flags may be set alongside it.
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void getContentReturnsTheChosenStickerToTheCaller() throws Exception {
        favouriteAlpha();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_GET_CONTENT)).setup().get();
        ListView list = loadedList(main, 2);

        // In GET_CONTENT mode, row 0 of main's list opens a grid whose first sticker is alpha's.
        list.getAdapter().getView(0, null, list).performClick();
        pickInGrid(main);

        assertReturnsTheSticker(main);
    }

    @Test
    public void getContentThroughTheFavouritesScreenReturnsTheSticker() throws Exception {
        favouriteAlpha();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_GET_CONTENT)).setup().get();
        // From a GET_CONTENT main, the favourites screen is also started for a result, so its pick
        // must travel back through main.
        shadowOf(main).clickMenuItem(R.id.favorites);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, request.intent).setup().get();
        ListView list = loadedList(favorites, 2);

        // Row 1 is Alpha, because row 0 is the "my favorite smileys" entry.
        list.getAdapter().getView(1, null, list).performClick();
        pickInGrid(favorites);
        assertTrue(favorites.isFinishing());
        // Second hop: favourites has finished, and its result goes to main.
        shadowOf(main).receiveResult(request.intent, shadowOf(favorites).getResultCode(), shadowOf(favorites).getResultIntent());

        assertReturnsTheSticker(main);
    }

    /** Job 9: a sticker picked after a tap on the floating icon over WhatsApp goes out through a share chooser to WhatsApp. */
    @Test
    public void fromTheFloatingIconTheStickerGoesOutThroughAShareChooserToTheAppInFront() throws Exception {
        favouriteAlpha();
        Intent tap = OverlayTest.tapTheIconOverWhatsApp();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        ListView list = loadedList(main, 2);

        list.getAdapter().getView(0, null, list).performClick();
        pickInGrid(main);

        // Started from the icon tap, main returns no result. It starts a chooser wrapping an
        // ACTION_SEND aimed at WhatsApp, then finishes.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse(ALPHA_STICKER), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("com.whatsapp", send.getPackage());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backFromAPickReturnsCancelled() {
        // Under ACTION_PICK, back must give RESULT_CANCELED with no result intent.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_PICK)).setup();
        controller.get().onBackPressed();

        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        assertNull(shadowOf(controller.get()).getResultIntent());
    }
}
