/*
 * Runs LoadCategoriesTask's background step directly on the test thread. Its listener keeps only
 * the available list, so each check reads what one load produced, and getCategories is overridden
 * to read the stored categories from the database. Category JSON is served by the fixture's
 * server. The tests check the once-a-day fetch limit, the fallback from categories.json to
 * categories_backup.json, how served entries merge with stored ones, and that unzipping stays
 * inside its folder.
 */
package com.dorsarix.plus.utils;

import android.preference.PreferenceManager;

import com.dorsarix.plus.AppFixture;
import com.dorsarix.plus.model.LoadCategoriesListener;
import com.dorsarix.plus.model.SmileysCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the category list rests on: when to fetch, which URL, what is merged into the database. */
@RunWith(RobolectricTestRunner.class)
public class LoadCategoriesTaskTest extends AppFixture {

    private ArrayList<SmileysCategory> available;

    private void load(boolean force) {
        // Cleared before each load, so null afterwards means the listener got no available list.
        available = null;
        new LoadCategoriesTask(app, new LoadCategoriesListener() {
            @Override
            public void onLocalCategoriesLoaded(ArrayList<SmileysCategory> categories) {
            }

            @Override
            public void onAvailableCategoriesLoaded(ArrayList<SmileysCategory> categories) {
                available = categories;
            }

            @Override
            public void onLoadCategoriesCompleted() {
            }
        }, true, force) {
            @Override
            protected ArrayList<SmileysCategory> getCategories() {
                return (ArrayList<SmileysCategory>) mSmileysDB.getCategories(false);
            }
        }.doInBackground();
    }

    @Test
    public void fetchesOncePerDayUnlessForced() {
        serveCategories(json(1, true, "alpha"));
        load(false);
        assertEquals(1, available.size());

        // A second unforced load within a day fetches nothing.
        load(false);
        assertNull("checked less than a day ago", available);

        load(true);
        assertEquals(1, available.size());

        // Moving the last-check time back by exactly 24 hours (86,400,000 ms) lets an unforced
        // load fetch again.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong(AppUtils.KEY_CATEGORIES_LAST_TIME_CHECKED, System.currentTimeMillis() - 24 * 3600 * 1000L).apply();
        load(false);
        assertEquals(1, available.size());
    }

    @Test
    public void fallsBackWhenTheFirstUrlFailsOrIsNoArray() {
        // Only the backup is served, so the first URL fails and beta comes from the backup.
        server.files.put("/categories_backup.json", ("[" + json(2, true, "beta") + "]").getBytes(StandardCharsets.UTF_8));
        load(true);
        assertEquals("beta", available.get(0).getName());

        // The first URL now answers, but with a JSON object and not an array, so the backup is
        // still used.
        server.files.put("/categories.json", "{\"categories\":[]}".getBytes(StandardCharsets.UTF_8));
        load(true);
        assertEquals("beta", available.get(0).getName());

        server.files.remove("/categories_backup.json");
        load(true);
        assertNull("neither gives a list", available);
    }

    @Test
    public void skipsDisabledEntriesAndUpdatesKnownOnes() throws Exception {
        addCategory(1, "alpha", true, false);
        // Alpha comes back with a new uploader and beta comes disabled. Beta is skipped, alpha's
        // row is updated in place, and alpha's stored flag survives the merge.
        serveCategories(json(1, true, "alpha").replace("by tester", "new uploader"), json(2, false, "beta"));

        load(true);

        assertEquals(1, available.size());
        assertEquals(1, db.getCategories(false).size());
        assertEquals("new uploader", db.getCategory(1).getUploadBy());
        assertTrue("what the database knows stays", db.getCategory(1).isStored());
    }

    @Test
    public void unzipSkipsEntriesOutsideItsFolder() throws Exception {
        File archive = new File(app.getCacheDir(), "a.zip");
        try (FileOutputStream out = new FileOutputStream(archive)) {
            // One entry climbs out with "../" and one stays inside. extractFile returns 1, and
            // only inside.png is written.
            out.write(zip("../escape.png", "inside.png"));
        }
        File folder = new File(app.getFilesDir(), "images/x");

        assertEquals(1, AppUtils.extractFile(archive.getPath(), folder.getPath()));
        assertTrue(new File(folder, "inside.png").exists());
        assertFalse(new File(folder.getParentFile(), "escape.png").exists());
    }
}
