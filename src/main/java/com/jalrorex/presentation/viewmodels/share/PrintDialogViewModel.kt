/*
 * Runs a print dialog tied to a lifecycle. While the screen is resumed, a coroutine polls the
 * printer API every three seconds, keeps only selected online printers in the UI state and picks a
 * default printer, preferring a built-in one. The user can switch printers by alias. print sends
 * the receipt to the chosen printer, stores a success or check-printer message and sets exit on
 * success. Polling stops on pause, and the loop also ends once printing is true, because it checks
 * that flag on each pass.
 */
package com.jalrorex.presentation.viewmodels.share

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.model.Printer
import com.jalrorex.api.model.Receipt
import com.jalrorex.core.log.NABLogger
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.string.textOnly
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.printer.model.ReceiptOptionInfo
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PrintDialogViewModel(
    val printerApi: IPrinterApi,
    val settings: SettingsApi,
    val NABLog: NABLogger,
    val isEMVDeclinedTransaction: Boolean,
    context: Context,
    dispatchers: CoroutineDispatchers
) : BaseViewModel<PrintDialogUiState>(context, dispatchers), DefaultLifecycleObserver {
    /**
     * Once chosen, this stays set across poll passes and is never cleared, even when no selected
     * online printer remains.
     */
    private var selectedPrinter: Printer? = null
    /**
     * Non-null while a poll coroutine is held; onPause clears it so the next onResume can launch a
     * new loop.
     */
    private var printerPollJob: Job? = null

    override fun initialState(): PrintDialogUiState = PrintDialogUiState()

    private fun startPrinterPolling() {
        // A second loop is never started. The job stays assigned after the loop ends because
        // printing began, so polling restarts only after onPause resets it.
        if (printerPollJob != null) return

        printerPollJob = viewModelScope.launch(dispatchers.io) {
            while (isActive && !uiState.value.printing) {
                // For an EMV-declined transaction, all available printers are queried instead of
                // the selected main ones.
                val printers = if (!isEMVDeclinedTransaction) printerApi.selectedAndAvailableMainPrinters
                                else printerApi.getAvailablePrinters()
                NABLog.d(TAG,"Printers: $printers")

                // Updates the menu prompt
                if (printers.none { it.isSelected && it.isOnline }) {
                    NABLog.d(TAG, "No select and online printers")
                    updateUiState {
                        copy(printers = printers.filter { it.isSelected && it.isOnline },
                            printerMenuPrompt = stringRes(R.string.no_printers_detected),
                            allowPrintReceipt = false
                        )
                    }
                } else {
                    // Example: if the selected online printers are [USB, built-in], the built-in
                    // one is chosen; with no built-in printer, the first selected online one is
                    // used.
                    if (selectedPrinter == null) {
                        selectedPrinter =
                            printers.find { it.isSelected && it.isOnline && it.isBuiltInPrinter }
                                ?: printers.firstOrNull { it.isSelected && it.isOnline }
                        NABLog.d(TAG, "Defaulting to printer: $selectedPrinter")

                        val promptText = selectedPrinter?.alias ?: ""
                        updateUiState {
                            copy(printers = printers.filter { it.isSelected && it.isOnline },
                                printerMenuPrompt = textOnly(promptText),
                                allowPrintReceipt = selectedPrinter != null
                            )
                        }
                    } else {
                        // Refreshes the list but keeps the prompt and permission tied to the
                        // existing choice, even if that printer is missing from this pass's list.
                        updateUiState{ aliasSelectedState(copy(printers = printers.filter { it.isSelected && it.isOnline })) }
                    }
                }

                // Asks the API to reload its printers before the wait, ready for the next pass.
                printerApi.loadPrinters(context)
                delay(POLL_INTERVAL_MS)
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        startPrinterPolling()
    }

    override fun onPause(owner: LifecycleOwner) {
        // Stopping the search runs in its own io coroutine, separate from the poll job cancelled
        // below.
        viewModelScope.launch(dispatchers.io) { printerApi.stopPrinterSearch() }
        printerPollJob?.cancel()
        printerPollJob = null
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    fun print(receipt: Receipt?, transaction: ReceiptTransaction) {
        NABLog.d(TAG, "print(transaction=$transaction), selected printer = $selectedPrinter")
        // Does nothing when no printer has been chosen. Setting printing to true makes the poll
        // loop stop at its next check.
        selectedPrinter?.also {
            viewModelScope.launch(dispatchers.compute) {
                updateUiState { copy(printing = true) }
                // The copy count comes from the printer API, and the declined flag is passed
                // through.
                val opts = ReceiptOptionInfo(printerApi.numberCopies,isEMVDeclinedTransaction, false,false,true)
                val result = it.print(context, transaction, receipt, opts, null)
                NABLog.d(TAG, "Print Command Sent: $result")
                val message = if(result)
                    stringRes(R.string.print_success)
                else
                    stringRes(R.string.check_printer)
                // exit follows result, so a failed print keeps exit false and shows the
                // check-printer message. Polling does not resume until the next pause and resume.
                updateUiState { copy(printing = false, printStatus = message, exit = result) }
            }
        }
    }

    fun selectPrintByAlias(printerAlias: String?) {
        NABLog.d(TAG, "selectedPrinterByAlias(printerAlias = $printerAlias)")
        printerAlias?.also { alias ->
            val printer = _uiState.value.printers.find { it.alias == alias }
            NABLog.d(TAG, "First printer with matching alias: $printer")
            printer?.also { selection ->
                selectedPrinter = selection
                updateUiState { aliasSelectedState(this) }
            }
        }
    }

    /**
     * Takes the prompt and permission from selectedPrinter, not from the passed state, so callers
     * set selectedPrinter first.
     */
    private fun aliasSelectedState(
        state: PrintDialogUiState
    ) = state.copy(
        printerMenuPrompt = textOnly(selectedPrinter?.alias ?: ""),
        allowPrintReceipt = selectedPrinter != null
    )

    companion object {
        private const val POLL_INTERVAL_MS = 3000L // 3 seconds
        private val TAG: String? = PrintDialogViewModel::class.simpleName
    }
}
