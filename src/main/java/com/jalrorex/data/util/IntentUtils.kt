/*
 * Copies one Parcelable extra of the given class from one Intent to another under the same key,
 * and leaves the destination unchanged when the source lacks it.
 */
package com.jalrorex.data.util

import android.content.Intent
import android.os.Parcelable
import androidx.core.content.IntentCompat

object IntentUtils {
    @JvmStatic
    fun <T : Parcelable> carryOverParcelableIfPresent(
        srcIntent: Intent,
        destinationIntent: Intent,
        extraKey: String,
        parcelableClass: Class<T>
    ) {
        val parcelable = IntentCompat.getParcelableExtra(srcIntent, extraKey, parcelableClass)
        if (parcelable != null) {
            destinationIntent.putExtra(extraKey, parcelable)
        }
    }
}
