/*
 * Closed float range from a to b, with both bounds included. A range is empty when a <= b fails,
 * which covers a > b and any NaN bound, e.g. 1f..0.5f or NaN..2f. All empty ranges compare equal
 * and hash to -1. Non-empty ranges compare their bounds with == and hash them with floatToIntBits.
 */
package kotlin.ranges;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class b_2 implements ClosedFloatingPointRange {
    private final float a;
    private final float b;

    public b_2(float start, float endInclusive) {
        this.a = start;
        this.b = endInclusive;
    }

    @Override
    public boolean contains(Comparable comparable) {
        // Casts to Number, so a non-numeric Comparable throws ClassCastException; the value is
        // narrowed to float before the check.
        return contains(((Number) comparable).floatValue());
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof b_2) {
            // Bounds are compared only when at least one side is non-empty, so 3f..1f equals
            // 5f..0f.
            if (!isEmpty() || !((b_2) obj).isEmpty()) {
                float start = this.a;
                b_2 other = (b_2) obj;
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
        // For 1f..2f the hash is floatToIntBits(1f) * 31 + floatToIntBits(2f), with int overflow
        // wrapping silently.
        return (Float.floatToIntBits(this.a) * 31) + Float.floatToIntBits(this.b);
    }

    @Override
    public boolean isEmpty() {
        return !(this.a <= this.b);
    }

    public boolean lessThanOrEquals(float a, float b) {
        return a <= b;
    }

    @Override
    public boolean lessThanOrEquals(Comparable comparable, Comparable comparable2) {
        return lessThanOrEquals(((Number) comparable).floatValue(), ((Number) comparable2).floatValue());
    }

    @Override
    @NotNull
    public Float getEndInclusive() {
        return Float.valueOf(this.b);
    }

    @Override
    @NotNull
    public Float getStart() {
        return Float.valueOf(this.a);
    }

    public boolean contains(float value) {
        // Both ends are inclusive: 1f..2f contains 2f but not 2.1f, and a NaN value fails both
        // comparisons and is never contained.
        return value >= this.a && value <= this.b;
    }

    @Override
    @NotNull
    public String toString() {
        return this.a + ".." + this.b;
    }
}
