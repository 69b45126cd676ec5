/*
 * The contract for a loyalty program. It exposes configuration flags and display aliases, the
 * current discount as a StateFlow, and per-transaction status display info. It also has suspend
 * operations for fetching or applying a discount code, and a reset whose flags choose whether to
 * update the cart, remove an applied discount, or clear a fetched one.
 */
package com.jalrorex.data.loyalty

import com.jalrorex.api.model.Receipt
import com.jalrorex.data.CustomerTransactionState
import com.jalrorex.domain.common.Money
import kotlinx.coroutines.flow.StateFlow

interface LoyaltyProgram {

    val enabled: Boolean

    val loyaltyPointsAlias: String

    val loyaltyProgramAlias: String

    /**
     * The StateFlow holds a nullable value, so collectors must handle null as well as a discount.
     */
    val loyaltyProgramDiscount: StateFlow<LoyaltyProgramDiscount?>

    val minimumToSpend: Money

    val wasPreviouslyEnabled: Boolean

    val allowRedeemRewards: Boolean

    val loyaltyStatusUpdatesEnabledForMerchant: Boolean

    /**
     * The result is nullable, and newReceipt may be left out.
     */
    fun loyaltyStatusForTransaction(
        loyaltyEnrollNumber: Long,
        transactionType: CustomerTransactionState,
        newReceipt: Receipt? = null
    ): LoyaltyStatusDisplayInfo?

    suspend fun applyDiscount(
        code: String,
        complimentarySale: Boolean = false,
        applyToCart: Boolean = true
    ): ApplyDiscountResult

    suspend fun getDiscount(code: String): LoyaltyProgramDiscount?

    fun resetDiscountState(
        updateCart: Boolean = true,
        removeAppliedDiscount: Boolean = true,
        clearFetchedDiscount: Boolean = false
    )
}

const val LOYALTY_DISCOUNT_VERIFICATION_SUCCESS = 201
const val LOYALTY_DISCOUNT_VERIFICATION_ERROR = 204
