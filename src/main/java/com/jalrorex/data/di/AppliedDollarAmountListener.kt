/*
 * Suspends for as long as the loyalty program's applied-dollar-amount listener runs.
 */
package com.jalrorex.data.di

import com.jalrorex.data.loyalty.LoyaltyProgramImpl

internal suspend fun AppliedDollarAmountListener(impl: LoyaltyProgramImpl) {
    return impl.listenForAppliedDollarAmountForLoyaltyProgramDiscount()
}
