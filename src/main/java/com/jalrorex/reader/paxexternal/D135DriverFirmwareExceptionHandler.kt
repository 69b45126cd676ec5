package com.jalrorex.reader.paxexternal

import com.jalrorex.core.log.NABLog
import com.jalrorex.paymentengine.R
import com.jalrorex.reader.CardReaderUpdateFirmwareListener
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * A coroutine exception handler for the firmware update. It logs the exception with its causes and,
 * unless the coroutine was cancelled, reports the failure to the firmware update listener,
 * signals completion and clears the listener.
 */
class D135DriverFirmwareExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val driver: D135Driver
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {

        // A null top-level message becomes an empty string, but a cause with no message is
        // appended as the text "null".
        var exceptionStr = exception.message ?: ""
        var cause = exception.cause
        while(cause != null) {
            exceptionStr += "\n" + cause.message
            cause = cause.cause
        }

        NABLog.e(D135Driver.TAG, "Co-routine -> $exceptionStr", exception)

        // Cancellation is only logged, so a cancelled update never reports failure or completion
        // to the listener.
        if (exception !is CancellationException) {
            try {
                driver.firmwareUpdating = false
                val failedMessage = driver.context.getString(
                    R.string.card_reader_error_firmware_update,
                    exception.toString(),
                    exceptionStr
                )
                // The listener is read once so the failure report goes to the one present at this
                // point.
                val listener: CardReaderUpdateFirmwareListener? = driver.firmwareUpdateListener
                listener?.onFirmwareUpdateFailed(failedMessage)
                // Completion is still signalled after the failure so the caller can finish its
                // update flow.
                driver.firmwareUpdateListener?.onFirmwareUpdateComplete()
                // Clearing the listener keeps a later failure from reporting to this update again.
                driver.firmwareUpdateListener = null
            } catch (ex: Exception) {
                // Errors while reporting the failure are ignored.
            }

        }
    }
}
