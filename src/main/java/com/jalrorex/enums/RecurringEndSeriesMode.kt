package com.jalrorex.enums

/**
 * How a recurring invoice series ends: never, on a date, or after a number of occurrences.
 */
enum class RecurringEndSeriesMode {
    NEVER,
    ON_DATE,
    AFTER,
}
