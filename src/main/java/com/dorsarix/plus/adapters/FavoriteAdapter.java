/*
 * Shows the favorites list. The synthetic favorites entry gets the launcher icon and a fixed
 * title, with its count hidden. Real categories get a capitalized name, an image count and a Glide
 * thumbnail of the first file listed in their folder under the images root. Every row forwards
 * taps to the callback with the category it shows.
 */
package com.dorsarix.plus.adapters;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.dorsarix.plus.R;
import com.dorsarix.plus.SmileysPlusApp;
import com.dorsarix.plus.model.SmileysCategory;

import java.io.File;
import java.util.ArrayList;

/**
 * Favorite categories, plus one synthetic entry whose id is SmileysCategory.SMILEYS_FAVORITES.
 */
public class FavoriteAdapter extends CategoriesBaseAdapter {


    public FavoriteAdapter(Activity context, ArrayList<SmileysCategory> categories, OnCategoryViewClick onCategoryViewClick) {
        super(context, onCategoryViewClick, categories);
    }

    @Override
    public View getView(int position, final View convertView, final ViewGroup parent) {
        final SmileysCategory category = mCategories.get(position);

        View view = super.getView(position, convertView, parent);
        CategoryViewHolder holder = (CategoryViewHolder) view.getTag();
        setDefaultLayoutConfiguration(holder, category);
        holder.progress.setVisibility(View.GONE);

        // SMILEYS_FAVORITES marks the synthetic "my favorite smileys" entry, which has no folder,
        // so it gets the launcher icon and no image count.
        if (category.getId() == SmileysCategory.SMILEYS_FAVORITES) {
            holder.icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher));
            holder.title.setText(mContext.getString(R.string.my_favorite_smileys));
            holder.totalImagesLayout.setVisibility(View.GONE);
        } else {
            // Upper-cases only the first character; an empty name would throw at charAt(0).
            StringBuilder stringBuilder = new StringBuilder(category.getName());
            stringBuilder.setCharAt(0, Character.toUpperCase(stringBuilder.charAt(0)));
            holder.title.setText(stringBuilder.toString());
            holder.totalImages.setText(mContext.getString(R.string.number_smileys, category.getNumberImages()));

            // The folder is the images root plus the category name, the same path
            // EditCategoriesAdapter uses for thumbnails and deletion.
            File categoryFolder = new File(SmileysPlusApp.getImagesRootFolder(mContext) + File.separator + category.getName());
            String fileName = categoryFolder.list()[0];
            File imgFile = new File(categoryFolder.getPath() + File.separator + fileName);
            // The launcher icon shows while the file loads and stays if it cannot be decoded.
            Glide.with(mContext)
                    .load(imgFile)
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(holder.icon);
        }

        // A fresh listener on every row captures this row's category, so recycled views never
        // report the category they showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnCategoryViewClick.onClick(category);
            }
        });

        return view;
    }
}
