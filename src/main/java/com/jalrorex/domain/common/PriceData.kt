/*
 * Carries a price entry's id, name, amount, barcode, linked sales item and stock settings, and
 * every field is optional and defaults to null.
 */
package com.jalrorex.domain.common

import java.math.BigDecimal

data class PriceData(
    val id: Long? = null,
    val name: String? = null,
    val price: BigDecimal? = null,
    val barcode: String? = null,
    val salesItemId: Long? = null,
    val quantity: ItemQuantity? = null,
    val stockEnabled: Boolean? = null,
    val lowStockAlertAmount: ItemQuantity? = null
)
