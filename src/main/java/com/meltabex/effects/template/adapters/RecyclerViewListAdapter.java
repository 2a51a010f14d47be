/*
 * Feeds a RecyclerView with one thumbnail per filter, taking the row count from the
 * number_of_filters string resource and each image from a drawable named fx_ plus the one-based
 * position. A tap on a thumbnail first reports its position to the ListViewClickListener given to
 * the constructor, then moves the highlight through setSelectedFilter. setSelectedFilter refreshes
 * the old and new rows so that onBindViewHolder draws the selected background on the chosen row
 * and a transparent one elsewhere. The constructor initialises the ImageLoader singleton that
 * every bind uses.
 */
package com.meltabex.effects.template.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.meltabex.effects.template.R;

public class RecyclerViewListAdapter extends RecyclerView.Adapter<RecyclerViewListAdapter.ViewHolder> {

    LayoutInflater inflater;
    Context context;
    /**
     * Static, so it is shared by every adapter instance, and each new adapter replaces the
     * listener of earlier ones.
     */
    private static ListViewClickListener itemClickListener;
    DisplayImageOptions loaderDisplayOptions;
    ImageLoaderConfiguration loaderConfiguration;
    ImageLoader imageLoader;
    /**
     * Index of the highlighted row; starting at 0 means the first filter shows as selected before
     * any tap.
     */
    int selectedFilter;

    public RecyclerViewListAdapter(Context context, ListViewClickListener cl) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemClickListener = cl;
        this.loaderConfiguration = new ImageLoaderConfiguration.Builder(this.context).build();
        // Both caches are off, so each bind decodes the drawable again, and EXIF orientation is
        // applied.
        this.loaderDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
                .cacheOnDisk(false).considerExifParams(true)
                .build();
        // The singleton must be initialised before displayImage is called in onBindViewHolder.
        ImageLoader.getInstance().init(loaderConfiguration);
        imageLoader = ImageLoader.getInstance();
        selectedFilter = 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View sView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new ViewHolder(sView);
    }

    public void setSelectedFilter(int position) {
        // The old row is notified before the index is overwritten so it rebinds with a transparent
        // background; moving from 0 to 3 redraws rows 0 and 3.
        notifyItemChanged(selectedFilter);
        selectedFilter = position;
        notifyItemChanged(selectedFilter);
    }

    @Override
    public int getItemCount() {
        // The count is parsed from a string resource, so a non-numeric value throws
        // NumberFormatException here.
        return Integer.parseInt(context.getResources().getString(R.string.number_of_filters));
    }

    @Override
    public void onBindViewHolder(final RecyclerViewListAdapter.ViewHolder holder, int position) {
        if (position == selectedFilter) holder.imageBg.setBackgroundResource(R.drawable.selected);
        else holder.imageBg.setBackgroundColor(Color.TRANSPARENT);
        imageLoader.displayImage("drawable://" + context.getResources().getIdentifier("fx_" + (position+1), "drawable", context.getPackageName())
                , holder.picture);
    }

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        ImageView picture;
        RelativeLayout imageBg;

        public ViewHolder(final View itemView) {
            super(itemView);
            imageBg = (RelativeLayout) itemView.findViewById(R.id.image_background);
            picture = (ImageView) itemView.findViewById(R.id.item_image);
            picture.setOnClickListener(this);
        }

        public void onClick(View v) {
            // The listener runs before the highlight moves, so selectedFilter still holds the
            // previous position during the callback.
            itemClickListener.listViewClickListener(v, getPosition());
            setSelectedFilter(getPosition());
        }
    }

    // To listen for item click events inside this adapter
    // position : int ==> Position of the clicked row from 0 to number_of_items
    public interface ListViewClickListener {
        public void listViewClickListener(View v, int position);
    }
}
