/*
 * Declares the file operations the app relies on: cache and Downloads files, image checks, intents
 * for saving or opening a file with a given data type, file creation, and zipping one or many
 * paths.
 */
package com.jalrorex.api.interfaces

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import java.io.File
import java.io.IOException

interface IFileApi {

    fun getCacheFile(fileName: String, createNew: Boolean = false): File

    @Throws(IOException::class)
    fun saveFileToDownloadsFromBase64(base64: String, fileName: String): File?

    fun isImageFile(path: String?): Boolean

    @Throws(PackageManager.NameNotFoundException::class)
    fun getSaveFileIntentByFileAndDataType(file: File, dataType: String, context: Context): Intent

    @Throws(PackageManager.NameNotFoundException::class)
    fun getOpenFileIntentByFileAndDataType(file: File, dataType: String, context: Context): Intent

    fun createNewFile(directory: File?, fileName: File?): File

    /**
     * Both zip overloads report their outcome through the Boolean result, one taking a single
     * source path and one taking an array.
     */
    fun zip(source: String, destination: String): Boolean

    fun zip(sources: Array<String>, destination: String): Boolean
}
