/*
 * Prints a receipt without a QR image as a suspend use case. A null printer routes the job through
 * the Koin-provided printer API to its default printers; otherwise the given printer prints it.
 * Either way the Boolean result becomes PrintComplete.
 */
package com.jalrorex.usecase.printing

import android.content.Context
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.model.Printer
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.ticketstabs.TicketTab
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.printer.model.ReceiptOptionInfo
import org.koin.java.KoinJavaComponent

class PrintReceipt(private val context: Context) :
    SuspendUseCase<PrintReceipt.PrintReceiptRequest, PrintReceipt.PrintComplete> {

    /**
     * receipt and transaction both default to null, and both are passed on as they are to
     * whichever print call runs, along with receiptOption and ticketTab.
     */
    data class PrintReceiptRequest(
        val printer: Printer?,
        val receipt: Receipt? = null,
        val transaction: ReceiptTransaction? = null,
        val ticketTab: TicketTab? = null,
        val receiptOption: ReceiptOptionInfo
    )

    data class PrintComplete(val success: Boolean)

    override suspend fun run(request: PrintReceiptRequest): PrintComplete {
        return if (request.printer == null) {
            // get resolves IPrinterApi from Koin immediately, on every run that takes this branch.
            val printerApi: IPrinterApi = KoinJavaComponent.get<IPrinterApi>(IPrinterApi::class.java)
            // The argument order here (transaction before receipt) is also used in the
            // printer.print call below.
            PrintComplete(printerApi.printToDefaultPrinters(
                context,
                request.transaction,
                request.receipt,
                request.receiptOption,
                request.ticketTab)
            )
        }
        else
            PrintComplete(request.printer.print(
                context,
                request.transaction,
                request.receipt,
                request.receiptOption,
                request.ticketTab)
            )
    }

}
