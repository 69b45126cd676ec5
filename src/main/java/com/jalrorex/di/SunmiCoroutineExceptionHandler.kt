/*
 * Logs each uncaught coroutine exception under a fixed tag and takes no other action; whoever
 * constructs the handler supplies its context key.
 */
package com.jalrorex.di

import com.jalrorex.core.log.NABLog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class SunmiCoroutineExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        NABLog.e("SunmiReaderScope", exception)
    }
}
