/*
 * Refunds a gift card transaction. It first checks that a merchant id is available, then passes
 * the caller's values to the repository's refund call and returns the repository's Try result
 * unchanged.
 */
package com.jalrorex.domain.giftcard.usecases

import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.giftcard.GiftCardRefundResult
import com.jalrorex.domain.giftcard.GiftCardRepository
import com.jalrorex.domain.util.Try
import java.math.BigDecimal

class PerformGiftCardRefund(
        private val merchantIdProvider: MerchantIdProvider,
        private val repo: GiftCardRepository
)  : SuspendUseCase<PerformGiftCardRefund.GiftCardRefundParams, Try<GiftCardRefundResult>> {

    override suspend fun run(params: GiftCardRefundParams): Try<GiftCardRefundResult> {
        // The value read here is discarded, so this line acts only as a check. Unlike the sale use
        // case, nothing here catches what this check raises.
        merchantIdProvider.requireMerchantNabPk
        // Restock keeps its item keys and wraps each Int count in ItemQuantity. A null restock
        // stays null.
        return repo.processRefund(
                GiftCardRepository.GiftCardRefundParams(
                        params.transactionId, params.amount, params.comment,
                        params.restock?.mapValues { ItemQuantity(it.value) }, params.refundType,
                )
        )
    }

    /**
     * When only the id and amount are given, there is no comment and no restock, and the type is
     * REFUND.
     */
    data class GiftCardRefundParams(
            val transactionId: Long,
            val amount: BigDecimal,
            val comment: String? = null,
            val restock: Map<Long, Int>? = null,
            val refundType: GiftCardRefundResult.RefundType = GiftCardRefundResult.RefundType.REFUND
    )
}
