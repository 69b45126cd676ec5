/*
 * Checks a condition and, when it is false, reports and logs a DebugAssertException without
 * throwing it.
 */
package com.jalrorex.util.debug

import com.jalrorex.core.log.NABLog

fun debugAssert(condition: Boolean, message: String) {
    if (!condition) {
        val exception = DebugAssertException(message)
        DebugExceptionReporter.reportException(exception)

        NABLog.e(exception)
    }
}
