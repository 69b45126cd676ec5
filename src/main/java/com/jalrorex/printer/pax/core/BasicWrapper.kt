/*
 * Adapts a POSLinkPrinter to the suspending wrapper interface. The status is read straight from
 * the device, and print suspends until PaxPrinterListenerImpl resumes it with success or error.
 */
package com.jalrorex.printer.pax.core

import android.graphics.Bitmap
import com.pax.poslink.peripheries.POSLinkPrinter
import kotlin.coroutines.suspendCoroutine

internal class BasicWrapper(private val printer: POSLinkPrinter) : PaxPoslinkPrinterWrapper {

    override val printerStatus: Int get() = printer.status

    override suspend fun print(bitmap: Bitmap, cutter: Int, grey: Int): PaxPrinterListenerResult =
        suspendCoroutine { cont -> run {
            val printerListener = PaxPrinterListenerImpl(cont)
            // Gray is set on the device before printing, so each call uses its own grey value.
            printer.setGray(grey)
            printer.print(bitmap, cutter, printerListener)
        } }
}
