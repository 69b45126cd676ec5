package com.jalrorex.data.loyalty

import com.jalrorex.api.model.Receipt
import com.jalrorex.data.CustomerTransactionState
import com.jalrorex.domain.common.Money
import kotlinx.coroutines.flow.StateFlow

/**
 * Merchant loyalty settings, current discount state and discount operations.
 */
interface LoyaltyProgram {

    val enabled: Boolean

    val loyaltyPointsAlias: String

    val loyaltyProgramAlias: String

    /**
     * Emits null when no discount is applied.
     */
    val loyaltyProgramDiscount: StateFlow<LoyaltyProgramDiscount?>

    val minimumToSpend: Money

    fun getWasPreviouslyEnabled(): Boolean

    fun getAllowRedeemRewards(): Boolean

    fun getLoyaltyStatusUpdatesEnabledForMerchant(): Boolean

    fun loyaltyStatusForTransaction(
        loyaltyEnrollNumber: Long,
        transactionType: CustomerTransactionState,
        newReceipt: Receipt? = null
    ): LoyaltyStatusDisplayInfo?

    suspend fun applyDiscount(
        code: String,
        complimentarySale: Boolean = false,
        apppsRewardAllowed: Boolean = true
    ): ApplyDiscountResult

    /**
     * Looks up a code's discount; null means none is available.
     */
    suspend fun getDiscount(code: String): LoyaltyProgramDiscount?

    fun resetDiscountState(
        clearDiscount: Boolean = true,
        clearEnrolmentId: Boolean = true,
        clearLoyaltyStatus: Boolean = false
    )
}
