/*
 * Adds extension functions that turn strings, ints, doubles and BigDecimals into ItemQuantity.
 */
@file:JvmName("ItemQuantityKt")

package com.jalrorex.domain.common

import java.math.BigDecimal

private val nonNumericRegex = "[^0-9.]".toRegex()

/**
 * Removes every character except digits and dots before parsing, so "$12.50" becomes 12.500.
 */
fun String.toItemQuantity(): ItemQuantity {
    return ItemQuantity(nonNumericRegex.replace(this, ""))
}

fun Int.toItemQuantity(): ItemQuantity {
    return ItemQuantity(this)
}

fun Double.toItemQuantity(): ItemQuantity {
    return ItemQuantity(this)
}

fun BigDecimal.toItemQuantity(): ItemQuantity {
    return ItemQuantity(this)
}
