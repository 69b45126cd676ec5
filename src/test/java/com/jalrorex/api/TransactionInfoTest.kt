package com.jalrorex.api

import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.TransactionType
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test

/** Transactions of one receipt are one row wherever the rows are kept, a list or a set. */
class TransactionInfoTest {

    @Test
    fun twoRowsOfOneReceiptAreOneInASet() {
        val cash = TransactionInfo(saleDate = Date(1_000), receiptId = 7, saleType = TransactionType.CASH, saleAmount = Money("2.00"))
        val card = TransactionInfo(saleDate = Date(2_000), receiptId = 7, saleType = TransactionType.CC_SALE,
            saleAmount = Money("3.00"), customerName = "Ann Lee")
        assertEquals(cash, card)
        assertEquals(1, hashSetOf(cash, card).size)
        // Without a receipt id, the batch, type, amount and last four digits decide.
        val unsaved = { name: String -> TransactionInfo(saleDate = Date(), batchNumber = 5, saleAmount = Money("4.00"), customerName = name) }
        assertEquals(1, hashSetOf(unsaved("Ann Lee"), unsaved("Bo Chan")).size)
    }
}
