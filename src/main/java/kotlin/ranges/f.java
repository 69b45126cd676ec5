/*
 * Half-open float range from a up to b, with the start included and the end excluded. It is empty
 * when a < b fails, so 2f..<2f, reversed bounds or a NaN bound give an empty range. Empty ranges
 * all compare equal and hash to -1. Non-empty ones compare bounds with == and hash with
 * floatToIntBits.
 */
package kotlin.ranges;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class f implements OpenEndRange {
    private final float a;
    private final float b;

    public f(float start, float endExclusive) {
        this.a = start;
        this.b = endExclusive;
    }

    private final boolean a(float a, float b) {
        return a <= b;
    }

    @Override
    public boolean contains(Comparable comparable) {
        // Casts to Number, so a non-numeric Comparable throws ClassCastException; the value is
        // narrowed to float first.
        return contains(((Number) comparable).floatValue());
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof f) {
            // Bounds matter only if at least one side is non-empty, so 1f..<1f equals 4f..<0f.
            if (!isEmpty() || !((f) obj).isEmpty()) {
                float start = this.a;
                f other = (f) obj;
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
        return (Float.floatToIntBits(this.a) * 31) + Float.floatToIntBits(this.b);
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
    public Float getEndExclusive() {
        return Float.valueOf(this.b);
    }

    @Override
    @NotNull
    public Float getStart() {
        return Float.valueOf(this.a);
    }

    public boolean contains(float value) {
        // For 0f..<1f, 0.5f is contained but 1f is not; NaN fails both comparisons and is never
        // contained.
        return value >= this.a && value < this.b;
    }
}
