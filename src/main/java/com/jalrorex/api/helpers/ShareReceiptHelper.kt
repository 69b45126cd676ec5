/*
 * Sends one transaction's receipt to email addresses and phone numbers through the sharing service
 * and reports the outcome as a ShareReceiptResult. shareReceipt checks connectivity, the recipient
 * lists and the current merchant key in that order. It then maps the transaction type to a
 * category string, builds a ShareReceiptRequest and reads the HTTP status and body into the
 * result. shareReceiptAsync runs shareReceipt on the IO dispatcher and hands the result to a
 * callback on the main dispatcher.
 */
package com.jalrorex.api.helpers

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.ShareReceiptResult
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.domain.util.ApplicationScope
import com.jalrorex.domain.util.CoroutineDispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShareReceiptHelper(
    private val generalApi: GeneralApi,
    private val loginApi: LoginApi,
    private val connectivityVerifier: ConnectivityVerifier,
    private val sharingApi: SharingApi,
    private val coroutineDispatchers: CoroutineDispatchers,
) {

    companion object {
        private val TAG = ShareReceiptHelper::class.java.simpleName
    }

    /**
     * The when has no else branch, so it must cover every TransactionType; a new type fails to
     * compile until it gets a branch here.
     */
    private fun getTransactionTypeFromReceiptTransaction(transaction: ReceiptTransaction): String {
        return when(transaction.type) {

            TransactionType.ACH_SALE -> "ach-sales"

            TransactionType.ACH_REFUND -> "ach-refunds"

            TransactionType.ACH_VOID -> "ach-voids"

            TransactionType.CASH -> "cash-sales"

            TransactionType.CASH_REFUND -> "cash-refunds"

            // Gift card, debit, EBT, Citi and split-tender types all share the credit card sales
            // category, so REDEEM_GIFT_CARD becomes "credit-card-sales".
            TransactionType.CC_OFFLINE_SALE,
            TransactionType.CC_SALE,
            TransactionType.GIFT_CARD_SALE,
            TransactionType.ACTIVATE_GIFT_CARD,
            TransactionType.RELOAD_GIFT_CARD,
            TransactionType.REDEEM_GIFT_CARD,
            TransactionType.DEBIT_SALE,
            TransactionType.CC_EBT_SNAP_BALANCE,
            TransactionType.CC_EBT_SNAP_CASH,
            TransactionType.CC_EBT_SNAP_FOOD,
            TransactionType.CC_CITI_SALE,
            TransactionType.CC_CITI_ACCOUNT,
            TransactionType.CC_CITI_BALANCE,
            TransactionType.CC_CITI_PLANS,
            TransactionType.SPLIT_TENDER -> "credit-card-sales"

            TransactionType.CC_REFUND, TransactionType.DEBIT_REFUND -> "credit-card-refunds"

            TransactionType.PREAUTH_COMPLETE, TransactionType.PREAUTH_ADJUST, TransactionType.PREAUTH -> "preauths"

            TransactionType.VOID,  TransactionType.PREAUTH_VOID -> "voids"

            // Types with no category of their own are still sent, with the category "unknown".
            TransactionType.RECURRING_PAYMENT,
            TransactionType.TIPS_ADJUSTMENT,
            TransactionType.SIGNATURE_ADJUSTMENT,
            TransactionType.ALL_TRANSACTIONS,
            TransactionType.REVERSAL,
            TransactionType.ISSUE_CREDIT,
            TransactionType.VT,
            TransactionType.UNKNOWN -> "unknown"
        }
    }

    suspend fun shareReceipt(
        phoneNumbersList: List<String>?,
        transaction : ReceiptTransaction,
        emailList: List<String>?,
        optInLoyaltySms: Boolean?
    ) : ShareReceiptResult{
        // The result starts as a failure with status 0 and no message, and every early return
        // hands it back unchanged. A status of 0 therefore means no HTTP status was recorded.
        val shareReceiptResult = ShareReceiptResult(
            false,
            0,
            null
        )

        // We cannot perform request without internet connection
        if (!connectivityVerifier.isConnectedToInternet()) {
            NABLog.d(TAG, "Unable to share receipt. No internet connection.")
            return shareReceiptResult
        }

        // This returns only when both lists are non-null and empty. Two null lists, or one null
        // and one empty list, still go on to the request.
        if (emailList?.isEmpty() == true && phoneNumbersList?.isEmpty() == true) {
            NABLog.d(TAG, "Expected email(s) or phone number(s) to share receipt, but got email=$emailList numbers=$phoneNumbersList")
            return shareReceiptResult
        }

        // The merchant key is the first argument of the sharing call, so nothing is sent without a
        // current merchant.
        val merchantPk = loginApi.currentMerchant?.nabPk
        if (merchantPk == null) {
            NABLog.e(TAG, "Unable to share receipt. Merchant account is not set")
            return shareReceiptResult
        }

        try {
            val transactionId = transaction.id.toLong()
            val transactionType = getTransactionTypeFromReceiptTransaction(transaction)
            val request = ShareReceiptRequest(
                transactionId = transactionId,
                transactionType = transactionType,
                emailList = emailList,
                phoneNumbersList = phoneNumbersList,
                optInLoyaltySms = optInLoyaltySms
            )
            val response = sharingApi.shareReceipt(merchantPk, request)
            val body = response.body()
            // This runs after every response that arrives without an exception, whether or not the
            // status is a success.
            generalApi.clearMappedUserActions()
            shareReceiptResult.statusCode = response.code()
            // Only 2xx counts as success: 204 gives true, while 300 and 404 give false.
            shareReceiptResult.success = 200 <= shareReceiptResult.statusCode && shareReceiptResult.statusCode < 300

            // A success takes body.message. A failure takes errorMessage first, then error. With a
            // 400 status, a null errorMessage and error set to "bad", the message is "bad". A null
            // body leaves the message null.
            if (body != null) {
                if (shareReceiptResult.success) {
                    shareReceiptResult.message = body.message
                } else if (body.errorMessage != null) {
                    shareReceiptResult.message = body.errorMessage
                } else if (body.error != null) {
                    shareReceiptResult.message = body.error
                }
            }
            return shareReceiptResult
        } catch (e: Exception) {
            // Any exception from the id conversion, the request or reading the response is logged
            // and reported with a fixed message. statusCode keeps whatever value it already had.
            NABLog.e(TAG, e, true)
            shareReceiptResult.success = false
            shareReceiptResult.message = "Unknown error"
        }
        return shareReceiptResult
    }

    fun shareReceiptAsync(
        contactNumberList: List<String>?,
        transaction: ReceiptTransaction,
        emailList: List<String>?,
        optInToLoyaltySms: Boolean?,
        callback: (ShareReceiptResult)->Unit
    ) {
        // The work runs in ApplicationScope, so it is not tied to the caller's lifecycle, and no
        // Job is returned.
        ApplicationScope.launch(coroutineDispatchers.io) {
            val result = shareReceipt(
                contactNumberList,
                transaction,
                emailList,
                optInToLoyaltySms
            )
            // Switching to the main dispatcher lets the callback touch UI state.
            withContext(coroutineDispatchers.main) {
                callback(result)
            }
        }
    }
}
