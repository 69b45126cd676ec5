package com.jalrorex.reader.pax.eseries.service

import android.content.Context
import android.graphics.Bitmap
import com.jalrorex.api.CartApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.interfaces.IFileApi
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.device.ResponseCode
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.Try
import com.jalrorex.domain.util.asTry
import com.jalrorex.domain.util.filterNull
import com.jalrorex.paymentengine.R
import com.jalrorex.reader.enums.SecondScreenTask
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.interfaces.ISecondScreenCallback
import com.jalrorex.reader.interfaces.ISecondScreenService
import com.jalrorex.reader.pax.core.model.POSLinkResponse
import com.jalrorex.util.DeviceUtil
import com.pax.poslink.ManageRequest
import com.pax.poslink.ManageResponse
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent

class PaxESeriesSecondScreenService(
    private val scope: CoroutineScope,
    private val requestResponseService: PaxESeriesRequestResponseService,

    ) : ISecondScreenService {

    companion object {
        private const val TAG = "PaxESeriesSecondScr"
        private const val phoneNumberPrompt = "Enter Phone Number"
    }

    override var secondScreenCallback: ISecondScreenCallback? = null

    override var readerListener: IReaderListener? = null

    internal val settingsApi: SettingsApi = KoinJavaComponent.get(SettingsApi::class.java)

    internal val context: Context = KoinJavaComponent.get(Context::class.java)

    private val deviceUtil: DeviceUtil = KoinJavaComponent.get(DeviceUtil::class.java)

    private val dispatchers: CoroutineDispatchers = KoinJavaComponent.get(CoroutineDispatchers::class.java)

    private var action = SecondScreenAction.Idle

    private var lastActionKey = ""

    private val mutex = Mutex()

    override suspend fun scanQ10BarCode(): Try<String> {
        val manageRequest = ManageRequest()
        manageRequest.TransType = manageRequest.ParseTransType("CAMERASCAN")
        manageRequest.CameraScanReader = "1"
        manageRequest.TimeOut = "300"

        // Holding the mutex across the whole scan keeps it from overlapping the common approved
        // view, which takes the same lock; the camera request can wait up to the 300 timeout.
        mutex.withLock {
            val response: Try<POSLinkResponse> = try {
                Try.Success(requestResponseService.executeRequest(manageRequest))
            } catch (e: Throwable) {
                Try.Fail(e)
            }

            val manageResponse: Try<ManageResponse?> = try {
                when (response) {
                    is Try.Success -> Try.Success(response.data.manageResponse)
                    is Try.Fail -> response
                }
            } catch (e: Throwable) {
                e.asTry()
            }

            // A null manageResponse becomes a Fail here, so the success branch below can read
            // BarcodeData without a null check.
            val filtered = manageResponse.filterNull()
            var result: Try<String> = try {
                when (filtered) {
                    is Try.Success -> {
                        NABLog.d(TAG, "scanQ10BarCode executed with ${filtered.data.BarcodeData} as a result")
                        Try.Success(filtered.data.BarcodeData)
                    }
                    is Try.Fail -> filtered
                }
            } catch (e: Throwable) {
                e.asTry()
            }

            // Logging is wrapped so that a failure while logging becomes the returned result
            // instead of escaping the lock.
            try {
                val current = result
                if (current is Try.Fail) NABLog.e(TAG, current.throwable)
            } catch (e: Throwable) {
                result = e.asTry()
            }

            try {
                val current = result
                if (current is Try.Success) {
                    // The callback is invoked on the main dispatcher, so it can touch UI state; a
                    // failure thrown there replaces the successful barcode with a Fail result.
                    withContext(dispatchers.main) {
                        secondScreenCallback?.ShowBarcodeAction(current.data)
                    }
                }
            } catch (e: Throwable) {
                result = e.asTry()
            }

            return result
        }
    }

    override suspend fun sendConfigurationFile(file: File): Boolean {
        val request = ManageRequest()
        request.TransType = request.ParseTransType("UPDATERESOURCE")
        request.FileType = "0"
        request.FilePath = file.absolutePath

        val response = requestResponseService.executeRequest(request)

        // The callback is notified for SET_BACKGROUND_IMAGE even when the response code is not OK;
        // callers learn the outcome only from the returned Boolean.
        return response.responseCode.also {
            if (it != ResponseCode.OK) NABLog.e(
                TAG,
                "Failed to send configuration file. responseCode=$it"
            )
        } == ResponseCode.OK.also {
            notifyCallback(response, SecondScreenTask.SET_BACKGROUND_IMAGE)
        }
    }

    override suspend fun setBackgroundImage(bitmap: Bitmap): Boolean {
        NABLog.d(TAG, "setBackgroundImage(bitmap=$bitmap)")

        val fileApi: IFileApi = KoinJavaComponent.get(IFileApi::class.java)

        // The bitmap is scaled to 480 by 272 before it is packed, whatever the size of the input.
        val a232Bitmap = Bitmap.createScaledBitmap(bitmap, 480, 272, true)

        val compressedImageFile = fileApi.getCacheFile("mt30_ad1.r", true)
        FileOutputStream(compressedImageFile).use { fileOutputStream ->
            a232Bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
        }
        // The scaled copy is recycled once written; the caller's bitmap is left untouched.
        a232Bitmap.recycle()

        val configurationFile = fileApi.getCacheFile("background_configuration.zip", true)

        // A zip failure throws here, before anything is sent, and leaves the image file in the
        // cache.
        if (!fileApi.zip(compressedImageFile.path, configurationFile.path)) {
            error("Failed to zip background!")
        }

        // Both cache files are deleted only after the send returns; if the send throws, they
        // remain.
        return sendConfigurationFile(configurationFile).also {
            compressedImageFile.delete()
            configurationFile.delete()
        }
    }

    override suspend fun setPhoneNumberText(text: String) {
        NABLog.d(TAG, "setting Phone number text")

        secondScreenCallback?.let {
            withContext(dispatchers.main,) {
                com.jalrorex.reader.pax.eseries.service.SetPhoneNumberAction(text)
            }
        }
    }

    override suspend fun showApprovedView(
        approvalText: String?,
        employee: String?,
        uniqueId: String?,
        saleAmount: Int
    ) {
        // A repeat call with the same approval text, employee and id is ignored, so the screen is
        // not redrawn for identical data; a changed saleAmount alone does not count as different.
        if (action == SecondScreenAction.Approve && lastActionKey == "$approvalText;$employee;$uniqueId") {
            NABLog.d(TAG, "showApprovedView, same as before, ignoring")
            return
        }

        action = SecondScreenAction.Approve
        // The key joins nullable values, so a null part appears as "null" and two calls with nulls
        // in the same places match.
        lastActionKey = "$approvalText;$employee;$uniqueId"

        NABLog.d(TAG, "showApprovedView $approvalText;$employee;$uniqueId")

        if (deviceUtil.isPaxE600MTerminal()) {
            showE600Screen(
                approvalText,
                when {
                    approvalText?.contains(
                        context.getString(R.string.approval_void),
                        ignoreCase = true
                    ) == true -> "pa://void"

                    approvalText?.contains(
                        context.getString(R.string.approval_refund),
                        ignoreCase = true
                    ) == true -> "pa://refund"

                    else -> "pa://approved"
                },
                employee ?: "",
                saleAmount * 10
            )
        } else mutex.withLock {
            showCommonView(
                approvalText,
                employee,
                uniqueId,
                0,
                "EXTthankyou1",
                SecondScreenTask.SHOW_APPROVED
            )
        }
    }

    override fun showCart() {
        NABLog.d(TAG, "showCart")
        // Nothing is shown while the cart is not ready.
        if (CartApi.isCartReady()) {
            if (deviceUtil.isPaxE600MTerminal()) {
                showMessage()
            } else {
                showCartScreen()
            }
        }
    }

    override suspend fun showContactlessSeePhoneView(employee: String, subTotal: String) {
        // The same employee and subtotal as the last contactless call are ignored; any other
        // screen action in between resets this.
        if (action == SecondScreenAction.Contactless && lastActionKey == "$employee;$subTotal") {
            NABLog.d(TAG, "showContactlessSeePhoneView, same as before, ignoring")
            return
        }

        action = SecondScreenAction.Contactless
        lastActionKey = "$employee;$subTotal"

        NABLog.d(TAG, "showContactlessSeePhoneView $employee")

        // Terminals other than E600M record the action but display nothing.
        if (deviceUtil.isPaxE600MTerminal()) {
            showE600Screen(
                employee,
                "pa://contactless",
                subTotal
            )
        }
    }
}
