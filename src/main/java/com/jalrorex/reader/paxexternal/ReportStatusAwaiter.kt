/*
 * Suspends for the driver's pending app-select deferred, or returns the given response at once
 * when there is none.
 */
package com.jalrorex.reader.paxexternal

import com.tortebex.easylink.model.AppSelectResponse

internal class ReportStatusAwaiter(
    private val driver: D135Driver,
    private val response: AppSelectResponse
) {
    suspend operator fun invoke(): AppSelectResponse =
        driver.appSelectDeferred?.await() ?: response
}
