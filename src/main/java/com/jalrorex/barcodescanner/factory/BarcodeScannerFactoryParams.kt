package com.jalrorex.barcodescanner.factory

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.jalrorex.barcodescanner.enums.BarcodeScannerType
import com.jalrorex.barcodescanner.helper.ScanHelper
import com.jalrorex.barcodescanner.interfaces.BarcodeScannerListener
import com.jalrorex.util.DeviceUtil

/**
 * Parameters required for creating BarcodeScanner instances.
 *
 * @property deviceUtil the utility to obtain information regarding the device
 * @property type The type of barcode scanner to create. Defaults to [BarcodeScannerType.CAMERA_SCANNER].
 * @property barcodeScannerListener The listener for barcode scanner events. Defaults to null.
 * @property context The Android context for the barcode scanner.
 * @property intent The intent. Defaults to null.
 * @property scanHelper The scan helper. Defaults to null.
 * @property scannerName The name of the scanner. Defaults to empty string
 * @property cameraBarcodeLauncher The activity result launcher for the camera barcode scan. Defaults to null.
 */
data class BarcodeScannerFactoryParams @JvmOverloads constructor(
        val deviceUtil: DeviceUtil,
        val type: BarcodeScannerType = BarcodeScannerType.CAMERA_SCANNER,
        val barcodeScannerListener: BarcodeScannerListener? = null,
        val context: Context,
        val intent: Intent? = null,
        val scanHelper: ScanHelper? = null,
        val scannerName: String = "",
        val cameraBarcodeLauncher: ActivityResultLauncher<Intent>? = null
)
