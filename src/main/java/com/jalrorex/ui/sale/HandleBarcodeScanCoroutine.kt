/*
 * Suspending wrapper that hands the scanner, scanned barcode and flag unchanged to the activity's
 * handleBarcodeScan.
 */
package com.jalrorex.ui.sale

import com.jalrorex.barcodescanner.interfaces.BarcodeScanner

suspend fun handleBarcodeScanCoroutine(
    activity: CheckoutActivity,
    scanner: BarcodeScanner,
    barcode: String,
    flag: Boolean
): Unit = activity.handleBarcodeScan(scanner, barcode, flag)
