/*
 * Pairs the scanner that produced a scan with the scanned text and whether it came from Bluetooth.
 */
package com.jalrorex

import com.jalrorex.barcodescanner.interfaces.BarcodeScanner

data class BarcodeScanResult(
    val barCodeScanner: BarcodeScanner?,
    val barcodeScanned: String?,
    val fromBTScan: Boolean,
)
