package com.jalrorex.domain.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * An amount of US dollars held to the cent (two decimals, rounded half up when built).
 *
 * The instance methods add and subtract change this amount in place (on ZERO they return a new
 * Money); the static methods build a new Money and treat a null argument as zero. A null or
 * unreadable amount is zero too.
 */
public class Money implements Serializable, Comparable<Money> {

    private static final long serialVersionUID = 1L;

    private static final int SCALE = 2;

    /** The shared zero: add and subtract leave it zero and return a new Money instead of it. */
    public static final Money ZERO = new Money();

    /** The amount a single transaction must stay below: 100,000.00. */
    public static final Money TRANSACTION_AMOUNT_LIMIT = new Money(100_000L);

    @NonNull
    private BigDecimal amount;

    public Money() {
        this.amount = scaled(BigDecimal.ZERO);
    }

    /** Whole dollars: Money(25L) is 25.00. */
    public Money(long dollars) {
        this.amount = scaled(BigDecimal.valueOf(dollars));
    }

    /** Whole dollars: Money(20) is 20.00. */
    public Money(int dollars) {
        this((long) dollars);
    }

    public Money(@Nullable BigDecimal amount) {
        this.amount = scaled(amount == null ? BigDecimal.ZERO : amount);
    }

    /**
     * Reads a decimal amount such as "12.5", "-3.20" or "$1,234.56": everything but the digits,
     * the point and the minus sign is dropped. Null, empty or unreadable text is zero.
     */
    public Money(@Nullable String amount) {
        this.amount = scaled(parse(amount));
    }

    public Money(@Nullable Money other) {
        this.amount = other == null ? scaled(BigDecimal.ZERO) : other.amount;
    }

    private static BigDecimal scaled(BigDecimal value) {
        return value.setScale(SCALE, RoundingMode.HALF_UP);
    }

    private static BigDecimal parse(@Nullable String text) {
        if (text == null) return BigDecimal.ZERO;
        String clean = text.replaceAll("[^0-9.\\-]", "");
        if (clean.isEmpty()) return BigDecimal.ZERO;
        try {
            return new BigDecimal(clean);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static BigDecimal valueOf(@Nullable Money money) {
        return money == null ? BigDecimal.ZERO : money.amount;
    }

    // region in-place arithmetic

    /** Adds [other] to this amount and returns this. */
    @NonNull
    public Money add(@Nullable Money other) {
        if (this == ZERO) return new Money().add(other);
        amount = scaled(amount.add(valueOf(other)));
        return this;
    }

    /** Adds [other] to this amount and returns this; null adds nothing. */
    @NonNull
    public Money add(@Nullable BigDecimal other) {
        if (this == ZERO) return new Money().add(other);
        if (other != null) amount = scaled(amount.add(other));
        return this;
    }

    /** Subtracts [other] from this amount and returns this. */
    @NonNull
    public Money subtract(@Nullable Money other) {
        if (this == ZERO) return new Money().subtract(other);
        amount = scaled(amount.subtract(valueOf(other)));
        return this;
    }

    // endregion

    // region new amounts

    /** The sum of the amounts; a null amount counts as zero. */
    @NonNull
    public static Money add(@Nullable Money... amounts) {
        BigDecimal sum = BigDecimal.ZERO;
        if (amounts != null) {
            for (Money money : amounts) sum = sum.add(valueOf(money));
        }
        return new Money(sum);
    }

    /** [a] less [b]; a null amount counts as zero. */
    @NonNull
    public static Money subtract(@Nullable Money a, @Nullable Money b) {
        return new Money(valueOf(a).subtract(valueOf(b)));
    }

    /** [money] times [factor], rounded half even to the cent. */
    @NonNull
    public static Money multiply(@Nullable Money money, @Nullable BigDecimal factor) {
        BigDecimal f = factor == null ? BigDecimal.ZERO : factor;
        return new Money(valueOf(money).multiply(f).setScale(SCALE, RoundingMode.HALF_EVEN));
    }

    /** [money] times a tax [rate], rounded half up to the cent as tax is. */
    @NonNull
    public static Money multiplyTaxRounding(@Nullable Money money, @Nullable BigDecimal rate) {
        BigDecimal r = rate == null ? BigDecimal.ZERO : rate;
        return new Money(valueOf(money).multiply(r).setScale(SCALE, RoundingMode.HALF_UP));
    }

    /** Reads a whole number of cents: "1234" is 12.34. */
    @NonNull
    public static Money fromLongFormatString(@Nullable String cents) {
        return new Money(getDecimalStringFromLongFormat(cents));
    }

    /** Turns a whole number of cents into a decimal string: "1234" gives "12.34", "5" "0.05". */
    @NonNull
    public static String getDecimalStringFromLongFormat(@Nullable String cents) {
        BigDecimal value = parse(cents).setScale(0, RoundingMode.DOWN);
        return value.movePointLeft(SCALE).toPlainString();
    }

    /** Equal in value whatever the scale (1.0 equals 1.00); two nulls are equal. */
    public static boolean isBigDecimalEqual(@Nullable BigDecimal a, @Nullable BigDecimal b) {
        if (a == null || b == null) return a == b;
        return a.compareTo(b) == 0;
    }

    // endregion

    // region comparison

    @Override
    public int compareTo(@NonNull Money other) {
        return amount.compareTo(other.amount);
    }

    public boolean isGreaterThan(@Nullable Money other) {
        return amount.compareTo(valueOf(other)) > 0;
    }

    public boolean isGreaterThan(@Nullable BigDecimal other) {
        return amount.compareTo(other == null ? BigDecimal.ZERO : other) > 0;
    }

    public boolean isGreaterThanEqual(@Nullable Money other) {
        return amount.compareTo(valueOf(other)) >= 0;
    }

    public boolean isLessThan(@Nullable Money other) {
        return amount.compareTo(valueOf(other)) < 0;
    }

    public boolean isLessThanEqual(@Nullable Money other) {
        return amount.compareTo(valueOf(other)) <= 0;
    }

    public boolean isGreaterThanZero() {
        return amount.signum() > 0;
    }

    public boolean isLessThanZero() {
        return amount.signum() < 0;
    }

    public boolean isEqualToZero() {
        return amount.signum() == 0;
    }

    public boolean isGreaterThanOrEqualZero() {
        return amount.signum() >= 0;
    }

    public boolean isLessThanOrEqualZero() {
        return amount.signum() <= 0;
    }

    /** True from [TRANSACTION_AMOUNT_LIMIT] up: a single transaction must stay below it. */
    public boolean isTransactionLimitExceeded() {
        return isGreaterThanEqual(TRANSACTION_AMOUNT_LIMIT);
    }

    // endregion

    // region conversion and formatting

    @NonNull
    public BigDecimal toBigDecimal() {
        return amount;
    }

    public int toInt() {
        return amount.intValue();
    }

    public double toDouble() {
        return amount.doubleValue();
    }

    /** The amount in cents: 12.34 gives 1234. */
    public long toLongInCents() {
        return amount.movePointRight(SCALE).longValue();
    }

    /** The amount in cents as digits: 12.34 gives "1234". */
    @NonNull
    public String toLongFormatString() {
        return String.valueOf(toLongInCents());
    }

    /** Two decimals, no symbol: "12.34", "-3.00". */
    @NonNull
    public String toPlainString() {
        return amount.toPlainString();
    }

    /** With the dollar sign and grouping: "$1,234.56", "-$3.00". */
    @NonNull
    public String toDollarString() {
        return NumberFormat.getCurrencyInstance(Locale.US).format(amount);
    }

    /** Whole dollars with the sign and grouping, the cents dropped: 1234.56 gives "$1,234". */
    @NonNull
    public String noCents() {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setMaximumFractionDigits(0);
        return format.format(amount.setScale(0, RoundingMode.DOWN));
    }

    @NonNull
    @Override
    public String toString() {
        return toPlainString();
    }

    // endregion

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Money)) return false;
        return amount.compareTo(((Money) o).amount) == 0;
    }

    @Override
    public int hashCode() {
        return amount.hashCode();
    }
}
