/*
 * Holds the loaded printers and the printTicket switch, which starts true with an empty list.
 */
package com.jalrorex.presentation.viewmodels.tickettab

import com.jalrorex.api.model.Printer
import com.jalrorex.presentation.viewmodels.UiState

data class PrinterListViewModelState(
    val availablePrinters: List<Printer> = listOf(),
    var printTicket: Boolean = true
) : UiState
