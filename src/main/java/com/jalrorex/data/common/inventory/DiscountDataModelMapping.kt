@file:JvmName("DiscountDataModelKt")

package com.jalrorex.data.common.inventory

import com.jalrorex.domain.common.DiscountData

/**
 * Straight field copy; BigDecimal values are shared with the domain object, not copied.
 */
fun DiscountData.toDataModel(): DiscountDataModel {
    return DiscountDataModel(
        id = id,
        name = name,
        color = color,
        type = type,
        percentage = percentage,
        amount = amount,
    )
}
