/*
 * Immutable state for the barcode scanner settings screen. Every field has a default, so a bare
 * constructor gives a dismissed dialog, no snackbar, all flags off and no scanners.
 */
package com.jalrorex.ui.settings.barcodeScanners

import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.model.SnackbarContent
import com.jalrorex.presentation.viewmodels.UiState

data class BarcodeScannerSettingsUiState(
    val dialogContent: DialogContent = DialogContent.DismissDialogContent,
    val snackbarContent: SnackbarContent? = null,
    val barcodeSearchEnabled: Boolean = false,
    val showFirstInstruction: Boolean = false,
    val showSecondInstruction: Boolean = false,
    val refreshing: Boolean = false,
    val availableScanners: List<BarcodeScannerUiState> = emptyList()
) : UiState
