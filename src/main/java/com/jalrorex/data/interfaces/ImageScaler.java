/*
 * Declares bitmap scaling from a file path or a URL; both accept null and may return null.
 */
package com.jalrorex.data.interfaces;

import android.graphics.Bitmap;

import org.jetbrains.annotations.Nullable;

public interface ImageScaler {
    @Nullable
    Bitmap scaleBitmapFromFile(@Nullable String path);

    @Nullable
    Bitmap scaleBitmapFromUrl(@Nullable String url);
}
