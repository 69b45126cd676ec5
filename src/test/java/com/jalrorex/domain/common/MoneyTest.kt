/*
 * Checks Money's arithmetic, rounding, text and cents forms, and comparisons against worked
 * amounts.
 */
package com.jalrorex.domain.common

import com.jalrorex.domain.ext.toMoney
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.math.BigDecimal

class MoneyTest {

    @Test
    fun arithmeticKeepsCentsAndRoundsAsTheCartDoes() {
        val total = Money("10.00")
        // add and subtract change total in place, so the chain's result is not needed. 2.505
        // becomes 2.51 when built, and 10.00 + 2.51 − 1.00 is 11.51.
        total.add(Money("2.505")).subtract(Money(1))
        assertEquals("11.51", total.toPlainString())
        // The null counts as zero: 1.00 + 0 + 2.50 is 3.50.
        assertEquals(Money("3.50"), Money.add(Money(1), null, Money("2.5")))
        // Plain multiplication rounds half even, tax rounds half up: 0.25 x 0.5 = 0.125.
        assertEquals("0.12", Money.multiply(Money("0.25"), BigDecimal("0.5")).toPlainString())
        assertEquals("0.13", Money.multiplyTaxRounding(Money("0.25"), BigDecimal("0.5")).toPlainString())
        // 10.05 × 0.0825 is 0.829125, which rounds to 0.83.
        assertEquals("0.83", Money.multiplyTaxRounding(Money("10.05"), BigDecimal("0.0825")).toPlainString())
    }

    @Test
    fun aTotalStartedFromTheSharedZeroLeavesItZero() {
        // add on ZERO returns a new Money, and the rest of the chain works on that: 2.50 − 0.50 +
        // 1 is 3.00.
        val total = Money.ZERO.add(Money("2.50")).subtract(Money("0.50")).add(BigDecimal.ONE)
        assertEquals(Money("3.00"), total)
        assertTrue(Money.ZERO.isEqualToZero())
    }

    @Test
    fun textAndCentsFormsReadBackTheSameAmount() {
        assertEquals(Money("1234.56"), "$1,234.56".toMoney())
        assertEquals(Money(), null.toMoney())
        assertEquals("$1,234.56", Money("1234.56").toDollarString())
        // 1234.56 is 123456 cents.
        assertEquals("123456", Money("1234.56").toLongFormatString())
        assertEquals(Money("12.34"), Money.fromLongFormatString("1234"))
        // A single cent digit gets leading zeros: 5 cents is 0.05.
        assertEquals("0.05", Money.getDecimalStringFromLongFormat("5"))
    }

    @Test
    fun comparisonIgnoresScaleAndTheLimitIsReachedAtItsValue() {
        // Both are built to two decimals and equals compares by value, so 5 and 5.000 match.
        assertEquals(Money("5"), Money(BigDecimal("5.000")))
        assertTrue(Money.isBigDecimalEqual(BigDecimal("1.0"), BigDecimal("1.00")))
        assertTrue(Money("25.01").isGreaterThan(Money(25L)))
        assertFalse(Money(25L).isGreaterThan(Money(25L)))
        assertTrue(Money(25L).isLessThanEqual(Money(25L)))
        assertTrue(Money("-0.01").isLessThanZero())
        assertFalse(Money("99999.99").isTransactionLimitExceeded())
        // The limit is reached at exactly 100,000.00, and one cent below it is not.
        assertTrue(Money(100_000L).isTransactionLimitExceeded())
    }
}
