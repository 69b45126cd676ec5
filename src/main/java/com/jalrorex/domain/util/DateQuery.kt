package com.jalrorex.domain.util

import java.time.ZonedDateTime
import java.util.Calendar

/**
 * Date points used to stamp and query records.
 */
object DateQuery {
    /** Midnight at the start of today, in the device's time zone. */
    fun todayStart(): Calendar = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    /**
     * Keeps the calendar's own zone, so todayStart() converts to midnight in the device zone, not
     * UTC.
     */
    fun getDateForCalendar(calendar: Calendar): ZonedDateTime =
        ZonedDateTime.ofInstant(calendar.toInstant(), calendar.timeZone.toZoneId())
}
