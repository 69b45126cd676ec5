/*
 * Forwards open, close and start calls one-to-one to a held POSLinkScanner, returning its
 * ProcessResult from open and close unchanged.
 */
package com.jalrorex.barcodescanner.pax.core

import com.pax.poslink.peripheries.POSLinkScanner
import com.pax.poslink.peripheries.ProcessResult

class POSLinkScannerWrapper(
    private val scanner: POSLinkScanner
) {

    fun close(): ProcessResult? = scanner.close()

    fun open(): ProcessResult? = scanner.open()

    fun start(listener: POSLinkScanner.IScanListener) {
        scanner.start(listener)
    }

}
