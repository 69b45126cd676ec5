/*
 * Singleton that debugAssert hands each failed-assertion exception to before it is logged.
 */
package com.jalrorex.util.debug

object DebugExceptionReporter {
    fun reportException(exception: DebugException) {
    }
}
