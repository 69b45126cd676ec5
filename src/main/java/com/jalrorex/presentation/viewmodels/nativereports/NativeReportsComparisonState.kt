/*
 * Models the comparison choice for one report tab: either a comparison with the tab frequency, the
 * comparison date, the selected date and display text, or no comparison.
 */
package com.jalrorex.presentation.viewmodels.nativereports

import com.jalrorex.presentation.views.nativereports.NativeReportsTypeFragment.NativeReportsTypeFrequencies
import java.time.LocalDateTime

sealed class NativeReportsComparisonState {
    data class ComparisonAvailable(
        val tabFrequency: NativeReportsTypeFrequencies,
        val comparisonDate: LocalDateTime,
        val currentSelectedDate: LocalDateTime,
        val displayText: String,
    ) : NativeReportsComparisonState()
    object NoComparison : NativeReportsComparisonState()
}
