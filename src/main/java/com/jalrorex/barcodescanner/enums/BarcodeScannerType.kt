package com.jalrorex.barcodescanner.enums

/**
 * How the scanner reads: a camera, a laser engine, or a paired Bluetooth device.
 */
enum class BarcodeScannerType {
    CAMERA_SCANNER,
    LASER_SCANNER,
    /**
     * A scanner paired over Bluetooth rather than built into the device.
     */
    BLUETOOTH_SCANNER,
}
