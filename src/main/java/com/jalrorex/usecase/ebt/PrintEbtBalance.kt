/*
 * Prints an EBT balance receipt on the default printer. A first PrintRequest holding only the
 * context and printer is used to render the balance into a bitmap. A second request carries that
 * bitmap and the configured copy count. run returns the printer's result, or false when there is
 * no printer or bitmap or when an exception is logged.
 */
package com.jalrorex.usecase.ebt

import android.content.Context
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.ebt.Balance
import com.jalrorex.printer.PrintRequest
import com.jalrorex.printer.PrinterFunctions
import com.jalrorex.printer.interfaces.IPrinterApi

class PrintEbtBalance(private val context: Context, private val printerApi: IPrinterApi, private val printerFunctions: PrinterFunctions) : SuspendUseCase<Balance, Boolean> {
    override suspend fun run(params: Balance): Boolean {
        return try{
            printerApi.getDefaultPrinter()?.let { printer ->
                val receiptPrintRequest = PrintRequest(context = context, printer = printer)
                val bitmap = printerFunctions.getEBTBalanceReceiptBitmap(params, receiptPrintRequest)
                bitmap?.let{
                    printer.print(PrintRequest(receiptBitmap = bitmap, copies = printerApi.getNumberCopies(), printer = printer, context = context))
                } ?: false
            } ?: false
        } catch(e: Exception){
            NABLog.e(e)
            false
        }

    }
}
