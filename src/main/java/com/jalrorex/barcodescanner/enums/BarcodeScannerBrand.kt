package com.jalrorex.barcodescanner.enums

/**
 * Who makes the scanner: the phone or tablet camera, a PAX terminal's built-in scanner, or a
 * Socket Mobile Bluetooth scanner.
 */
enum class BarcodeScannerBrand {
    CAMERA,
    PAX_A60,
    PAX_A77,
    PAX_A80,
    PAX_A920,
    PAX_A920PRO,
    PAX_E500,
    PAX_E700,
    /**
     * All Socket Mobile models share this one entry.
     */
    SOCKET_MOBILE,
}
