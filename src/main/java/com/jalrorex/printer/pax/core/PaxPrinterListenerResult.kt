/*
 * Outcome of a single PosLink print: Success, or Error carrying the device's ProcessResult, which
 * may be null.
 */
package com.jalrorex.printer.pax.core

import com.pax.poslink.peripheries.ProcessResult

sealed class PaxPrinterListenerResult {
    class Error(val processResult: ProcessResult?) : PaxPrinterListenerResult()
    object Success : PaxPrinterListenerResult()

}
