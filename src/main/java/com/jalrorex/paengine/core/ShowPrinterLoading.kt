/*
 * Shows the activity's printer loading layout; a null layout is skipped.
 */
package com.jalrorex.paengine.core

import android.view.View

internal class ShowPrinterLoading(private val activity: PACoreActivity) {
    suspend operator fun invoke() {
        activity.printersLoadingLL?.visibility =
            View.VISIBLE
    }
}
