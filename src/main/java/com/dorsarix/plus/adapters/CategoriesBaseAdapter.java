/*
 * Shared base for category grid adapters: holds the activity, category list, database handle and
 * click callback, and supplies item, id and count lookups. Subclasses call
 * setDefaultLayoutConfiguration to set the favourite and download markers from category state.
 * They call setFavoritesListeners to make the favourite icon toggle and save the flag.
 * setCategories replaces the list with a sorted one and refreshes the views, and
 * CategoryViewHolder looks up each row's child views once per inflated row.
 */
package com.dorsarix.plus.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorsarix.plus.R;
import com.dorsarix.plus.model.SmileysCategory;
import com.dorsarix.plus.model.SmileysDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base Adapter class which handles {@link ArrayList} of categories
 */
public abstract class CategoriesBaseAdapter extends BaseAdapter {

    protected Activity mContext;
    protected List<SmileysCategory> mCategories;
    protected SmileysDB mSmileysDB;
    protected OnCategoryViewClick mOnCategoryViewClick;

    public CategoriesBaseAdapter(
            Activity context,
            OnCategoryViewClick onCategoryViewClick,
            ArrayList<SmileysCategory> categoriesList
    ) {
        this.mContext = context;
        this.mSmileysDB = SmileysDB.getInstance(context);
        this.mOnCategoryViewClick = onCategoryViewClick;
        // mCategories is the caller's list itself, not a copy, so later changes to it appear after
        // notifyDataSetChanged.
        this.mCategories = categoriesList;
    }

    protected void setFavoritesListeners(final CategoryViewHolder holder, final SmileysCategory category) {
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped on the category object, written to the database, and the
                // icon swapped at once; notifyDataSetChanged then rebinds the visible rows from
                // the updated state.
                category.setFavorite(!category.isFavorite());
                // Update the category in db with the new state
                mSmileysDB.updateCategory(category);

                Drawable drawable = ContextCompat.getDrawable(mContext, category.isFavorite() ? R.drawable.favorites_on : R.drawable.favorites_off);
                holder.favorite.setImageDrawable(drawable);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the category at that index, so this only fits when positions match
        // mCategories; the ads subclass overrides it.
        return mCategories.get(position).getId();
    }

    @Override
    public Object getItem(int position) {
        return mCategories.get(position);
    }

    @Override
    public int getCount() {
        return mCategories != null ? mCategories.size() : 0;
    }

    /**
     * Replaces the categories with the given sorted list and refreshes the views
     */
    public void setCategories(ArrayList<SmileysCategory> categories) {
        // A null list is ignored and the current one kept. Sorting is in place, by
        // SmileysCategory's natural ordering, so the caller's list is reordered too.
        if (categories != null) {
            // Sort the list before displaying it
            Collections.sort(categories);
            this.mCategories = categories;

            notifyDataSetChanged();
        }
    }

    protected void setDefaultLayoutConfiguration(CategoryViewHolder holder, SmileysCategory category) {
        // Show whether the category is marked as favorite
        Drawable drawable = ContextCompat.getDrawable(mContext, category.isFavorite() ? R.drawable.favorites_on : R.drawable.favorites_off);
        holder.favorite.setImageDrawable(drawable);

        // Three cases: a stored category shows only the favourite star; one neither stored nor
        // default shows the available label and download icon; a default category that is not
        // stored keeps the visibilities the row already had.
        if (category.isStored()) {
            // The category is already downloaded
            holder.available.setVisibility(View.GONE);
            holder.download.setVisibility(View.GONE);
            holder.favorite.setVisibility(View.VISIBLE);
        } else if (!category.isDefault()) {
            // The category is not downloaded and should display Download icon
            holder.available.setVisibility(View.VISIBLE);
            holder.download.setVisibility(View.VISIBLE);
            holder.favorite.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        if (row == null) {
            row = View.inflate(mContext, R.layout.grid_single_category, null);
            row.setTag(new CategoryViewHolder(row));
        }

        // Rows alternate by raw position: odd positions get the fixed colour, and even ones are
        // cleared so a recycled row does not keep it.
        if (position % 2 != 0) {
            row.setBackgroundColor(Color.parseColor("#f6f6f6"));
        } else {
            row.setBackgroundColor(Color.TRANSPARENT);
        }

        return row;
    }

    static class CategoryViewHolder {
        TextView title;
        TextView totalImages;
        TextView available;
        ImageView icon;
        ImageView favorite;
        ImageView download;
        ImageView extraIcon;
        LinearLayout totalImagesLayout;
        ProgressBar progress;

        public CategoryViewHolder(View container) {
            title = (TextView) container.findViewById(R.id.tvTitle);
            totalImages = (TextView) container.findViewById(R.id.tvTotalImages);
            icon = (ImageView) container.findViewById(R.id.ivIcon);
            favorite = (ImageView) container.findViewById(R.id.ivFavorite);
            download = (ImageView) container.findViewById(R.id.ivDownload);
            available = (TextView) container.findViewById(R.id.tvAvailable);
            totalImagesLayout = (LinearLayout) container.findViewById(R.id.llTotalImages);
            extraIcon = (ImageView) container.findViewById(R.id.ivExtraIcon);
            progress = (ProgressBar) container.findViewById(R.id.pbProgress);
        }
    }
}
