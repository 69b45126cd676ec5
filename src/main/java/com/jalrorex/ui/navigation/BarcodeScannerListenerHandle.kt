/*
 * Passes a scanner, its data and the empty flag straight to the activity's handleBarcodeScan.
 */
package com.jalrorex.ui.navigation

import com.jalrorex.barcodescanner.interfaces.BarcodeScanner

internal fun barcodeScannerListenerHandle(activity: HomeActivity, barcodeScanner: BarcodeScanner, barcodeData: String, isBarcodeEmpty: Boolean) {
    activity.handleBarcodeScan(barcodeScanner, barcodeData, isBarcodeEmpty)
}
