package com.jalrorex.data.interfaces

import com.jalrorex.api.model.Discount
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.SaleTransactionItem
import com.jalrorex.data.common.TransactionAmountDataModel

interface ReceiptProvider {
    /**
     * The lists may be null, but the returned Receipt never is.
     */
    fun getReceipt(
        transactionAmount: TransactionAmountDataModel,
        items: List<SaleTransactionItem>?,
        discounts: List<Discount>?,
        ticketName: String? = null
    ): Receipt
}
