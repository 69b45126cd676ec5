/*
 * Coroutine exception handler that logs each uncaught coroutine exception under the reader's tag
 * and does nothing else with it.
 */
package com.jalrorex.reader.pax.poslinkseries

import com.jalrorex.core.log.NABLog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The caller supplies the context key.
 */
class PaxCoroutineErrorHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        NABLog.e(PaxPosLinkSeriesReader.TAG, "coroutineError", exception, true)
    }
}
