package com.jalrorex.ui.navigation

/**
 * Performs a barcode scan using the device camera and processes the result.
 * If a barcode is scanned, it is forwarded to the activity for further handling.
 *
 *
 * ### Workflow
 *  1. Calls [barcodeScannerApi.startCameraBarcodeScanner] to launch the camera scanner.
 *  2. If the scan result is not null, calls [handleBarcodeScan] with the barcode data.
 *
 */
private suspend fun HomeActivity.BarcodeScanLauncher() {
    // Suspends until the camera scanner returns; a null result means no barcode, and nothing is
    // forwarded.
    val barcodeDataResult = barcodeScannerApi.startCameraBarcodeScanner(this)
    barcodeDataResult?.run {
        // Camera results still pass their own fromBTScan flag rather than a fixed value.
        handleBarcodeScan(barCodeScanner, this.barcodeScanned, this.fromBTScan)
    }
}
