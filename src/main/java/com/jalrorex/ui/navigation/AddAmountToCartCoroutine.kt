package com.jalrorex.ui.navigation

import com.jalrorex.domain.common.Money
import kotlinx.coroutines.delay

class AddAmountToCartCoroutine(private val activity: HomeActivity)
{
    suspend fun run()
    {
        // Wait 1.5 seconds before adding the amount to the cart
        delay(1500)

        // mAmount is read after the delay, so changes made during the wait are included.
        activity.addAmountToCart(Money(activity.mAmount), activity.settingsApi.isTaxEnabled, activity.settingsApi.cashDiscountEnabled)
    }
}
