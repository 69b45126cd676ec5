/*
 * Runs a camera barcode scan from the fragment and hands a non-blank result to the hosting
 * activity's barcode handler.
 */
package com.jalrorex.ui.inventory.search

import com.jalrorex.core.log.NABLog

/**
 * Starts a camera barcode scan and passes a non-blank result on to [ItemSearchActivity].
 */
internal suspend fun ItemSearchFragment.scanQ10ForE600Mini() {
    NABLog.d(ItemSearchFragment.TAG, "Starting Q10 barcode scan for E600Mini")
    val scannerResult = barcodeScannerFactory.startCameraBarcodeScanner(this)
    // The in-progress flag and the progress dialog are cleared before the result is checked, so a
    // cancelled scan resets them too.
    isQ10ScanInProgress.set(false)
    closeProgressDialog()
    if (scannerResult?.barcodeScanned.isNullOrBlank()) {
        NABLog.d(ItemSearchFragment.TAG, "Q10 UPC scan was cancelled")
        return
    }
    if (scannerResult?.barcodeScanned != null) {
        (activity as ItemSearchActivity).handleBarcodeScan(
            scannerResult.barCodeScanner,
            scannerResult.barcodeScanned,
            scannerResult.fromBTScan
        )
    }
}
