package com.jalrorex.reader.paxexternal

import android.content.Context
import java.io.File
import java.io.FileOutputStream

// Key slots and encryption settings used with the D135.

const val D135_DEV_DATA_SLOT: Byte = 1
const val D135_PROD_DATA_SLOT: Byte = 3

const val D135_DATA_ENCRYPTION: Byte = 4
const val D135_DES_CBC: Byte = 3

const val D135_TRACK_SENTINELS: Byte = 1

/**
 * Copies every file with the specified extension that it finds in the specified asset directory
 * into the filesDir of this context.
 *
 * @param dirName - directory to look for files in
 * @param ext - extension to look for
 * @return the last file copied, or null if none was found
 */
fun Context.copyToTempFile(dirName: String, ext: String): File? {
    val assetManager = assets
    var file: File? = null

    val files = assetManager.list(dirName)
    // A null listing (the directory is not found) copies nothing and returns null.
    files?.forEach {
        // The extension match ignores case, so "BIN" and "bin" both count.
        if (it.endsWith(ext, true)) {
            println("Found bin file to copy: $it")
            val input = assetManager.open("$dirName/$it")
            // An existing file of the same name in filesDir is overwritten.
            file = File(filesDir, it)
            val out = FileOutputStream(file)
            try {
                input.copyTo(out, BUFFER_SIZE)
            } finally {
                // The streams are closed even when the copy fails, and the exception still
                // propagates.
                input.close()
                out.flush()
                out.close()
            }
        }
    }

    // With several matches, only the last one copied is returned.
    return file
}

/**
 * Returns the part of the string before the first underscore, or the whole string
 * if it has no underscore.
 *
 * @receiver The string to strip
 * @return the stripped string, or an empty string if the receiver is null
 */

fun String?.stripToVersionOnly(): String {
    // For example, "1.2.3_beta" gives "1.2.3", and "_x" gives "".
    return this?.indexOf("_")?.let {
        if (it == -1) {
            this
        } else {
            this.take(it)
        }
    } ?: ""
}

private const val BUFFER_SIZE: Int = 1024
