/*
 * Lists the one-off effects a ticket printer list screen can emit, each a singleton object the
 * view reacts to once rather than a stored state.
 */
package com.jalrorex.ui.sale.tickets

import com.jalrorex.presentation.viewmodels.ViewEffect

sealed class TicketPrinterListViewEffect : ViewEffect {
    data object LaunchSelectTicketPrinter : TicketPrinterListViewEffect()
    data object PrintUsingDefaultTicketPrinter : TicketPrinterListViewEffect()
    data object CreateTicketWithoutPrinting : TicketPrinterListViewEffect()

    data object LaunchTicketDialogAndPrint : TicketPrinterListViewEffect()
    data object BackToCreateTicket : TicketPrinterListViewEffect()
}
