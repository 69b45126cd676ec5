/*
 * Null-safe BigDecimal helper: a null receiver gives BigDecimal.ZERO.
 */
package com.jalrorex.data.util

import java.math.BigDecimal

fun BigDecimal?.orZero(): BigDecimal = this ?: BigDecimal.ZERO
