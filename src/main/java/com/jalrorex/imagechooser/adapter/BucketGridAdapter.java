package com.jalrorex.imagechooser.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorex.imagechooser.BucketEntry;
import com.jalrorex.imagechooser.R;
import com.jalrorex.imagechooser.util.DisplayUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BucketGridAdapter extends ArrayAdapter<BucketEntry> {
    class BucketViewHolder {
        ImageView thumbnail;
        TextView nameView;
    }

    private ArrayList<BucketEntry> buckets;
    /**
     * Must be an Activity: getView casts it to read the window's display size.
     */
    private Context context;
    private int screenWidth;

    public BucketGridAdapter(Context context, int textViewResourceId, ArrayList<BucketEntry> buckets) {
        super(context, textViewResourceId, buckets);
        this.buckets = buckets;
        this.context = context;
    }

    @Override
    public int getCount() {
        return buckets.size();
    }

    @Override
    public BucketEntry getItem(int position) {
        return buckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the slot, not the folder, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Re-read on every bind; with a 1080-pixel-wide display each thumbnail becomes 270 by 270
        // pixels.
        screenWidth = DisplayUtil.getDisplaySize(((Activity) context).getWindowManager().getDefaultDisplay()).x;
        View view = convertView;
        BucketViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.view_grid_bucket_item_media_chooser,
                    parent, false);
            holder = new BucketViewHolder();
            holder.thumbnail = (ImageView) view.findViewById(R.id.imageViewFromBucketRowView);
            holder.nameView = (TextView) view.findViewById(R.id.nameTextViewFromBucketRowView);
            view.setTag(holder);
        } else {
            holder = (BucketViewHolder) view.getTag();
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.thumbnail
                .getLayoutParams();
        layoutParams.width = screenWidth / 4;
        layoutParams.height = screenWidth / 4;
        holder.thumbnail.setLayoutParams(layoutParams);
        // The thumbnail's tag holds the path it was last given; a recycled view already showing
        // this bucket's path skips a new displayImage request.
        String imageTag = (String) holder.thumbnail.getTag();
        if (imageTag == null || !imageTag.equals(buckets.get(position).mBucketUrl)) {
            ImageLoader.getInstance().displayImage("file://" + buckets.get(position).mBucketUrl,
                    holder.thumbnail);
        }
        holder.thumbnail.setTag(buckets.get(position).mBucketUrl);
        holder.nameView.setText(buckets.get(position).mBucketName);
        return view;
    }
}
