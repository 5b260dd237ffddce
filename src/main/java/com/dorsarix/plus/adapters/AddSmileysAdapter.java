/*
 * Grid adapter for picking smileys: each cell shows a smiley image loaded by Glide from its file
 * path and a checkbox bound to that smiley's selected flag. Clicking the checkbox flips the flag
 * on the Smiley object and refreshes the grid. getSelectedSmileys later collects the flagged items
 * in list order.
 */
package com.dorsarix.plus.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.bumptech.glide.Glide;
import com.dorsarix.plus.R;
import com.dorsarix.plus.model.Smiley;
import com.dorsarix.plus.utils.SquareImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Custom Adapter which handles {@link ArrayList} of smileys
 */
public class AddSmileysAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Smiley> smileys = new ArrayList<>();

    public AddSmileysAdapter(Context context, ArrayList<Smiley> smileyFiles) {
        // The adapter keeps its own list, but the Smiley objects in it are the caller's, so
        // selection flags set here show on the caller's instances.
        this.smileys.addAll(smileyFiles);
        this.context = context;
    }

    public ArrayList<Smiley> getSelectedSmileys() {
        ArrayList<Smiley> result = new ArrayList<>();
        for (Smiley smiley : smileys) {
            if (smiley.isSelected()) {
                result.add(smiley);
            }
        }

        return result;
    }

    @Override
    public int getCount() {
        return smileys.size();
    }

    @Override
    public Object getItem(int position) {
        return smileys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        SmileyViewHolder holder;
        // A row is inflated only when none is recycled; its child views are looked up once and
        // kept in a holder stored as the row's tag.
        if (row == null) {
            row = View.inflate(context, R.layout.grid_new_smiley_single, null);

            holder = new SmileyViewHolder();
            holder.smileyImage = (SquareImageView) row.findViewById(R.id.ivSmiley);
            holder.checkBox = (CheckBox) row.findViewById(R.id.checkBox);
            row.setTag(holder);
        } else {
            holder = (SmileyViewHolder) row.getTag();
        }

        final Smiley smiley = smileys.get(position);
        File smileyFile = new File(smiley.getSmileyPath()); 
        Glide.with(context).load(smileyFile).into(holder.smileyImage);
        // The checked state is reapplied and the listener replaced on every bind, so a recycled
        // row shows and toggles the smiley at its current position, not the one it first showed.
        holder.checkBox.setChecked(smiley.isSelected());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smiley.setSelected(!smiley.isSelected());
                notifyDataSetChanged();
            }
        });

        return row;
    }

    static class SmileyViewHolder {
        SquareImageView smileyImage;
        CheckBox checkBox;
    }
}
