/*
 * Connects a reader's BBDeviceController to the BBPOS OTA controller so that the reader's firmware
 * or configuration can be updated from a remote server. Progress and results are passed on to a
 * single IReaderFirmwareUpdateListener. The constructor gets the OTA controller with an anonymous
 * callback object, attaches the device controller and sets the server URL. After that, the suspend
 * start methods run the OTA calls on the IO dispatcher through startOta, and both use the same
 * otaParams. Only progress and the two remote update results reach the listener; every other
 * callback is only logged.
 */
package com.jalrorex.reader.bbpos

import android.content.Context
import com.bbpos.bbdevice.BBDeviceController
import com.bbpos.bbdevice.ota.BBDeviceControllerNotSupportOTAException
import com.bbpos.bbdevice.ota.BBDeviceOTAController
import com.bbpos.bbdevice.ota.BBDeviceOTAController.BBDeviceOTAControllerListener
import com.bbpos.bbdevice.ota.BBDeviceOTAController.OTAResult
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.reader.enums.ReaderFirmwareUpdateStatus
import com.jalrorex.reader.interfaces.IReaderFirmwareUpdateController
import com.jalrorex.reader.interfaces.IReaderFirmwareUpdateListener
import java.util.Hashtable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent

class BBPOSSReaderUpdateController(
    readerController: BBDeviceController,
    context: Context
) :
    IReaderFirmwareUpdateController
{
    companion object
    {
        // Internal so that UpdateExceptionHandler logs under the same tag as this controller.
        internal val TAG = BBPOSSReaderUpdateController::class.java.simpleName
    }

    // region Properties
    private val dispatchers =
        KoinJavaComponent.get<CoroutineDispatchers>(CoroutineDispatchers::class.java)
    // Internal because UpdateExceptionHandler reads it to report FAILED. Every use goes through a
    // safe call, so while it is null all progress and results are dropped.
    internal var listener: IReaderFirmwareUpdateListener? = null

    // The same table is handed unchanged to both startRemoteFirmwareUpdate and
    // startRemoteConfigUpdate, with forceUpdate sent as false.
    private val otaParams =
        Hashtable<String, Any>(
            mapOf(
                Pair("vendorID", "YOUR_VENDOR_ID"),
                Pair("vendorSecret", "YOUR_VENDOR_SECRET"),
                Pair("appID", "YOUR_APP_ID"),
                Pair("appSecret", "YOUR_APP_SECRET"),
                Pair("forceUpdate", false)
            )
        )
    // Assigned exactly once in init, before any method can use it.
    private val otaController: BBDeviceOTAController
    // Built with this controller so the handler can reach the listener. It is never installed in a
    // coroutine context; startOta calls it directly.
    private val exceptionHandler =
        UpdateExceptionHandler(CoroutineExceptionHandler.Key, this)
    // endregion

    init
    {
        // Only the application context is handed to the OTA library, not the context passed to the
        // constructor.
        otaController = BBDeviceOTAController.getInstance(
            context.applicationContext,
            object : BBDeviceOTAControllerListener
            {
                override fun onReturnLocalConfigUpdateResult(
                    otaResult: OTAResult,
                    s: String?
                )
                {
                    NABLog.d(TAG, "onReturnLocalConfigUpdateResult $otaResult $s")
                }

                override fun onReturnLocalFirmwareUpdateResult(
                    otaResult: OTAResult,
                    s: String?
                )
                {
                    NABLog.d(TAG, "onReturnLocalFirmwareUpdateResult $otaResult $s")
                }

                override fun onReturnOTADebugLog(hashtable: Hashtable<String, Any>?)
                {
                    NABLog.d(TAG, "onReturnOTADebugLog $hashtable")
                }

                override fun onReturnOTAProgress(v: Double)
                {
                    NABLog.d(TAG, "onReturnOTAProgress $v")
                    // The progress value is forwarded unchanged, with no scaling or rounding.
                    listener?.onProgressUpdate(v)
                }

                override fun onReturnRemoteConfigUpdateResult(
                    otaResult: OTAResult,
                    s: String?
                )
                {
                    NABLog.d(TAG, "onReturnRemoteConfigUpdateResult $otaResult $s")
                    // Remote config and remote firmware results both reach the listener through
                    // the same onResult after conversion, so the listener cannot tell which kind
                    // of update produced them.
                    listener?.onResult(
                        ReaderFirmwareUpdateStatus.convertToFirmwareUpdateStatus(
                            otaResult
                        )
                    )
                }

                override fun onReturnRemoteFirmwareUpdateResult(
                    otaResult: OTAResult,
                    s: String?
                )
                {
                    NABLog.d(TAG, "onReturnRemoteFirmwareUpdateResult $otaResult $s")
                    listener?.onResult(
                        ReaderFirmwareUpdateStatus.convertToFirmwareUpdateStatus(
                            otaResult
                        )
                    )
                }

                override fun onReturnRemoteKeyInjectionResult(
                    otaResult: OTAResult,
                    s: String?
                )
                {
                    NABLog.d(TAG, "onReturnRemoteKeyInjectionResult $otaResult $s")
                }

                override fun onReturnSetTargetVersionResult(
                    otaResult: OTAResult,
                    s: String?
                )
                {
                    NABLog.d(TAG, "onReturnSetTargetVersionResult $otaResult $s")
                }

                override fun onReturnTargetVersionListResult(
                    otaResult: OTAResult,
                    list: List<Hashtable<String, String>>?,
                    s: String?
                )
                {
                    NABLog.d(TAG, "onReturnTargetVersionListResult $otaResult $list $s")
                }

                override fun onReturnTargetVersionResult(
                    otaResult: OTAResult,
                    hashtable: Hashtable<String, String>?
                )
                {
                    NABLog.d(TAG, "onReturnTargetVersionResult $otaResult $hashtable")
                }
            })

        // If the device controller does not support OTA, the exception is logged and construction
        // still completes, without a device controller attached.
        try
        {
            otaController.setBBDeviceController(readerController)
        }
        catch (e: BBDeviceControllerNotSupportOTAException)
        {
            NABLog.e(TAG, e)
        }

        // OTAServerURLNotSetException is one of the errors the handler only logs, and this line
        // always sets the URL during construction.
        otaController.setOTAServerURL("https://api.emms.bbpos.com/")
    }

    // region IReaderFirmwareUpdateController
    override fun setReaderUpdateListener(listener: IReaderFirmwareUpdateListener?)
    {
        // Replaces any earlier listener; passing null stops all further delivery.
        this.listener = listener
    }

    // Returns once the start call returns. The update's outcome arrives later through
    // onReturnRemoteFirmwareUpdateResult, not as a return value.
    override suspend fun startFirmwareUpdate()
    {
        startOta {
            NABLog.d(TAG, "startFirmwareUpdate")
            otaController.startRemoteFirmwareUpdate(otaParams)
        }
    }

    // Its outcome arrives through onReturnRemoteConfigUpdateResult.
    override suspend fun startConfigUpdate()
    {
        startOta {
            NABLog.d(TAG, "startFirmwareUpdate")
            otaController.startRemoteConfigUpdate(otaParams)
        }
    }

    /**
     * Runs an OTA start call on the IO dispatcher so it does not block the caller's thread. A
     * handler in withContext's context is never invoked, so a failure is passed to exceptionHandler
     * here and then rethrown to the caller.
     */
    private suspend fun startOta(start: () -> Unit)
    {
        withContext(dispatchers.io) {
            try
            {
                start()
            }
            catch (e: Exception)
            {
                // A CancellationException is rethrown without being reported, so cancelling the
                // caller is never shown to the listener as FAILED. For the four known OTA errors,
                // the handler only logs and this throw passes the exception on. For any other
                // exception, the handler reports FAILED and throws itself, so this line is not
                // reached.
                if (e !is CancellationException) exceptionHandler.handleException(coroutineContext, e)
                throw e
            }
        }
    }

    override fun stop()
    {
        // Delegates directly to the OTA controller; the listener is not told anything by this
        // call.
        otaController.stop()
    }
    // endregion
}
