package com.jalrorex.ui.inventory

import androidx.activity.result.ActivityResult

/**
 * Passes an activity result's code and data on to the fragment.
 */
internal class ActivityResultHandler(
    private val fragment: AddItemDialogFragment,
    private val result: ActivityResult,
) {
    /**
     * Forwards the raw result code and data unchanged; interpreting them is left to the fragment.
     */
    fun execute() {
        fragment.onManageStockResult(result.resultCode, result.data)
    }
}
