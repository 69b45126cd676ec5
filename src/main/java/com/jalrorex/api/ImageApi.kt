package com.jalrorex.api

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.jalrorex.api.model.DbMultimediaItem
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.interfaces.ImageScaler
import com.jalrorex.data.interfaces.MultimediaFetcher
import com.jalrorex.data.network.retrofit.currentServerScope
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.URL
import kotlinx.coroutines.runBlocking

/**
 * Images of the app: decodes pictures scaled down to [MAX_SIDE_PIXELS], makes the multimedia rows
 * of new images, and fetches transaction signatures from the server.
 */
class ImageApi(
    private val context: Context,
    private val loginApi: LoginApi
) : ImageScaler, MultimediaFetcher {

    override fun scaleBitmapFromFile(path: String?): Bitmap? {
        // A blank path or a missing file gives null without any decoding.
        if (path.isNullOrBlank() || !File(path).exists()) return null
        return decodeScaled { options -> BitmapFactory.decodeFile(path, options) }
    }

    override fun scaleBitmapFromUrl(url: String?): Bitmap? {
        if (url.isNullOrBlank()) return null
        return try {
            // The image is read into memory once, so the URL is opened once and both decode passes
            // work on the same bytes.
            val bytes = URL(url).openStream().use { it.readBytes() }
            decodeScaled { options -> BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options) }
        } catch (e: IOException) {
            // Only IOException is caught here; bytes that do not decode also end as null, through
            // decodeScaled.
            NABLog.e(TAG, "scaleBitmapFromUrl", e)
            null
        }
    }

    /** A new, unsaved row for the image at [name], holding [rawObj] when given. */
    override fun getMultimediaItem(name: String?, rawObj: ByteArray?): DbMultimediaItem? {
        if (name == null) return null
        return DbMultimediaItem(name).apply { set_byte_array(rawObj) }
    }

    /**
     * The signature image of the current merchant's transaction [transactionId], null when the
     * server has none or cannot be reached.
     */
    fun getSignatureImage(transactionId: Long): InputStream? = runBlocking {
        val result = currentServerScope.imageRepo().getSignature(loginApi.currentMerchantNabPk, transactionId)
        result.getOrNull()?.firstOrNull()?.let { ByteArrayInputStream(Base64.decode(it.imageData, Base64.DEFAULT)) }
    }

    private fun decodeScaled(decode: (BitmapFactory.Options) -> Bitmap?): Bitmap? {
        // First pass with inJustDecodeBounds: it reads only width and height and allocates no
        // pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        decode(bounds)
        // A non-positive size means the data could not be read as an image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sampleSize = 1
        // The sample size doubles while both sides stay at least 512 after one more halving. A
        // 4000x3000 image stops at 4, which decodes to 1000x750, because size 8 would give
        // 500x375. Images under 1024 on a side keep size 1.
        while (bounds.outWidth / (sampleSize * 2) >= MAX_SIDE_PIXELS && bounds.outHeight / (sampleSize * 2) >= MAX_SIDE_PIXELS) {
            sampleSize *= 2
        }
        // Fresh options, so the second pass decodes pixels.
        return decode(BitmapFactory.Options().apply { inSampleSize = sampleSize })
    }

    private companion object {
        val TAG: String = ImageApi::class.java.simpleName
        const val MAX_SIDE_PIXELS = 512
    }
}
