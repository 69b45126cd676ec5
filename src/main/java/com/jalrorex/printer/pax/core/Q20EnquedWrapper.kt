/*
 * Wraps BasicWrapper so that each print runs inside the Q20Worker's doWork under the "printing"
 * label. Status comes from the PaxPoslinkPrinterWrapper default getter, not from basicWrapper or
 * the POSLinkPrinter.
 */
package com.jalrorex.printer.pax.core

import android.graphics.Bitmap
import com.jalrorex.reader.pax.eseries.Q20Worker
import com.pax.poslink.peripheries.POSLinkPrinter

internal class Q20EnquedWrapper(val worker:Q20Worker, printer: POSLinkPrinter) : PaxPoslinkPrinterWrapper {
    private val basicWrapper = BasicWrapper(printer)
    override suspend fun print(bitmap: Bitmap, cutter: Int, grey: Int): PaxPrinterListenerResult =
        worker.doWork("printing"){basicWrapper.print(bitmap, cutter, grey)}

    override val printerStatus: Int
        get() = super.printerStatus
}
