/*
 * Event carrying the chosen recurrence end mode, end date and occurrence count.
 */
package com.jalrorex.events

import com.jalrorex.enums.RecurringEndSeriesMode

data class EndSeriesSelectedEvent(
    val mode: RecurringEndSeriesMode,
    val endDate: String,
    val occurrences: String,
)
