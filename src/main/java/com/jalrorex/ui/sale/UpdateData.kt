/*
 * State holding the add-item flag, total price, quantity and optional discount value.
 */
package com.jalrorex.ui.sale

import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import java.math.BigDecimal

data class UpdateData(
    val addItemEnabled: Boolean = false,
    val totalPrice: Money,
    val quantity: ItemQuantity,
    val discountValue: BigDecimal?,
) : AddItemInCartViewModelState
