/*
 * After 5 seconds, completes the driver's stop signal if it is still active. A missing or finished
 * signal is left alone.
 */
package com.jalrorex.reader.paxexternal

import com.jalrorex.core.log.NABLog
import kotlinx.coroutines.delay

internal class WatchdogCanceller(private val driver: D135Driver) {
    suspend operator fun invoke() {
        delay(5000)
        val job = driver.stopSignal ?: return
        if (job.isActive) {
            NABLog.d(D135Driver.TAG, "cancel watchdog completed")
            driver.stopSignal?.complete(Unit)
        }
    }
}
