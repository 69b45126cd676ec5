/*
 * Holds what the print dialog shows: printers to offer, the menu prompt, whether printing may
 * start or is running, the result message and an exit flag. By default no printers are listed and
 * printing is off.
 */
package com.jalrorex.presentation.viewmodels.share

import com.jalrorex.api.model.Printer
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.string.ContextString
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.viewmodels.UiState

data class PrintDialogUiState(
    val printers: List<Printer> = listOf(),
    val printerMenuPrompt: ContextString = stringRes(R.string.no_printers_detected),
    val allowPrintReceipt: Boolean = false,
    val printing: Boolean = false,
    val printStatus: ContextString? = null,
    val exit: Boolean = false,
) : UiState
