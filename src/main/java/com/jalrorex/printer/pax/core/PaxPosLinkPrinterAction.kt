/*
 * Carries out printer actions for PAX devices through a PosLink printer wrapper and an optional
 * cash-drawer wrapper. isConnected takes over a PAX printer by setting its brand, ONLINE status
 * and this action. print blocks the calling thread and prints the request's bitmap once per copy
 * through the suspending wrapper, pausing after each copy. A print error updates the printer's
 * status through PrinterUtil. printReceipt goes through print, and refreshStatus maps the
 * wrapper's raw status code to a PrinterStatusCode.
 */
package com.jalrorex.printer.pax.core

import android.graphics.Bitmap
import app.printer.createPrintCommandBuilder
import app.printer.isPrinterReady
import com.jalrorex.api.model.Printer
import com.jalrorex.domain.device.PrinterBrand
import com.jalrorex.domain.device.PrinterStatusCode
import com.jalrorex.printer.PrintRequest
import com.jalrorex.printer.PrinterUtil
import com.jalrorex.printer.interfaces.IPrinterAction
import com.jalrorex.printer.interfaces.PrintCommandBuilder
import com.jalrorex.printer.listeners.OnPrinterChangedListener
import com.jalrorex.printer.pos.POSPrinterHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

/**
 * Printer action for PAX devices, printing and opening the cash drawer through PosLink.
 */
@Suppress("TooManyFunctions")
class PaxPosLinkPrinterAction(
    private val brand: PrinterBrand,
    private val printer: PaxPoslinkPrinterWrapper,
    private val cashDrawerWrapper: PaxPosLinkCashDrawerWrapper? = null,
    private val printerUtil: PrinterUtil
) : IPrinterAction {

    companion object {
        const val PRINTER_INK_LEVEL = 4

        /**
         * Pause after each copy: SHORT_DELAY for a PAX printer, LONG_DELAY otherwise.
         */
        private const val SHORT_DELAY = 1000L
        private const val LONG_DELAY = 3000L
    }

    /*
     * Methods for PrinterModel
     */

    // TODO check if printHandler can deleted
    override fun isConnected(
        printer: Printer,
        printerHandler: POSPrinterHandler,
        onPrinterChangedListener: OnPrinterChangedListener?
    ): Boolean {
        // A non-PAX printer is marked UNKNOWN and rejected, and its brand and action are left
        // untouched.
        return if (printer.isPaxPrinter) {
            // there should be no other possibility in setting brand anyway
            printer.brand = brand
            printer.status = PrinterStatusCode.ONLINE
            printer.setPrinterAction(this)
            true
        } else {
            printer.status = PrinterStatusCode.UNKNOWN
            false
        }
    }

    /*
     * Methods for PosLinkPrinterHandler
     */

    /**
     * Just open the cash drawer
     */
    override fun openCashDrawer(printer: Printer): Boolean {
        // Without a cash-drawer wrapper, opening the drawer reports false.
        return cashDrawerWrapper?.open() ?: false
    }

    override fun print(printRequest: PrintRequest): Boolean {
        var result = false
        val receiptBitmap = printRequest.receiptBitmap

        // With no bitmap nothing prints and false is returned. Otherwise the result stays true
        // unless some copy fails, and the remaining copies still print after a failure.
        if (receiptBitmap != null) {
            result = true
            // runBlocking makes the suspending print calls synchronous, so the caller's thread
            // waits for every copy and delay.
            runBlocking(Dispatchers.Unconfined) {
                // If copies is zero or negative, no iteration runs and the result is true with
                // nothing printed.
                repeat(printRequest.copies) {
                    val printer = printRequest.printer
                    // Cutter 0 is passed only for a known printer flagged as having a cutter; a
                    // null printer gets -1.
                    val cutter = if (printer != null && printer.isPrinterWithCutter) {
                        // todo check if the right behaviour printer cut
                        0
                    } else -1
                    val printResult = this@PaxPosLinkPrinterAction.printer.print(receiptBitmap, cutter)
                    // An error with a ProcessResult updates the printer's status, while a null
                    // ProcessResult only marks the result as failed.
                    if (printResult is PaxPrinterListenerResult.Error) {
                        printResult.processResult?.let {
                            printer?.status = printerUtil.getPrinterStatusFromProcessResult(it)
                        }
                        result = false
                    }
                    // The delay follows every copy, including the last. For example, 3 copies add
                    // 3 s on a PAX printer and 9 s on any other or a null printer.
                    delay(if (printer != null && printer.isPaxPrinter) SHORT_DELAY else LONG_DELAY)
                }
            }
        }
        return result
    }

    override fun printCommandBuilder(): PrintCommandBuilder = createPrintCommandBuilder(this)

    override fun printReceipt(
        printer: Printer,
        receiptBitmap: Bitmap,
        printOpenTab: Boolean,
        copies: Int
    ): Boolean {
        // printOpenTab is dropped; only the bitmap, copies and printer reach print.
        return print(
            PrintRequest(receiptBitmap = receiptBitmap, copies = copies, printer = printer)
        )
    }

    override fun refreshStatus(printerToCheck: Printer) {
        // raw status codes reported by the POSLink printer
        printerToCheck.status =  (
            when (printer.printerStatus) {
                // Any code not listed here, for example 1, is reported as EXCEPTION.
                2 -> PrinterStatusCode.NO_PAPER
                251 -> PrinterStatusCode.COVER_OPEN
                0 -> PrinterStatusCode.ONLINE
                else -> PrinterStatusCode.EXCEPTION
            })
    }

    override fun useNativeCommands() = isPrinterReady(this)
}
