/*
 * Category grid adapter without ads: each row shows the capitalised category name, its image
 * count, favourite and download markers, and an icon. Stored categories take their icon from the
 * first file in their local image folder. Other categories load their icon path, with the launcher
 * icon as placeholder and error image. Row clicks go to the OnCategoryViewClick callback, and the
 * base class handles favourite taps.
 */
package com.dorsarix.plus.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.dorsarix.plus.R;
import com.dorsarix.plus.SmileysPlusApp;
import com.dorsarix.plus.model.SmileysCategory;

import java.io.File;
import java.util.ArrayList;

import timber.log.Timber;

/**
 * Custom Adapter which handles {@link ArrayList} of categories without any ad
 */
public class CategoriesAdapter extends CategoriesBaseAdapter {

    public CategoriesAdapter(
            Activity context,
            ArrayList<SmileysCategory> categories,
            OnCategoryViewClick onCategoryViewClick
    ) {
        super(context, onCategoryViewClick, categories);
    }

    /**
     * Maps a list position to a category index; here they are equal, while the ads subclass skips
     * ad rows so striping follows categories only.
     */
    protected int getActualCategoryPosition(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mCategories != null ? mCategories.size() : 0;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        Timber.d("Get view position : %d", position);
        final SmileysCategory category = (SmileysCategory) getItem(position);
        if (row == null) {
            row = View.inflate(mContext, R.layout.grid_single_category, null);
            row.setTag(new CategoryViewHolder(row));
        }

        // Odd category indices get the categoryOdd colour, e.g. categories 1 and 3 are tinted
        // while 0, 2 and 4 are transparent; both branches set a colour so a recycled row never
        // keeps a stale background.
        if (getActualCategoryPosition(position) % 2 != 0) {
            row.setBackgroundColor(ContextCompat.getColor(mContext, R.color.categoryOdd));
        } else {
            row.setBackgroundColor(Color.TRANSPARENT);
        }

        CategoryViewHolder holder = (CategoryViewHolder) row.getTag();
        // Only the first character is upper-cased, e.g. "animals" becomes "Animals"; the name must
        // be non-empty for charAt(0).
        StringBuilder nameWithCapital = new StringBuilder(category.getName());
        nameWithCapital.setCharAt(0, Character.toUpperCase(nameWithCapital.charAt(0)));
        holder.title.setText(nameWithCapital.toString());
        holder.totalImages.setText(mContext.getString(R.string.number_smileys, category.getNumberImages()));
        setDefaultLayoutConfiguration(holder, category);

        if (category.isStored()) {
            Timber.d("Category %s is stored", category.getName());
            File categoryFolder = new File(SmileysPlusApp.getImagesRootFolder(mContext) + File.separator + category.getName());
            // list() returns null when the folder is missing or unreadable, so that is checked
            // before the first entry is taken; with no files, no image is loaded into the icon.
            if (categoryFolder.list() != null && categoryFolder.list().length > 0) {
                String fileName = categoryFolder.list()[0];
                File file = new File(categoryFolder.getPath() + File.separator + fileName);
                Glide.with(mContext)
                        .load(file)
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .into(holder.icon);
            } else {
                Timber.d("The category with path : %s , has no files", categoryFolder.getPath());
            }
            
            holder.icon.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // When the icon path is empty a non-empty literal is loaded instead; any failed load
            // shows the launcher icon through error().
            Glide.with(mContext)
                    .load(TextUtils.isEmpty(category.getIcoPath()) ? "badurl" : category.getIcoPath())
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(holder.icon);
        }

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnCategoryViewClick.onClick(category);
            }
        });

        setFavoritesListeners(holder, category);

        return row;
    }
}
