/*
 * Carries the values for one cart-item update: quantity, chosen option-set members, item, price
 * and the express discount settings.
 */
package com.jalrorex.ui.sale

import com.jalrorex.api.model.DbOptionSetMembers
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.view.CustomDiscountEditText
import java.math.BigDecimal
import java.util.ArrayList

/**
 * Only currentItem and currentPrice may be null, and addItemToCartAfterUpdateAndFinish is false
 * when a caller leaves it out.
 */
data class UpdateRequest(
        val quantity: ItemQuantity,
        val selectedOptionSetMembers: ArrayList<DbOptionSetMembers>,
        val currentItem: InventoryItem?,
        val currentPrice: Money?,
        val isDiscountPercent: Boolean,
        val expressDiscountMode: CustomDiscountEditText.MoneyPickerMode,
        val expressDiscountValue: BigDecimal,
        val addItemToCartAfterUpdateAndFinish: Boolean = false
)
