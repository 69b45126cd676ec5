/*
 * Keeps a custom date range as view-model state. setCustomDates replaces the state with a
 * DatesAvailable pair, and currentDateState reads whatever the latest state holds.
 */
package com.jalrorex.presentation.viewmodels.nativereports

import android.content.Context

import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.viewmodels.BaseViewModel

import java.time.LocalDateTime

class NativeReportsCustomDatesViewModel(
    dispatchers: CoroutineDispatchers,
    context: Context
) : BaseViewModel<NativeReportsCustomDatesViewModelState>(context, dispatchers) {

    val currentDateState: CustomDatesState
        get() {
            // Read anew on each access, so it shows the latest setCustomDates values, or
            // DatesNotAvailable before any call.
            return uiState.value.datesDataInfo
        }

    fun setCustomDates(startDate: LocalDateTime, endDate: LocalDateTime) {
        _uiState.value = _uiState.value.copy(
            datesDataInfo = CustomDatesState.DatesAvailable(
                startDate, endDate
            )
        )
    }

    override fun initialState(): NativeReportsCustomDatesViewModelState {
        // Readers must handle DatesNotAvailable until setCustomDates runs.
        return NativeReportsCustomDatesViewModelState(datesDataInfo = CustomDatesState.DatesNotAvailable)
    }
}
