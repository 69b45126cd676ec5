package com.jalrorex.api.util

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Contains helper methods for performing calculations related to service fee and partial payments.
 */
class ServiceFeeHelper {

    /**
     * Calculates the remaining transaction amount for the last payment taking into account the total amount,
     * numOfPartialPayment and serviceFee.
     *
     * @param totalAmount the total transaction amount
     * @param numOfPartialPayment the number of partial payments
     * @param df the [DecimalFormat] instance used to round the calculated amount
     * @param serviceFee the calculated service fee
     *
     * @return the remaining transaction amount for the last payment
     */
    fun calculateRemainingAmount(
        totalAmount: Double,
        numOfPartialPayment: Int,
        df: DecimalFormat,
        serviceFee: Double
    ): Double {
        df.decimalFormatSymbols = DecimalFormatSymbols(Locale.US)
        df.roundingMode = RoundingMode.HALF_UP

        // Example: total 10.00, fee 3.33, three payments gives 0.01 left over for the last
        // payment.
        return df.format(totalAmount - serviceFee * numOfPartialPayment).toDouble()
    }

    /**
     * Calculates the amount per split payment taking into account the total amount and number of partial payments
     *
     * @param totalAmount the total transaction amount
     * @param numOfPartialPayment the number of partial payments
     * @param df the [DecimalFormat] instance used to round the calculated amount
     *
     * @return the calculated amount split between all partial payments
     */
    fun calculateSplitAmount(totalAmount: Double, numOfPartialPayment: Int, df: DecimalFormat): Double {
        df.decimalFormatSymbols = DecimalFormatSymbols(Locale.US)
        // Rounding down means the split parts never sum above the total, e.g. 10.00 / 3 gives
        // 3.33.
        df.roundingMode = RoundingMode.DOWN

        return df.format(if (numOfPartialPayment != 0) totalAmount / numOfPartialPayment else totalAmount).toDouble()
    }

    /**
     * Calculates the number of partial payments that need a penny added to them to ensure the total amount
     * matches the sum the split payments.
     *
     * @return number of penny items needed
     */
    fun calculateNumOfItemsNeedPenny(remainingAmount: Double): Int {
        // A remainder of 0.02 gives 2, one extra cent for each of two payments; rounding to the
        // nearest cent absorbs floating-point error, e.g. 0.29 * 100.
        return Math.round(remainingAmount * 100).toInt()
    }
}
