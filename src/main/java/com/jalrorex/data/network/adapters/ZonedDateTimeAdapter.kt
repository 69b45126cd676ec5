package com.jalrorex.data.network.adapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * Moshi Adapter that Moshi uses when it sees a ZonedDateTime field
 * Serializes the value into ISO Offset Date Time
 * Ex: ZonedDateTime.parse("2021-01-01T00:00:00Z") => "2021-01-01T00:00:00Z"
 *     ZonedDateTime.parse(zonedDateTime) => "2021-01-01T00:00:00+07:00"
 * Deserializes the value into ZonedDateTime according to the offset in the date time string
 * Ex: "2021-01-01T00:00:00Z" => ZonedDateTime.parse("2021-01-01T00:00:00Z")
 *     "2021-01-01T00:00:00+07:00" => ZonedDateTime.parse("2021-01-01T00:00:00+07:00")
 */
class ZonedDateTimeAdapter {
    @ToJson
    fun toJson(value: ZonedDateTime): String {
        // Keeps the value's own offset instead of converting to UTC, and drops the region ID, e.g.
        // +07:00 stays +07:00.
        return value.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
    }

    @FromJson
    fun fromZoneDateTimeJson(value: String): ZonedDateTime {
        // Throws DateTimeParseException on text it cannot parse, including an empty string.
        return ZonedDateTime.parse(value)
    }
}
