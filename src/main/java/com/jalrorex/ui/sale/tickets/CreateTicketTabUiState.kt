/*
 * Holds a ticket screen's state as one UiState value: dialog, snackbar and overlay content, ticket
 * name and note, card and EMV flags, service-fee flags, total, employees and printers. Every field
 * has a default, so a bare constructor call yields the starting state.
 */
package com.jalrorex.ui.sale.tickets

import ban.card.payanywhere.R
import com.jalrorex.api.model.Printer
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.user.model.Employee
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.model.OverlayDialogContent
import com.jalrorex.presentation.model.SnackbarContent
import com.jalrorex.presentation.string.ContextString
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.viewmodels.UiState

data class CreateTicketTabUiState(
    @JvmField var dialogContent: DialogContent? = null,
    @JvmField var isEmv: Boolean = false,
    @JvmField var emvProcessingAllowed: Boolean = true,
    @JvmField var snackbarContent: SnackbarContent? = null,
    @JvmField var overlayDialogContent: OverlayDialogContent? = null,
    @JvmField var ticketName: String = "",
    @JvmField var creditCardPresent: Boolean = false,
    @JvmField var cardFieldMessage: ContextString? = null,
    @JvmField var showEmvNote: Boolean = false,
    @JvmField var showAccountSetupError: Boolean = false,
    @JvmField var showTransactionLimitFragment: Boolean = false,
    @JvmField var emvApplications: List<String>? = null,
    @JvmField var exit: Boolean = false,
    @JvmField var allowManualCreditCardEntry: Boolean = false,
    @JvmField var ticketTotal: Money = Money(),
    @JvmField var serviceFeeApplied: Boolean = false,
    @JvmField var serviceFeeModifiable: Boolean = true,
    @JvmField var serviceFeeOptionsAvailable: Boolean = false,
    @JvmField var showCreditButton: Boolean = false,
    @JvmField var allowPrinting: Boolean = false,
    @JvmField var printTicket: Boolean = true,
    @JvmField var showCardInstruction: Boolean = false,
    @JvmField var title: ContextString = stringRes(R.string.create_ticket),
    @JvmField var allowEditTicketName: Boolean = true,
    @JvmField var submitButtonText: ContextString = stringRes(R.string.create_ticket),
    @JvmField var note: String = "",
    @JvmField var allowEditNote: Boolean = true,
    @JvmField var employeesList: List<Employee>? = null,
    val availablePrinters: List<Printer> = listOf()
) : UiState
