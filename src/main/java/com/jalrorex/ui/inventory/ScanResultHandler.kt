package com.jalrorex.ui.inventory

import com.jalrorex.BarcodeScanResult

/**
 * Handles a barcode scan result.
 * Delegates to [AddItemDialogFragment.showScannedBarcode].
 */
internal class ScanResultHandler(
    private val fragment: AddItemDialogFragment,
    private val result: BarcodeScanResult,
) {
    /**
     * Only the scanned barcode string is used from the result.
     */
    fun execute() {
        result.barcodeScanned?.let { fragment.showScannedBarcode(it) }
    }
}
