/*
 * A suspending use case that sends a receipt to printers and returns the Boolean reported by the
 * printing call. When params name a printer, that printer prints directly. Otherwise printing is
 * handed to printerApi. Both paths get the same context and the same four values from params.
 */
package com.jalrorex.ui.settings.printer.usecase

import android.content.Context
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.model.Printer
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.ticketstabs.TicketTab
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.printer.model.ReceiptOptionInfo

class PrintUseCase(val context: Context, val printerApi: IPrinterApi) :
    SuspendUseCase<PrintUseCase.PrintParams, Boolean> {

    // Without a specific printer, the receipt goes to all default printers
    override suspend fun run(params: PrintParams): Boolean {
        if (params.printer == null) {
            return printerApi.printToDefaultPrinters(
                context,
                params.transaction,
                params.receipt,
                params.receiptOptionInfo,
                params.ticketTab
            )
        }
        // The null check above lets the val be smart-cast to a non-null Printer here.
        return params.printer.print(
            context,
            params.transaction,
            params.receipt,
            params.receiptOptionInfo,
            params.ticketTab
        )
    }

    /**
     * Only receiptOptionInfo is required. PrintParams(receiptOptionInfo = info) prints to the
     * defaults with null receipt, transaction and ticket tab.
     */
    data class PrintParams(
        val printer: Printer? = null,
        val receiptOptionInfo: ReceiptOptionInfo,
        val receipt: Receipt? = null,
        val transaction: ReceiptTransaction? = null,
        val ticketTab: TicketTab? = null
    )
}
