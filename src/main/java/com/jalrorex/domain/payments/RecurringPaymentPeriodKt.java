package com.jalrorex.domain.payments;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.Nullable;

/**
 * Exact match that ignores case; returns null, not a default value, for null or unknown text.
 */
public final class RecurringPaymentPeriodKt {
    @Nullable
    public static final RecurringPaymentPeriod toRecurringPaymentPeriod(@Nullable String $this$toRecurringPaymentPeriod) {
        if ($this$toRecurringPaymentPeriod == null) return null;

        if (StringsKt.equals($this$toRecurringPaymentPeriod, "days", true)) {
            return RecurringPaymentPeriod.DAYS;
        } else if (StringsKt.equals($this$toRecurringPaymentPeriod, "weeks", true)) {
            return RecurringPaymentPeriod.WEEKS;
        } else if (StringsKt.equals($this$toRecurringPaymentPeriod, "months", true)) {
            return RecurringPaymentPeriod.MONTHS;
        } else if (StringsKt.equals($this$toRecurringPaymentPeriod, "years", true)) {
            return RecurringPaymentPeriod.YEARS;
        } else {
            return null;
        }
    }
}
