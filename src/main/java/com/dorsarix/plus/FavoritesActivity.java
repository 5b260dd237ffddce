/*
 * Lists the user's favourite sticker categories and opens the sticker grid for the one that is
 * tapped. Each resume, and each pull-to-refresh, starts a background load of the favourite
 * categories from the database; the load's callbacks refill the one list the adapter shares and
 * then stop the refresh spinner. A tap first goes through an interstitial ad, then starts the grid
 * screen. When this screen was opened to pick content, the grid is started for a result, and a
 * sticker it returns is passed back to this screen's own caller.
 */
package com.dorsarix.plus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.plusedroid.ads.AdManager;
import com.dorsarix.plus.adapters.FavoriteAdapter;
import com.dorsarix.plus.adapters.OnCategoryViewClick;
import com.dorsarix.plus.model.LoadCategoriesListener;
import com.dorsarix.plus.model.SmileysCategory;
import com.dorsarix.plus.utils.LoadCategoriesTask;
import com.dorsarix.plus.utils.TaskHelper;

import java.util.ArrayList;

public class FavoritesActivity extends AppCompatActivity implements LoadCategoriesListener {

    private ArrayList<SmileysCategory> categories;
    private ListView listView;
    private FavoriteAdapter favoriteAdapter;
    private boolean expectingResult;
    private boolean fromService;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadCategoriesTask loadTask;
    private AdManager adManager;

    public static final int PICK_IMAGE_REQUEST = 5;
    private int ignoredRequestCode = 6;
    private FirebaseRemoteConfig remoteConfig;

    private void loadFavoriteCategories() {
        // Subclasses the task only to change its data source to the favourite categories; the
        // results come back through this activity's LoadCategoriesListener callbacks.
        loadTask = new LoadCategoriesTask(this, this, false) {
            @Override
            protected ArrayList<SmileysCategory> getCategories() {
                // The raw cast lets the database result be returned as an ArrayList; it is
                // unchecked and throws at runtime if the list is not an ArrayList.
                return (ArrayList) mSmileysDB.getFavoriteCategories();
            }
        };
        TaskHelper.execute(loadTask);
    }

    public void showStickersActivity(SmileysCategory category) {
        final Intent intent = new Intent(FavoritesActivity.this, GridImagesActivity.class);
        intent.putExtra("com.emoticon.library.EXTRA_CATEGORY", category);
        // The grid screen reads this flag to decide whether a tap returns the sticker or shares
        // it.
        intent.putExtra("com.emoticon.library.EXTRA_EXPECTING_RESULT", expectingResult || fromService);
        if (expectingResult || fromService) {
            // The sticker then arrives in onActivityResult under PICK_IMAGE_REQUEST and is
            // forwarded from there.
            startActivityForResult(intent, PICK_IMAGE_REQUEST);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onLocalCategoriesLoaded(ArrayList<SmileysCategory> favoritesCategories) {

        // The list is refilled in place rather than replaced, because the adapter was built on
        // this same instance in onCreate.
        if (categories != null) {
            categories.clear();
            categories.addAll(favoritesCategories);
        }

        // Adapter updates must run on the main thread; runOnUiThread runs the update at once if
        // already there and posts it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                favoriteAdapter.setCategories(categories);
            }
        });

    }

    @Override
    public void onAvailableCategoriesLoaded(ArrayList<SmileysCategory> availableCategories) {

    }

    @Override
    public void onLoadCategoriesCompleted() {
        if (swipeRefreshLayout != null) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            // Results for this request code are dropped without any handling.
            if(requestCode == ignoredRequestCode) {
                return;
            }

            if (requestCode == PICK_IMAGE_REQUEST) {
                if (resultCode == RESULT_OK) {
                    // Copies this screen's launch action onto the returned intent, then closes, so
                    // the picked sticker goes straight back to the caller.
                    data.setAction(getIntent().getAction());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favorite_stickers);

        // Clears the window background so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(null);

        // The default result, so a caller gets a cancel if the user leaves without choosing.
        setResult(RESULT_CANCELED);

        remoteConfig = FirebaseRemoteConfig.getInstance();

        adManager = new AdManager.AdManagerBuilder(this)
                .enableInterstitialsWithUnitId(R.string.INTERSTITIAL_UNIT_ID)
                .enableNativeOnView(R.id.native_container, R.string.NATIVE_SMALL_UNIT_ID).build();
        adManager.initializeAds();

        String intentAction = getIntent().getAction();
        // True only for a non-null action that is one of GET_CONTENT, ATTACH_DATA or PICK, for
        // example when another app asks for an image.
        expectingResult = (intentAction != null) && (intentAction.equals(Intent.ACTION_GET_CONTENT) || intentAction.equals(Intent.ACTION_ATTACH_DATA) || intentAction.equals(Intent.ACTION_PICK));
        fromService = getIntent().getBooleanExtra("com.emoticon.library.EXTRA_FROM_SERVICE", false);

        //set background to the actionbar
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_purple));
        }

        categories = new ArrayList<SmileysCategory>();
        favoriteAdapter = new FavoriteAdapter(this,
                categories,
                new OnCategoryViewClick() {
                    @Override
                    public void onClick(final SmileysCategory category) {

                        // The grid opens only from the callback, after the interstitial has been
                        // handled; the threshold comes from remote config.
                        adManager.displayInterstitial(remoteConfig.getDouble("ads_primary_action_points"), new AdManager.InterstitialAction() {
                            @Override
                            public void doAfterInterstitialAction() {
                                showStickersActivity(category);
                            }
                        });
                    }
                });
        listView = (ListView) findViewById(R.id.lvCategories);

        if (listView != null) {
            listView.setAdapter(favoriteAdapter);
        }

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(
                    R.color.colorPrimary);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadFavoriteCategories();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on each resume picks up favourites that changed on the grid screen.
        loadFavoriteCategories();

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
