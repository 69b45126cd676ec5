/*
 * Prints a receipt together with a QR bitmap as a suspend use case. When the request names no
 * printer, run resolves the printer API from Koin and prints to its default printers; otherwise
 * the given printer prints. The Boolean from either call is wrapped in PrintComplete.
 */
package com.jalrorex.usecase.printing

import android.content.Context
import android.graphics.Bitmap
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.model.Printer
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.ticketstabs.TicketTab
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.printer.model.ReceiptOptionInfo
import org.koin.java.KoinJavaComponent

class PrintQrReceipt(
    private val context: Context
) : SuspendUseCase<PrintQrReceipt.PrintQrReceiptRequest, PrintQrReceipt.PrintComplete> {

    /**
     * printer may be null to select the default printers, while qrCode and receipt must always be
     * present, unlike in the plain receipt request.
     */
    data class PrintQrReceiptRequest(
        val printer: Printer?,
        val qrCode: Bitmap,
        val receipt: Receipt,
        val transaction: ReceiptTransaction? = null,
        val ticketTab: TicketTab? = null,
        val receiptOption: ReceiptOptionInfo
    )

    data class PrintComplete(val success: Boolean)

    override suspend fun run(request: PrintQrReceiptRequest): PrintComplete {
        return if (request.printer == null) {
            // The inject delegate is lazy, so Koin resolves IPrinterApi only when the next line
            // reads printerApi.
            val printerApi by KoinJavaComponent.inject<IPrinterApi>(IPrinterApi::class.java)
            PrintComplete(printerApi.printToDefaultPrinters(
                context,
                request.qrCode,
                request.receipt,
                request.receiptOption,
                request.ticketTab)
            )
        }
        else
            PrintComplete(request.printer.print(
                context,
                request.qrCode,
                request.receipt,
                request.receiptOption,
                request.ticketTab)
            )
    }

}
