/*
 * Sends a throwable to the app's error log.
 */
package com.jalrorex.presentation.viewmodels.ebt

import com.jalrorex.core.log.NABLog

internal fun logError(error: Throwable) {
    NABLog.e(error)
}
