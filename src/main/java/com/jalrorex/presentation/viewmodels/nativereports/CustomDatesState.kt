/*
 * Custom report date range: either a start and end date pair, or no dates available.
 */
package com.jalrorex.presentation.viewmodels.nativereports

import java.time.LocalDateTime

sealed class CustomDatesState {
    data class DatesAvailable(
        val startDate: LocalDateTime,
        val endDate: LocalDateTime,
    ) : CustomDatesState()

    data object DatesNotAvailable : CustomDatesState()
}
