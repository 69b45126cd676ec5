/*
 * Only the id is required; type, percentage, amount and the other fields default to null.
 */
package com.jalrorex.domain.common

import java.math.BigDecimal

data class DiscountData(
    val id: Long,
    val name: String? = null,
    val color: String? = null,
    val type: String? = null,
    val percentage: BigDecimal? = null,
    val amount: BigDecimal? = null,
)
