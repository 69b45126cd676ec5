/*
 * UI state with one flag, false by default, marking a comparison update.
 */
package com.jalrorex.presentation.viewmodels.nativereports

import com.jalrorex.presentation.viewmodels.UiState

data class NativeReportsComparisonViewModelState(
    val onComparisonUpdated: Boolean = false
): UiState
