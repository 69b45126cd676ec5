package com.jalrorex.reader.paxexternal

import com.jalrorex.core.log.NABLog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * A coroutine exception handler for when the driver is listening for a card reader.
 * It logs the exception and clears the driver's live listening job.
 */
class D135DriverLiveListeningExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val driver: D135Driver
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        NABLog.e(D135Driver.TAG, "Caught Coroutine Exception", exception)
        // Clearing the job lets the driver start listening again after a failure; the exception is
        // only logged and never rethrown.
        driver.liveListeningJob = null
    }
}
