/*
 * Hands the activity itself to the scanner API, cast as the pre-camera-start listener.
 */
package com.jalrorex.ui.login

import com.jalrorex.barcodescanner.OnBeforeCameraStartListener

/** Starts the camera barcode scanner. */
internal class StartBarcodeScanner(private val activity: LoginActivity) {
    suspend fun execute() {
        activity.barcodeScannerApi.startCameraBarcodeScanner(activity as OnBeforeCameraStartListener)
    }
}
