/*
 * Holds an item quantity as a BigDecimal fixed to three decimal places, and every constructor,
 * constant and arithmetic result goes through that same rounding step. Each operator builds a new
 * instance from the raw result and rescales it, so an instance never changes after it is built.
 * Equality, hashing and ordering all use the rescaled value, and the string helpers format it for
 * plain output or for coarse display.
 */
package com.jalrorex.domain.common

import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.jvm.JvmField

class ItemQuantity(quantity: BigDecimal) : Serializable, Comparable<ItemQuantity> {

    companion object {
        @JvmField
        val ZERO = ItemQuantity(0)
        @JvmField
        val ONE = ItemQuantity(1)

    }

    /**
     * Banker's rounding to three places turns 1.2345 into 1.234 and 2 into 2.000, so equal amounts
     * always share a scale.
     */
    private val quantity: BigDecimal = quantity.setScale(3, RoundingMode.HALF_EVEN)

    val itemQuantity: BigDecimal
        get() = quantity

    constructor(quantity: Int) : this(BigDecimal.valueOf(quantity.toLong()))
    constructor(quantity: Double) : this(BigDecimal.valueOf(quantity))
    constructor(quantity: String) : this(BigDecimal(quantity))

    fun add(other: ItemQuantity): ItemQuantity {
        return ItemQuantity(
            quantity + other.quantity
        )
    }

    infix operator fun plus(other: ItemQuantity): ItemQuantity {
        return ItemQuantity(
            quantity + other.quantity
        )
    }

    infix operator fun minus(other: ItemQuantity): ItemQuantity {
        return ItemQuantity(
            quantity - other.quantity
        )
    }

    infix operator fun times(other: ItemQuantity): ItemQuantity {
        return ItemQuantity(
            quantity * other.quantity
        )
    }

    infix operator fun div(other: ItemQuantity): ItemQuantity {
        // The quotient keeps the dividend's scale of three, so 1.000 / 3.000 gives 0.333, and a
        // zero divisor throws ArithmeticException.
        return ItemQuantity(quantity.divide(other.quantity, RoundingMode.HALF_EVEN))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing against a raw BigDecimal is most likely a mistake, so it is reported
        if (other is BigDecimal){
            Exception("Checking equals against BigDecimal").printStackTrace()
            return false
        }
        if (other !is ItemQuantity) return false

        // BigDecimal equality also compares scale, and since every quantity holds scale three,
        // ItemQuantity(2) equals ItemQuantity(2.0) and agrees with compareTo.
        if (quantity != other.quantity) return false

        return true
    }

    override fun hashCode(): Int = quantity.hashCode()

    infix fun min(value: ItemQuantity): ItemQuantity {
        return if (this <= value)
            this else
            value
    }
    infix fun max(value: ItemQuantity): ItemQuantity {
        return if (this >= value)
            this else
            value
    }

    /**
     * Drops the fraction, so 2.999 gives 2.
     */
    fun toInt(): Int {
        return quantity.toInt()
    }
    fun toDouble(): Double {
        return quantity.toDouble()
    }

    fun toBigDecimal(): BigDecimal = quantity

    override operator fun compareTo(other: ItemQuantity): Int {
        return quantity.compareTo(other.quantity)
    }

    override fun toString(): String {
        // Stripping trailing zeros prints 2.500 as 2.5, and the plain form prints 10.000 as 10
        // rather than 1E+1.
        return quantity.stripTrailingZeros().toPlainString()
    }

    /**
     * With allowLessThan1, 0.5 shows as <1 and 2.7 as 2+, while without it 2.7 shows as 2.
     */
    fun toDisplayString(allowLessThan1: Boolean): String {
        val str = StringBuilder()
        if (allowLessThan1 && quantity < BigDecimal.ONE) {
            str.append("<1")
        } else {
            str.append(toInt())
            if (allowLessThan1) {
                str.append("+")
            }
        }
        return str.toString()
    }

}
