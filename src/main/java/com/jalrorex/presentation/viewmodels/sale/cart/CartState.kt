/*
 * Holds the cart screen's immutable view state. Every field has a default, so CartState() is a
 * valid zeroed starting state, and updates go through copy.
 */
package com.jalrorex.presentation.viewmodels.sale.cart

import com.jalrorex.api.model.CalculatedAmounts
import com.jalrorex.domain.common.Money
import com.jalrorex.presentation.string.ContextString
import com.jalrorex.presentation.string.textOnly
import com.jalrorex.presentation.viewmodels.ViewModelViewState

/**
 * The two rounded cash-payment strings default to null while the exact amount defaults to zero, so
 * consumers must treat the rounded ones as optional.
 */
data class CartState(
    val cdRowsVisible: Boolean = false,
    val cashDiscountingEnabled: Boolean = false,
    val cashDiscountDescription: ContextString = textOnly(""),
    val taxEnabled: Boolean = true,
    val calculatedTotals: CalculatedAmounts = CalculatedAmounts(),
    val amountDueTitle: ContextString = textOnly(Money.ZERO.toDollarString()),
    val amountDueWithoutServiceFee: String = Money.ZERO.toDollarString(),
    val cashPaymentExact: String = Money.ZERO.toDollarString(),
    val cashPaymentNearestDollar: String? = null,
    val cashPaymentNearestTwentyDollar: String? = null,
    val orderName: String? = null
): ViewModelViewState
