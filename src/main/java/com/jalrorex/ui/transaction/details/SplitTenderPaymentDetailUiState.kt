package com.jalrorex.ui.transaction.details

import com.jalrorex.presentation.viewmodels.UiState

/** The states of the split tender payment details screen. */
interface SplitTenderPaymentDetailUiState : UiState

/** Saving or voiding the payment failed. */
data object ErrorSplitTender : SplitTenderPaymentDetailUiState

/** The payment's changes were saved. */
data object UpdateSplitTender : SplitTenderPaymentDetailUiState
