/*
 * Turns a timestamp embedded in text into a count of nanoseconds. The first a builds a pattern
 * from timestampRegex plus a lazy gap and a suffix pattern, then passes capture groups 3, 5 and
 * optional group 7 to the second a. The second a reads the date in a fixed zone, scales it to
 * nanoseconds, adds group 5's number and the offset produced by the third a. Each function catches
 * every throwable and returns it as l0_2.
 */
package com.zalmeza.android.fpjs_pro_internal

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

internal object E9 {

    fun a(parserData: String, timestampRegex: String): f9 {
        val result: f9 = try {
            val dayRegMatches = Regex(
                "$timestampRegex(.*?)(${m7.b.b()})"
            ).find(parserData)

            // Group numbers count the groups inside timestampRegex as well as the two added here;
            // no match, or a missing group 3 or 5, throws through !! and ends as l0_2.
            val date = dayRegMatches?.groups?.get(3)?.value!!
            val time = dayRegMatches?.groups?.get(5)?.value!!
            val zone = dayRegMatches?.groups?.get(7)?.value

            K7(a(date = date, time = time, timeOffset = zone))
        } catch (e: Throwable) {
            l0_2(e)
        }
        return g9.a(result)
    }

    fun a(date: String, time: String, timeOffset: String?): f9 {
        return try {
            val formatter = SimpleDateFormat(
                l7.b.b(),
                Locale.US
            )

            val localTimeZone = n1.a(
                try {
                    K7(TimeZone.getTimeZone(D7.b.b()))
                } catch (e: Throwable) {
                    l0_2(e)
                },
                TimeZone.getTimeZone(k6.b.b())
            ) as TimeZone

            // The date string is interpreted in this zone rather than in the device default zone.
            formatter.calendar.timeZone = localTimeZone

            // parse yields milliseconds since the epoch, and time's digits are added unscaled as
            // nanoseconds; the product below stays within a Long only up to around the year 2262.
            val timeStamp = formatter.parse(date)!!.time
            val nanosecond = time.toLong()

            // A null timeOffset contributes 0.
            val offset = timeOffset?.let { n1.a(a(it)) as Long? } ?: 0L
            // For example, 1,500 ms becomes 1,500,000,000 ns.
            val timestampInNanoseconds = timeStamp * 1_000_000

            K7(timestampInNanoseconds + nanosecond + offset)
        } catch (e: Throwable) {
            l0_2(e)
        }
    }

    fun a(offset: String): f9 {
        return try {
            // Only a sign followed by four digits, such as +0530, is accepted; any other shape
            // fails a require and becomes l0_2.
            require(offset.length == 5)

            val utcDir = listOf('-', '+')
            val isUtc = utcDir.contains(offset[0])
            require(isUtc)

            offset.substring(IntRange(1, 4)).forEach { ch ->
                require(ch.isDigit())
            }

            val hours: Long = offset.substring(IntRange(1, 2)).toLong()
            // Hours must be 00 to 23 and minutes 00 to 59.
            require(hours in 0.rangeUntil(24L))

            val minutes: Long = offset.substring(IntRange(3, 4)).toLong()
            require(minutes in 0.rangeUntil(60L))

            var utcDirInt: Int = when (offset[0]) {
                '+' -> 0
                '-' -> 1
                else -> throw Exception()
            }

            // For +0530: (5 × 60 + 30) × 60 = 19,800 s, which is 19,800,000,000,000 ns, and the
            // value is negated because the sign is +.
            val offsetInNano = 1_000_000_000L * (hours * 60 + minutes) * 60

            // A positive offset is subtracted, a negative one added
            K7(if (utcDirInt == 0) offsetInNano.unaryMinus() else offsetInNano)
        } catch (e: Throwable) {
            l0_2(e)
        }
    }
}
