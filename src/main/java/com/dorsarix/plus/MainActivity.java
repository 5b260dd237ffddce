/*
 * Runs the main screen, which lists smiley categories beside a navigation drawer, with search,
 * pull-to-refresh and ad interstitials before most navigation. Each resume starts a
 * LoadCategoriesTask, and its listener callbacks fill the shared categories list: one replaces it
 * with the stored categories and the other merges remote categories into it, both feeding the
 * adapter. Tapping a stored category opens the image grid, and tapping any other category opens a
 * download dialog whose start button runs a DownloadCategoryTask. When the activity was started to
 * pick content or from the overlay service, the grid and favorites screens are opened for a
 * result, and that result is returned or shared before the activity finishes. On API 23 and above,
 * a resume can also ask the user for the draw-over-other-apps permission that the overlay service
 * uses.
 */
package com.dorsarix.plus;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.plusedroid.ads.AdManager;
import com.plusedroid.generics.apprater.AppRater;
import com.dorsarix.plus.adapters.CategoriesAdapterWithAds;
import com.dorsarix.plus.adapters.OnCategoryViewClick;
import com.dorsarix.plus.controllers.DownloadDialog;
import com.dorsarix.plus.model.LoadCategoriesListener;
import com.dorsarix.plus.model.SmileysCategory;
import com.dorsarix.plus.model.SmileysDB;
import com.dorsarix.plus.overlay.OverlayService;
import com.dorsarix.plus.utils.AppUtils;
import com.dorsarix.plus.utils.DownloadCategoryTask;
import com.dorsarix.plus.utils.LoadCategoriesTask;
import com.dorsarix.plus.utils.TaskHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import jp.co.recruit_lifestyle.android.widget.WaveSwipeRefreshLayout;

import timber.log.Timber;

/**
 * Besides being the activity, it listens for drawer item clicks, for the download dialog's start
 * button and for the category loader's callbacks, so all three feed the same fields.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        DownloadDialog.DownloadDialogListener, LoadCategoriesListener {
    /**
     * Request code used when the grid or favorites screen must return a chosen image;
     * onActivityResult handles it and then always finishes this activity.
     */
    public static final int PICK_IMAGE_REQUEST = 5;
    /**
     * Request code for the system overlay-permission screen; on return onActivityResult checks the
     * permission again rather than trusting the result code.
     */
    public static final int GRANT_OVERLAY_PERMISSION = 6;
    private ScrollView navigationDrawer;
    private DrawerLayout drawerLayout;
    private DownloadDialog downloadDialog;
    /**
     * Set when a category that is not stored is tapped, and read by showDownloadDialog and
     * onStartDownloadClick, so it must be assigned before either of them runs.
     */
    private SmileysCategory selectedCategory;
    private CategoriesAdapterWithAds adapter;
    /**
     * List the adapter shows and that search filters; onLocalCategoriesLoaded replaces this
     * reference, so code must read the field each time instead of keeping an old reference.
     */
    private ArrayList<SmileysCategory> categories = new ArrayList<>();
    private ActionBarDrawerToggle drawerToggle;
    /**
     * isPickAction is true for a get-content, attach-data or pick launch action, and isFromService
     * is true when the launch intent carries the from-service extra; either one makes chosen
     * images come back through onActivityResult.
     */
    private boolean isPickAction, isFromService;
    private WaveSwipeRefreshLayout swipeContainer;
    private SmileysDB database;
    private AdManager adManager;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Holds the latest load task so onDestroy can cancel it; each reload overwrites it.
     */
    private LoadCategoriesTask loadCategoriesTask;

    /**
     * @param context
     * @return TRUE if the overlay permission prompt was dismissed
     */
    private boolean isOverlayPermissionGranted(Context context) {
        // Defaults to false, so onResume keeps offering the prompt until its Cancel button stores
        // true.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("com.emoticon.library.KEY_GRANT_OVERLAY_PERMISSION", false);
    }

    /**
     * apply writes to disk in the background, but the new value is visible at once to later reads
     * in this process.
     */
    private void setOverlayPermissionGranted(Context context, boolean isGranted) {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        preferences.putBoolean("com.emoticon.library.KEY_GRANT_OVERLAY_PERMISSION", isGranted);
        preferences.apply();
    }

    /**
     * @param context
     * @return TRUE if shortcut icon should be displayed
     */
    private boolean isShortcutIconEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_key_show_shortcut_icon", true);
    }


    /**
     * @param context
     * @return TRUE if shortcut icon should be displayed
     */
    private boolean isShortcutIconVisible(Context context) {
        // Reads the same key with the same default as isShortcutIconEnabled, so the two always
        // return the same value.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_key_show_shortcut_icon", true);
    }

    /**
     * Passes null to the adapter, then starts a new load whose getCategories override reads from
     * the database with false as its argument. The results come back through this activity's
     * LoadCategoriesListener methods.
     */
    private void reloadCategories() {
        adapter.setCategories(null);
        loadCategoriesTask = new LoadCategoriesTask(this, this, true) {
            @Override
            protected ArrayList<SmileysCategory> getCategories() {
                return (ArrayList<SmileysCategory>) mSmileysDB.getCategories(false);
            }
        };
        TaskHelper.execute(loadCategoriesTask);
    }

    /**
     * Links the drawer to the action-bar home button. The overrides only call super, so opening or
     * closing the drawer adds no behaviour of its own.
     */
    private ActionBarDrawerToggle createDrawerToggle() {
        return new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };
    }

    /**
     * Filter in main list categories whose name contains the {@link SearchView}'s text,
     * or is contained in it
     *
     * @param query
     */
    private void filterCategories(String query) {
        // Builds a new list, so the full categories list stays intact and clearing the search can
        // restore it.
        ArrayList<SmileysCategory> filteredCategories = new ArrayList<>();
        for (SmileysCategory smileysCategory : categories) {
            // Matching is case-insensitive in the default locale and works both ways. For example,
            // the query "cat" matches "Cats", and the query "funny cats" also matches a category
            // named "cats".
            if (smileysCategory.getName().toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault())) ||
                    query.toLowerCase(Locale.getDefault()).contains(smileysCategory.getName().toLowerCase(Locale.getDefault()))) {
                filteredCategories.add(smileysCategory);
            }
        }
        adapter.setCategories(filteredCategories);
    }

    /**
     * Sends the Play Store link as plain text, with the app name as subject, through a chooser
     * whose title is the share_app string formatted with the app name.
     */
    private void shareApp() {
        String appLink = getMarketLink();
        String shareText = getString(R.string.share_app, getString(R.string.app_name));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, appLink);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        startActivity(Intent.createChooser(shareIntent, shareText));
    }

    /**
     * Passes the new device configuration on to the drawer toggle
     *
     * @param configuration the new device configuration
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        drawerToggle.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Timber.tag(this.getClass().getSimpleName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set before anything else, so a caller in pick mode gets RESULT_CANCELED unless
        // onActivityResult later replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
        getWindow().setBackgroundDrawable(null);
        String action = getIntent().getAction();
        isPickAction = (action != null &&
                (action.equals(Intent.ACTION_GET_CONTENT) ||
                        action.equals(Intent.ACTION_ATTACH_DATA) ||
                        action.equals(Intent.ACTION_PICK)));

        isFromService = getIntent().getBooleanExtra("com.emoticon.library.EXTRA_FROM_SERVICE", false);

        database = SmileysDB.getInstance(this);
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Only interstitials are enabled; each displayInterstitial call below passes a points
        // value from remote config and runs its navigation in the callback.
        adManager = new AdManager.AdManagerBuilder(this)
                .enableInterstitialsWithUnitId(R.string.INTERSTITIAL_UNIT_ID)
                .build();
        adManager.initializeAds();

        if (isPickAction) {
            Timber.e("ACTION", action);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationDrawer = (ScrollView) findViewById(R.id.navigation_drawer);

        final ActionBar ab = getSupportActionBar();
        // Enable the Up button
        if (ab != null) {
            ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_purple));
            ab.setHomeAsUpIndicator(R.drawable.ic_menu);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Must be created here because onPostCreate and onConfigurationChanged call it without a
        // null check.
        drawerToggle = createDrawerToggle();
        drawerLayout.addDrawerListener(drawerToggle);

        findViewById(R.id.rlPreferences).setOnClickListener(this);
        findViewById(R.id.rlRateApp).setOnClickListener(this);
        findViewById(R.id.rlShareApp).setOnClickListener(this);
        findViewById(R.id.rlMoreApps).setOnClickListener(this);

        swipeContainer = (WaveSwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeContainer.setColorSchemeColors(Color.WHITE);
        swipeContainer.setWaveColor(Color.argb(255, 114, 91, 150));
        if (swipeContainer != null) {
            // Pull-to-refresh runs the same reload as onResume, and onLoadCategoriesCompleted
            // stops the refresh animation.
            swipeContainer.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    reloadCategories();
                }
            });
        }

        //Init Categories Grid
        ListView lvCategories = (ListView) findViewById(R.id.lvCategories);

        TextView emptyTextView = (TextView) findViewById(R.id.tvEmptyList);
        // The empty text view shows while the adapter has no rows, for example during a reload or
        // after a search with no match.
        lvCategories.setEmptyView(emptyTextView);
        // categories is still empty at this point, so a search before the first load finds
        // nothing. The adapter gets real data later through setCategories from the load callbacks.
        adapter = new CategoriesAdapterWithAds(this, categories, 3, 3, new OnCategoryViewClick() {
            @Override
            public void onClick(final SmileysCategory category) {
                // A stored category closes the drawer and opens the grid after the interstitial;
                // any other category is remembered and offered for download instead.
                if (category.isStored()) {
                    closeDrawer();
                    adManager.displayInterstitial(remoteConfig.getDouble("ads_primary_action_points"), new AdManager.InterstitialAction() {
                        @Override
                        public void doAfterInterstitialAction() {
                            showStickersActivity(category);
                        }
                    });
                } else {
                    MainActivity.this.selectedCategory = category;
                    showDownloadDialog();
                }
            }
        });

        lvCategories.setAdapter(adapter);

        AppRater.app_launched(this);
    }


    @Override
    public void onDestroy() {
        if (adapter != null) {
            // Native ads owned by the adapter are released before the activity goes away.
            adapter.destroyNativeAds();
        }
        if (loadCategoriesTask != null) {
            // Cancels the latest load and drops the reference.
            loadCategoriesTask.cancel(true);
            loadCategoriesTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Native ads are paused here and resumed in onResume. An open download dialog is
        // dismissed, so the screen has no dialog when it comes back.
        adapter.pauseNativeAds();
        if (downloadDialog != null && downloadDialog.isVisible()) {
            downloadDialog.dismiss();
        }
        super.onPause();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onResume() {
        super.onResume();
        adapter.resumeNativeAds();
        // Reloads on every resume, so a category downloaded or changed elsewhere shows its new
        // state when this screen returns.
        reloadCategories();


        // The prompt needs three things: the Cancel flag not yet stored, the shortcut-icon
        // preference on (default true) and API 23 or higher with the overlay permission missing.
        // Dismissing the dialog with Back stores nothing, so the prompt returns on the next
        // resume.
        if (!isOverlayPermissionGranted(this) && (isShortcutIconEnabled(this) || isShortcutIconVisible(this))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //If the draw over permission is not available open the settings screen
                //to grant the permission. This needed only in  SDK 23 and above
                if (!Settings.canDrawOverlays(this)) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setMessage(getString(R.string.grant_overlay_permission));
                    alertDialog.setCancelable(true);
                    alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName()));
                            // Opens the permission screen for this package; onActivityResult with
                            // GRANT_OVERLAY_PERMISSION starts the overlay service if access is
                            // granted.
                            startActivityForResult(intent, GRANT_OVERLAY_PERMISSION);
                        }
                    });
                    alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel stores true, and isOverlayPermissionGranted then stops every
                            // later prompt.
                            setOverlayPermissionGranted(MainActivity.this, true);
                        }
                    });
                    alertDialog.create().show();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the DrawerToggle
        boolean result;
        // The drawer toggle handles the home button first; only items it does not consume reach
        // the switch.
        if (drawerToggle.onOptionsItemSelected(item)) {
            result = true;
        } else {
            switch (item.getItemId()) {
                case R.id.favorites:
                    // The launch action and extras are copied so the favorites screen runs in the
                    // same pick or service mode as this one.
                    final Intent favoritesIntent = new Intent(this, FavoritesActivity.class);
                    if (getIntent().getAction() != null) {
                        favoritesIntent.setAction(getIntent().getAction());
                    }
                    if (getIntent().getExtras() != null) {
                        favoritesIntent.putExtras(getIntent().getExtras());
                    }
                    // In pick or service mode the favorites screen is opened for a result, so a
                    // chosen image comes back through onActivityResult. Otherwise it opens as a
                    // plain screen.
                    if (isPickAction || isFromService) {
                        adManager.displayInterstitial(remoteConfig.getDouble("ads_primary_action_points"), new AdManager.InterstitialAction() {
                            @Override
                            public void doAfterInterstitialAction() {
                                startActivityForResult(favoritesIntent, PICK_IMAGE_REQUEST);
                            }
                        });
                    } else {
                        adManager.displayInterstitial(remoteConfig.getDouble("ads_primary_action_points"), new AdManager.InterstitialAction() {
                            @Override
                            public void doAfterInterstitialAction() {
                                startActivity(favoritesIntent);
                            }
                        });
                    }
                    result = true;
                    break;
                case R.id.menu_share:
                    // Logs the share to Answers with a method that tells the menu apart from the
                    // drawer's share entry.
                    Answers.getInstance().logShare(new ShareEvent()
                            .putMethod("Menu-Share")
                            .putContentType("google-play-url"));
                    shareApp();
                    result = true;
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    @SuppressLint("InflateParams")
    private void showDownloadDialog() {
        FragmentManager fm = getSupportFragmentManager();
        downloadDialog = new DownloadDialog();
        downloadDialog.show(fm, "download_fragment");
        downloadDialog.setPreviewImage(selectedCategory.getPreviewLink());
    }

    /**
     * Exact, case-sensitive name match against the current list; the merge uses it to drop remote
     * entries that already exist locally.
     */
    private boolean hasCategoryNamed(String name) {
        for (SmileysCategory smileysCategory : categories) {
            if (smileysCategory.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public void showStickersActivity(SmileysCategory category) {
        final Intent stickersIntent = new Intent(MainActivity.this,
                GridImagesActivity.class);
        stickersIntent.putExtra("com.emoticon.library.EXTRA_CATEGORY", category);
        // Tells the grid screen whether to return a chosen image; it is true exactly when the
        // screen is opened for a result below.
        stickersIntent.putExtra("com.emoticon.library.EXTRA_EXPECTING_RESULT", (isPickAction || isFromService));
        if (!isPickAction && !isFromService) {
            startActivity(stickersIntent);
        } else {
            startActivityForResult(stickersIntent, MainActivity.PICK_IMAGE_REQUEST);
        }
    }

    public String getMarketLink() {
        return "https://play.google.com/store/apps/details?id=" + getPackageName();
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(navigationDrawer);
    }

    @Override
    public void onStartDownloadClick() {
        // Shows the download info before the network check, so an offline attempt shows it briefly
        // before closing with 0 and showing a toast.
        downloadDialog.showDownloadInfo();
        if (!AppUtils.isNetworkAvailable(MainActivity.this)) {
            downloadDialog.close(0);
            Toast.makeText(MainActivity.this, getString(R.string.network_error_please_check_your_connection), Toast.LENGTH_LONG).show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The task gets the application context, the dialog, the selected category and
                    // the adapter, and the task start is posted to the UI thread.
                    new DownloadCategoryTask(getApplicationContext(), downloadDialog, selectedCategory, adapter).execute();
                }
            });
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        // Attach the searchable configuration to the SearchView.
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Links the search widget to this activity's searchable configuration through the system
        // search service.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, MainActivity.class)));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting filters with any non-empty query, and an empty submit shows the full
                // list again.
                if (!TextUtils.isEmpty(query)) {
                    filterCategories(query);
                } else {
                    adapter.setCategories(categories);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (adapter != null) {
                    // Typing filters only from three characters on. For example, "ca" shows every
                    // category and "cat" filters, and returning to two characters restores the
                    // full list.
                    if (query.length() > 2) {
                        filterCategories(query);
                    } else {
                        adapter.setCategories(categories);
                    }
                    return true;
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // This code always finishes the activity, whether or not a result came back. When
            // nothing was chosen, the caller gets the RESULT_CANCELED set in onCreate.
            if (requestCode == PICK_IMAGE_REQUEST) {
                if (resultCode == RESULT_OK) {
                    //Enter here only if MainActivity is launched to PICK some image
                    //or to share emoticon from OverlayService.
                    if (isPickAction) {
                        // The result is given the launch action so the caller sees which action it
                        // asked for, and the grid's data is passed through as RESULT_OK.
                        data.setAction(getIntent().getAction());
                        setResult(RESULT_OK, data);
                    } else if (isFromService) {
                        // In service mode, the chosen image is sent as a stream to the package
                        // named in the launch extra, through a chooser titled share_using.
                        String packageName = getIntent().getStringExtra("com.emoticon.library.EXTRA_PACKAGE_NAME");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setPackage(packageName);
                        intent.putExtra(Intent.EXTRA_STREAM, data.getData());
                        intent.setType("image/*");
                        startActivity(Intent.createChooser(intent, getString(R.string.share_using)));
                    }
                }

                this.finish();
            } else if (requestCode == GRANT_OVERLAY_PERMISSION) {
                // Checks the permission directly instead of reading resultCode, and starts the
                // overlay service only if the shortcut-icon preference is also on.
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, getString(R.string.permission_not_granted), Toast.LENGTH_LONG).show();
                } else {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    boolean isShowInSystemBar = preferences.getBoolean("pref_key_show_shortcut_icon", true);
                    if (isShowInSystemBar) {
                        startService(new Intent(this, OverlayService.class));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLocalCategoriesLoaded(final ArrayList<SmileysCategory> storedCategories) {
        Timber.w("onLocalCategoriesLoaded");
        if (adapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (MainActivity.this.categories != null) {
                        MainActivity.this.categories.clear();
                    }
                    MainActivity.this.categories = storedCategories;
                    MainActivity.this.adapter.setCategories(MainActivity.this.categories);
                }
            });
        }
    }

    @Override
    public void onAvailableCategoriesLoaded(final ArrayList<SmileysCategory> availableCategories) {
        Timber.w("onAvailableCategoriesLoaded");
        // The loader calls this on its own thread. The merge is queued behind the UI update of
        // onLocalCategoriesLoaded, so this.categories is assigned and the list the adapter shows
        // is only changed on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onAvailableCategoriesLoaded(availableCategories);
                }
            });
            return;
        }
        // Merges the remote list into the local one.
        if (availableCategories != null) {
            Iterator<SmileysCategory> internetCategoriesIterator = availableCategories.iterator();
            Iterator<SmileysCategory> localCategoriesIterator = this.categories.iterator();

            //Collect the ids of the available categories.
            ArrayList<Integer> availableCategoriesIds = new ArrayList<>();
            for (SmileysCategory smileysCategory : availableCategories) {
                availableCategoriesIds.add(smileysCategory.getId());
            }

            //Iterate through the local categories and remove the ones that are no more available,
            //excluding default and stored categories
            while (localCategoriesIterator.hasNext()) {
                SmileysCategory category = localCategoriesIterator.next();

                if (!category.isDefault() &&
                        !category.isStored() &&
                        !availableCategoriesIds.contains(category.getId())) {

                    // The database row is deleted before the iterator removes the item, so the
                    // list and the database stay in step for each removed category.
                    database.removeCategory(category);
                    localCategoriesIterator.remove();
                }
            }

            //Filter the available categories from existed local categories
            while (internetCategoriesIterator.hasNext()) {
                SmileysCategory category = internetCategoriesIterator.next();
                if (hasCategoryNamed(category.getName())) {
                    internetCategoriesIterator.remove();
                }
            }

            // This code already runs on the UI thread here, so runOnUiThread runs the append and
            // the adapter update at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.categories.addAll(availableCategories);
                    MainActivity.this.adapter.setCategories(MainActivity.this.categories);
                }
            });
        }
    }

    @Override
    public void onLoadCategoriesCompleted() {
        // Stops the pull-to-refresh animation, whether the load was started by a pull or by
        // onResume.
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlPreferences:
                // Preferences and More Apps use the secondary points value from remote config and
                // open their screens only after the interstitial finishes.
                adManager.displayInterstitial(remoteConfig.getDouble("ads_secondary_action_points"), new AdManager.InterstitialAction() {
                    @Override
                    public void doAfterInterstitialAction() {
                        Intent preferencesActivityIntent = new Intent(MainActivity.this, PreferenceActivity.class);
                        startActivity(preferencesActivityIntent);
                    }
                });
                break;
            case R.id.rlRateApp:
                AppRater.rateNow(this);
                break;
            case R.id.rlShareApp:
                Answers.getInstance().logShare(new ShareEvent()
                        .putMethod("Nav-Share")
                        .putContentType("google-play-url"));
                shareApp();
                break;
            case R.id.rlMoreApps:
                adManager.displayInterstitial(remoteConfig.getDouble("ads_secondary_action_points"), new AdManager.InterstitialAction() {
                    @Override
                    public void doAfterInterstitialAction() {
                        Intent moreAppsActivityIntent = new Intent(MainActivity.this, MoreAppsActivity.class);
                        startActivity(moreAppsActivityIntent);
                    }
                });
                break;
        }
        // The drawer closes after any click, before the interstitial action for Preferences or
        // More Apps has run.
        closeDrawer();
    }
}
