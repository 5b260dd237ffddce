/*
 * Fills a grid of sticker images. Each cell is a SquareImageView that Glide loads from the
 * sticker's file path. Cells are recycled through a holder stored as the view's tag. setStickers
 * swaps in a whole new list and asks the grid to redraw.
 */
package com.dorsarix.plus.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.dorsarix.plus.R;
import com.dorsarix.plus.model.StickerImage;
import com.dorsarix.plus.utils.SquareImageView;

import java.io.File;
import java.util.ArrayList;

public class ImagesGridAdapter extends BaseAdapter {

    private ArrayList<StickerImage> stickers;
    private Context context;

    public ImagesGridAdapter(Context context, ArrayList<StickerImage> stickers) {
        this.stickers = stickers;
        this.context = context;
    }

    public void setStickers(ArrayList<StickerImage> stickers) {
        this.stickers = stickers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reports zero items, so the grid shows nothing until stickers are supplied.
        return stickers != null ? stickers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return stickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever setStickers replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;
        View view;
        if (convertView == null) {
            // The holder casts the inflated root itself, so grid_single's root view must be a
            // SquareImageView.
            view = View.inflate(context, R.layout.grid_single, null);
            holder = new ImageViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ImageViewHolder) view.getTag();
        }

        Glide.with(context)
                .load(new File(stickers.get(position).getPath()))
                .into(holder.image);

        return view;
    }

    static class ImageViewHolder {
        SquareImageView image;

        public ImageViewHolder(View view) {
            image = (SquareImageView) view;
        }
    }
}
