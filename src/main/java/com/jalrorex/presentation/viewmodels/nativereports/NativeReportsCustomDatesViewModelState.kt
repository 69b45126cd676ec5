/*
 * State wrapper for custom dates, DatesNotAvailable until dates are set.
 */
package com.jalrorex.presentation.viewmodels.nativereports

import com.jalrorex.presentation.viewmodels.UiState

data class NativeReportsCustomDatesViewModelState(
    val datesDataInfo: CustomDatesState = CustomDatesState.DatesNotAvailable
) : UiState
