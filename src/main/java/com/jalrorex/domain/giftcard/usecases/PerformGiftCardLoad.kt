/*
 * Runs a gift card load for an amount: the merchant id requirement is read first, then the
 * parameters are mapped field by field into the repository's load parameters and its Try result is
 * returned as is.
 */
package com.jalrorex.domain.giftcard.usecases

import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.common.SwipeData
import com.jalrorex.domain.giftcard.GiftCardLoadResult
import com.jalrorex.domain.giftcard.GiftCardRepository
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.util.Try
import java.math.BigDecimal

/**
 * A use case to perform a gift card load.
 */
class PerformGiftCardLoad(
    private val merchantIdProvider: MerchantIdProvider,
    private val repo: GiftCardRepository,
) : SuspendUseCase<PerformGiftCardLoad.GiftCardLoadParams, Try<GiftCardLoadResult>> {

    override suspend fun run(params: GiftCardLoadParams): Try<GiftCardLoadResult> {
        // Read only for its possible exception; the value is unused.
        merchantIdProvider.requireMerchantNabPk
        return repo.processLoad(
            GiftCardRepository.GiftCardLoadParams(
                params.inputType, params.cardNumber, params.pin, params.amount, params.swipeData,
            )
        )
    }

    /**
     * Unlike the balance inquiry parameters, pin defaults to null, amount is required, and there
     * is no reader serial number.
     */
    data class GiftCardLoadParams(
        val inputType: InputType,
        val cardNumber: String? = null,
        val pin: String? = null,
        val amount: BigDecimal,
        val swipeData: SwipeData? = null,
    )
}
