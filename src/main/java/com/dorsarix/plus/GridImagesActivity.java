/*
 * Shows the stickers of one category in a grid and either shares the tapped sticker or returns it
 * to the caller. The category and an expecting-result flag arrive as intent extras from the
 * category screen. onCreate builds the views and the ad manager, onStart reads the preferred
 * sharing package, and onResume rebuilds the sticker list, so the list and the package are both in
 * place before any tap. A tap in result mode sets a FileProvider content URI as the result and
 * closes the screen. Otherwise it sends the file with ACTION_SEND to the chosen package after an
 * interstitial.
 */
package com.dorsarix.plus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.plusedroid.ads.AdManager;
import com.dorsarix.plus.adapters.ImagesGridAdapter;
import com.dorsarix.plus.model.SmileysCategory;
import com.dorsarix.plus.model.SmileysDB;
import com.dorsarix.plus.model.StickerImage;
import com.dorsarix.plus.utils.AppConstants;
import com.dorsarix.plus.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;

import timber.log.Timber;

/**
 * This Activity handles the GridView to show the sticker images for the selected category.
 * Also shares the sticker when it has  been selected, or hands it back to a caller that expects a
 * result.
 */
public class GridImagesActivity extends AppCompatActivity {

    private GridView gridView;
    private ImagesGridAdapter adapter;
    private File imagesFolder;
    private SmileysCategory category;

    private AdManager adManager;

    private String sharingPackage;
    private ArrayList<StickerImage> stickers;
    private SmileysDB database;
    private SharedPreferences preferences;
    private FirebaseRemoteConfig remoteConfig;
    private boolean expectingResult;

    /**
     * Rebuilds the sticker list on each resume. An id of SMILEYS_FAVORITES marks the favourites
     * pseudo-category, whose stickers come from the database. Any other category is read from the
     * files in its folder.
     */
    private void loadStickers(SmileysCategory category) {

        // Clears the previous entries so repeated resumes do not stack duplicate files into the
        // list.
        if (stickers != null) {
            stickers.clear();
        }

        if (category.getId() == SmileysCategory.SMILEYS_FAVORITES) {
            // This swaps in a new list object, so the adapter has to be handed it below; later
            // resumes then clear this database list.
            stickers = (ArrayList) database.getAllFavoriteImages();
        } else {
            // Ids are 0, 1, 2 and so on, in whatever order listFiles returns, which is not
            // guaranteed to be sorted.
            long index = 0;
            Timber.d("Loading sticker files");
            for (File fileEntry : imagesFolder.listFiles()) {
                // The path is the folder path plus the separator plus the file name; for example,
                // folder "root/cats" and file "a.png" give "root/cats/a.png".
                stickers.add(new StickerImage(index++, fileEntry.getName(), imagesFolder.getPath() + File.separator + fileEntry.getName()));
            }
        }

        // Needed both after the list is replaced and after it is refilled in place, so the grid
        // shows the current list.
        if (adapter != null) {
            adapter.setStickers(stickers);
        }
    }

    public void sharePicture(StickerImage sticker, String packageName) {

        // The sticker's stored path is the file that gets shared.
        shareWith(new File(sticker.getPath()), packageName);
    }

    /**
     * Hands the sticker back to the caller that started this screen for a result.
     */
    public void returnPicture(StickerImage sticker) {
        Intent result = new Intent();
        // A content URI from the stickers FileProvider authority, together with the
        // read-permission flag, lets the receiving app open the file.
        result.setData(FileProvider.getUriForFile(this, AppConstants.STICKERS_AUTHORITY, new File(sticker.getPath())));
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setResult(RESULT_OK, result);
        // When this screen was started from the favourites list, that screen receives the result
        // and passes it on to its own caller.
        finish();
    }

    public void shareWith(File tempImage, String packageName) {

        // If the preferred package is not installed, only a toast is shown and nothing is sent.
        if (!AppUtils.existPackage(GridImagesActivity.this, packageName)) {
            Toast.makeText(GridImagesActivity.this, getString(R.string.cannot_share_with_selected_app), Toast.LENGTH_SHORT).show();
            return;
        }

        if (tempImage != null) {
            Uri imageUri = FileProvider.getUriForFile(GridImagesActivity.this, AppConstants.STICKERS_AUTHORITY, tempImage);

            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // Setting the package sends the intent straight to that app instead of offering a
            // chooser.
            intent.setPackage(packageName);
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("image/png");

            adManager.displayInterstitial(remoteConfig.getDouble("ads_primary_action_points"), new AdManager.InterstitialAction() {
                @Override
                public void doAfterInterstitialAction() {
                    // Sharing starts only after the interstitial step completes.
                    startActivity(intent);
                }
            });

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(null);

        setContentView(R.layout.activity_grid_images);

        // Stays the result unless returnPicture replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        //set background to the actionbar
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_purple));
        }

        // Put here by the category screen's showStickersActivity; the flag below is false when the
        // extra is missing.
        category = (SmileysCategory) getIntent().getSerializableExtra("com.emoticon.library.EXTRA_CATEGORY");
        expectingResult = getIntent().getBooleanExtra("com.emoticon.library.EXTRA_EXPECTING_RESULT", false);

        stickers = new ArrayList<StickerImage>();
        database = SmileysDB.getInstance(this);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        TextView tvTotalImages = (TextView) findViewById(R.id.tvTotalImages);

        remoteConfig = FirebaseRemoteConfig.getInstance();

        adManager = new AdManager.AdManagerBuilder(this)
                .enableInterstitialsWithUnitId(R.string.INTERSTITIAL_UNIT_ID)
                .enableNativeOnView(R.id.native_container, R.string.NATIVE_SMALL_UNIT_ID).build();
        adManager.initializeAds();

        if (category.getId() != SmileysCategory.SMILEYS_FAVORITES) {
            // A normal category's stickers live in a folder named after the category under the
            // images root folder.
            imagesFolder = new File(SmileysPlusApp.getImagesRootFolder(this).getPath() + File.separator + category.getName());

            StringBuilder sb = new StringBuilder(category.getName());
            // Capitalises only the first letter for the title; for example, "animals" becomes
            // "Animals".
            sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));

            tvTitle.setText(sb.toString());
            tvTotalImages.setText(category.getUploadBy());
        } else {
            // The favourites pseudo-category has no folder or description, so the description
            // block is hidden.
            RelativeLayout rlDesc = (RelativeLayout) findViewById(R.id.rlDesc);
            rlDesc.setVisibility(View.GONE);
        }

        gridView = (GridView) findViewById(R.id.gridViewImages);
        adapter = new ImagesGridAdapter(this, stickers);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                StickerImage sticker = (StickerImage) adapter.getItem(position);

                // Result mode returns the tapped sticker; otherwise it is shared with the package
                // read in onStart.
                if (expectingResult) {
                    returnPicture(sticker);
                } else {
                    Timber.d("Sharing sticker : %s", sticker.getName());
                    sharePicture(sticker, sharingPackage);
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        adManager.destroyAds();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Timber.d("onPause");
        adManager.pauseAds();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Timber.d("onResume");
        adManager.resumeAds();

        loadStickers(category);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Read on each start, so a changed sharing preference takes effect when the user comes
        // back; a fixed package name is the default.
        sharingPackage = preferences.getString("pref_default_sharing_app", "com.whatsapp");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Exceptions from the base result handling are swallowed.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ignored) {}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The first back press closes the screen and consumes the key; repeats from a held key go
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
