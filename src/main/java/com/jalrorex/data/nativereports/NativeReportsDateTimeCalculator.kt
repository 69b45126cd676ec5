/*
 * Builds report date ranges and formats date-times for the native reports screens, the analytics
 * service and share names. Range helpers shift a LocalDateTime back by a day, week, month or year,
 * then snap it to the start or end of its day, Sunday-to-Saturday week, month or year. Formatters
 * then turn the results into strings. No state is kept; only the today and yesterday helpers read
 * the system clock.
 */
package com.jalrorex.data.nativereports

import com.jalrorex.core.time.EASTERN_TIME_ZONE_ID
import com.jalrorex.core.time.toEasternTime
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters
import java.time.temporal.TemporalField
import java.time.temporal.WeekFields
import java.util.Locale

internal object NativeReportsDateTimeCalculator {

    private const val firstDayNumber = 1L
    private const val daysInWeek = 7L

    private val isoDateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")

    private val usDateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("MM/dd/yyyy")
    private val shortYearDateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("MM/dd/yy")
    private val customRangeDateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("MM/dd/yyyy h:mm a")
    private val reportsUiDateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("E, MMM dd yyyy")
    /**
     * Uses a twelve-hour clock with an AM/PM marker and no separators, so 3:05 PM ends in
     * "_0305PM".
     */
    private val shareReportsFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("MMddyyyy_hhmma")

    // Used to calculate the first and last day of the week.
    private val dayOfWeekField: TemporalField = WeekFields.of(Locale.US).dayOfWeek()

    /**
     * Converts with toEasternTime before formatting; the string is cut to whole seconds and
     * carries no zone marker.
     */
    fun mapForReportsAnalyticsService(dateTime: LocalDateTime): String {
        return dateTime
            .toEasternTime()
            .format(isoDateTimeFormatter)
    }

    fun mapForShareReports(dateTime: LocalDateTime): String {
        return dateTime.format(shareReportsFormatter)
    }

    fun LocalDateTime.mapForReportsUI(): String {
        return this.format(reportsUiDateFormatter)
    }

    fun getTodayDateAndTime(): LocalDateTime {
        return LocalDateTime.now()
    }

    fun getYesterdayDateAndTime(): LocalDateTime {
        return yesterday(LocalDateTime.now())
    }

    fun lastWeek(dateTime: LocalDateTime): LocalDateTime {
        return dateTime.minusWeeks(1)
    }

    /**
     * Where the earlier month is shorter, minusMonths clamps to its last day, so the 31st lands on
     * the 30th or on February's last day.
     */
    fun lastMonth(dateTime: LocalDateTime): LocalDateTime {
        return dateTime.minusMonths(1)
    }

    fun lastYear(dateTime: LocalDateTime): LocalDateTime {
        return dateTime.minusYears(1)
    }

    fun yesterday(dateTime: LocalDateTime): LocalDateTime {
        return dateTime.minusDays(1)
    }

    /**
     * month is zero-based: 0 plus 1 gives January and 11 gives December. LocalDate.of throws
     * DateTimeException for an out-of-range month or day.
     */
    fun getDateAndTimeFromCalendarValues(year: Int, month: Int, day: Int, hour: Int, minute: Int): LocalDateTime {
        return LocalDateTime.of(
            LocalDate.of(year, month + 1, day),
            LocalTime.of(hour, minute),
        )
    }

    /**
     * Under US week fields Sunday is day 1, so a Wednesday moves back three days. The time of day
     * is kept, so pair this with getStartTimeOfDay for a range start.
     */
    fun getFirstDayOfWeek(dateTime: LocalDateTime): LocalDateTime {
        return dateTime.with(
            dayOfWeekField,
            NativeReportsDateTimeCalculator.firstDayNumber,
        )
    }

    /**
     * Day 7 is Saturday under US week fields, so a Wednesday moves forward three days; pair with
     * getEndTimeOfDay.
     */
    fun getLastDayOfWeek(dateTime: LocalDateTime): LocalDateTime {
        return dateTime.with(
            dayOfWeekField,
            NativeReportsDateTimeCalculator.daysInWeek,
        )
    }

    fun getFirstDayOfMonth(dateTime: LocalDateTime): LocalDateTime {
        return dateTime.with(TemporalAdjusters.firstDayOfMonth())
    }

    fun getLastDayOfMonth(dateTime: LocalDateTime): LocalDateTime {
        return dateTime.with(TemporalAdjusters.lastDayOfMonth())
    }

    fun getFirstDayOfYear(dateTime: LocalDateTime): LocalDateTime {
        return dateTime.with(TemporalAdjusters.firstDayOfYear())
    }

    fun getLastDayOfYear(dateTime: LocalDateTime): LocalDateTime {
        return dateTime.with(TemporalAdjusters.lastDayOfYear())
    }

    fun getStartTimeOfDay(dateTime: LocalDateTime): LocalDateTime {
        return dateTime.toLocalDate().atTime(LocalTime.MIN)
    }

    fun getEndTimeOfDay(dateTime: LocalDateTime): LocalDateTime {
        // LocalTime.MAX is 23:59:59.999999999, so the range end covers the whole day.
        return dateTime.toLocalDate().atTime(LocalTime.MAX)
    }

    fun LocalDateTime.mapForReportsCustomRangeUIAmPm(): String {
        return this.format(NativeReportsDateTimeCalculator.customRangeDateTimeFormatter)
    }

    fun LocalDateTime.mapForCustomRange(): String {
        return this.format(NativeReportsDateTimeCalculator.shortYearDateFormatter)
    }

    fun mapForFlashProductReportsUIAmPm(dateTime: LocalDateTime): String {
        return dateTime.format(NativeReportsDateTimeCalculator.usDateFormatter)
    }

    /**
     * Reads the value as wall-clock time in EASTERN_TIME_ZONE_ID rather than the device zone
     * before taking epoch milliseconds.
     */
    fun LocalDateTime.toMilliSeconds(): Long {
        return this
            .atZone(EASTERN_TIME_ZONE_ID)
            .toInstant()
            .toEpochMilli()
    }
}
