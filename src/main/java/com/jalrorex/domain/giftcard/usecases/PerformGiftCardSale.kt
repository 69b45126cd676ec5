/*
 * Runs a gift card sale. It checks that a merchant id is available, then copies every sale field
 * in order into the repository's own parameter type and returns the repository's Try result. An
 * InvalidMerchantNabPkException becomes a Try.Fail result instead of being thrown to the caller.
 * Any other exception still leaves run as an exception.
 */
package com.jalrorex.domain.giftcard.usecases

import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.common.CartData
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.common.SwipeData
import com.jalrorex.domain.exceptions.InvalidMerchantNabPkException
import com.jalrorex.domain.giftcard.GiftCardRepository
import com.jalrorex.domain.giftcard.GiftCardSaleResult
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.util.Try

/**
 * Gift Card sale use case
 *
 */
class PerformGiftCardSale(
        private val merchantIdProvider: MerchantIdProvider,
        private val repo: GiftCardRepository
) : SuspendUseCase<PerformGiftCardSale.GiftCardSaleParams, Try<GiftCardSaleResult>> {

    /**
     * The whole body is a try expression, so on success the value of processSale is what run
     * returns.
     */
    override suspend fun run(params: GiftCardSaleParams): Try<GiftCardSaleResult> = try {
        // The value read here is discarded, so this line acts only as a check. If it throws
        // InvalidMerchantNabPkException, processSale is never called.
        merchantIdProvider.requireMerchantNabPk
        repo.processSale(
                GiftCardRepository.GiftCardSaleParams(
                        params.inputType, params.cardNumber, params.pin, params.cartData,
                        params.swipeData, params.receiptId, params.splitPayment,
                        params.updateTicket, params.readerSerialNumber,
                )
        )
    } catch (e: InvalidMerchantNabPkException) {
        // The exception is wrapped as a result, so callers see a failed Try rather than a thrown
        // exception.
        Try.Fail(e)
    }
    /**
     * params belonging to the sale
     */
    data class GiftCardSaleParams(
            val inputType: InputType,
            val cardNumber: String? = null,
            val pin: String? = null,
            val cartData: CartData,
            val swipeData: SwipeData? = null,
            val receiptId: Long? = null,
            val splitPayment: Boolean = false,
            val updateTicket: Boolean? = null,
            val readerSerialNumber: String = ""
    )

}
