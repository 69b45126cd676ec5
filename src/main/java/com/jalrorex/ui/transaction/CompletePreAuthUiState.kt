package com.jalrorex.ui.transaction

import com.jalrorex.presentation.viewmodels.UiState

/** The states of the complete pre-auth screen. */
interface CompletePreAuthUiState : UiState
