/*
 * Keeps the cart's discounts and computed totals as observable state over the shared CartApi
 * store. Changes go to CartApi first. calculateAmounts then reads the sorted items, the percent
 * and fixed discounts and the tip back from CartApi, and publishes fresh values.
 */
package com.jalrorex.api.model

import com.jalrorex.api.CartApi
import com.jalrorex.domain.common.Money
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CartImpl(
    private val cartCalculator: CartTotalsCalculator
) : Cart {

    private val _calculatedAmounts = MutableStateFlow(CalculatedAmounts())

    override val calculatedAmounts: StateFlow<CalculatedAmounts>
        get() = _calculatedAmounts.asStateFlow()

    /**
     * Seeded from CartApi when the cart is built, and after that refreshed only by
     * calculateAmounts.
     */
    private var _discounts = MutableStateFlow<List<Discount>>(CartApi.getCartDiscounts())
    override val discounts: StateFlow<List<Discount>>
        get() = _discounts.asStateFlow()

    override val itemCount: Int
        get() = CartApi.getTotalItemCount()

    override suspend fun addDiscount(
        discount: Discount,
        applyNow: Boolean
    ) {
        CartApi.addDiscount(discount, applyNow)
    }

    override fun calculateAmounts() {
        _discounts.value = CartApi.getCartDiscounts()
        _calculatedAmounts.value = cartCalculator.getCartCalculatedTotals(
            items = CartApi.getCartItemsAsSorted(),
            percentDiscounts = CartApi.getCartPercentDiscounts(),
            fixedAmountDiscounts = CartApi.getCartAmountDiscounts(),
            adjustment = CartApi.getTip(),
        )
    }

    /**
     * Recalculating after the clear pushes the emptied state to observers.
     */
    override suspend fun clear() {
        CartApi.clearCart()
        calculateAmounts()
    }

    /**
     * Unlike removeItem, this does not recalculate, so the published discounts and totals stay as
     * they were until calculateAmounts runs.
     */
    override fun removeDiscount(
        discount: Discount,
        applyNow: Boolean
    ) {
        CartApi.removeDiscount(discount, applyNow)
    }

    override suspend fun removeItem(item: SaleTransactionItem) {
        CartApi.removeFromCart(item)
        calculateAmounts()
    }

    override suspend fun setServiceFeeEnabled(enabled: Boolean) {
        calculateAmounts()
    }

}
