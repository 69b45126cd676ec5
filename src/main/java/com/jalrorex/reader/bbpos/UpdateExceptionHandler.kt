/*
 * Decides how an exception thrown while starting an OTA update is surfaced. Known setup and
 * connection errors are only logged, while anything else is reported to the controller's listener
 * as FAILED and then rethrown. It implements CoroutineExceptionHandler, but
 * BBPOSSReaderUpdateController.startOta calls handleException directly with the exception it
 * caught.
 */
package com.jalrorex.reader.bbpos

import com.bbpos.bbdevice.ota.BBDeviceControllerNotSetException
import com.bbpos.bbdevice.ota.BBDeviceNotConnectedException
import com.bbpos.bbdevice.ota.NoInternetConnectionException
import com.bbpos.bbdevice.ota.OTAServerURLNotSetException
import com.jalrorex.core.log.NABLog
import com.jalrorex.reader.enums.ReaderFirmwareUpdateStatus
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The controller is used only to read its current listener and its tag.
 */
class UpdateExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val controller: BBPOSSReaderUpdateController
) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler
{
    override fun handleException(context: CoroutineContext, exception: Throwable)
    {
        // Known OTA setup/connection errors are only logged; anything else is
        // reported to the listener as a failure and rethrown.
        when (exception)
        {
            is BBDeviceControllerNotSetException,
            is BBDeviceNotConnectedException,
            is OTAServerURLNotSetException,
            is NoInternetConnectionException -> NABLog.e(
                BBPOSSReaderUpdateController.TAG,
                exception
            )

            else ->
            {
                // FAILED is sent before the throw, so the listener learns of the failure even
                // though the exception still propagates to startOta's caller.
                controller.listener?.onResult(ReaderFirmwareUpdateStatus.FAILED)
                NABLog.e(BBPOSSReaderUpdateController.TAG, exception)
                throw exception
            }
        }
    }
}
