package com.jalrorex.ui.inventory

/**
 * Handles a barcode delivered by the barcode scanner listener.
 */
internal class BarcodeInputHandler(
    private val fragment: AddItemDialogFragment,
    private val barcode: String,
) {
    /**
     * The barcode goes to the same display path as camera scan results.
     */
    fun execute() {
        fragment.showScannedBarcode(barcode)
    }
}
