/*
 * Adjusts inventory after a refund or void along one of two paths. For an itemized refund with the
 * refund-all switch on and a receipt present, each non-express receipt item goes to the host
 * BaseActivity's stock adjustment. Otherwise, the transaction's restock id and quantity lists
 * drive the fragment's inventory restore.
 */
package com.jalrorex.ui.transaction

import androidx.fragment.app.FragmentActivity
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptRefundTransaction
import com.jalrorex.api.model.ReceiptVoidTransaction
import com.jalrorex.core.BaseActivity
import com.jalrorex.enums.RefundOrPreauthType

//- Restores stock after a refund or void, either for all items (refund all switch in itemized mode) or from the transaction's restock lists
internal class RefundNavigationStockRestorer(
    private val receipt: Receipt?,
    private val fragment: RefundFragment,
    private val activity: FragmentActivity?,
    private val transaction: ReceiptTransaction
) {

    suspend fun restore() {

        if (
            receipt != null &&
            fragment.model.refundOrPreauthType == RefundOrPreauthType.ITEMIZED &&
            fragment.binding.refundAllSwitch.isChecked
        ) {
            // If the host is not a BaseActivity, the safe cast yields null and no item is
            // adjusted.
            val baseActivity = activity as? BaseActivity

            receipt.receiptItems
                .filter {
                    // Express items are never restocked on this path.
                    !it.expressItem
                }.forEach { item ->
                    baseActivity?.adjustStockOnRefundVoid(item)
                }
        } else {
            // Nothing is restored for a void or refund whose restock id list is null or empty, or
            // for any other transaction type. A void also needs a non-null receipt.
            when {
                // void transaction with restock items
                receipt != null && transaction is ReceiptVoidTransaction && !transaction.restockItemIdList.isNullOrEmpty() -> {

                    fragment.restoreInventoryStock(
                        receipt.receiptItems,
                        transaction.restockItemIdList,
                        transaction.restockQuantityList
                    )

                }
                // refund transaction with restock items
                transaction is ReceiptRefundTransaction && !transaction.restockItemIdList.isNullOrEmpty() -> {

                    // For refunds, a null receipt or item list silently skips the restore.
                    receipt?.receiptItems?.let { receiptItems ->
                        fragment.restoreInventoryStock(
                            receiptItems,
                            transaction.restockItemIdList,
                            transaction.restockQuantityList
                        )
                    }
                }
            }
        }
    }
}
