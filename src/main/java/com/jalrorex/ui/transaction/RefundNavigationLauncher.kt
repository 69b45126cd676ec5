/*
 * Builds an intent for the receipt options screen that carries the receipt, the transaction id and
 * a flag to return to the transaction list. Extras then depend on the model's transaction type:
 * cash may open the drawer, the card and EBT sale types add card details, and every other type
 * adds nothing. Finally the refund screen is closed and the new activity is started.
 */
package com.jalrorex.ui.transaction

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.jalrorex.api.model.Receipt
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.factory.ReceiptOptionsActivityFactory

//- Opens the receipt options screen after the refund, passing extras based on the transaction type
internal class RefundNavigationLauncher(
    private val activity: FragmentActivity?,
    private val receipt: Receipt,
    private val transactionId: Long,
    private val fragment: RefundFragment,
) {

    suspend fun navigate() {

        val intent = Intent(activity, ReceiptOptionsActivityFactory.receiptOptionsActivityByTheme)

        intent.putExtra("returnToTransactionList", true)
        intent.putExtra("receipt", receipt)
        intent.putExtra("transactionId", transactionId)

        when (fragment.model.transactionType) {

            TransactionType.CASH -> {
                // The drawer opens only when the printer reports it ready. Cash adds no extra
                // intent data.
                if (fragment.mPrinterApi.isCashDrawerReady) fragment.openCashDrawer(null)
            }

            TransactionType.CC_SALE,
            TransactionType.DEBIT_SALE,
            TransactionType.CC_CITI_SALE,
            TransactionType.CC_EBT_SNAP_CASH,
            TransactionType.CC_EBT_SNAP_FOOD -> {

                intent.putExtra("last4", fragment.model.lastFour)
                // The network extra is left out when the model has no card network.
                if (fragment.model.cCNetwork != null) {
                    intent.putExtra("network", fragment.model.cCNetwork?.name)
                }
                intent.putExtra("rawName", "")
                intent.putExtra("isSplitTenderTransaction", false)
            }

            else -> Unit
        }

        // The refund screen is dismissed or finished before the receipt options activity is
        // started.
        fragment.dismissOrFinish()
        fragment.startActivity(intent)
    }
}
