package com.jalrorex.api

import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptRefundTransaction
import com.jalrorex.api.model.ReceiptVoidTransaction
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.ItemQuantity

/**
 * This class is a utility to adjust stock quantity when an item is voided
 * or refunded.
 *
 * @property inventoryApi the inventory api delegate class to use
 */
class StockAdjustUtil(val inventoryApi: InventoryApi) {

    /**
     * Checks the type of transaction, maps the restocked items of the transaction to the
     * receipt items and calls inventory Api to update the stock quantity
     *
     * @param transactionResponse transaction Response from the transaction Api
     * @param receipt receipt whose items are restocked
     */
    fun adjustStockQuantity(
            transactionResponse: TransactionResponse,
            receipt: Receipt) {
        // Skips when there is no transaction, no receipt items, or the transaction is neither a
        // void nor a refund; only those two kinds carry restock lists.
        if (transactionResponse.transaction == null || receipt.receiptItems.isEmpty()
                || transactionResponse.transaction !is ReceiptVoidTransaction
                && transactionResponse.transaction !is ReceiptRefundTransaction) {
            NABLog.e(TAG, "Stock adjustment skipped: transaction= ${transactionResponse.transaction} receipt= $receipt")
            return
        }

        // Handle restock by ID and Quantity
        var restockItemIdList: List<Long?>?
        var restockQuantityList: List<ItemQuantity>?

        try {
            // Treats the transaction as a void first; a ClassCastException means it passed the
            // check above as a refund.
            restockItemIdList = (transactionResponse.transaction as ReceiptVoidTransaction).restockItemIdList
            restockQuantityList = (transactionResponse.transaction as ReceiptVoidTransaction).restockQuantityList
        } catch (e: ClassCastException) {
            restockItemIdList = (transactionResponse.transaction as ReceiptRefundTransaction).restockItemIdList
            restockQuantityList = (transactionResponse.transaction as ReceiptRefundTransaction).restockQuantityList
        }

        // The id list and quantity list are parallel: the quantity at index i belongs to the id at
        // index i. A null id list means nothing is restocked.
        restockItemIdList?.let {
            for (i in it.indices) {
                for (item in receipt.receiptItems) {
                    // Every receipt item with a matching id is handled, so duplicate ids restock
                    // more than once.
                    if (it[i] == item.id) {

                        // Only non express items can be stock checked
                        if (item.expressItem) continue

                        // Stock is changed on the stored price record, not the receipt copy, and
                        // only when that record exists and tracks stock.
                        val dbPrice = inventoryApi.getDbPriceByPk(item.priceId)
                        if (item.trackable && dbPrice != null && dbPrice.stockEnabled) {
                            // Adds the returned quantity to stock, e.g. 5 in stock plus 2
                            // restocked gives 7; throws if the quantity list is null or shorter
                            // than the id list.
                            dbPrice.stockQuantity += restockQuantityList?.get(i)!!
                            inventoryApi.editInventoryPrices(dbPrice)
                        }
                    }
                }
            }
        }
    }

    companion object {
        private val TAG = StockAdjustUtil::class.java.name
    }

}
