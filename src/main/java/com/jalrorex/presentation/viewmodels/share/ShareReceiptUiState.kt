/*
 * Immutable share-receipt screen state: processing stays null until a send starts, turns true,
 * then false once complete.
 */
package com.jalrorex.presentation.viewmodels.share

import com.jalrorex.presentation.viewmodels.UiState

data class ShareReceiptUiState(
    val showTestDriveDialog: Boolean = false,
    val shareReceiptMessage: String? = null,
    val processing: Boolean? = null,
    val complete: Boolean = false
) : UiState
