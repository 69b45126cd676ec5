/*
 * Builds a receipt with a total of 30.00 and three payments: an approved cash payment, an approved
 * card payment and a declined card payment. It then checks that the split-tender adapter shows two
 * rows and leaves 5.00 due. The arithmetic is 30.00 less the cash payment's due amount of 15.00
 * (not its 20.00 tendered), less the approved card's 10.00, which gives 5.00; the declined 5.00
 * takes nothing off.
 */
package com.jalrorex.util.list

import androidx.test.core.app.ApplicationProvider
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.TransactionResponse.ResponseCode
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.domain.common.Money
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The split-tender screen's amount still due after earlier payments on the receipt. */
@RunWith(RobolectricTestRunner::class)
class SplitTenderTransactionAdapterTest {

    @Test
    fun approvedPaymentsComeOffTheTotalCashByItsDueAmountAndDeclinedOnesDoNot() {
        val receipt = Receipt().apply {
            receiptTotal = Money("30.00")
            addTransaction(ReceiptCashTransaction().apply {
                dueAmount = Money("15.00")
                // The tendered amount is deliberately larger than the due amount; the expected
                // 5.00 holds only if 15.00, not 20.00, comes off the total.
                tenderedAmount = Money("20.00")
                transactionResponse = ResponseCode.Approved
            })
            addTransaction(ReceiptCreditCardTransaction().apply {
                authorizedAmount = Money("10.00")
                transactionResponse = ResponseCode.Approved
            })
            addTransaction(ReceiptCreditCardTransaction().apply {
                authorizedAmount = Money("5.00")
                transactionResponse = ResponseCode.Declined
            })
        }
        val adapter = SplitTenderTransactionAdapter(receipt, GeneralApi(ApplicationProvider.getApplicationContext()))

        // The adapter gets three payments, and the test expects two rows from them.
        assertEquals(2, adapter.itemCount)
        assertEquals(Money("5.00"), adapter.getRemainingDue())
    }
}
