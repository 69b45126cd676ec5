package com.jalrorex.printer.interfaces

import android.graphics.Bitmap
import app.printer.checkPrinterAccess
import app.printer.createCommandBuilder
import app.printer.isPrinterSupported
import app.printer.isRequestAllowed
import com.jalrorex.api.model.Printer
import com.jalrorex.printer.PrintRequest
import com.jalrorex.printer.listeners.OnPrinterChangedListener
import com.jalrorex.printer.pos.POSPrinterHandler

/**
 * Interface for basic Printer Actions
 * Each printer has its own action. Please check for the PrinterBrand to see which
 * implementation to use
 */
interface IPrinterAction {
    /**
     * Does the printer use the sdk commands of the printer
     */
    fun useNativeCommands() = isPrinterSupported(this)

    /**
     * should return a "preconfigured" builder for building print commands
     * please use implementations of this interface/abstract class
     */
    fun printCommandBuilder(): PrintCommandBuilder = createCommandBuilder(this)

    /**
     * Method for printing a specific bitmap of a wished amount of copies
     */
    @Deprecated("")
    fun printReceipt(printer: Printer, receiptBitmap: Bitmap, printOpenTab: Boolean, copies: Int): Boolean

    /**
     * Open the attached cash drawer
     */
    fun openCashDrawer(printer: Printer): Boolean

    /**
     * Is the printer connected?
     */
    fun isConnected(
        printer: Printer,
        printerHandler: POSPrinterHandler,
        onPrinterChangedListener: OnPrinterChangedListener?
    ): Boolean

    /**
     * The default only runs checkPrinterAccess for this action and the given printer;
     * implementations that can read a live status override it to set printerToCheck.status.
     */
    fun refreshStatus(printerToCheck: Printer) {
        checkPrinterAccess(this, printerToCheck)
    }

    // default methods
    /**
     * Executes the print request
     */
    fun print(printRequest: PrintRequest): Boolean = isRequestAllowed(this, printRequest)
}
