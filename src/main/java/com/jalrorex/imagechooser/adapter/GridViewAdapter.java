package com.jalrorex.imagechooser.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalrorex.imagechooser.ImageModel;
import com.jalrorex.imagechooser.R;
import com.jalrorex.imagechooser.util.DisplayUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GridViewAdapter extends ArrayAdapter<ImageModel> {

    private List<ImageModel> images;
    /**
     * Cast to Activity in getView to read the display size, so it must be one.
     */
    private Context context;
    private int screenWidth;

    class GridViewHolder {
        ImageView thumbnail;
    }

    public GridViewAdapter(Context context, int textViewResourceId, List<ImageModel> images) {
        super(context, textViewResourceId, images);
        this.images = images;
        this.context = context;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public ImageModel getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        screenWidth = DisplayUtil.getDisplaySize(((Activity) context).getWindowManager().getDefaultDisplay()).x;
        View view = convertView;
        GridViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.view_grid_item_media_chooser, parent,
                    false);
            holder = new GridViewHolder();
            holder.thumbnail = (ImageView) view.findViewById(R.id.imageViewFromGridItemRowView);
            view.setTag(holder);
        } else {
            holder = (GridViewHolder) view.getTag();
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.thumbnail
                .getLayoutParams();
        // Integer division, so a 1081-pixel-wide display gives 270-pixel tiles.
        layoutParams.width = screenWidth / 4;
        layoutParams.height = screenWidth / 4;
        holder.thumbnail.setLayoutParams(layoutParams);
        String imageTag = (String) holder.thumbnail.getTag();
        // Compares with the tag set below on the previous bind; equal means this recycled
        // thumbnail already holds this image.
        if (imageTag == null || !imageTag.equals(images.get(position).mUri.toString())) {
            ImageLoader.getInstance().displayImage("file://" + images.get(position).mUri.toString(),
                    holder.thumbnail);
        }
        holder.thumbnail.setTag(images.get(position).mUri.toString());
        return view;
    }
}
