/*
 * Turns loose text and dates into display strings for dates, rates and dollar amounts. All methods
 * are static and share only constants, so they can be called in any order; the rate and price
 * methods pull digits out of the text, return null when those cannot be parsed, and place the
 * decimal point by counting digit positions.
 */
package com.jalrorex.api.util

import androidx.annotation.CheckResult
import com.jalrorex.core.log.NABLog
import java.text.SimpleDateFormat
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeParseException
import java.util.Date
import java.util.Locale

object Formatter {
    private val TAG: String = Formatter::class.java.simpleName
    private const val DECIMAL_PLACES: Int = 2
    private const val THOUSAND_DIVISOR: Int = 1000
    private const val PERCENT_MAX: Int = 99999
    private const val PERCENT_100: Int = 100
    private const val PERCENT_ZERO: Int = 0
    private const val DEFAULT_VALUE = 0
    private const val PERCENT_MAX_THOUSAND = 9999
    private const val MIN_DIGIT_LENGTH = 3
    private const val START_INDEX = 0

    /**
     * Takes a date and time in a RFC 3339 format and converts it into a device specific local timezone.
     * @param dateTimeStr The date time string to be converted.
     * @return The corresponding date to be consumed in the UI in the correct time zone.
     */
    @JvmStatic
    fun getDateTimeInLocalTimeZone(dateTimeStr: String?): Date? {
        var date: Date? = null
        // Null or empty input returns null; text without a valid ISO offset or zone is logged and
        // also gives null.
        if (!dateTimeStr.isNullOrEmpty()) {
            try {
                val zonedDateTime: ZonedDateTime =
                    ZonedDateTime.parse(dateTimeStr)
                zonedDateTime.withZoneSameInstant(ZoneId.systemDefault())
                // The Date holds the parsed instant, so it marks the same moment whatever zone the
                // text carried.
                date = Date(zonedDateTime.toInstant().toEpochMilli())
            } catch (e: DateTimeParseException) {
                NABLog.e(TAG, e)
            }
        }
        return date
    }

    /**
     * takes the date passed as argument and returns the date in the format as the past receipts screen.
     * @param transactionDate
     * @return date in the format as the past receipts screen.
     */
    @JvmStatic
    fun getFormattedTransactionDate(transactionDate: Date?): String {
        var formattedDateTime = ""
        if (transactionDate != null) {
            val df = SimpleDateFormat("E MM/dd/yy hh:mm a", Locale.getDefault())
            formattedDateTime = df.format(transactionDate)
        }
        return formattedDateTime
    }

    @JvmStatic
    fun formatCDPercentage(
        inputValue: String?
    ): String? {
        var aprStr: String? = inputValue
        var value = DEFAULT_VALUE
        try {
            // Removing every dot turns "2.50%" into 250 and "1.2345" into 12345; null input gives
            // 0 and so "0%", and other non-integer text returns null.
            value = inputValue?.trim()?.replace("%", "")?.replace(".", "")?.toInt() ?: DEFAULT_VALUE
        } catch (ne: NumberFormatException) {
            return null
        }
        // Five or more digits count as thousandths cut to whole units: 12345 becomes 12, giving
        // "12%".
        if (value > PERCENT_MAX_THOUSAND) {
            value /= THOUSAND_DIVISOR
            aprStr = value.toString()
        }
        if (value <= PERCENT_ZERO) {
            return "0%"
        }
        val aprCleaned = aprStr!!.replace("\\D".toRegex(), "")
        val formattedApr = StringBuilder(aprCleaned)
        // Leading zeros go but three digits stay, so "00500" becomes "500" and then "5.00%".
        while (formattedApr.length > MIN_DIGIT_LENGTH && formattedApr[START_INDEX] == '0') {
            formattedApr.deleteCharAt(START_INDEX)
        }
        when {
            // Four digits take the point before the last three ("1250" to "1.250%"), three digits
            // before the last two ("250" to "2.50%"), and fewer digits get none.
            formattedApr.length > MIN_DIGIT_LENGTH -> formattedApr.insert(formattedApr.length - MIN_DIGIT_LENGTH, '.')
            formattedApr.length == MIN_DIGIT_LENGTH -> formattedApr.insert(formattedApr.length - DECIMAL_PLACES, '.')
        }
        formattedApr.insert(formattedApr.length, '%')

        return formattedApr.toString()
    }

    @JvmStatic
    fun formatPercentage(
        inputValue: String?
    ): String? {
        val value: Int = try {
            inputValue?.trim()?.replace("%", "")?.toInt() ?: PERCENT_ZERO
        } catch(ne: NumberFormatException) {
            return null
        }
        return when {
            // Clamps to 0..100; decimal text such as "12.5" has already returned null.
            value > PERCENT_100 -> "100%"
            value < PERCENT_ZERO -> "0%"
            else -> "$value%"
        }
    }

    @JvmStatic
    @CheckResult
    fun formatPrice(inputPrice: String?): String? {
        // the regex checks whether the amount is already of the format $x,xxx.xx
        if (inputPrice == null || inputPrice.matches("^\\$([0-9]{1,3}(,[0-9]{3})*|([0-9]+))(\\.[0-9]{2})?$".toRegex())) {
            // Null input and text already in dollar form return null instead of a reformatted
            // copy.
            return null
        }
        // The digits are read as cents: "1234" becomes "$12.34".
        val amountCleaned = inputPrice.replace("\\D".toRegex(), "")
        val formattedAmount = StringBuilder(amountCleaned)
        while (formattedAmount.length > MIN_DIGIT_LENGTH && formattedAmount[START_INDEX] == '0') {
            formattedAmount.deleteCharAt(START_INDEX)
        }
        // Padding to three digits keeps a whole part, so "5" gives "$0.05".
        while (formattedAmount.length < MIN_DIGIT_LENGTH) {
            formattedAmount.insert(START_INDEX, '0')
        }
        formattedAmount.insert(formattedAmount.length - DECIMAL_PLACES, '.')
        formattedAmount.insert(START_INDEX, '$')

        return formattedAmount.toString()
    }

    @JvmStatic
    @CheckResult
    fun formatTaxPercentage(inputPercentage: String?): String? {
        var percentageValue = PERCENT_ZERO
        inputPercentage?.let {
            try {
                // Dropping non-digits reads "8.25" as 825; empty or Int-overflowing digits return
                // null, while null input stays zero.
                val cleanedString = it.replace("\\D".toRegex(), "")
                percentageValue = cleanedString.toInt()
            } catch (ne: NumberFormatException) {
                return null
            }
        }
        percentageValue = when {
            percentageValue > PERCENT_MAX -> PERCENT_MAX
            percentageValue < PERCENT_ZERO -> PERCENT_ZERO
            else -> percentageValue
        }
        // The value is thousandths of a percent shown with three decimals: 8250 gives "8.250%" and
        // the cap gives "99.999%".
        return String.format(Locale.US, "%02.3f%%", percentageValue.toFloat() / THOUSAND_DIVISOR)
    }

}
