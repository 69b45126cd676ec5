/*
 * Suspends while the loyalty program listens for its discount leaving the cart.
 */
package com.jalrorex.data.di

import com.jalrorex.data.loyalty.LoyaltyProgramImpl

internal suspend fun DiscountRemovedListener(impl: LoyaltyProgramImpl) {
    return impl.listenForLoyaltyProgramDiscountRemovedFromCart()
}
