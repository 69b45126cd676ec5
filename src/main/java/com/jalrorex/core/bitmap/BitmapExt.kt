package com.jalrorex.core.bitmap

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream

/**
 * Kotlin extension helpers for Bitmap; Java calls them as static methods of BitmapExtKt that take
 * the receiver as the first argument.
 */

/** Converts [Bitmap] to image string in base64 format. */
fun Bitmap?.toBase64String(): String? {
    // A null bitmap yields null rather than an empty string.
    if (this == null) return null
    // Closes the stream afterwards; a failure while closing is attached to the original throwable
    // instead of replacing it.
    return ByteArrayOutputStream().use { baos ->
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        compress(Bitmap.CompressFormat.PNG, 100, baos)
        // Flag 2 is Base64.NO_WRAP, so the string has no line breaks.
        Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
    }
}
