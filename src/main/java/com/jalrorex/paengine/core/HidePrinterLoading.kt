/*
 * Logs a debug line, hides the activity's printer loading layout when it exists, then tells the
 * activity that the printer refresh has completed.
 */
package com.jalrorex.paengine.core

import android.view.View
import com.jalrorex.core.log.NABLog

internal class HidePrinterLoading(private val activity: PACoreActivity) {
    suspend operator fun invoke() {
        NABLog.d(
            PACoreActivity::class.java.simpleName,
            "hidePrinterLoading mPrinterChangeListener onRefreshCompleted"
        )
        activity.printersLoadingLL?.visibility =
            View.GONE
        activity.onPrinterRefreshCompleted()
    }
}
