/*
 * Top-level helpers on an IPrinterAction, exposed to Java as static methods of PrinterActionKt.
 * Each second function only forwards to an earlier one, and useNativeCommands goes through
 * isPrinterSupported to isPrinterReady. The base functions ignore their arguments: the builder
 * call throws IllegalStateException, checkPrinter returns Unit, and every Boolean check returns
 * false.
 */
@file:JvmName("PrinterActionKt")

package app.printer

import com.jalrorex.api.model.Printer
import com.jalrorex.printer.PrintRequest
import com.jalrorex.printer.interfaces.IPrinterAction
import com.jalrorex.printer.interfaces.PrintCommandBuilder

fun createPrintCommandBuilder(action: IPrinterAction): PrintCommandBuilder =
    error("printCommandBuilder() not implemented")

fun createCommandBuilder(action: IPrinterAction): PrintCommandBuilder =
    createPrintCommandBuilder(action)

fun checkPrinter(action: IPrinterAction, printerToCheck: Printer) = Unit

fun checkPrinterAccess(action: IPrinterAction, printer: Printer) =
    checkPrinter(action, printer)

fun isPrinterReady(action: IPrinterAction): Boolean =
    false

fun isPrinterSupported(action: IPrinterAction): Boolean =
    isPrinterReady(action)

fun useNativeCommands(action: IPrinterAction): Boolean =
    isPrinterSupported(action)

fun isRequestValid(action: IPrinterAction, printRequest: PrintRequest): Boolean =
    false

fun isRequestAllowed(action: IPrinterAction, request: PrintRequest): Boolean =
    isRequestValid(action, request)
