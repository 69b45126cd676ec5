/*
 * Passes a completed gift card sale to the navigation helper as a TransactionBundle, then posts
 * the intent it returns, if any, as a one-shot navigation event.
 */
package com.jalrorex.presentation.viewmodels.giftcard

import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.util.Extensions
import com.jalrorex.data.giftcard.TransactionBundle
import com.jalrorex.domain.giftcard.GiftCardRepository
import com.jalrorex.domain.giftcard.GiftCardSaleResult
import com.jalrorex.domain.payments.PayMode
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.domain.util.SingleEvent

internal suspend fun completeGiftCardSale(
    model: ManualGiftCardViewModel,
    params: GiftCardRepository.GiftCardSaleParams,
    receipt: Receipt,
    result: GiftCardSaleResult
) {
    // receipt.creditCardTransactions must hold at least one entry or first() throws; the amount is
    // the input state's total, while the card number comes from params.
    model.transactionNavHelper.afterTransactionSuccess(
        TransactionBundle(
            null,
            Extensions.toMoney(model.inputState.transactionAmounts.totalAmount),
            CreditCard(params.cardNumber, true),
            PayMode.GIFTCARD,
            "",
            false,
            receipt,
            receipt.creditCardTransactions.first(),
            result.entity.transactionId,
            TransactionMode.SALE,
            ""
        )
    ).also { intent -> intent?.let { model.navigationEvents.postValue(SingleEvent(it)) } }
}
