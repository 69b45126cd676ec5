/*
 * Prints a sample receipt on the printer given in the params, handing it the injected Context.
 */
package com.jalrorex.usecase.printing

import android.content.Context
import com.jalrorex.api.model.Printer
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.printer.interfaces.IPrinterApi

class PrintSampleReceiptUseCase(
    val context: Context,
    val printerApi: IPrinterApi
) : SuspendUseCase<PrintSampleReceiptUseCase.PrintParams, Boolean> {

    data class PrintParams(val printer: Printer)

    override suspend fun run(params: PrintParams): Boolean {
        /**
         * The printer's Boolean result is returned to the caller unchanged.
         */
        return params.printer.printSampleReceipt(context)
    }
}
