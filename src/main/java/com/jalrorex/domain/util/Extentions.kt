package com.jalrorex.domain.util

import android.graphics.Bitmap
import android.util.Base64

import com.jalrorex.core.log.NABLog

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * A [Regex] used to find any non-numeric characters.
 *
 * A regular expression that matches any character that is not a number (0-9).
 * Use this regex to filter strings, removing any characters that are not digits.
 */
private val NON_NUMERIC_REGEX = "[^0-9]".toRegex()

private fun <T> launchDebounced(
    debouncedJob: Ref.ObjectRef<Job?>,
    scope: CoroutineScope,
    timeMillis: Long,
    destinationFunction: (T) -> Unit,
    t: T
) {
    // Cancelling the pending job before launching the next is what makes only the last call within
    // the window run.
    debouncedJob.element?.cancel()
    debouncedJob.element =
        scope.launch {
            delay(timeMillis)
            // A job cancelled after delay returns but before this check won't call the
            // destination.
            if (isActive) destinationFunction(t)
        }
}

/**
 * Removes all non-numeric characters from a string.
 * 
 * This function uses a regular expression to find and remove all characters
 * that are not digits (0-9) from the input string. It's null-safe and will
 * return an empty string if the input is null or empty.
 * 
 * @param string The input string to be cleaned. Can be null.
 * @return A new string containing only the numeric characters from the original string.
 *         Returns an empty string if the input is null, empty, or if an error occurs.
 */
fun clearNonNumericCharacters(string: String?): String {
    // An exception here is logged and turned into an empty string, never rethrown.
    return try {
        if (!string.isNullOrEmpty()) {
            NON_NUMERIC_REGEX.replace(string, "")
        } else ""
    } catch (e: Exception) {
        NABLog.e("An error occurred while clearing non-numeric characters from string: $string", e, true)
        ""
    }
}

/**
 * Returns a debounced version of [destinationFunction]. Each new invocation cancels the pending call,
 * so only the last one runs. [time] doesn't start after the first parameter change, it starts after the last parameter change.
 */
fun <T> debounce(
    time: Long = 300,
    scope: CoroutineScope,
    destinationFunction: (T) -> Unit
): (T) -> Unit {
    // The Ref is captured by the returned lambda, so every call through one debounced function
    // shares one pending job; separate debounce calls don't interfere.
    val debouncedJob = Ref.ObjectRef<Job?>()
    // With time 300, calls at 0, 100 and 250 ms run the destination once, with the 250 ms
    // argument, at about 550 ms.
    return { t: T -> launchDebounced(debouncedJob, scope, time, destinationFunction, t) }
}

/**
 * An extension property for exhaustive matching on when statements that return different types.
 * This ensures compile-time safety when using when statements with sealed classes or enums.
 * 
 * Usage:
 * ```
 * when (sealedClassInstance) {
 *     is SubClass1 -> // handle
 *     is SubClass2 -> // handle
 * }.exhaustive // This will cause a compile error if not all cases are covered
 * ```
 */
val Any?.exhaustive
    get() = Unit

/**
 * Resizes a bitmap to fit within a maximum width.
 * 
 * If the bitmap's width is already smaller than or equal to the maximum width (or its height is 0),
 * a copy of the original bitmap is returned. Otherwise, the bitmap is scaled to the specified maximum
 * width, with a height of the maximum width divided by the width-to-height ratio, rounded (at least 1).
 * 
 * @param maxWidth The maximum allowed width in pixels.
 * @return A new bitmap with the specified maximum width, or a copy of the original if no resizing was needed.
 */
fun Bitmap.maxWidth(maxWidth: Int): Bitmap {
    // The height check keeps the division below from dividing by zero.
    if (width > maxWidth && height > 0) {
        // Fractional ratio: 1000x600 with maxWidth 500 yields 500x300.
        val ratio = width.toDouble()/height
        // A non-positive ratio falls back to 1.
        val atRatio = if (ratio <= 0) 1.0 else ratio
        return Bitmap.createScaledBitmap(this, maxWidth, (maxWidth /atRatio).roundToInt().coerceAtLeast(1), false)

    } else {
        // This branch always returns an immutable ARGB_8888 copy, even when the source uses
        // another config.
        return copy(Bitmap.Config.ARGB_8888, false)
    }
}

/**
 * Converts a Bitmap to a Base64 encoded string.
 *
 * @deprecated Use [BitmapExt.toBase64String()] from the core module instead.
 *
 * @param base64Flags Optional flags for Base64 encoding. Defaults to [Base64.NO_WRAP].
 * @return The Base64 encoded string representation of the bitmap.
 */
@Deprecated("Use BitmapExt.toBase64String() from core module")
@JvmOverloads
fun Bitmap.toBase64String(base64Flags: Int = Base64.NO_WRAP): String {
    val outputStream = ByteArrayOutputStream().apply {
        // Compress bitmap to PNG format with 100% quality
        this@toBase64String.compress(Bitmap.CompressFormat.PNG, 100, this)
    }
    // With the default NO_WRAP the result is a single line with no line breaks.
    return Base64.encodeToString(outputStream.toByteArray(), base64Flags)
}

/**
 * Writes a [Bitmap] to a file in PNG format.
 * 
 * @param file The target file where the bitmap will be saved.
 * @throws IOException if an I/O error occurs while writing the file.
 */
fun Bitmap.writeToFile(file: File) {
    // Use FileOutputStream with use to ensure proper resource cleanup
    FileOutputStream(file).use { out ->
        compress(Bitmap.CompressFormat.PNG, 100, out)
    }
}
