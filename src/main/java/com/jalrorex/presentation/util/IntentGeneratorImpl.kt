/*
 * Turns a SaleTransactionData into an Intent whose extras carry its modes, receipt, ids, amounts,
 * card details and flags, under the keys SaleTransactionDataParserImpl reads back. The target is
 * nextActivity when it is present. Card and transactionRequest extras are added only when those
 * values exist, and forwardIntentResult decides whether the result-forwarding flag is set.
 */
package com.jalrorex.presentation.util

import android.content.Context
import android.content.Intent
import com.jalrorex.api.model.SaleTransactionData

class IntentGeneratorImpl : IntentGenerator {

    override fun generateIntent(context: Context, saleTransactionData: SaleTransactionData): Intent {
        // A set nextActivity yields an explicit Intent for that class; without it, the Intent has
        // no component and carries only the extras added below.
        val intent = if (saleTransactionData.nextActivity != null) {
            Intent(
                context,
                saleTransactionData.nextActivity
            )
        } else {
            Intent()
        }

        // These extras are written whether or not each value is null, so a receiver finds each key
        // present; totalAuthorizedAmount repeats the authorizedAmount value.
        intent.apply {
            putExtra("saleMode", saleTransactionData.saleMode)
            putExtra("transactionType", saleTransactionData.transactionType)
            putExtra("payMode", saleTransactionData.paymentMode)
            putExtra("paymentInfo", saleTransactionData.paymentInfo)
            putExtra("receipt", saleTransactionData.receipt)
            putExtra("receiptId", saleTransactionData.receiptId)
            putExtra("invoiceNumber", saleTransactionData.invoiceNumber)
            putExtra("transaction", saleTransactionData.transaction)
            putExtra("transactionId", saleTransactionData.transactionId)
            putExtra("transactionUniqueId", saleTransactionData.transactionUniqueId)
            putExtra("transactionBRIC", saleTransactionData.transactionBRIC)
            putExtra("paymentAmount", saleTransactionData.paymentAmount)
            putExtra("authorizedAmount", saleTransactionData.authorizedAmount)
            putExtra("tipsAmount", saleTransactionData.tipsAmount)
            putExtra("completePreauthAmount", saleTransactionData.completePreauthAmount)
            putExtra("amountDue", saleTransactionData.amountDue)
            putExtra("cashTenderAmount", saleTransactionData.cashTenderAmount)
            putExtra("ebtBalance", saleTransactionData.ebtBalance)
            putExtra("totalAuthorizedAmount", saleTransactionData.authorizedAmount)
            putExtra("isEMV", saleTransactionData.isEmv)
            putExtra("isQuickEMV", saleTransactionData.isQuickEmv)
            putExtra("isTicketActive", saleTransactionData.isTicketActive)
            putExtra("isTabActive", saleTransactionData.isTabActive)
            putExtra("isSplitTenderTransaction", saleTransactionData.isSplitTender)
            putExtra("isPartialAuth", saleTransactionData.isPartialAuth)
            putExtra("afterPreauthComplete", saleTransactionData.isAfterPreauthCompleteApproved)
        }

        // This block runs after the one above, so whenever a card exists its isQuickEmv replaces
        // the earlier isQuickEMV extra. The network goes in as the enum name and inputType as its
        // toString text, and each is skipped when null.
        saleTransactionData.card?.let {
            intent.putExtra("creditCard", saleTransactionData.card)
            intent.putExtra("last4", it.lastFour)
            intent.putExtra("rawName", it.rawName)
            intent.putExtra("isQuickEMV", it.isQuickEmv)
            it.creditCardNetwork?.let { brand ->
                intent.putExtra("network", brand.name)
            }
            it.inputType?.let {inputType ->
                intent.putExtra("inputType", inputType.toString())
            }
        }

        saleTransactionData.transactionRequest?.let {
            intent.putExtra("transactionRequest", it)
        }

        intent.putExtra("authCode", saleTransactionData.authCode)

        // Assigning flags replaces any existing flags. With FLAG_ACTIVITY_FORWARD_RESULT, the
        // started activity's result goes to the caller of the current activity instead of to the
        // current activity.
        if (saleTransactionData.forwardIntentResult) {
            intent.flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT
        }

        return intent
    }
}
