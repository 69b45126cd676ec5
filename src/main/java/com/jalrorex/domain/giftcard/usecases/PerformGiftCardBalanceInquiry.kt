/*
 * Runs a gift card balance check: after reading the merchant id requirement, it copies the
 * caller's parameters into the repository's own parameter type and returns the repository's Try
 * result unchanged.
 */
package com.jalrorex.domain.giftcard.usecases

import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.common.SwipeData
import com.jalrorex.domain.giftcard.GiftCardBalanceInquiryResult
import com.jalrorex.domain.giftcard.GiftCardRepository
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.util.Try

/**
 * A use case to perform a gift card balance inquiry (check).
 */
class PerformGiftCardBalanceInquiry(
    private val merchantIdProvider: MerchantIdProvider,
    private val repo: GiftCardRepository,
) : SuspendUseCase<PerformGiftCardBalanceInquiry.GiftCardBalanceInquiryParams, Try<GiftCardBalanceInquiryResult>> {

    override suspend fun run(params: GiftCardBalanceInquiryParams): Try<GiftCardBalanceInquiryResult> {
        // The value is discarded, so this read matters only if it throws, which ends run before
        // the repository is called.
        merchantIdProvider.requireMerchantNabPk
        return repo.processBalanceInquiry(
            GiftCardRepository.GiftCardBalanceInquiryParams(
                params.inputType, params.cardNumber, params.pin, params.swipeData,
                params.readerSerialNumber,
            )
        )
    }

    /**
     * cardNumber and swipeData default to null; pin has no default and must be passed, though null
     * is allowed.
     */
    data class GiftCardBalanceInquiryParams(
        val inputType: InputType,
        val cardNumber: String? = null,
        val pin: String?,
        val swipeData: SwipeData? = null,
        val readerSerialNumber: String = "",
    )
}
