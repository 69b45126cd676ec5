/*
 * Builds the image chooser's folder list by querying MediaStore's external images once, newest
 * taken first, and keeping the first row seen for each bucket id. The last result is cached in
 * buckets. onStartLoading hands the cached list back without a new query, deliverResult stores
 * every result but passes it on only while the loader is started, and onReset clears the cache so
 * the next start queries again.
 */
package com.jalrorex.imagechooser;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the device's image folders from MediaStore, one {@link BucketEntry} a folder, newest image
 * first; each folder shows its newest image.
 */
public class BucketLoader extends AsyncTaskLoader<ArrayList<BucketEntry>> {

    /**
     * Read by position in loadInBackground (0 bucket id, 1 folder name, 2 file path), so
     * reordering these entries breaks the reads.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA
    };

    /**
     * Null until the first load finishes and again after a reset; null is what makes
     * onStartLoading run a query.
     */
    private ArrayList<BucketEntry> buckets;

    public BucketLoader(Context context) {
        super(context);
    }

    @Override
    public ArrayList<BucketEntry> loadInBackground() {
        // LinkedHashMap keeps folders in the order of their first row, so the list runs from the
        // folder with the newest image down.
        Map<Integer, BucketEntry> byId = new LinkedHashMap<>();
        // A null cursor adds nothing, so the loader returns an empty list.
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    int bucketId = cursor.getInt(0);
                    // Later rows of a bucket are older and are skipped. For example, rows for
                    // bucket 7 taken at 10:05 and then at 09:00 keep the 10:05 path as the
                    // thumbnail.
                    if (!byId.containsKey(bucketId)) {
                        byId.put(bucketId, new BucketEntry(bucketId, cursor.getString(1), cursor.getString(2)));
                    }
                }
            } finally {
                // This is in finally so the cursor is closed even when a read throws.
                cursor.close();
            }
        }
        return new ArrayList<>(byId.values());
    }

    @Override
    public void deliverResult(ArrayList<BucketEntry> data) {
        // The list is cached even while stopped, so a later start returns it.
        buckets = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (buckets != null) {
            deliverResult(buckets);
        } else {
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
        // Any running load is cancelled before the cache is dropped.
        onStopLoading();
        buckets = null;
    }
}
