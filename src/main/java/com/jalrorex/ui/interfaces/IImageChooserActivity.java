/*
 * Supplies a Uri to write a chosen image to, or null.
 */
package com.jalrorex.ui.interfaces;

import android.net.Uri;

import org.jetbrains.annotations.Nullable;

public interface IImageChooserActivity {
    @Nullable Uri getFileUriForImageWrite();
}
