package com.jalrorex.reader.pax.eseries.service

import com.jalrorex.core.log.NABLog

/**
 * Parses the receipt type selection and reports the selected flags to the second screen callback.
 */
internal class ReceiptTypeSelectedLambda(
        private val input: String?,
        private val service: PaxESeriesSecondScreenService)
{
    fun execute()
    {
        // Input must not be null. A non-numeric value is ignored and no callback fires.
        val converted: Int? = input!!.toIntOrNull()
        if (converted != null)
        {
            val adjusted = converted - 1 // The adjusted selection
            NABLog.d("PaxESeriesSecondScr", "showQ10ReceiptTypeChooser success with $adjusted as a converted result")

            // Each selection is read as a set of bit flags
            val displayMerchantCopy = (adjusted and 8) != 0
            val displayCustomerCopy = (adjusted and 4) != 0
            val displaySms = (adjusted and 2) != 0

            // For example, input "13" becomes 12 (8 + 4): merchant and customer copies are shown,
            // SMS is not. Bit 1 is never read.
            service.secondScreenCallback?.onReceiptTypeSelected(displayMerchantCopy, displayCustomerCopy, displaySms)
        }
    }
}
