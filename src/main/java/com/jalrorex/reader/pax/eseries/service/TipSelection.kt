package com.jalrorex.reader.pax.eseries.service

import com.jalrorex.core.log.NABLog

import java.math.BigDecimal

import kotlin.math.abs

/**
 * Parses the tip selection and reports it to the second screen callback.
 */
internal class TipSelection(private val input: String?, private val service: PaxESeriesSecondScreenService)
{
    fun execute()
    {
        // Input must be non-null and numeric, or this throws before any callback.
        val adjusted = input!!.toInt() - 1 // Our selection lowered by one

        NABLog.d("PaxESeriesSecondScr", "showQ10TipChooser success with $adjusted as a converted result")

        if (adjusted < 0)
        {
            // A negative selection carries a custom amount, reported divided by 100
            val customTipAmountString = abs(adjusted).toString()
            // For example, input "-1499" gives -1500, reported as index -1 with 15. An integer
            // divided by 100 always terminates, so divide cannot throw.
            service.secondScreenCallback?.onTipSelected(-1, BigDecimal(customTipAmountString).divide(BigDecimal("100")))
        }
        else
        {
            // A non-negative value is a zero-based preset index, e.g. input "3" gives 2, with no
            // custom amount.
            service.secondScreenCallback?.onTipSelected(adjusted, BigDecimal.ZERO)
        }
    }
}
