/*
 * Groups available, food and cash Money amounts with the SimpleCreditCard they describe.
 */
package com.jalrorex.domain.ebt

import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.SimpleCreditCard

data class Balance(
    val availableBalance: Money,
    val foodBalance: Money,
    val cashBalance: Money,
    val card: SimpleCreditCard
)
