/*
 * Coroutine exception handler that only logs any uncaught exception from a launched transaction
 * coroutine.
 */
package com.jalrorex.presentation.viewmodels.giftcard

import com.jalrorex.core.log.NABLog

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * CoroutineExceptionHandler.Key is the only key value, so this element acts as the context's
 * handler.
 */
class ProcessTransactionExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        NABLog.e("Process Transaction Launch", exception)
    }
}
