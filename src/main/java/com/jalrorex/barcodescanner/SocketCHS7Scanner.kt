package com.jalrorex.barcodescanner

import com.belvomex.scanapi.ISktScanDevice

/**
 * A Socket Mobile scanner (CHS 7 series) that ScanAPI announced: its name and GUID, and the device
 * opened on it.
 */
data class SocketCHS7Scanner(
    val name: String?,
    val guid: String?,
    val device: ISktScanDevice?,
)
