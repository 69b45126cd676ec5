package com.jalrorex.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.jalrorex.api.LoginApi
import com.jalrorex.api.interfaces.IFileApi
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.interfaces.DeviceCapabilitiesProvider
import com.jalrorex.data.network.retrofit.SettingsProxyRetrofitApi
import com.jalrorex.data.network.retrofit.UpdateCustomerFacingDisplayLogoRequest
import com.jalrorex.domain.util.toBase64String
import com.jalrorex.domain.util.writeToFile
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.interfaces.ISecondScreenService
import java.io.File
import org.koin.java.KoinJavaComponent.inject

object CustomerFacingDisplay {
    /**
     * Returns the second screen service, failing if the device has none.
     */
    private fun getSecondScreenService(): ISecondScreenService =
        UniversalReaderFactory.secondScreenService
            ?: throw IllegalStateException("Attempted to access second screen on a device that does not have one")
    private val settingsProxyApi by inject<SettingsProxyRetrofitApi>(SettingsProxyRetrofitApi::class.java)
    private val fileApi by inject<IFileApi>(IFileApi::class.java)
    private val loginApi by inject<LoginApi>(LoginApi::class.java)
    private val deviceCapabilities by inject<DeviceCapabilitiesProvider>(DeviceCapabilitiesProvider::class.java)
    private const val backgroundFileSuffix = "customer-facing-display-bg"
    private val logTag = CustomerFacingDisplay::class.simpleName

    /**
     * The file name includes the merchant and the user, so each login has its own cached image and
     * none is shared between them.
     */
    private val backgroundCacheFile: File
        get() = fileApi.getCacheFile("${loginApi.currentMerchantNabPk}-${loginApi.loggedInUserId}-$backgroundFileSuffix.png")

    fun available() = deviceCapabilities.isSecondScreenSupportedDevice()

    /**
     * This throws IllegalStateException on devices without a second screen. Check available()
     * first.
     */
    fun reset() = getSecondScreenService().resetAndCancel()

    fun reboot() = getSecondScreenService().reboot()

    /**
     * Sets and saves the background image of the customer facing display service
     *
     * @param bitmap The image to show as background.
     * @param uploadToServer Whether the logo should also be uploaded to the server or not.
     * @return False if the upload or the save failed, otherwise the result of applying the image to the second screen.
     */
    suspend fun setBackgroundImage(bitmap: Bitmap, uploadToServer: Boolean = true): Boolean {
        // The upload happens first, so a failed upload leaves the disk cache and the second screen
        // unchanged.
        if (uploadToServer) {
            val encodedImage = bitmap.toBase64String()
            val request = UpdateCustomerFacingDisplayLogoRequest(encodedImage)
            val response =
                settingsProxyApi.updateCustomerFacingDisplayLogo(loginApi.currentMerchantNabPk, request)
            val body = response.body()
            val code = response.code()
            // Any status other than 200, or an empty body, counts as failure, even another 2xx
            // code.
            if (code != 200 || body == null) {
                NABLog.e(logTag, "Customer Facing Display background upload failed. code=$code response=$body")
                return false
            }
        }

        // Save the bitmap to disk.
        try {
            // A failed disk write also stops the screen update, so the screen never shows an image
            // that was not saved.
            bitmap.writeToFile(backgroundCacheFile)
        } catch (ex: Exception) {
            NABLog.e(logTag, "Failed to save image customer facing display background image")
            return false
        }

        return getSecondScreenService().setBackgroundImage(bitmap)
    }

    fun getBackgroundImage(): Bitmap? {
        val file = backgroundCacheFile
        if (file.exists()) {
            // This returns null if the file cannot be decoded as well as when it does not exist.
            return BitmapFactory.decodeFile(file.absolutePath)
        }
        return null
    }
}
