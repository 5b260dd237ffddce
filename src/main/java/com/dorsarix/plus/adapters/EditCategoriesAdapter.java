/*
 * Renders rows for the category editing list. Each row shows the capitalized category name and its
 * image count. Stored categories also get a thumbnail loaded from their folder and forward taps to
 * the callback. Non-default categories get a delete icon that removes the folder, clears the
 * stored and favorite flags in the database and drops the row. Building and recycling the row view
 * and its holder is left to CategoriesBaseAdapter.getView.
 */
package com.dorsarix.plus.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.dorsarix.plus.R;
import com.dorsarix.plus.SmileysPlusApp;
import com.dorsarix.plus.model.SmileysCategory;
import com.dorsarix.plus.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;

import timber.log.Timber;

public class EditCategoriesAdapter extends CategoriesBaseAdapter {


    public EditCategoriesAdapter(Activity context, ArrayList<SmileysCategory> categories, OnCategoryViewClick onCategoryViewClick) {
        super(context, onCategoryViewClick, categories);
    }

    @Override
    public void setCategories(ArrayList<SmileysCategory> categories) {
        // Keeps the caller's list reference rather than copying it, so a delete's remove() below
        // also changes the caller's list.
        mCategories = categories;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, final View convertView, final ViewGroup parent) {
        final SmileysCategory category = mCategories.get(position);

        // The base class returns a new or recycled row with a CategoryViewHolder as its tag, which
        // the cast relies on.
        View view = super.getView(position, convertView, parent);
        CategoryViewHolder holder = (CategoryViewHolder) view.getTag();
        setDefaultLayoutConfiguration(holder, category);
        holder.progress.setVisibility(View.GONE);

        StringBuilder stringBuilder = new StringBuilder(category.getName());
        // Only the first character is upper-cased, e.g. "animals" becomes "Animals"; an empty name
        // has no index 0 and throws here.
        stringBuilder.setCharAt(0, Character.toUpperCase(stringBuilder.charAt(0)));
        holder.title.setText(stringBuilder.toString());
        holder.totalImages.setText(mContext.getString(R.string.number_smileys, category.getNumberImages()));

        if (category.isStored()) {
            File categoryFolder = new File(SmileysPlusApp.getImagesRootFolder(mContext) + File.separator + category.getName());
            // File.list() gives no ordering guarantee, so the thumbnail is whichever entry the
            // file system returns first.
            final String fileName = categoryFolder.list()[0];
            final File imgFile = new File(categoryFolder.getPath() + File.separator + fileName);
            Glide.with(mContext)
                    .load(imgFile)
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(holder.icon);

            // Taps are forwarded only for stored categories.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnCategoryViewClick.onClick(category);
                }
            });
        }

        if (!category.isDefault()) {
            holder.extraIcon.setVisibility(View.VISIBLE);
            holder.extraIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Timber.d("Deleting category");
                    Timber.d("Folder: %s", SmileysPlusApp.getImagesRootFolder(mContext) + File.separator + category.getName());
                    // Database and list changes happen only after the folder is deleted
                    // successfully; on failure the row and stored state stay as they were.
                    if (AppUtils.deleteFolder(new File(SmileysPlusApp.getImagesRootFolder(mContext) + File.separator + category.getName()))) {
                        Timber.d("Folder deleted");
                        category.setStored(false);
                        category.setFavorite(false);
                        mSmileysDB.updateCategory(category);
                        mSmileysDB.removeFavoritesOfCategory(category);
                        // Removing the row from mCategories and then notifying makes the list
                        // redraw without it.
                        mCategories.remove(category);
                        notifyDataSetChanged();
                    }
                }
            });
        } else {
            // Hiding the icon for default categories also resets recycled rows that showed it for
            // a non-default category.
            holder.extraIcon.setVisibility(View.GONE);
        }

        return view;
    }
}
