package com.jalrorex.printer

import com.jalrorex.domain.device.PrinterStatusCode
import com.jalrorex.domain.device.ReaderBrand
import com.pax.poslink.peripheries.ProcessResult

class PrinterUtil {
    /**
     * Accepts a ProcessResult object as a parameter and determines which
     * PrinterStatus should be returned based on the process code
     *
     * @param result: The ProcessResult object that was returned from a PAX device
     * @return A PrinterStatus
     */
    fun getPrinterStatusFromProcessResult(result: ProcessResult): PrinterStatusCode {
        // Only code "209904" maps to NO_PAPER; every other code, success included, maps to
        // EXCEPTION.
        return if (result.code == "209904") PrinterStatusCode.NO_PAPER else PrinterStatusCode.EXCEPTION
    }

    fun isReaderWithBuiltInPrinter(readerBrand: ReaderBrand): Boolean {
        // Only WISEPAD2PLUS counts as having a built-in printer; every other brand returns false.
        return readerBrand == ReaderBrand.WISEPAD2PLUS
    }
}
