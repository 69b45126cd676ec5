/*
 * Keeps the printers a ticket can be printed on and turns user actions into view effects.
 * Construction starts a load on the IO dispatcher through FindAvailablePrintersForTicket, and
 * refreshList repeats it. Selection callbacks from the list change Printer.isSelected and publish
 * the list again in the state. The printTicket flag and the number of selected printers decide
 * which PrinterListViewEffect or alert dialog is posted.
 */
package com.jalrorex.presentation.viewmodels.tickettab

import android.content.Context

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.viewModelScope

import com.jalrorex.api.model.Printer
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.SingleEvent
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.usecase.printingTicket.FindAvailablePrintersForTicket
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.presentation.viewmodels.DialogViewEffect
import com.jalrorex.presentation.viewmodels.ViewEffect
import com.jalrorex.presentation.views.interfaces.ItemSelectionListener
import com.jalrorex.printer.interfaces.IPrinterApi

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PrinterListViewModel(
    context: Context,
    dispatchers: CoroutineDispatchers,
    val iPrinterApi: IPrinterApi
) : BaseViewModel<PrinterListViewModelState>(context, dispatchers),
    ItemSelectionListener<Printer> {

    override fun initialState() = PrinterListViewModelState()

    init {
        loadAvailablePrinters()
    }

    /**
     * The lookup runs inside the update lambda, which kotlinx update may run again if the state
     * changes at the same time. Each load replaces the whole printer list.
     */
    private fun loadAvailablePrinters() {
        viewModelScope.launch(dispatchers.io) {
            _uiState.update {
                val availablePrinters: List<Printer> = FindAvailablePrintersForTicket(
                    iPrinterApi,
                    dispatchers
                ).run(null)
                it.copy(availablePrinters = availablePrinters)
            }
        }
    }

    private fun toSingleEvent(effect: ViewEffect): SingleEvent<ViewEffect> = SingleEvent(effect)

    @VisibleForTesting
    override fun onItemSelected(item: Printer) {
        setPrinterSelected(item, true)
    }

    @VisibleForTesting
    override fun onItemDeselected(item: Printer) {
        setPrinterSelected(item, false)
    }

    /**
     * toMutableList copies only the list, because updatePrinterInList sets entries through it. The
     * Printer objects are shared with the previous state, so their isSelected changes there too.
     */
    private fun setPrinterSelected(printer: Printer, selected: Boolean) {
        printer.isSelected = selected
        val updatedPrinters = updatePrinterInList(
            printer,
            _uiState.value.availablePrinters.toMutableList()
        )
        _uiState.update {
            it.copy(availablePrinters = updatedPrinters)
        }
    }

    @VisibleForTesting
    fun updatePrinterInList(updatedPrinter: Printer, list: List<Printer>): List<Printer> {
        val iterator = list.listIterator()
        while (iterator.hasNext()) {
            val listPrinter = iterator.next()
            if (listPrinter.macAddress == updatedPrinter.macAddress) {
                listPrinter.isSelected = updatedPrinter.isSelected
                // The list passed in is expected to be mutable
                (iterator as MutableListIterator<Printer>).set(listPrinter)
            }
        }
        return list
    }

    /**
     * Built from the current state on each read, so it always reflects the latest selection
     * callbacks.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    val selectedPrinters: List<Printer>
        get() = uiState.value.availablePrinters.filter { it.isSelected }

    /**
     * One printer or an empty list gives false.
     */
    fun isMoreThanOnePrinterAvailable(): Boolean {
        return uiState.value.availablePrinters.size > 1
    }

    /**
     * With printTicket on, a single built-in printer is printed on directly. Any other count,
     * including zero, opens printer selection. With printTicket off, only the ticket dialog is
     * launched.
     */
    fun launchSelectPrinters() {
        if (uiState.value.printTicket) {
            if (uiState.value.availablePrinters.size == 1 && uiState.value.availablePrinters[0].isBuiltInPrinter) {
                postViewEffect(PrinterListViewEffect.PrintUsingDefaultPrinter)
            } else {
                postViewEffect(PrinterListViewEffect.LaunchSelectPrinter)
            }
        } else {
            postViewEffect(PrinterListViewEffect.LaunchTicketDialog)
        }
    }

    fun launchTicketDialog() {
        postViewEffect(PrinterListViewEffect.LaunchTicketDialog)
    }

    fun onPrintTicketChanged(checked: Boolean) {
        // Skips the update when the value is unchanged, so no identical state is emitted.
        if (_uiState.value.printTicket == checked)
            return
        updateUiState { withPrintTicket(checked, this) }
    }

    private fun withPrintTicket(checked: Boolean, currentState: PrinterListViewModelState) =
        currentState.copy(printTicket = checked)


    fun print() = postViewEffect(PrinterListViewEffect.LaunchTicketDialogAndPrint)

    /**
     * No selection shows an alert built from the warning and create-ticket strings. Two or more
     * selected printers launch the dialog-and-print effect, and exactly one posts
     * PrintUsingDefaultPrinter.
     */
    fun printClicked() {
        if (selectedPrinters.isEmpty()) {
            postViewEffect(
                DialogViewEffect(
                    DialogContent.AlertDialogContent(
                        stringRes(R.string.select_printers_warning),
                        stringRes(R.string.create_ticket)
                    )
                )
            )
        } else if (selectedPrinters.size > 1) {
            postViewEffect(PrinterListViewEffect.LaunchTicketDialogAndPrint)
        } else {
            postViewEffect(PrinterListViewEffect.PrintUsingDefaultPrinter)
        }
    }

    fun refreshList() = refreshAvailablePrinterList()

    @VisibleForTesting
    fun refreshAvailablePrinterList() {
        loadAvailablePrinters()
    }
}
