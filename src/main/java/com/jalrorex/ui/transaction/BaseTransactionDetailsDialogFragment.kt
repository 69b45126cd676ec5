/*
 * Base dialog fragment that opens the refund and share-receipt flows for a transaction. Both flows
 * read customer, currentReceipt and receiptTransaction when called, so these fields must be set
 * first. Each flow logs a user action. On a tablet it then shows a dialog fragment, and on a phone
 * it launches an activity. Results come back through request codes given to startActivityForResult
 * or setTargetFragment.
 */
package com.jalrorex.ui.transaction

import android.content.Intent
import ban.card.payanywhere.R
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.model.Customer
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.core.BaseSaleDialogFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.giftcard.GiftCardType
import com.jalrorex.enums.RefundOrPreauthType
import com.jalrorex.ui.share.ShareReceiptActivity
import com.jalrorex.ui.share.ShareReceiptDialogFragment
import com.jalrorex.ui.transaction.details.TransactionDetailsActivity

open class BaseTransactionDetailsDialogFragment : BaseSaleDialogFragment() {

    @JvmField
    var isListRefreshRequired: Boolean = false

    /**
     * Decides whether the phone refund flow waits for a result and is passed to the tablet refund
     * fragment.
     */
    @JvmField
    var isLastTransaction: Boolean = false
    var customer: Customer? = null
    var currentReceipt: Receipt? = null
    var receiptTransaction: ReceiptTransaction? = null
    @JvmField
    var isTransChanged: Boolean = false

    fun openRefundFragment() {

        val receiptTransactionTmp = receiptTransaction
        // Refunds are blocked only for gift cards when settings select TCC. The safe cast gives
        // null for other credit-card transactions, so those pass through.
        if (receiptTransactionTmp is ReceiptCreditCardTransaction) {
            val trans = receiptTransactionTmp as? ReceiptCCSaleAndPreAuthTransactionBase
            val settingsApi = mSettingsApi
            if (trans?.isGiftCard == true && settingsApi.giftCardType === GiftCardType.TCC) {
                showAlertDialog(R.string.unable_to_refund, R.string.tcc_refund_msg)
                return
            }
        }
        
        // Logged only after the TCC check passes, so a blocked refund records no action.
        appendMappedUserAction(UserActions.ACTION_SELECT_REFUND)

        // With no transaction nothing opens, and the id is converted to Long for both refund
        // screens.
        receiptTransaction?.let {
            if (!deviceUtil.isTablet()) {
                val intent = Intent(activity, RefundActivity::class.java)
                intent.putExtra("receipt", currentReceipt)
                intent.putExtra("transactionId", it.id.toLong())
                intent.putExtra("refundType", RefundOrPreauthType.ITEMIZED.name)
                // Only the last-transaction path starts for a result with REFUND_REQUEST_CODE, and
                // the other path returns nothing here.
                if (isLastTransaction) {
                    intent.putExtra("fromLastTransaction", true)
                    startActivityForResult(intent, TransactionDetailsActivity.REFUND_REQUEST_CODE)
                } else {
                    startActivity(intent)
                }
            } else {
                // Tablets also need a receipt, so a null currentReceipt shows nothing.
                currentReceipt?.let { receipt ->
                    val refundFrag = RefundFragment.newInstance(
                        receipt,
                        it.id.toLong(),
                        isLastTransaction,
                        RefundOrPreauthType.ITEMIZED
                    )
                    // The target fragment lets the refund dialog return its outcome under the same
                    // request code as the phone path.
                    refundFrag.setTargetFragment(
                        this@BaseTransactionDetailsDialogFragment,
                        TransactionDetailsActivity.REFUND_REQUEST_CODE
                    )
                    refundFrag.show(requireActivity().supportFragmentManager, "refundFragment")
                }
            }
        }
    }

    fun openShareReceipt() {

        appendMappedUserAction(UserActions.ACTION_SELECT_SHARE_RECEIPT)

        // Contacts are collected in this order without duplicates: transaction phone, transaction
        // emails, customer phone, customer emails. For example, transaction emails [e1] and
        // customer emails [e1, e2] give [e1, e2].
        val alternateContactInfo = ArrayList<String>()
        val transaction = receiptTransaction
        if (transaction != null) {
            // Phone numbers are added only when settings allow SMS, while emails are added either
            // way.
            if (mSettingsApi.isSMSAllowed) {
                transaction.phoneNumber?.let { alternateContactInfo.add(it) }
            } else {
                NABLog.d(TAG, "SMS not allowed, from transactions case, filtered out SMS options")
            }

            transaction.emailList.forEach {
                if (!alternateContactInfo.contains(it)) {
                    alternateContactInfo.add(it)
                }
            }

            if (customer != null) {
                if (mSettingsApi.isSMSAllowed) {
                    // An empty customer phone is skipped, whereas a transaction phone is added
                    // whenever it is non-null.
                    if (customer!!.phoneNumber.isNotEmpty()) {
                        if (!alternateContactInfo.contains(customer!!.phoneNumber)) {
                            alternateContactInfo.add(customer!!.phoneNumber)
                        }
                    }
                } else {
                    NABLog.d(TAG, "SMS not allowed from customer case, filtered out SMS options")
                }

                customer!!.emails.forEach {
                    if (!alternateContactInfo.contains(it)) {
                        alternateContactInfo.add(it)
                    }
                }
            }
        }

        // Without a receipt neither share screen opens, even though the user action was already
        // logged.
        currentReceipt?.let { receipt ->
            val shareReceiptDialogFragment: ShareReceiptDialogFragment
            if (deviceUtil.isTablet()) {
                if (transaction != null) {
                    // If the overload that takes an id returns null, the overload without an id is
                    // used instead.
                    shareReceiptDialogFragment =
                        ShareReceiptDialogFragment.newInstance(alternateContactInfo.toTypedArray(), receipt, transaction.id.toLong())
                            ?: ShareReceiptDialogFragment.newInstance(alternateContactInfo.toTypedArray(), receipt)
                } else {
                    shareReceiptDialogFragment =
                        ShareReceiptDialogFragment.newInstance(alternateContactInfo.toTypedArray(), receipt)
                }

                // Request code 1 matches the one used by the phone path's startActivityForResult.
                shareReceiptDialogFragment.setTargetFragment(
                    this@BaseTransactionDetailsDialogFragment,
                    1
                )
                shareReceiptDialogFragment.show(
                    requireActivity().supportFragmentManager,
                    ShareReceiptDialogFragment::class.java.name
                )
            } else {
                val intent = Intent(context, ShareReceiptActivity::class.java)
                intent.putExtra("customerContactInfo", alternateContactInfo.toTypedArray())
                intent.putExtra("receipt", receipt)
                transaction?.let {
                    intent.putExtra("transactionId", it.id.toLong())
                }
                startActivityForResult(intent, 1)
            }
        }
    }

    companion object {
        /**
         * The fully qualified class name is used as the log tag.
         */
        val TAG: String = BaseTransactionDetailsDialogFragment::class.java.name
    }
}
