/*
 * Logs any throwable at error level under the driver's shared tag.
 */
package com.jalrorex.reader.paxexternal

import com.jalrorex.core.log.NABLog

internal class ErrorLogger {
    operator fun invoke(t: Throwable) {
        NABLog.e(D135Driver.TAG, t)
    }
}
