/*
 * Coroutine context element that logs any uncaught exception from its coroutine under the home
 * activity's log tag with a fixed ticket-loading message; it neither rethrows nor recovers.
 */
package com.jalrorex.ui.navigation

import com.jalrorex.core.log.NABLog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class OnEventExceptionHandler(coroutineContext: CoroutineExceptionHandler.Key): AbstractCoroutineContextElement(coroutineContext), CoroutineExceptionHandler
{
    override fun handleException(context: CoroutineContext, exception: Throwable)
    {
            NABLog.e(HomeActivity.LOG_TAG, "LoadingTicket Failed", exception)
    }
}
