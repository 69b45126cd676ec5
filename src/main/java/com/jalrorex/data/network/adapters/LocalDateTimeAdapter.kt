package com.jalrorex.data.network.adapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Moshi Adapter that Moshi uses when it sees a LocalDateTime field (a kitchen display order's
 * pickup time): ISO local date time, e.g. "2021-01-01T12:30:00".
 */
class LocalDateTimeAdapter {
    /**
     * Seconds are always written; fractional digits appear only when nonzero, e.g.
     * "2021-01-01T12:30:00.5".
     */
    @ToJson
    fun toJson(value: LocalDateTime): String = value.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)

    /**
     * Text with an offset or zone, such as a trailing "Z", throws a DateTimeParseException.
     */
    @FromJson
    fun fromLocalDateTimeJson(value: String): LocalDateTime = LocalDateTime.parse(value)
}
