package com.jalrorex.imagechooser;

import android.net.Uri;

/**
 * One image of a folder; its uri holds the bare file path of the image.
 */
public class ImageModel {
    public final Uri mUri;

    /**
     * ImageLoader builds this with Uri.parse on a file path, so it has no scheme.
     */
    public ImageModel(Uri uri) {
        mUri = uri;
    }
}
