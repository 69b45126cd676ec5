/*
 * Four one-shot commands that PrinterListViewModel posts through postViewEffect, telling the view
 * to open a dialog, pick printers or print.
 */
package com.jalrorex.presentation.viewmodels.tickettab

import com.jalrorex.presentation.viewmodels.ViewEffect

sealed class PrinterListViewEffect : ViewEffect {
    data object LaunchTicketDialog : PrinterListViewEffect()
    data object LaunchTicketDialogAndPrint : PrinterListViewEffect()
    data object PrintUsingDefaultPrinter : PrinterListViewEffect()
    data object LaunchSelectPrinter : PrinterListViewEffect()
}
