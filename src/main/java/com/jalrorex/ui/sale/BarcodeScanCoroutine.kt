package com.jalrorex.ui.sale

import com.jalrorex.BarcodeScanResult
import com.jalrorex.BarcodeScannerFactory
import com.jalrorex.core.log.NABLog

/**
 * Scans a barcode with the Q10 camera barcode scanner for E600Mini devices.
 */
suspend fun scanQ10Barcode(
    barcodeScannerFactory: BarcodeScannerFactory,
    fragment: SellFragment
): BarcodeScanResult? {
    // Runs the camera scanner and suspends until the factory returns a result. The listener runs
    // its lock and sync checks just before the camera starts.
    NABLog.d(SellFragment.TAG, "Starting Q10 barcode scan for E600Mini")
    return barcodeScannerFactory.startCameraBarcodeScanner(BarcodeScanBeforeCameraStartListener(fragment))
}
