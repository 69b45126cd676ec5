/*
 * Date and time helpers built on java.time: local boundaries of the current day, week, month and
 * year, ISO formatting, lenient parsing of offset date-times, conversion to US Eastern time, and
 * normalizing card expiration values. The shared isoOffsetFormatter is used both by zonedDateTime
 * and by the first parsing attempt in tryExpirationDateFormat. Failures come back as an empty
 * string, null or the unchanged input rather than as exceptions.
 */
package com.jalrorex.core.time

import com.jalrorex.core.log.NABLog
import java.time.DateTimeException
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.time.format.DateTimeParseException
import java.time.temporal.Temporal
import java.time.temporal.TemporalAdjusters
import java.time.temporal.UnsupportedTemporalTypeException
import java.time.temporal.WeekFields
import java.util.Locale

@JvmField
val EASTERN_TIME_ZONE_ID: ZoneId = ZoneId.of("America/New_York")

/**
 * Parses ISO local date-times that may carry a time zone offset written either as "+HH:MM" or as "+HHMM",
 * which the default ISO date time formatters won't both accept.
 */
private val isoOffsetFormatter = DateTimeFormatterBuilder()
	.parseCaseInsensitive()
	.append(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
	.optionalStart()
	.appendOffset("+HH:MM", "Z")
	.optionalEnd()
	.optionalStart()
	.appendOffset("+HHMM", "Z")
	.optionalEnd()
	.toFormatter()


fun startOfToday(): LocalDateTime = LocalDateTime.now()
	.withHour(0)
	.withMinute(0)
	.withSecond(0)

/**
 * Rolls back one day after setting midnight, and LocalDateTime handles month and year boundaries.
 */
fun startOfYesterday(): LocalDateTime = LocalDateTime.now()
	.withHour(0)
	.withMinute(0)
	.withSecond(0)
	.minusDays(1)


fun endOfYesterday(): LocalDateTime = LocalDateTime.now()
	.withHour(23)
	.withMinute(59)
	.withSecond(59)
	.minusDays(1)

/**
 * Locale.US weeks start on Sunday, so setting the localized day-of-week to 1 moves back to this
 * week's Sunday, for example from a Wednesday to the Sunday before it.
 */
fun startOfWeek(): LocalDateTime =
	LocalDateTime.now()
		.withHour(0)
		.withMinute(0)
		.withSecond(0)
		.with(
			WeekFields.of(Locale.US).dayOfWeek(),
			1,
		)

fun startOfMonth(): LocalDateTime = LocalDateTime.now()
	.withHour(0)
	.withMinute(0)
	.withSecond(0)
	.with(TemporalAdjusters.firstDayOfMonth())

fun startOfYear(): LocalDateTime = LocalDateTime.now()
	.withHour(0)
	.withMinute(0)
	.withSecond(0)
	.with(TemporalAdjusters.firstDayOfYear())

/**
 * Formats the date as an ISO local date string.
 * Returns an empty string for errors so we can continue to run.
 */
fun Temporal.iso8601DateString(): String {
	// Types without date fields, such as Instant or LocalTime, throw
	// UnsupportedTemporalTypeException here.
	return try {
		DateTimeFormatter.ISO_LOCAL_DATE.format(this)
	} catch (e: UnsupportedTemporalTypeException) {
		""
	}
}

fun zonedDateTime(dateString: String?): ZonedDateTime? = dateString?.let {
	try {
		// Both offset sections are optional in the formatter, but ZonedDateTime needs a zone, so
		// input without an offset fails and yields null.
		ZonedDateTime.parse(dateString, isoOffsetFormatter)
	} catch (e: DateTimeParseException) {
		NABLog.d("DateTimeUtil") { "Error parsing ZonedDateTime from '$dateString'" }
		null
	}
}

fun ZonedDateTime.iso8601DateTimeString(): String =
	DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(this)

/**
 * The pattern uses a 12-hour clock with an AM/PM marker and a two-digit year.
 */
private val reportTimestampFormatter: DateTimeFormatter =
	DateTimeFormatter.ofPattern("MM/dd/yy hh:mm:ss a")

/**
 * So we can consistently output date/time strings in a more human readable way
 */
fun reportTimestamp(): String = LocalDateTime.now().format(reportTimestampFormatter)

fun Instant.toEasternTime(): ZonedDateTime = atZone(EASTERN_TIME_ZONE_ID)

/**
 * Reads the value as system-default local time and then shifts it to Eastern, keeping the same
 * instant.
 */
fun LocalDateTime.toEasternTime(): ZonedDateTime =
	atZone(ZoneId.systemDefault())
		.withZoneSameInstant(EASTERN_TIME_ZONE_ID)
		.also {
			NABLog.d("HRS") { "${this.toLocalTime()} -> ${it.toLocalTime()}" }
		}

fun String.convertTimesToCustomerTimeZone(): String {
	val customerZoneId = ZoneId.systemDefault()

	if (customerZoneId == EASTERN_TIME_ZONE_ID) return this

	val description = this
	val formatter = DateTimeFormatter.ofPattern("h a", Locale.US)
	val timeRegex = Regex("\\d{1,2}\\s[AP]M")

	// The regex must match the whole string, so text around the time is returned unchanged. Values
	// such as "13 PM" pass the regex but fail parsing and are caught.
	if (timeRegex.matches(description)) {
		try {
			val time = LocalTime.parse(description, formatter)
			// The time is pinned to today's Eastern date so that today's daylight-saving offsets
			// apply. For example, "9 AM" becomes "8 AM" for a Chicago default zone.
			val originalTime = ZonedDateTime.of(
				ZonedDateTime.now(EASTERN_TIME_ZONE_ID).toLocalDate(),
				time,
				EASTERN_TIME_ZONE_ID
			)

			return originalTime.withZoneSameInstant(customerZoneId).format(formatter)
		} catch (e: Exception) { }
	}

	return description
}

fun tryExpirationDateFormat(card: String?): String? {
	if (card == null) return null

	try {
		// Any ISO local date-time, with or without an offset, is accepted and returned unchanged.
		isoOffsetFormatter.parse(card)
		return card
	} catch (e: DateTimeParseException) {
		if (card.length > 4) return null

		return try {
			// A 3-character value throws StringIndexOutOfBounds or NumberFormatException, both
			// caught below.
			val month = card.substring(0, 2).toInt()
			// Input "1230" gives month 12 and year 2030, which is formatted as the first of that
			// month at midnight UTC, shown with a "Z" offset.
			val year = card.substring(2).toInt() + 2000

			LocalDate.of(year, month, 1)
				.atStartOfDay(ZoneId.of("UTC"))
				.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
		} catch (e: DateTimeException) {
			// A month outside 1 to 12, such as "1325", makes LocalDate.of throw.
			null
		} catch (e: NumberFormatException) {
			null
		} catch (e: StringIndexOutOfBoundsException) {
			null
		}
	}
}
