/*
 * Gets an image from the camera or gallery into a prepared file, launches a crop step on that
 * file, and passes the outcome to onResult. Each step starts through an ActivityResultLauncher
 * registered on the given registry when the object is built. The result handlers live in the
 * companion object and receive the instance explicitly. pickImage and takeImage create a fresh
 * imageFile before launching, and the picker copy, cropImage and the crop result all read that
 * shared field, so a source must be started before cropping. Result code 500 lets either source
 * hand off to the other, and isPaxFlavor decides which gallery path is used.
 */
package com.jalrorex.util.image

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.MenuItem
import android.view.View

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

import ban.card.payanywhere.BuildConfig
import ban.card.payanywhere.R

import com.jalrorex.api.LoginApi
import com.jalrorex.api.interfaces.IFileApi
import com.jalrorex.core.log.NABLog
import com.jalrorex.enums.ImageType

import java.io.File
import java.io.FileOutputStream

/**
 * Takes a registry rather than an activity so that the launchers can be registered in the property
 * initializers. isPaxFlavor defaults to the build-flavor check at the end of this file and can be
 * replaced by any lambda.
 */
class ImageHandlerCompat(
    activityResultRegistry: ActivityResultRegistry,
    private val context: Context,
    private val loginApi: LoginApi,
    private val fileApi: IFileApi,
    private val imageType: ImageType,
    private val isPaxFlavor: () -> Boolean = ::isAppBuildPaxFlavor,
) {
    companion object {
        private val TAG = ImageHandlerCompat::class.simpleName

        // Result code sent back when the user asks to switch to the other image source
        private const val RESULT_SWITCH_SOURCE = 500

        /**
         * Handles the gallery-intent result used on Pax builds. Cancel ends the flow.
         * RESULT_SWITCH_SOURCE starts the camera writing into the same imageFile without creating
         * a new one. Any other code goes on to cropping.
         */
        private fun handlePickImageResult(
            imageHandlerCompat: ImageHandlerCompat,
            activityResult: ActivityResult
        ) {
            NABLog.d(TAG, "pickImageResultHandler: result=$activityResult")
            if (activityResult.resultCode == android.app.Activity.RESULT_CANCELED) {
                NABLog.e(TAG, "pickImageResultHandler: Pick image operation cancelled")
                return
            }
            if (activityResult.resultCode == RESULT_SWITCH_SOURCE) {
                NABLog.e(TAG, "pickImageResultHandler: Switching to camera mode")
                val intent = ImageHandler.createStartCameraForResultIntent(
                    imageHandlerCompat.context,
                    Uri.fromFile(imageHandlerCompat.imageFile)
                )
                imageHandlerCompat.takeImageLauncher.launch(intent!!)
                return
            }
            imageHandlerCompat.cropImage()
        }

        /**
         * Handles the system photo picker result used on other builds. A null uri means nothing
         * was chosen and ends the flow without logging. The content is copied into imageFile
         * because the crop step reads only that file.
         */
        private fun handlePhotoPickerResult(
            imageHandlerCompat: ImageHandlerCompat,
            uri: Uri?
        ) {
            NABLog.d(TAG, "androidPhotoPickerResultHandler: pickedUri=$uri")
            if (uri == null) {
                return
            }
            val contentResolver: ContentResolver? = imageHandlerCompat.context.contentResolver
            if (contentResolver == null) {
                NABLog.e(TAG, "androidPhotoPickerResultHandler: ContentResolver unavailable")
                return
            }
            val inputStream = contentResolver.openInputStream(uri)
            if (inputStream == null) {
                NABLog.e(TAG, "androidPhotoPickerResultHandler: Unable to open InputStream for picked file")
                return
            }
            // The file must come from pickImage before the picker opens; without it there is
            // nowhere to copy the picked content, so nothing is copied or cropped.
            val destination = imageHandlerCompat.imageFile
                ?: run {
                    // Closed by hand here because the use block below, which would close it, is
                    // never reached on this path.
                    inputStream.close()
                    NABLog.e(TAG, "androidPhotoPickerResultHandler: Expected destination file to be set")
                    return
                }
            // write the picked content into the destination file
            inputStream.use { input ->
                FileOutputStream(destination).use { outputStream ->
                    input.copyTo(outputStream)
                }
            }
            imageHandlerCompat.cropImage()
        }

        /**
         * Camera result. Success crops what the camera wrote into imageFile. RESULT_SWITCH_SOURCE
         * calls pickImage, which replaces imageFile with a new file before opening the gallery.
         */
        private fun handleTakeImageResult(
            imageHandlerCompat: ImageHandlerCompat,
            activityResult: ActivityResult
        ) {
            NABLog.d(TAG, "takeImageResultHandler: result=$activityResult")
            if (activityResult.resultCode == android.app.Activity.RESULT_CANCELED) {
                NABLog.e(TAG, "takeImageResultHandler: Take image operation cancelled")
                return
            }
            if (activityResult.resultCode == RESULT_SWITCH_SOURCE) {
                NABLog.e(TAG, "takeImageResultHandler: Switching to gallery mode")
                imageHandlerCompat.pickImage()
                return
            }
            imageHandlerCompat.cropImage()
        }

        /**
         * Ends the flow. A cancelled crop reports null, and any other result code reports the
         * current imageFile.
         */
        private fun handleCropImageResult(
            imageHandlerCompat: ImageHandlerCompat,
            activityResult: ActivityResult
        ) {
            NABLog.d(TAG, "cropImageResultHandler: result=$activityResult")
            if (activityResult.resultCode == android.app.Activity.RESULT_CANCELED) {
                imageHandlerCompat.onResult?.invoke(null)
            } else {
                imageHandlerCompat.onResult?.invoke(imageHandlerCompat.imageFile)
            }
        }

        /**
         * Routes popup menu selections and returns true when the item matched one of the three
         * ids. A null item or an unknown id returns false.
         */
        private fun handlePhotoOptionItem(
            imageHandlerCompat: ImageHandlerCompat,
            item: MenuItem?
        ): Boolean {
            when (item?.itemId) {
                R.id.takePhoto -> {
                    imageHandlerCompat.takeImage()
                    return true
                }

                R.id.choosePhoto -> {
                    imageHandlerCompat.pickImage()
                    return true
                }

                R.id.deletePhoto -> {
                    imageHandlerCompat.onDeletePhoto?.invoke()
                    return true
                }

                else -> {
                    return false
                }
            }
        }
    }

    /**
     * Registering in property initializers means every launcher exists before any public method
     * can launch it. Each key must be unique within the registry.
     */
    private val pickPhotoLauncher: ActivityResultLauncher<PickVisualMediaRequest> = activityResultRegistry.register(
        "androidPhotoPickerResultHandler",
        ActivityResultContracts.PickVisualMedia()
    ) { uri -> handlePhotoPickerResult(this, uri) }

    private val pickImageLauncher: ActivityResultLauncher<Intent> = activityResultRegistry.register(
        "pickImageResultHandler",
        ActivityResultContracts.StartActivityForResult()
    ) { result -> handlePickImageResult(this, result) }
    private val takeImageLauncher: ActivityResultLauncher<Intent> = activityResultRegistry.register(
        "takeImageResultHandler",
        ActivityResultContracts.StartActivityForResult()
    ) { result -> handleTakeImageResult(this, result) }
    private val cropImageLauncher: ActivityResultLauncher<Intent> = activityResultRegistry.register(
        "cropImageResultHandler",
        ActivityResultContracts.StartActivityForResult()
    ) { result -> handleCropImageResult(this, result) }
    /**
     * Both handlers call this with a safe call, so if it is left unset the crop outcome is
     * dropped.
     */
    var onResult: ((File?) -> Unit)? = null
    /**
     * Invoked only from the delete menu item; this class does not touch imageFile when a photo is
     * deleted.
     */
    var onDeletePhoto: (() -> Unit)? = null
    /**
     * Target of the current flow. Each pickImage and takeImage call replaces it, and the picker
     * copy, cropImage and the crop result read it.
     */
    private var imageFile: File? = null

    /**
     * Launches the crop activity on imageFile with extras chosen by imageType. If no file has been
     * prepared, it only logs.
     */
    fun cropImage() {
        val file = imageFile
        if (file == null) {
            NABLog.e(TAG, "cropImage(): Expected image to crop to be non-null")
            return
        }
        val intent = ImageHandler.getCropIntent(context, Uri.fromFile(file))
        intent.apply { ImageHandler.setCropExtras(this, imageType) }
        cropImageLauncher.launch(intent!!)
    }

    /**
     * Prepares imageFile ahead of any flow and logs when external storage is in one of the listed
     * states. The early return only skips the end of the function, so imageFile is already set
     * either way.
     */
    suspend fun init() {
        imageFile = ImageHandler.createImageFile(context, loginApi, fileApi, imageType)

        val state = Environment.getExternalStorageState()
        // MEDIA_MOUNTED and any state not listed fall through with no action.
        when (state) {
            Environment.MEDIA_CHECKING,
            Environment.MEDIA_NOFS,
            Environment.MEDIA_MOUNTED_READ_ONLY,
            Environment.MEDIA_REMOVED,
            Environment.MEDIA_UNMOUNTED,
            Environment.MEDIA_UNMOUNTABLE,
            Environment.MEDIA_BAD_REMOVAL -> {
                NABLog.e(TAG, "Unable to access external storage because of invalid state. state=$state")
                return
            }
        }
    }

    /**
     * Always creates a new file first, so an earlier picture's file is not reused. Pax builds
     * launch a gallery intent that is given the file's Uri. Other builds use the system photo
     * picker, whose result is copied into the file in handlePhotoPickerResult.
     */
    fun pickImage() {
        imageFile = ImageHandler.createImageFile(context, loginApi, fileApi, imageType)
        if (isPaxFlavor()) {
            val intent = ImageHandler.createStartGalleryForResultIntent(
                context,
                Uri.fromFile(imageFile ?: return)
            )
            pickImageLauncher.launch(intent!!)
        } else {
            // ImageOnly limits the picker to images, so videos are not offered.
            pickPhotoLauncher.launch(
                PickVisualMediaRequest(
                    ActivityResultContracts.PickVisualMedia.ImageOnly
                )
            )
        }
    }

    /**
     * hasPhoto and canSelectOption are passed to ImageHandler unchanged, and each selection is
     * routed through handlePhotoOptionItem.
     */
    fun showImageOptionsPopupMenu(view: View, hasPhoto: Boolean, canSelectOption: Boolean) {
        ImageHandler.showPhotoOptionMenu(
            context,
            view,
            hasPhoto,
            canSelectOption
        ) { item -> handlePhotoOptionItem(this, item) }
    }

    /**
     * Starts a camera capture into a freshly created file; handleTakeImageResult then crops it or
     * switches to the gallery.
     */
    fun takeImage() {
        imageFile = ImageHandler.createImageFile(context, loginApi, fileApi, imageType)

        val intent = ImageHandler.createStartCameraForResultIntent(
            context,
            Uri.fromFile(imageFile)
        )
        takeImageLauncher.launch(intent!!)
    }
}

/**
 * The check is case-sensitive, so a flavor named prodPax returns true while paxDebug returns
 * false.
 */
fun isAppBuildPaxFlavor(): Boolean {
    val appFlavor = BuildConfig.FLAVOR
    return appFlavor.contains("Pax", ignoreCase = false)
}
