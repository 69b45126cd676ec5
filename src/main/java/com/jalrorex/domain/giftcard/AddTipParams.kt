/*
 * Pairs a Long transaction id with a BigDecimal amount in one immutable value.
 */
package com.jalrorex.domain.giftcard

import java.math.BigDecimal

data class AddTipParams(
  val transactionId: Long,
  val amount: BigDecimal
)
