/*
 * Half-open double range from a up to b, with the start included and the end excluded. It is empty
 * when a < b fails, so equal bounds such as 2.0..<2.0, reversed bounds or a NaN bound give an
 * empty range. Empty ranges all equal each other and hash to -1. Others compare bounds with == and
 * combine Double.hashCode of each bound.
 */
package kotlin.ranges;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class e_2 implements OpenEndRange {
    private final double a;
    private final double b;

    public e_2(double start, double endExclusive) {
        this.a = start;
        this.b = endExclusive;
    }

    private final boolean a(double a, double b) {
        return a <= b;
    }

    @Override
    public boolean contains(Comparable comparable) {
        // Casts to Number, so a non-numeric Comparable throws ClassCastException; the value is
        // converted with doubleValue.
        return contains(((Number) comparable).doubleValue());
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof e_2) {
            // Two empty ranges are equal whatever their bounds, e.g. 3.0..<3.0 equals 5.0..<1.0.
            if (!isEmpty() || !((e_2) obj).isEmpty()) {
                double start = this.a;
                e_2 other = (e_2) obj;
                if (start != other.a || this.b != other.b) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        return (Double.hashCode(this.a) * 31) + Double.hashCode(this.b);
    }

    @Override
    public boolean isEmpty() {
        return !(this.a < this.b);
    }

    @Override
    @NotNull
    public String toString() {
        return this.a + "..<" + this.b;
    }

    @Override
    @NotNull
    public Double getEndExclusive() {
        return Double.valueOf(this.b);
    }

    @Override
    @NotNull
    public Double getStart() {
        return Double.valueOf(this.a);
    }

    public boolean contains(double value) {
        // For 0.0..<1.0, 0.0 is contained and 1.0 is not; NaN fails both comparisons and is never
        // contained.
        return value >= this.a && value < this.b;
    }
}
