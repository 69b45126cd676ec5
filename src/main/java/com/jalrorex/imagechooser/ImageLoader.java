/*
 * Lists the file paths of one folder's images for the image chooser, newest taken first, and
 * caches them in images. The bucket id is fixed at construction, so each folder needs its own
 * loader. The start, stop and reset handling matches the folder loader: a cached list is returned
 * on start, results are passed on only while started, and a reset drops the cache.
 */
package com.jalrorex.imagechooser;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;

/**
 * Loads the images of one MediaStore folder (bucket), newest first; each {@link ImageModel} holds
 * the image's file path.
 */
public class ImageLoader extends AsyncTaskLoader<ArrayList<ImageModel>> {

    /**
     * This value is bound into the query's selection argument. An id that matches no folder gives
     * an empty list.
     */
    private final int bucketId;
    private ArrayList<ImageModel> images;

    public ImageLoader(Context context, int bucketId) {
        super(context);
        this.bucketId = bucketId;
    }

    @Override
    public ArrayList<ImageModel> loadInBackground() {
        ArrayList<ImageModel> result = new ArrayList<>();
        // The bucket id is passed as a ? argument rather than concatenated into the selection.
        // Rows come back sorted by DATE_TAKEN descending.
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{String.valueOf(bucketId)},
                MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows with no path are left out, so the list can be shorter than the folder's
                    // row count.
                    if (path != null) {
                        // The Uri is parsed from a bare path, so it carries no scheme.
                        result.add(new ImageModel(Uri.parse(path)));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void deliverResult(ArrayList<ImageModel> data) {
        // The list is cached even while stopped, so the next start can reuse it.
        images = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (images != null) {
            deliverResult(images);
        } else {
            // Runs loadInBackground off the main thread.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Cleared after the load is cancelled, so the next start queries again.
        images = null;
    }
}
