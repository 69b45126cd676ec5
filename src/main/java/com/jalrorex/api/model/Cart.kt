package com.jalrorex.api.model

import com.jalrorex.api.CartApi
import com.jalrorex.domain.common.Money
import kotlinx.coroutines.flow.StateFlow

interface Cart {
    /**
     * The default reads the shared CartApi state, so every implementation that keeps it returns
     * the same list regardless of its own fields.
     */
    fun getItems(): MutableList<SaleTransactionItem> {
        return CartApi.getCartItems()
    }

    val itemCount: Int
    val discounts: StateFlow<List<Discount>>

    val calculatedAmounts: StateFlow<CalculatedAmounts>

    suspend fun addDiscount(
        discount: Discount,
        applyNow: Boolean = true
    )

    /**
     * Unlike the other mutators this has a default body, so implementations inherit the CartApi
     * tip update unless they override it.
     */
    suspend fun addTip(
        money: Money,
        applyNow: Boolean = true
    ) {
        CartApi.setTip(money, applyNow)
    }

    fun calculateAmounts()

    suspend fun clear()

    fun removeDiscount(
        discount: Discount,
        applyNow: Boolean = true
    )

    suspend fun removeItem(item: SaleTransactionItem)

    suspend fun setServiceFeeEnabled(enabled: Boolean)
}
