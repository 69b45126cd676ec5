package com.jalrorex.core.bitmap;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import kotlin.io.CloseableKt;

import org.jetbrains.annotations.Nullable;

/**
 * Kotlin extension helpers for Bitmap, compiled as static methods that take the receiver as the
 * first argument.
 */
public final class BitmapExtKt {
    /** Converts [Bitmap] to image string in base64 format. */
    @Nullable
    public static final String toBase64String(@Nullable Bitmap bitmap) {
        // A null bitmap yields null rather than an empty string.
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            String encodeToString;
            try {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                // Flag 2 is Base64.NO_WRAP, so the string has no line breaks.
                encodeToString = Base64.encodeToString(baos.toByteArray(), 2);
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    // Closes the stream before rethrowing; a failure while closing is attached to
                    // the original throwable instead of replacing it.
                    CloseableKt.closeFinally(baos, th);
                }
            }
            CloseableKt.closeFinally(baos, null);
            return encodeToString;
        } else {
            return null;
        }
    }
}
