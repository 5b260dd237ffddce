/*
 * Gives each Robolectric test a new SmileysDB object, a running HTTPS content server, process-wide
 * library state put back after the test, and helpers for the test bodies. setUpApp runs before
 * each test and tearDownApp after it, so the server and the database last exactly one test. Tests
 * seed the local database with addCategory and the server with serveCategories or server.files.
 * They then call waitUntil, which runs the main looper while background work finishes.
 */
package com.dorsarix.plus;

import android.app.Application;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.bumptech.glide.request.target.ViewTarget;
import com.dorsarix.plus.model.SmileysCategory;
import com.dorsarix.plus.model.SmileysDB;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import timber.log.Timber;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up: a fresh database per test, the categories server on this machine, and helpers to
 * seed categories and wait for the app's background work.
 */
public abstract class AppFixture {

    protected Application app;
    protected SmileysDB db;
    protected ContentServer server;

    @Before
    public void setUpApp() throws Exception {
        // Setting the static instance field to null before getInstance removes the object left
        // there by the previous test.
        Field instance = SmileysDB.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        db = SmileysDB.getInstance(app);
        server = new ContentServer();
    }

    /**
     * Glide's view tag, FileProvider's roots and Timber's trees are process-wide; the next test's
     * app sets them again.
     */
    @After
    public void tearDownApp() throws Exception {
        // The server binds a fixed port, so it must stop before the next test's ContentServer
        // binds that port again.
        server.stop();
        for (String name : new String[] {"tagId", "isTagUsedAtLeastOnce"}) {
            Field field = ViewTarget.class.getDeclaredField(name);
            field.setAccessible(true);
            // tagId goes back to null and isTagUsedAtLeastOnce to false.
            field.set(null, name.equals("tagId") ? null : false);
        }
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Timber.uprootAll();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 s. Between checks it runs queued main-looper work, so callbacks posted
        // from background threads can land and change the condition.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        // One more idle after the condition holds runs work posted along with the change that
        // satisfied it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A categories.json entry whose archive is served under /NAME.zip and /alt/NAME.zip. */
    public static String json(int id, boolean enabled, String name) {
        // For example json(1, true, "alpha") points downloadLink at /alpha.zip and altDownloadLink
        // at /alt/alpha.zip on the server. The name is inserted unescaped, so it must not contain
        // quotes.
        return "{\"id\":" + id + ",\"enabled\":" + enabled + ",\"categoryName\":\"" + name + "\","
                + "\"icoLink\":\"" + ContentServer.BASE + "/ico.png\",\"previewLink\":\"" + ContentServer.BASE + "/preview.png\","
                + "\"downloadLink\":\"" + ContentServer.BASE + "/" + name + ".zip\","
                + "\"altDownloadLink\":\"" + ContentServer.BASE + "/alt/" + name + ".zip\","
                + "\"uploadBy\":\"by tester\",\"numberImages\":2}";
    }

    public void serveCategories(String... entries) {
        server.files.put("/categories.json", ("[" + String.join(",", entries) + "]").getBytes(StandardCharsets.UTF_8));
    }

    public SmileysCategory category(int id, String name, boolean stored, boolean isDefault) {
        String base = ContentServer.BASE + "/";
        return new SmileysCategory(id, name, "by tester", false, isDefault, stored, stored ? 1 : 2,
                base + "ico.png", base + name + ".zip", base + "alt/" + name + ".zip", base + "preview.png");
    }

    /** Adds a category to the database; a stored one also gets its folder with one sticker. */
    public SmileysCategory addCategory(int id, String name, boolean stored, boolean isDefault) throws Exception {
        SmileysCategory category = category(id, name, stored, isDefault);
        db.addCategory(category);
        if (stored) {
            // The folder is named after the category under the images root, and it holds one empty
            // file, NAME1.png.
            File folder = new File(SmileysPlusApp.getImagesRootFolder(app), name);
            folder.mkdirs();
            new FileOutputStream(new File(folder, name + "1.png")).close();
        }
        return category;
    }

    public static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                // Each entry's content is its own name in UTF-8, so the entries are small and
                // differ from each other.
                zip.write(name.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
