package com.jalrorex.data.interfaces

import com.jalrorex.api.model.Discount
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.SaleTransactionItem
import com.jalrorex.data.common.TransactionAmountDataModel

interface ReceiptProvider {
    /**
     * The lists and their entries may be null, but the returned Receipt never is.
     */
    fun getReceipt(
        transactionDataModel: TransactionAmountDataModel,
        transactionItems: List<SaleTransactionItem?>?,
        discount: List<Discount?>?,
        title: String? = null
    ): Receipt
}
