/*
 * Keeps terminal cart state in state flows and recomputes totals through a CartTotalsCalculator.
 * Items, discounts and tips are stored in CartApi; this class holds only the charge amount, the
 * tax override and the published results. Each mutator that changes local state writes its field
 * first and then calls updateAmounts, which replaces calculatedAmounts with a fresh
 * CalculatedAmounts. addDiscount and removeDiscount only forward to CartApi, so callers run
 * calculateAmounts afterwards to refresh both discounts and totals.
 */
package com.jalrorex.api.model

import com.jalrorex.api.CartApi
import com.jalrorex.domain.common.Money

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class TerminalCartImpl(private val cartCalculator: CartTotalsCalculator) : TerminalCart {
    /**
     * Null means no override; clear resets it to null. Only the empty-cart branch of
     * calculateAmount reads it.
     */
    private var forceTax: Boolean? = null

    override fun getItems(): MutableList<SaleTransactionItem> = super.getItems()

    private val _terminalChargeAmount = MutableStateFlow<Money>(Money.ZERO)
    override val chargeAmount: Money
        get() = _terminalChargeAmount.value

    /**
     * Snapshot taken at construction; it is refreshed only by calculateAmounts, not by addDiscount
     * or removeDiscount.
     */
    private var _discounts = MutableStateFlow<List<Discount>>(CartApi.getCartDiscounts())
    override val discounts: StateFlow<List<Discount>>
        get() = _discounts.asStateFlow()

    private var _calculatedAmounts =
        MutableStateFlow<CalculatedAmounts>(CalculatedAmounts())
    override val calculatedAmounts: StateFlow<CalculatedAmounts>
        get() = _calculatedAmounts.asStateFlow()

    override suspend fun addDiscount(discount: Discount, isPercent: Boolean) {
        CartApi.addDiscount(discount, isPercent)
    }

    override fun removeDiscount(discount: Discount, isPercent: Boolean) = CartApi.removeDiscount(discount, isPercent)

    /**
     * Fields are reset before the recompute so the new totals already see a zero charge and no tax
     * override.
     */
    override suspend fun clear() {
        CartApi.clearCart()
        forceTax = null
        _terminalChargeAmount.value = Money.ZERO
        updateAmounts()
    }

    override val itemCount: Int
        get() = super.itemCount

    override suspend fun setTerminalChargeAmount(money: Money) {
        _terminalChargeAmount.value = money
        updateAmounts()
    }

    override suspend fun setTaxEnabled(isEnabled: Boolean) {
        forceTax = isEnabled
        updateAmounts()
    }

    /**
     * Discounts are re-read first because the empty-cart branch totals from this cached list.
     */
    override fun calculateAmounts() {
        _discounts.value = CartApi.getCartDiscounts()
        updateAmounts()
    }

    // An empty cart is totalled from the terminal charge amount, otherwise from the cart items
    private fun calculateAmount(): CalculatedAmounts {
        return if (CartApi.getCartItems().isEmpty()) {
            cartCalculator.calculateTotalsByItemPrice(
                chargeAmount,
                _discounts.value,
                forceTax,
                CartApi.getTip(),
            )
        } else {
            // Items are present, so the charge amount, the tax override and the cached discounts
            // are all ignored; discounts come straight from CartApi, split into percent and amount
            // lists.
            cartCalculator.getCartCalculatedTotals(
                CartApi.getCartItemsAsSorted(),
                CartApi.getCartPercentDiscounts(),
                CartApi.getCartAmountDiscounts(),
                CartApi.getTip(),
            )
        }
    }

    private fun updateAmounts() {
        val calculatedAmount = calculateAmount()
        _calculatedAmounts.value = calculatedAmount
    }

    /**
     * The flag is not stored; the call only recomputes totals.
     */
    override suspend fun setServiceFeeEnabled(isEnabled: Boolean) {
        updateAmounts()
    }

    override suspend fun addTip(money: Money, isPercent: Boolean) = super.addTip(money, isPercent)

    override suspend fun removeItem(item: SaleTransactionItem) = super.removeItem(item)

}
