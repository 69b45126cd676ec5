/*
 * Adds a tip to a receipt transaction through the gift card repository and returns the
 * repository's Try result.
 */
package com.jalrorex.ui.tipssignature

import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.giftcard.AddTipParams
import com.jalrorex.domain.giftcard.GiftCardRepository
import com.jalrorex.domain.payments.AddTipResult
import com.jalrorex.domain.util.Try

/**
 * The Lazy repository is resolved on first use, the transaction id becomes a Long and the money
 * becomes a BigDecimal.
 */
private suspend fun AddTipCoroutine(transaction:ReceiptTransaction,money:Money, giftCardRepository:Lazy<GiftCardRepository>):Try<AddTipResult> =
    giftCardRepository.value.addTip(
        AddTipParams(
            transactionId = transaction.id.toLong(),
            amount = money.toBigDecimal(),
        ),
    )
