/*
 * Turns a card and a transaction response into the content of a declined overlay dialog.
 * overlayContentForCardDecline builds its own TransactionResponse and passes it to
 * overlayContentForDecline. That response holds a ReceiptCreditCardTransaction for the card's ICC
 * data and amount, a Receipt filled from the current CartApi totals, and a SaleTransactionReceipt
 * wrapping that receipt. overlayContentForDecline picks the title, subtitle and lower line from
 * the response's flags and the card's EMV flag, and either input may be null.
 */
@file:JvmName("OverlayDialogContentKt")

package com.jalrorex.presentation.model

import com.jalrorex.api.CartApi
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.SaleTransactionReceipt
import com.jalrorex.domain.common.Money
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.string.textOnly

/**
 * Builds a declined response for the card from the current cart totals and returns its overlay content.
 */
fun overlayContentForCardDecline(
    creditCard: CreditCard,
    amount: Money,
    action: (() -> Unit)? = null
): OverlayDialogContent {
    val response = TransactionResponse()
    // The transaction must be set before the receipt is built, because the apply block adds
    // response.mTransaction to the receipt.
    response.mTransaction = ReceiptCreditCardTransaction(
        creditCard.iccData,
        879456421,
        amount,
        Money()
    )

    val receipt = Receipt().apply {
        receiptTotal = CartApi.getTotal()
        subtotal = CartApi.getSubtotal()
        taxTotal = CartApi.getTax()

        addTransaction(response.mTransaction)
    }
    // Links the transaction back to its receipt, so the transaction and the receipt refer to each
    // other.
    response.mTransaction.receipt = receipt
    response.mReceipt = SaleTransactionReceipt(receipt)

    return overlayContentForDecline(creditCard, response, action)
}

fun overlayContentForDecline(
    card: CreditCard?,
    response: TransactionResponse?,
    action: (() -> Unit)? = null
): OverlayDialogContent {
    return OverlayDialogContent(
        config = OverlayDialogType.DECLINED,
        title = when {
            // The wrong-PIN check comes first, so it wins over a Referral response code.
            response?.isDeclinedForWrongPin == true -> stringRes(R.string.pin_not_recognized)
            response?.responseCode == TransactionResponse.ResponseCode.Referral -> stringRes(R.string.call_issuer)
            else -> stringRes(R.string.card_declined)
        },
        // The status message is shown unless it reports an approval.
        subtitle = response
            ?.statusMessage
            ?.takeIf { it.isNotBlank() && !it.contains("Appro", ignoreCase = true) }
            ?.let { textOnly(it) },
        tertiaryTitle = when {
            // For a wrong PIN on an EMV card, the prompt also asks for the card to be removed; a
            // null card takes the non-EMV branch.
            response?.isDeclinedForWrongPin == true -> {
                if (card?.isEmv == true) {
                    stringRes(R.string.try_different_payment_remove_card)
                } else {
                    stringRes(R.string.try_different_payment)
                }
            }
            card?.isEmv == true -> stringRes(R.string.emv_remove_card_then_continue)
            else -> null
        },
        action1 = action
    )
}
