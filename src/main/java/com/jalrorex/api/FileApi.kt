/*
 * Creates, locates, shares and stores files: it creates files beside a .nomedia marker, builds
 * cache paths, wraps files in view or send intents, writes base64 data into Downloads and packs
 * files into zip archives. On API 24 and above the intent builders expose files through a
 * FileProvider content URI, whose authority comes from the app's manifest meta-data, and below
 * that they use plain file URIs. Downloads go through MediaStore on API 29 and above and straight
 * to the public directory before that. I/O failures while creating files or zipping are logged
 * rather than thrown.
 */
package com.jalrorex.api

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import com.jalrorex.api.interfaces.IFileApi
import com.jalrorex.core.log.NABLog
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class FileApi constructor(private val context: Context) : IFileApi {

    companion object {
        private val TAG = FileApi::class.java.simpleName
        private const val PNG_EXTENSION = ".png"
        private const val JPG_EXTENSION = ".jpg"
        private const val JPEG_EXTENSION = ".jpeg"
        private const val BMP_EXTENSION = ".bmp"
        private const val NO_MEDIA_CHILD_PATHNAME = ".nomedia"
        private const val FILE_DELIMITER = "/"
        private const val BUFFER_SIZE = 1024
        const val PDF_DATA_TYPE = "application/pdf"
    }

    /**
     * Looks up the provider authority under a custom meta-data key in the app's manifest, and
     * falls back to an empty string when that key has no value.
     */
    private fun getFileProviderAuthority(context: Context): String {
        return context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        ).metaData.getString("payanywhere.FILE_PROVIDER_AUTHORITY") ?: ""
    }

    /**
     * Creates the file and a .nomedia marker in the directory so media scanners skip that folder.
     * Creation errors are only logged, but a null file still ends in IllegalArgumentException
     * after the attempt.
     */
    override fun createNewFile(directory: File?, file: File?): File {

        val childFile = File(directory, NO_MEDIA_CHILD_PATHNAME)
        try {
            file?.createNewFile()
            if (!childFile.exists()) {
                childFile.createNewFile()
            }
        } catch (e: Exception) {
            NABLog.e(TAG, e)
        }
        return file ?: throw IllegalArgumentException("File cannot be null")
    }

    /**
     * Only builds a path in the external cache directory and, if asked, deletes an old file there;
     * it never creates the new file.
     */
    override fun getCacheFile(filename: String, deleteExisting: Boolean): File {
        val cacheDir = context.externalCacheDir
        val cachePath = cacheDir?.path + File.separator + filename
        val file = File(cachePath)
        if (deleteExisting && file.exists()) {
            file.delete()
        }
        return file
    }

    override fun getOpenFileIntentByFileAndDataType(
        file: File,
        dataType: String,
        context: Context
    ): Intent {
        var intent: Intent = Intent(Intent.ACTION_VIEW)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val uri = FileProvider.getUriForFile(
                context,
                getFileProviderAuthority(context),
                file,
            )

            // ShareCompat sets the stream extra and the MIME type. The action is then switched to
            // VIEW and the URI set as data so that viewers receive it, and the read flag lets them
            // open it.
            intent = ShareCompat.IntentBuilder(context)
                .setStream(uri)
                .setType(dataType)
                .intent
                .setAction(Intent.ACTION_VIEW)
                .setDataAndType(uri, dataType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            intent.apply {

                setDataAndType(
                    Uri.fromFile(file),
                    dataType
                )
                // Assigning flags replaces any that were set before; on this path the raw file URI
                // needs no permission grant.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }
        return intent
    }

    override fun getSaveFileIntentByFileAndDataType(
        file: File,
        dataType: String,
        context: Context
    ): Intent {

        var intent: Intent = Intent(Intent.ACTION_SEND)
        intent.apply {
            putExtra(Intent.EXTRA_SUBJECT, file.nameWithoutExtension)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            val uri = FileProvider.getUriForFile(
                context,
                getFileProviderAuthority(context),
                file,
            )

            // This builder intent replaces the one created above, carrying the content URI as both
            // stream and data with a read grant.
            intent = ShareCompat.IntentBuilder(context)
                .setStream(uri)
                .setType(dataType)
                .intent
                .setAction(Intent.ACTION_SEND)
                .setDataAndType(uri, dataType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        } else {

            intent.apply {
                putExtra(
                    Intent.EXTRA_STREAM,
                    Uri.fromFile(file)
                )
                type = dataType
            }
        }

        return intent
    }

    /**
     * Matches the extension in any case: "LOGO.PNG" gives true, "scan.tiff" gives false, and null
     * gives false.
     */
    override fun isImageFile(file: String?): Boolean {
        return file?.let {
            it.endsWith(PNG_EXTENSION, true) ||
                    it.endsWith(JPG_EXTENSION, true) ||
                    it.endsWith(JPEG_EXTENSION, true) ||
                    it.endsWith(BMP_EXTENSION, true)
        } ?: false
    }

    /**
     * Suppresses the lint warning that getColumnIndex may return -1.
     */
    @SuppressLint("Range")
    override fun saveFileToDownloadsFromBase64(base64Text: String, fileName: String): File? {

        // The row is inserted with IS_PENDING set to 1 so other apps don't see a half-written
        // file, and the flag is cleared once the bytes are written. The MIME type is always
        // recorded as PDF, whatever the name.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val pdfAsBytes = Base64.decode(base64Text, 0)
            val values = ContentValues()
            values.put(MediaStore.Downloads.DISPLAY_NAME, fileName)
            values.put(MediaStore.MediaColumns.MIME_TYPE, PDF_DATA_TYPE)
            values.put(
                MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_DOWNLOADS
            )
            values.put(MediaStore.MediaColumns.IS_PENDING, 1)
            val resolver: ContentResolver = context.contentResolver
            val uri: Uri? =
                resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)

            if (uri != null) {
                val fops = resolver.openOutputStream(uri)
                fops?.use { it.write(pdfAsBytes) }
                values.clear()
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(uri, values, null, null)

                // Reads the DATA column to turn the stored item back into a File. A null cursor or
                // an empty result gives null.
                val cursor =
                    resolver.query(
                        uri,
                        arrayOf(MediaStore.MediaColumns.DATA),
                        null,
                        null,
                        null
                    )

                cursor?.let {
                    val name = try {
                        if (it.moveToFirst()) {
                            File(it.getString(it.getColumnIndex(MediaStore.MediaColumns.DATA)))
                        } else {
                            null
                        }
                    } finally {
                        it.close()
                    }

                    name
                }
            } else {
                null
            }
        } else {
            // Before API 29 this writes straight into the public Downloads directory, creating it
            // if needed and overwriting any file of the same name. It returns the file only if the
            // file exists afterwards.
            val path =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            if (!path.exists()) {
                path.mkdir()
            }
            val file = File(path, fileName)
            val bytes = Base64.decode(base64Text, 0)
            val fos = FileOutputStream(file, false)
            fos.write(bytes)
            fos.flush()
            fos.close()
            return if (file.exists()) {
                file
            } else {
                null
            }
        }
    }

    /**
     * Each path becomes an entry named after its last "/", so "/cache/logs/app.txt" is stored as
     * "app.txt", and its bytes are copied in 1024-byte chunks. Any exception is logged and gives
     * false, while true means every file was added and the archive was closed.
     */
    override fun zip(files: Array<String>, zipFileName: String): Boolean {
        val bufferSize = BUFFER_SIZE
        try {
            val dos = ZipOutputStream(FileOutputStream(zipFileName).buffered())
            val data = ByteArray(bufferSize)
            for (i in files) {
                NABLog.d(TAG, "Zip Compress Adding: $i")
                val fi = FileInputStream(i)

                try {
                    val bis = BufferedInputStream(fi, bufferSize)
                    try {
                        val entry = ZipEntry(i.substringAfterLast(FILE_DELIMITER))
                        dos.putNextEntry(entry)
                        var count: Int

                        // read returns -1 at the end of the stream, and count limits each write to
                        // the bytes actually read, since the last read usually fills only part of
                        // the buffer.
                        while (bis.read(data).also { count = it } != -1) {
                            dos.write(data, 0, count)
                        }
                    } finally {
                        bis.close()
                    }
                } finally {
                    fi.close()
                }
            }

            dos.close()
        } catch (e: Exception) {
            NABLog.e(TAG, e)

            return false
        }

        return true
    }

    /**
     * Wraps the single path in an array so it goes through the same archive logic.
     */
    override fun zip(file: String, zipFileName: String): Boolean {
        return zip(arrayOf(file), zipFileName)
    }
}
