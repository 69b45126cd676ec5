package com.jalrorex.presentation.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.lifecycle.LifecycleCoroutineScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.signature.ObjectKey
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.ReceiptInfoApi
import com.jalrorex.api.Vault
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.network.retrofit.currentServerScope
import com.jalrorex.domain.images.ImageDataResponse
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import java.io.File
import java.io.IOException

private const val TAG: String = "GlideExtensions"

fun clearPendingLoad(view: ImageView?) {
    view ?: return

    // Cancels any in-flight request for this view, so an older result cannot land after a newer
    // image has been set.
    Glide.with(view).clear(view)

}

// For loading a local image
fun loadBitmap(view: ImageView?, bitmap: Bitmap?) {
    view ?: return
    bitmap ?: return

    try {
        Glide.with(view)
            .load(bitmap)
            .into(view)
    } catch (e: Exception) {
        NABLog.e(TAG, e)
    }

}

fun loadDrawable(view: ImageView?, drawable: Drawable) {
    view ?: return

    // Clearing first stops an earlier pending load for this view from finishing later and
    // replacing the drawable.
    clearPendingLoad(view)

    Glide.with(view)
        .load(drawable)
        .into(view)
}

/** Extension form of [loadDrawable]. */
@JvmName("loadDrawableInto")
fun ImageView?.loadDrawable(drawable: Drawable) = loadDrawable(this, drawable)

/**
 * Width and height apply only when both are non-null, and then circle is ignored. For example,
 * width 100, height null and circle true gives a circle crop at natural size. Every branch
 * bypasses the caches, so a URI whose content changes is read again.
 */
fun loadImage(
    view: ImageView?,
    uri: Uri?,
    width: Int? = null,
    height: Int? = null,
    circle: Boolean = false
) {
    view ?: return
    uri ?: return

    try {
        if (width != null && height != null) {
            Glide.with(view)
                .load(uri)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .override(width, height)
                .into(view)
        } else if (circle) {
            Glide.with(view)
                .load(uri)
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(view)
        } else {
            Glide.with(view)
                .load(uri)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(view)
        }
    } catch (e: Exception) {
        NABLog.e(TAG, e)
    }

}

fun loadLogo(view: ImageView?, testAccount: Boolean) {
    if (testAccount) {
        view?.let { loadTestDriveLogo(it) }
    } else {
        view?.let { loadMerchantsLogo(it) }
    }
}

fun loadMerchantsLogo(view: ImageView?) {
    view ?: return

    // Method calls bind tighter than +, so the replacements act only on the logo template before
    // the store-front URI is prefixed. For example, merchant pk 42 fills {id} with 42, and both
    // size placeholders become 200. Caches are skipped, so the logo is fetched each time.
    val url = Vault.getStoreFrontUri() + Vault.getMerchantLogoImageUrl()
        .replace("{id}", loginApi.currentMerchantNabPk.toString())
        .replace("{width}", DEFAULT_SIZE)
        .replace("{height}", DEFAULT_SIZE)

    Glide.with(view)
        .load(url)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .skipMemoryCache(true)
        .into(view)
}

@JvmOverloads
fun loadSaleItem(view: ImageView?, nabUri: String?, circle: Boolean = true, rev: Long = 0) {
    nabUri ?: return
    if (nabUri.isBlank()) return

    // This check runs before the view check, so a pk of -1 stops the load even when a view is
    // given.
    if (loginApi.currentMerchantNabPk == -1L) return
    view ?: return

    try {
        val saleItemId = nabUri.replace("nab://", "").toLong()

        val merchantID = loginApi.currentMerchant?.nabPk
        // The id here comes from currentMerchant?.nabPk rather than currentMerchantNabPk; if
        // currentMerchant is null, {id} is filled with the text null.
        val url = Vault.getStoreFrontUri() + Vault.getSaleItemImageUrl()
            .replace("{id}", merchantID.toString())
            .replace("{sale_item_id}", saleItemId.toString())
            .replace("{width}", DEFAULT_SIZE)
            .replace("{height}", DEFAULT_SIZE)

        if (circle) {
            // ObjectKey(url+rev) appends rev as text, so rev 5 gives the key url followed by 5. A
            // new rev misses the cached copy, while the same rev reuses it.
            Glide.with(view)
                .load(url)
                .circleCrop()
                .signature(ObjectKey(url+rev))
                .into(view)
        } else {
            // This branch also keys the cache on rev, so a changed rev loads a fresh image.
            Glide.with(view.context)
                .load(url)
                .signature(ObjectKey(url+rev))
                .into(view)
        }

    } catch (e: Exception) {
        NABLog.e(TAG, e)
    }

}

fun loadSaleItemImage(view: ImageView?, nabUri: String?) {

    // The test-drive flag is read from Koin on every call, and circle cropping is always requested
    // with rev 0.
    loadSaleItemImage(
        view,
        KoinJavaComponent.get<GeneralApi>(GeneralApi::class.java).isTestDrive,
        nabUri,
        true
    )

}

@JvmOverloads
fun loadSaleItemImage(view: ImageView?, testAccount: Boolean, nabUri: String?, circle: Boolean = true, rev: Long = 0) {
    // This runs before any branch, so test-drive and file loads also start from an idle view. It
    // does nothing for a null view.
    clearPendingLoad(view)

    if (testAccount) {
        view?.let { loadTestDriveSaleItem(it, nabUri) }
    } else {
        when {
            nabUri?.startsWith("file://") == true -> {
                //Have to do some special case in order to load files from file system....
                view?.let { itView ->
                    val file = File(nabUri.substring("file://".length))
                    val uri = Uri.fromFile(file)
                    // Both sizes are passed as null, so the circle flag alone decides whether the
                    // file image is cropped.
                    loadImage(itView, uri, null, null, circle)
                }
            }
            else -> view?.let { itView -> loadSaleItem(itView, nabUri, circle, rev) }
        }
    }
}

/** Extension form of [loadSaleItemImage]; the test-drive flag defaults to the app's mode. */
@JvmName("loadSaleItemImageInto")
fun ImageView?.loadSaleItemImage(
    testAccount: Boolean = KoinJavaComponent.get<GeneralApi>(GeneralApi::class.java).isTestDrive,
    imagePath: String?,
    circle: Boolean = true,
    lastTimeUpdated: Long = 0,
) = loadSaleItemImage(this, testAccount, imagePath, circle, lastTimeUpdated)

/**
 * The request runs in the given lifecycle scope and is cancelled with it. A failed or empty result
 * leaves the view unchanged, and only the first item of a successful list is shown.
 */
fun loadSdkTransactionSignature(view: ImageView?, scope: LifecycleCoroutineScope, merchantNabPk: Long, nabPk: Long) {

    scope.launch {
        val result = currentServerScope.imageRepo().getSignature(merchantNabPk, nabPk)
        if (result.isSuccess()) {
            result.getOrNull()?.let {
                if (it.isNotEmpty()) {
                    val imageData = it[0] as ImageDataResponse
                    loadBitmap(view, imageData.imageAsBitmap())
                }
            }
        }
    }
}

fun loadTestDriveLogo(view: ImageView?) {
    view ?: return

    // The path is treated as relative to the app's assets folder, and a null path skips loading.
    val path = receiptInfoApi.receiptMerchantLogo

    if (path != null) {
        try {
            // The asset is opened and decoded synchronously on the calling thread, and the stream
            // is closed after Glide is handed the bitmap. Only IOException is caught in this
            // function.
            val stream = view.context?.assets?.open(path)
            val imageBitmap = BitmapFactory.decodeStream(stream)
            Glide.with(view)
                .load(imageBitmap)
                .override(DEFAULT_SIZE.toInt(), DEFAULT_SIZE.toInt())
                .into(view)
            stream?.close()
        } catch (e: IOException) {
            NABLog.e(TAG, e)
        }
    }
}

fun loadTestDriveSaleItem(view: ImageView?, path: String?) {
    view ?: return
    path ?: return

    try {
        val stream = view.context?.assets?.open(path.removePrefix("assets://"))
        val imageBitmap = BitmapFactory.decodeStream(stream)
        Glide.with(view)
            .load(imageBitmap)
            .override(DEFAULT_SIZE.toInt(), DEFAULT_SIZE.toInt())
            .circleCrop()
            .into(view)
        stream?.close()
    } catch (e: IOException) {
        NABLog.e(TAG, e)
    }
}

fun loadTestDriveSignature(view: ImageView?) {
    view ?: return

    try {
        val stream = view.context?.assets?.open("testdrive/testdrive_sig.png")
        val imageBitmap = BitmapFactory.decodeStream(stream)
        Glide.with(view)
            .load(imageBitmap)
            .override(DEFAULT_SIZE.toInt(), DEFAULT_SIZE.toInt())
            .into(view)
        stream?.close()
    } catch (e: IOException) {
        NABLog.e(TAG, e)
    }
}

// For loading images from a remote URL
fun loadUrlImage(view: ImageView?, url: String?) {
    view ?: return
    url ?: return

    try {
        Glide.with(view)
            .load(url)
            .into(view)
    } catch (e: Exception) {
        NABLog.e(TAG, e)
    }

}

fun resumeRequests(context: Context?) {
    context?.let {
        // Using the application context resumes the app-wide Glide request manager rather than one
        // bound to an activity or fragment.
        Glide.with(it.applicationContext).resumeRequests()
    }
}

private val DEFAULT_SAMPLE_SIZE = 7

/**
 * Resolved from Koin on first access and shared by every function in this file that reads the
 * current merchant.
 */
private val loginApi: LoginApi by KoinJavaComponent.inject<LoginApi>(LoginApi::class.java)

private val receiptInfoApi: ReceiptInfoApi by KoinJavaComponent.inject<ReceiptInfoApi>(ReceiptInfoApi::class.java)

/**
 * Kept as a string because it is substituted into URL templates. Pixel overrides convert it with
 * toInt.
 */
private const val DEFAULT_SIZE = "200"

/**
 * Bitmap counterpart of the Uri loadImage, with the same branch order: both sizes take priority
 * over circle, and caches are bypassed in every branch.
 */
fun loadImage(view: ImageView?, bitmap: Bitmap?, width: Int? = null, height: Int? = null, circle: Boolean = false) {
    view ?: return
    bitmap ?: return

    try {
        if (width != null && height != null) {
            Glide.with(view)
                .load(bitmap)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .override(width, height)
                .into(view)
        } else if (circle) {
            Glide.with(view)
                .load(bitmap)
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(view)
        } else {
            Glide.with(view)
                .load(bitmap)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(view)
        }
    } catch (e: Exception) {
        NABLog.e(TAG, e)
    }
}
